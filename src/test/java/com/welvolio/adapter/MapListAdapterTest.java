/*
 * Checks MapListAdapter and its ViewHolder. The holder sorts a layout's views into lists by the
 * names in their tags. The adapter inflates the given layout and, on every getView, hands the
 * ItemBinder the holder, the row's map and its position, reusing a convertView when one is passed.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MapListAdapterTest {

    /**
     * One row map with the title and integral keys the binder reads.
     */
    private static Map<String, String> row(String title, String points) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("title", title);
        m.put("integral", points);
        return m;
    }

    @Test
    public void bindsTaggedViewsInLayoutOrderAndRebindsReusedRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        data.add(row("签到", "5"));
        data.add(row("分享", "2"));
        // The asserts show texts index 0 is the first view inside the root's first child and index
        // 2 is the root's second child.
        MapListAdapter adapter = new MapListAdapter(activity, data, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.texts.get(0).setText(item.get("title"));
                holder.texts.get(2).setText(position + ":" + item.get("integral"));
            }
        }, R.layout.activity_integral_item);
        ListView parent = new ListView(activity);

        View first = adapter.getView(0, null, parent);
        LinearLayout texts = (LinearLayout) ((LinearLayout) first).getChildAt(0);
        assertEquals("签到", ((TextView) texts.getChildAt(0)).getText().toString());
        // Position 0 with integral 5 gives "0:5".
        assertEquals("0:5", ((TextView) ((LinearLayout) first).getChildAt(1)).getText().toString());

        // Passing the first view back as convertView returns that same view rebound to row 1, so
        // its texts become "分享" and "1:2"; the texts variable still points into it.
        View reused = adapter.getView(1, first, parent);
        assertSame(first, reused);
        assertEquals("分享", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("1:2", ((TextView) ((LinearLayout) first).getChildAt(1)).getText().toString());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void oneViewGoesIntoEveryListItsTagNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // The root's own tag counts, and a tag can name several lists separated by a comma and a
        // space; the untagged view goes into no list.
        root.setTag("layouts");
        TextView both = new TextView(activity);
        both.setTag("texts, views");
        TextView untagged = new TextView(activity);
        root.addView(untagged);
        root.addView(both);

        MapListAdapter.ViewHolder holder = new MapListAdapter.ViewHolder(root);
        assertSame(root, holder.layouts.get(0));
        assertSame(both, holder.texts.get(0));
        assertSame(both, holder.views.get(0));
        // The view is in texts once though its tag names two lists, and textViews stays empty
        // since no tag names it.
        assertEquals(1, holder.texts.size());
        assertEquals(0, holder.textViews.size());
    }
}
