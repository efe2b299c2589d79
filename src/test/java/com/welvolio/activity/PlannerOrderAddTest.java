/*
 * Tests the planner order workbook against BackendStub. One test fills only the groom's name and
 * phone, saves, and checks the stored order. It then follows the started intent to the detail
 * screen, which shows the name fetched back from the stub. The other test hosts the list fragment
 * in a bare FragmentActivity and checks that of three seeded orders only the latest month's two
 * appear, under a month header.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.fragment.PlannerOrderListFragment;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A planner adds an order to the workbook; the list shows the latest month of orders. */
@RunWith(RobolectricTestRunner.class)
public class PlannerOrderAddTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void addedOrderOpensItsDetail() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        NewPlannerOrderAddActivity add = Robolectric.buildActivity(NewPlannerOrderAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edtBridegroomName)).setText("张先生");
        ((EditText) add.findViewById(R.id.edtBridegroomPhone)).setText("13800000003");
        // The right title button saves. idle lets the save call and its answer complete before the
        // stored order is read.
        add.findViewById(R.id.rightTextButton).performClick();
        backend.idle();

        Map<String, String> order = backend.records("plannerOrders").get(0);
        assertEquals("planner-1", order.get("accessToken"));
        Intent next = shadowOf(add).getNextStartedActivity();
        // The detail screen shows the groom's name only after its own load, hence the idle before
        // the check.
        NewPlannerOrderDetailActivity detail = Robolectric.buildActivity(NewPlannerOrderDetailActivity.class, next).setup().get();
        backend.idle();
        assertEquals("张先生", ((TextView) detail.findViewById(R.id.tvBridegroomName)).getText().toString());
    }

    @Test
    public void listShowsTheLatestMonthUnderItsHeader() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        // One April and two May orders are seeded. Only May, the latest month, is expected in the
        // list.
        backend.add("plannerOrders", BackendStub.record("accessToken", "planner-1", "weddingDate", "2030-04-20", "weddingTime", "5", "hotel", "A"), "plannerOrderId");
        backend.add("plannerOrders", BackendStub.record("accessToken", "planner-1", "weddingDate", "2030-05-01", "weddingTime", "5", "hotel", "B"), "plannerOrderId");
        backend.add("plannerOrders", BackendStub.record("accessToken", "planner-1", "weddingDate", "2030-05-09", "weddingTime", "3", "hotel", "C"), "plannerOrderId");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists before the stub answers are
        // delivered.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlannerOrderListFragment()).commitNow();
        backend.idle();

        ListView list = host.findViewById(R.id.scroll_list);
        // 3 rows: the 2030-05 header and the two May orders. The April order is left out.
        assertEquals(3, list.getAdapter().getCount()); // 2030-05, then its two orders
        TextView month = list.getAdapter().getView(0, null, list).findViewById(R.id.month);
        assertEquals("2030-05", month.getText().toString());
    }
}
