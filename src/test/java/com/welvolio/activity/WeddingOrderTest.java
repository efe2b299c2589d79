/*
 * Exercises publishing a wedding order as a planner, viewing its detail with a host's grab listed,
 * and switching auto-grab on and off, all against BackendStub. form() signs the planner in and
 * stores user info whose province, city and county end up in the order and its address.
 * pickADate() must run before btnSearch, or the form refuses to publish.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A planner publishes a wedding order (查档/发单); the order-taking settings. */
@RunWith(RobolectricTestRunner.class)
public class WeddingOrderTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * User info is stored before the activity is built, since the test later expects its city in
     * the order and its three place parts in the detail address.
     */
    private WeddingOrderPublishActivity form() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        AppPreferenceStore.setUserInfo("{\"result\":1,\"message\":\"\",\"data\":{\"info\":{\"province\":\"浙江\",\"city\":\"杭州\",\"county\":\"西湖区\"}}}");
        return Robolectric.buildActivity(WeddingOrderPublishActivity.class).setup().get();
    }

    /** Taps far down the year wheel of the date picker (a later year), then OK. */
    static void pickADate(android.app.Activity form) {
        // Opening the date field shows the picker; the wheel container is found by a raw id, and
        // its first child is the year wheel.
        form.findViewById(R.id.edtDate).performClick();
        ViewGroup wheels = (ViewGroup) form.findViewById(2131232799);
        // A down and an up at the same time and spot make a tap; y 5000 lies far down the wheel,
        // so it moves to a later year.
        long t = SystemClock.uptimeMillis();
        wheels.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        wheels.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5000, 0));
        // OK writes the chosen date into the form; without it the date stays empty.
        form.findViewById(R.id.tvSearchScheduleOk).performClick();
    }

    @Test
    public void publishedOrderOpensItsDetail() {
        WeddingOrderPublishActivity form = form();
        pickADate(form);
        // btnSearch publishes the order; idling lets publishWeddingOrder.do finish before the
        // stored order is read.
        form.findViewById(R.id.btnSearch).performClick();
        backend.idle();

        // The order takes its city from user info and role "2", the same role the host signs in
        // with below.
        Map<String, String> order = backend.records("weddingOrders").get(0);
        assertEquals("杭州", order.get("city"));
        assertEquals("2", order.get("role"));
        // After publishing, the form starts the detail screen with the new order's id as an extra.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(order.get("weddingOrderId"), next.getStringExtra("weddingOrderId"));
        // The host and its grab, with market price 5000 and cooperation price 4000, are added
        // before the detail is built, so its first load already lists them.
        PeopleSession.user(backend, "host-1", "王主持", "2");
        backend.add("weddingOrderUsers", BackendStub.record("weddingOrderId", order.get("weddingOrderId"), "userAccessToken", "host-1",
                "marketPrice", "5000", "cooperationPrice", "4000", "select", "0", "collect", "0"), "weddingOrderUserId");
        WeddingOrderDetailActivity detail = Robolectric.buildActivity(WeddingOrderDetailActivity.class, next).setup().get();
        backend.idle();
        // The address joins province, city and county with single spaces.
        assertEquals("浙江 杭州 西湖区", ((TextView) detail.findViewById(R.id.tvAddress)).getText().toString());
        // the vendor who grabbed it is listed; an uncertified planner sees the market price and 查看合作价
        View grab = ((ViewGroup) detail.findViewById(R.id.orderUserListView)).getChildAt(0);
        // The row shows 5000, the market price rather than the cooperation price, and the
        // check-cooperation-price link is visible.
        assertEquals("5000", ((TextView) grab.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(View.VISIBLE, grab.findViewById(R.id.tvCheckCooperationPrice).getVisibility());
    }

    @Test
    public void noOrderWithoutAWeddingDate() {
        WeddingOrderPublishActivity form = form();
        // With no date picked, publishing gives a toast and publishWeddingOrder.do is never
        // called.
        form.findViewById(R.id.btnSearch).performClick();
        backend.settle();
        assertEquals("请选择婚礼时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.calls("publishWeddingOrder.do").size());
    }

    @Test
    public void autoGrabIsSwitchedOnAndOff() {
        PeopleSession.signIn(backend, "host-1", "王主持", "2");
        WeddingOrderQiangDanSetActivity set = Robolectric.buildActivity(WeddingOrderQiangDanSetActivity.class).setup().get();
        backend.idle();
        // Each tap flips autoQiangDan for this token, first to "1" and then back to "0"; idling
        // after each tap lets the save finish before the record is read.
        set.findViewById(R.id.ivAutoQiangDan).performClick();
        backend.idle();
        assertEquals("1", backend.find("weddingOrderSets", "accessToken", "host-1").get("autoQiangDan"));
        set.findViewById(R.id.ivAutoQiangDan).performClick();
        backend.idle();
        assertEquals("0", backend.find("weddingOrderSets", "accessToken", "host-1").get("autoQiangDan"));
    }
}
