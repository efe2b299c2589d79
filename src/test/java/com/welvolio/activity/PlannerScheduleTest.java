/*
 * Tests a planner's schedule contracts against BackendStub. openContract seeds one contract in a
 * given state, waits for the list to load, taps it and builds the detail screen. Depending on the
 * state, the detail screen offers different things. State "0" shows a deposit dialog, and Alipay
 * only generates an order. State "1" can be cancelled, which stores "6". State "3" can be booked
 * again through a form that needs a total.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A planner's schedule contracts, the deposit payment and the state rules of the detail. */
@RunWith(RobolectricTestRunner.class)
public class PlannerScheduleTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /** Opens the list with one contract in the given state and taps it. */
    private PlannerScheduleDetailActivity openContract(String state) {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        // Every field except state is fixed, so the state alone decides what the detail screen
        // shows.
        backend.add("plannerSchedules", BackendStub.record("accessToken", "planner-1", "scheduleDate", "2030-05-01",
                "time", "5", "lunar", "四月初九", "address", "杭州", "priceTotal", "8000", "pricePaid", "2000",
                "scheduleType", "1", "tradeType", "1", "state", state, "scheduleName", "王主持", "scheduleRole", "2",
                "scheduleAvatar", "", "scheduleTeamName", "", "scheduleComment", "", "protocols", "[]"), "scheduleId");
        PlannerScheduleListActivity list = Robolectric.buildActivity(PlannerScheduleListActivity.class).setup().get();
        backend.idle();
        ListView listView = list.findViewById(R.id.listView);
        // Position 0 is the 2030-05 header and position 1 is the contract.
        assertEquals(2, listView.getAdapter().getCount()); // the month, then the contract
        shadowOf(listView).performItemClick(1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PlannerScheduleDetailActivity.class, detail).setup().get();
    }

    @Test
    public void depositByAlipayStaysUnpaidWithoutAPaidAnswer() {
        PlannerScheduleDetailActivity detail = openContract("0");
        Dialog payWay = ShadowDialog.getLatestDialog();
        ((LinearLayout) payWay.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        backend.idle();
        backend.settle();

        // The Alipay order is requested exactly once. No paid answer arrives, so the state stays
        // "0" and the screen sets no result.
        assertEquals(1, backend.calls("generateAliPayScheduleMoneyOrder.do").size());
        assertEquals("0", backend.records("plannerSchedules").get(0).get("state"));
        assertNull(shadowOf(detail).getResultIntent());
    }

    @Test
    public void waitingContractCanBeCancelled() {
        PlannerScheduleDetailActivity detail = openContract("1");
        detail.findViewById(R.id.button2).performClick();
        // Cancelling asks for confirmation, and btn_pos confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.idle();

        assertEquals("6", backend.records("plannerSchedules").get(0).get("state"));
        // The stored state becomes "6", and the screen returns RESULT_OK to its caller.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void refusedContractIsBookedAgainButNotWithoutATotal() {
        PlannerScheduleDetailActivity detail = openContract("3");
        // On a refused contract (state "3"), button1 opens the add form to book again.
        detail.findViewById(R.id.button1).performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        PlannerScheduleAddActivity form = Robolectric.buildActivity(PlannerScheduleAddActivity.class, again).setup().get();

        ((android.widget.EditText) form.findViewById(R.id.edtPriceTotal)).setText("");
        form.findViewById(R.id.rightTextButton).performClick();
        // With an empty total the form sends nothing.
        assertEquals(0, backend.calls("addPlannerSchedule.do").size());

        ((android.widget.EditText) form.findViewById(R.id.edtPriceTotal)).setText("9000");
        form.findViewById(R.id.rightTextButton).performClick();
        backend.idle();
        // The rebooking is a second record at index 1. It keeps the new total 9000 and starts
        // again at state "0".
        Map<String, String> rebooked = backend.records("plannerSchedules").get(1);
        assertEquals("9000", rebooked.get("priceTotal"));
        assertEquals("0", rebooked.get("state"));
    }
}
