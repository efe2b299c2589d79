/*
 * Posts a send order through SendOrderAddActivity, and shows one sign-up in
 * SendOrderUserListActivity_backup. The form's date comes from WeddingOrderTest.pickADate and its
 * city from the result of the picker activity it starts. The saved sendOrders record is then
 * checked.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A planner posts a send order (发单) for a trade, date and city. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderPostTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void sendOrderIsPostedForTheChosenDateAndCity() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        SendOrderAddActivity form = Robolectric.buildActivity(SendOrderAddActivity.class).setup().get();
        WeddingOrderTest.pickADate(form);
        ((EditText) form.findViewById(R.id.edtPrice)).setText("3000");
        // Without a city the send stops at a toast; the tap is repeated once the city has arrived.
        form.findViewById(R.id.btnSend).performClick();
        backend.settle();
        assertEquals("请选择婚礼城市", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.edtCity).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        // receiveResult hands the form the started picker's answer as RESULT_OK, with province,
        // city and county extras.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("province", "浙江").putExtra("city", "杭州").putExtra("county", "西湖区"));
        form.findViewById(R.id.btnSend).performClick();
        backend.idle();

        Map<String, String> sent = backend.records("sendOrders").get(0);
        assertEquals("杭州", sent.get("city"));
        // The test fills in neither role nor state, so "2" and "1" come from the form or the
        // backend.
        assertEquals("2", sent.get("role"));
        assertEquals("1", sent.get("state"));
    }

    @Test
    public void theOldSignUpListShowsASignUp() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        // The sign-up is linked to send order "7", the same id passed to the list screen.
        backend.add("sendOrderUsers", record("sendOrderId", "7", "userName", "小李", "userRole", "2", "userAvatar", "", "price", "2800"), "sendOrderUserId");
        SendOrderUserListActivity_backup users = Robolectric.buildActivity(SendOrderUserListActivity_backup.class,
                new Intent().putExtra("sendOrderId", "7")).setup().get();
        backend.idle();
        ListView list = users.findViewById(R.id.refreshAndLoadMoreListView);
        View row = list.getAdapter().getView(1, null, list); // 0 is the pull header
        assertEquals("2800", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
    }
}
