/*
 * Walks the user down the bundled area tree. onCreate reads the provinces array from the area.json
 * asset and shows it. Each tap passes the tapped area object to select, which fills province, then
 * city, then finishes with a county. show replaces the rows with the names of one level and
 * remembers that level, so a row position maps straight to its area object. back undoes the last
 * pick, and both the toolbar back button and the hardware back key go through it.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区: a province, then one of its cities, then (where the data has them) a county, from the
 * bundled area.json; returns "province", "city" and "county" with RESULT_OK.
 */
public class SelectAreaActivity extends BaseActivity {
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    /**
     * Starts empty, so if the asset cannot be read the screen shows an empty province list instead
     * of failing.
     */
    private JSONArray provinces = new JSONArray();
    /**
     * The level currently on screen. rows holds its names at the same indexes, which lets a click
     * position index straight into it.
     */
    private JSONArray level = new JSONArray();
    private String province;
    private String city;
    /**
     * Cities of the chosen province, kept so back can return from the county level without finding
     * the province again.
     */
    private JSONArray cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectarea);
        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_area);
        adapter = new MapListAdapter(this, rows, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.texts.get(0).setText(item.get("name"));
            }
        }, R.layout.item_select_area);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject returns null for an index out of range, and select ignores null.
                select(level.optJSONObject(position));
            }
        });
        try {
            InputStream in = getAssets().open("area.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in chunks of up to 4096 bytes until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            provinces = new JSONObject(out.toString("utf-8")).getJSONObject("data").getJSONArray("provinces");
        } catch (Exception e) {
            e.printStackTrace();
        }
        show(provinces, "选择省份");
    }

    private void show(JSONArray areas, String title) {
        // A province without a citys array passes null here, which shows as an empty list.
        level = areas == null ? new JSONArray() : areas;
        rows.clear();
        for (int i = 0; i < level.length(); i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", level.optJSONObject(i).optString("name"));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        setTitleMessage(title);
    }

    private void select(JSONObject area) {
        if (area == null) {
            return;
        }
        // The field that gets filled depends on which are still null: province first, then city,
        // and after that the tap is the county.
        if (province == null) {
            province = area.optString("name");
            cities = area.optJSONArray("citys");
            show(cities, "选择城市");
        } else if (city == null) {
            city = area.optString("name");
            JSONArray counties = area.optJSONArray("countys");
            if (counties == null || counties.length() == 0) {
                // A city without counties ends the pick with an empty county string instead of
                // showing an empty third level.
                finishWith("");
            } else {
                show(counties, "选择区县");
            }
        } else {
            finishWith(area.optString("name"));
        }
    }

    private void finishWith(String county) {
        Intent data = new Intent();
        data.putExtra("province", province);
        data.putExtra("city", city);
        data.putExtra("county", county);
        setResult(RESULT_OK, data);
        finish();
    }

    private void back() {
        // Clears the deepest choice made. From the county list it goes back to cities, from cities
        // back to provinces, and from provinces it closes the screen without setting a result.
        if (city != null) {
            city = null;
            show(cities, "选择城市");
        } else if (province != null) {
            province = null;
            show(provinces, "选择省份");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Consumes the key so the default back handling does not close the screen before the
            // levels are undone.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
