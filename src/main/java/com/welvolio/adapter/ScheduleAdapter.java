/*
 * Draws a JSON array of schedules with ScheduleAdapter2's row layout. For each position getView
 * turns the JSON object into the map form ScheduleAdapter2 takes as an "other schedule", puts it
 * as the only entry of the shared items list, and asks ScheduleAdapter2 for row 0.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's schedules as the server sends them (JSON objects with "scheduleDate", "time",
 * "specificTime", "company", "address"), drawn like the rows of ScheduleAdapter2.
 */
public class ScheduleAdapter extends BaseAdapter {
    private final JSONArray schedules;
    private final ScheduleAdapter2 rows;
    private final List<Object> items = new ArrayList<Object>();

    public ScheduleAdapter(Context context, JSONArray schedules) {
        this.schedules = schedules;
        // The inner adapter keeps a reference to items, so whatever getView puts there is what it
        // draws; the null activity and this constructor give a non-kefu row.
        this.rows = new ScheduleAdapter2(null, context, items);
    }

    @Override
    public int getCount() {
        return schedules == null ? 0 : schedules.length();
    }

    @Override
    public Object getItem(int position) {
        return schedules.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String opt(JSONObject s, String key) {
        // Maps both a missing key and a JSON null to an empty string, so the fields below never
        // hold the text "null".
        return s.isNull(key) ? "" : s.optString(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject s = schedules.optJSONObject(position);
        Map<String, String> row = new HashMap<String, String>();
        // The presence of this key, even with an empty value, is what makes ScheduleAdapter2 draw
        // a schedule row instead of a month header.
        row.put("scheduleOtherId", "");
        row.put("scheduleDate", opt(s, "scheduleDate"));
        row.put("scheduleTime", opt(s, "time"));
        row.put("specificTime", opt(s, "specificTime"));
        String company = opt(s, "company");
        String address = opt(s, "address");
        // Joins company and address with a space, leaving out an empty side: "A" and "" give "A",
        // "" and "B" give "B".
        row.put("title", company.length() == 0 ? address : address.length() == 0 ? company : company + " " + address);
        // items holds exactly one row at a time, so each call replaces the previous row before
        // drawing it as position 0.
        items.clear();
        items.add(row);
        return rows.getView(0, convertView, parent);
    }
}
