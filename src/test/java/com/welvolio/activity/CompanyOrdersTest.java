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

/** Job 20: the planner's 团队 tab lists the company members' orders by day and opens one. */
@RunWith(RobolectricTestRunner.class)
public class CompanyOrdersTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void membersOrdersAreListedByDayAndOpen() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1").put("teamId", "team-1");
        backend.add("users", PeopleSession.record("accessToken", "host-1", "name", "王主持", "role", "2", "teamId", "team-1"));
        backend.add("orders", PeopleSession.record("accessToken", "host-1", "orderDate", "2030-05-01", "time", "5",
                "hotel", "香格里拉", "manPerson", "张先生", "manPhone", "13800000003", "womanPerson", "赵女士",
                "womanPhone", "13800000004", "paid", "1000", "nopaid", "2000", "comment", "", "images", "", "contracts", ""));

        PlannerTabActivity hub = Robolectric.buildActivity(PlannerTabActivity.class).setup().get();
        TabHost tabs = hub.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("我的"); // the planner's 我的 learns the team
        backend.waitForCall("getUserInfo.do");
        tabs.setCurrentTabByTag("团队");
        PlannerTeamTabActivity team = (PlannerTeamTabActivity) hub.getLocalActivityManager().getCurrentActivity();
        PlannerTeamOrderActivity list = (PlannerTeamOrderActivity) team.getLocalActivityManager().getCurrentActivity();
        backend.waitForCall("listTeamOrder.do");
        ListView orders = list.findViewById(R.id.listView);
        assertEquals(2, orders.getAdapter().getCount()); // 2030-05-01, then the order
        shadowOf(orders).performItemClick(1);

        Intent open = shadowOf(list).getNextStartedActivity();
        PlannerOrderDetailActivity detail = Robolectric.buildActivity(PlannerOrderDetailActivity.class, open).setup().get();
        assertEquals("香格里拉", ((EditText) detail.findViewById(R.id.edtHotel)).getText().toString());
        assertEquals("张先生", ((EditText) detail.findViewById(R.id.edtManPerson)).getText().toString());
    }
}
