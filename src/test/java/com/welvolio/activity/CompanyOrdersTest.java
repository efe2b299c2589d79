/*
 * Signs a planner in through the login screen and follows the 团队 tab down to a team member's
 * order. BackendStub is seeded with a planner and a host who share team-1, plus an order owned by
 * the host's token. The hub is built from the login's started intent. The 团队 child and its own
 * current child, PlannerTeamOrderActivity, are read through two levels of LocalActivityManager.
 * Clicking the order row opens PlannerOrderDetailActivity, whose fields are then checked.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A planner signs in; the 团队 tab lists the company members' orders by day and opens one. */
@RunWith(RobolectricTestRunner.class)
public class CompanyOrdersTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void membersOrdersAreListedByDayAndOpen() {
        // Phone and password are added to the planner's record so that the login below matches it.
        Map<String, String> planner = PeopleSession.user(backend, "planner-1", "李策划", "1");
        planner.put("teamId", "team-1");
        planner.put("phone", "13800000001");
        planner.put("password", "123456");
        backend.add("users", BackendStub.record("accessToken", "host-1", "name", "王主持", "role", "2", "teamId", "team-1"));
        // The order belongs to the host's token, not the planner's, so it can only reach the
        // planner through the shared team.
        backend.add("orders", BackendStub.record("accessToken", "host-1", "orderDate", "2030-05-01", "time", "5",
                "hotel", "香格里拉", "manPerson", "张先生", "manPhone", "13800000003", "womanPerson", "赵女士",
                "womanPhone", "13800000004", "paid", "1000", "nopaid", "2000", "comment", "", "images", "", "contracts", ""));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtPhone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        backend.waitForCall("login.do");
        // Built from the login's started intent, so that intent's extras reach the hub.
        PlannerTabActivity hub = Robolectric.buildActivity(PlannerTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("团队"); // before 我的 was ever opened
        PlannerTeamTabActivity team = (PlannerTeamTabActivity) hub.getLocalActivityManager().getCurrentActivity();
        // The team tab is itself an activity group, and the order list is its current child.
        PlannerTeamOrderActivity list = (PlannerTeamOrderActivity) team.getLocalActivityManager().getCurrentActivity();
        // The adapter is read only after the team order list call has been made.
        backend.waitForCall("listTeamOrder.do");
        ListView orders = list.findViewById(R.id.listView);
        assertEquals(2, orders.getAdapter().getCount()); // 2030-05-01, then the order
        // Position 1 is the order itself; position 0 is its day header.
        shadowOf(orders).performItemClick(1);

        Intent open = shadowOf(list).getNextStartedActivity();
        // The detail screen is built from the intent the list started, so the fields show the
        // order that was clicked.
        PlannerOrderDetailActivity detail = Robolectric.buildActivity(PlannerOrderDetailActivity.class, open).setup().get();
        assertEquals("香格里拉", ((EditText) detail.findViewById(R.id.edtHotel)).getText().toString());
        assertEquals("张先生", ((EditText) detail.findViewById(R.id.edtManPerson)).getText().toString());
    }
}
