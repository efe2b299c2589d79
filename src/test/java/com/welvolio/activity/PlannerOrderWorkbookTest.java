/*
 * Tests two editors of a planner order against BackendStub. Each test seeds an order, opens the
 * editor directly with the order's id, waits for its load, saves, and reads back the stub's order
 * record. The contact test picks the 主持 role from the popup grid and fills a name and phone. After
 * saving, it follows the started intent to the contact detail screen. The time-table test saves a
 * table that has only a default time and no entries.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The planner's order workbook (person contacts of an order). */
@RunWith(RobolectricTestRunner.class)
public class PlannerOrderWorkbookTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void contactsOfAnOrderAreSavedAndShown() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        // The order is seeded with no contacts yet, so the first contact row is the one added
        // here.
        Map<String, String> order = backend.add("plannerOrders", BackendStub.record("accessToken", "planner-1",
                "weddingDate", "2030-05-01", "weddingTime", "5"), "plannerOrderId");
        // With toDetail set, the editor starts the contact detail screen after saving, and the
        // test follows it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlannerOrderPersonContractAddActivity.class)
                .putExtra("plannerOrderId", order.get("plannerOrderId")).putExtra("toDetail", true);
        NewPlannerOrderPersonContractAddActivity add = Robolectric.buildActivity(NewPlannerOrderPersonContractAddActivity.class, intent).setup().get();
        backend.idle();

        add.findViewById(R.id.tvAddContract).performClick();
        // The role picker is a PopupWindow, found through the application's shadow as the latest
        // one shown.
        PopupWindow roles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = roles.getContentView().findViewById(R.id.gridView);
        ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick(); // 主持
        // Picking the role adds one row to the editor's list, labelled "主持:".
        View row = ((ViewGroup) add.findViewById(R.id.listView)).getChildAt(0);
        assertEquals("主持:", ((TextView) row.findViewById(R.id.tv_role)).getText().toString());
        ((EditText) row.findViewById(R.id.edt_name)).setText("王主持");
        ((EditText) row.findViewById(R.id.edt_phone)).setText("13800000002");
        add.findViewById(R.id.rightTextButton).performClick();
        backend.idle();

        Map<String, String> saved = backend.records("plannerOrders").get(0);
        // The contacts are stored as one text field, so the check looks for the name inside it.
        // personContractOpen must become "1".
        assertTrue(saved.get("personContract").contains("王主持"));
        assertEquals("1", saved.get("personContractOpen"));
        Intent next = shadowOf(add).getNextStartedActivity();
        NewPlannerOrderPersonContractDetailActivity detail = Robolectric.buildActivity(NewPlannerOrderPersonContractDetailActivity.class, next).setup().get();
        backend.idle();
        View shown = ((ViewGroup) detail.findViewById(R.id.listView)).getChildAt(0);
        // The detail screen reads the contacts back from the stub and shows the phone that was
        // typed.
        assertEquals("13800000002", ((TextView) shown.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void aTimeTableWithNoEntriesYetIsSaved() {
        PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        // The stored time table holds only a defaultTime of 08:00 and no entries.
        Map<String, String> order = backend.add("plannerOrders", BackendStub.record("accessToken", "planner-1",
                "weddingDate", "2030-05-01", "timeArrange", "{\"defaultTime\":\"08:00\"}"), "plannerOrderId");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlannerOrderTimeArrangeAddActivity.class)
                .putExtra("plannerOrderId", order.get("plannerOrderId"));
        NewPlannerOrderTimeArrangeAddActivity add = Robolectric.buildActivity(NewPlannerOrderTimeArrangeAddActivity.class, intent).setup().get();
        backend.idle();
        add.findViewById(R.id.rightTextButton).performClick();
        backend.idle();
        // Saving a table with no entries still stores it and sets timeArrangeOpen to "1".
        assertEquals("1", backend.records("plannerOrders").get(0).get("timeArrangeOpen"));
    }
}
