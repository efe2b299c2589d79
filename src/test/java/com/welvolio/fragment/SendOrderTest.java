/*
 * Robolectric tests of the send-order list as seen by a host. hostSeesTheList seeds one planner
 * and one send order for role 2, signs in host-1 with that role, adds SendOrderFragment to a bare
 * activity, and lays the list out. Clicking the row's action button opens a price dialog, and
 * submitting it should add a sendOrderUsers record that ties the host to the offered price. An
 * empty price is refused with a toast and never reaches the backend.
 */
package com.welvolio.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.welvolio.backend.BackendStub.record;

/** A vendor sees the send orders (发单) of their trade and grabs one at a price. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /** A planner's send order for a host, and the host's list showing it. */
    private ListView hostSeesTheList() {
        backend.add("users", record("accessToken", "planner-1", "name", "李策划", "role", "1"));
        // Role 2 matches the signed-in host's role, which puts the order in that host's list.
        backend.add("sendOrders", record("accessToken", "planner-1", "scheduleDate", "2030-05-01", "time", "5", "role", "2",
                "province", "浙江", "city", "杭州", "county", "西湖区", "address", "香格里拉", "price", "3000",
                "comment", "", "state", "1"), "sendOrderId");
        AppPreferenceStore.setAccessToken("host-1");
        AppPreferenceStore.setRole(2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SendOrderFragment()).commitNow();
        // The order list is loaded only once the stub is idled, so the count can be asserted right
        // after.
        backend.idle();
        ListView list = host.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Layout creates the row views that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void hostGrabsASendOrderAtAPrice() {
        ListView list = hostSeesTheList();
        TextView grab = list.getChildAt(0).findViewById(R.id.action_button);
        // An order that has not been taken shows 抢单 on its action button.
        assertEquals("抢单", grab.getText().toString());
        grab.performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.price)).setText("2800");
        price.findViewById(R.id.submit_btn).performClick();
        backend.idle();

        // The first record ties the signed-in host's token to the price typed in the dialog.
        Map<String, String> taken = backend.records("sendOrderUsers").get(0);
        assertEquals("host-1", taken.get("accessToken"));
        assertEquals("2800", taken.get("price"));
        // The list is laid out again so the row is rebuilt and shows the grabbed state.
        list.layout(0, 0, 1080, 1920);
        assertEquals("已抢单", ((TextView) list.getChildAt(0).findViewById(R.id.action_button)).getText().toString());
    }

    @Test
    public void aGrabNeedsAPrice() {
        ListView list = hostSeesTheList();
        list.getChildAt(0).findViewById(R.id.action_button).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.price)).setText("");
        price.findViewById(R.id.submit_btn).performClick();
        backend.settle();

        assertEquals("请输入合作价格", ShadowToast.getTextOfLatestToast());
        // The toast is the only result, and addSendOrderUser.do is never called.
        assertEquals(0, backend.calls("addSendOrderUser.do").size());
    }
}
