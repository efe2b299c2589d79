/*
 * Robolectric tests that drive the wedding-order list fragment inside a bare FragmentActivity,
 * against a BackendStub rule that holds records and records calls. grabList seeds one planner and
 * one open order, signs a user in through AppPreferenceStore, lets the backend answer, and lays
 * the list out so its row views exist. Each test then clicks the row's grab button and checks the
 * records the backend ends up with. After any change, the list has to be laid out again before its
 * rows show new text.
 */
package com.welvolio.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvolio.R;
import com.welvolio.activity.WeddingOrderQiangDanSetActivity;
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

/** Grabbing wedding orders (抢单): a price first (answer 3), then grabbed (1); a notice (2). */
@RunWith(RobolectricTestRunner.class)
public class GrabOrderTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a new stub object.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    /** A planner's order in 杭州 for hosts; the signed-in user's grab list, laid out. */
    private ListView grabList(String me, String role) {
        // This user owns the order below through the shared accessToken, so signing in as
        // planner-1 makes the order one's own.
        backend.add("users", record("accessToken", "planner-1", "name", "李策划", "role", "1"));
        // Role 2 is the role the tests sign in with, and grabList asserts that the list shows
        // exactly this one order.
        backend.add("weddingOrders", record("accessToken", "planner-1", "date", "2030-05-01", "role", "2", "province", "浙江",
                "city", "杭州", "address", "浙江 杭州 西湖区", "price", "价格详谈", "state", "1"), "weddingOrderId");
        // The signed-in token decides who grabs and whether the order counts as the user's own.
        AppPreferenceStore.setAccessToken(me);
        AppPreferenceStore.setAuthToken("auth-" + me);
        AppPreferenceStore.setRole(Integer.parseInt(role));
        // setup() runs create, start and resume, so the activity has a content view to add the
        // fragment to.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeddingOrderListFragment list = new WeddingOrderListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.setUserVisibleHint(true);
        backend.idle();
        ListView orders = host.findViewById(R.id.listView);
        assertEquals(1, orders.getAdapter().getCount());
        // A ListView creates its child rows only during layout, so without measure and a 1080x1920
        // layout, getChildAt(0) would be null.
        orders.measure(0, 0);
        orders.layout(0, 0, 1080, 1920);
        return orders;
    }

    private static View grabButton(ListView orders) {
        // Row 0 is the only order, so its button is the one under test.
        return orders.getChildAt(0).findViewById(R.id.item_order_qiang_dan_button);
    }

    @Test
    public void firstGrabAsksForACityPriceThenGrabs() {
        // Signed in as a host with role 2 who does not own the order.
        ListView orders = grabList("host-1", "2");
        grabButton(orders).performClick();
        // The click sends qiangDanWeddingOrder.do, and the price dialog read next exists only
        // after that call is answered.
        backend.idle();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(2131231209)).setText("5000");
        ((EditText) price.findViewById(2131231197)).setText("4000");
        // With market price 5000 and cooperation price 4000, the cooperation price does not exceed
        // the market price, so this submit records the grab.
        price.findViewById(2131233178).performClick();
        backend.idle();

        Map<String, String> grab = backend.records("weddingOrderUsers").get(0);
        assertEquals("host-1", grab.get("userAccessToken"));
        assertEquals("4000", grab.get("cooperationPrice"));
        // The city comes from the order, so the price is stored under that city for this user.
        assertEquals("杭州", backend.find("userPrices", "accessToken", "host-1").get("city"));
        // The list is laid out again so the row is rebuilt with the new button text.
        orders.layout(0, 0, 1080, 1920);
        assertEquals("已抢单", ((TextView) grabButton(orders)).getText().toString());

        // the price given for the city is among the grab settings' city prices
        WeddingOrderQiangDanSetActivity set = Robolectric.buildActivity(WeddingOrderQiangDanSetActivity.class).setup().get();
        backend.idle();
        ViewGroup prices = set.findViewById(R.id.priceListView);
        // Row 0 holds the single city price, with the market price first and the cooperation price
        // second.
        assertEquals("市场价: 5000 , 合作价: 4000", ((TextView) prices.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void cooperationPriceMayNotExceedTheMarketPrice() {
        ListView orders = grabList("host-1", "2");
        grabButton(orders).performClick();
        backend.idle();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(2131231209)).setText("3000");
        ((EditText) price.findViewById(2131231197)).setText("4000");
        price.findViewById(2131233178).performClick();
        backend.settle();

        // A cooperation price of 4000 above a market price of 3000 only raises a toast, and the
        // call count shows that the submit sent no second request.
        assertEquals("合作价不能大于市场价", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.calls("qiangDanWeddingOrder.do").size()); // only the first ask
    }

    @Test
    public void ownOrderGivesANoticeInsteadOfAGrab() {
        // Signed in as the order's own publisher, so the click gives a notice dialog instead of a
        // price dialog.
        ListView orders = grabList("planner-1", "2");
        grabButton(orders).performClick();
        backend.idle();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("不能抢自己发布的订单", ((TextView) notice.findViewById(R.id.txt_msg)).getText().toString());
        // No grab record is written for one's own order.
        assertEquals(0, backend.records("weddingOrderUsers").size());
    }
}
