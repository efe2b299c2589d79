/*
 * Taps a province and then a city in SelectAreaActivity's single list, and checks that the
 * finished activity returns both with an empty county.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welvolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest {

    /**
     * populateItems lays out the rows so getChildAt(i) has a view, and rows are matched on their
     * "name" entry; a name not listed fails the test.
     */
    private static void tap(ListView list, String name) {
        Shadows.shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            @SuppressWarnings("unchecked")
            java.util.Map<String, String> row = (java.util.Map<String, String>) list.getItemAtPosition(i);
            if (name.equals(row.get("name"))) {
                // The position is passed again as the row id.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickingProvinceThenCityReturnsTheArea() {
        SelectAreaActivity activity = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_area);

        tap(list, "广东省");
        // After a province is tapped, the same list holds its cities.
        tap(list, "深圳市");

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertEquals("广东省", data.getStringExtra("province"));
        assertEquals("深圳市", data.getStringExtra("city"));
        // Finishing at the city level returns county as an empty string.
        assertEquals("", data.getStringExtra("county"));
    }
}
