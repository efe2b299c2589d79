/*
 * Shows a price table and an optional description passed in by the caller. loadData reads the
 * prices extra as a JSON array, turns it into maps with JsonUtils and fills the list, whose rows
 * show area and price in yuan. The priceDesc extra fills a text view, or its container is hidden
 * when the extra is empty. Parse errors are printed, and the screen keeps whatever was set before
 * the error.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class HomePriceActivity extends BaseActivity{
    List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    private ScrollListView listView;
    private View lPriceDesc;
    private TextView tvPriceDesc;

    @Override
    protected void loadData() {
        super.loadData();
        try {
            // A missing or empty prices extra leaves the list empty instead of failing.
            String jsonStr = getIntent().getStringExtra("prices");
            if(!TextUtils.isEmpty(jsonStr)) {
                JSONArray array = new JSONArray(jsonStr);
                listData.clear();
                listData.addAll(JsonUtils.jsonArrayToMapList(array));
                adapter.notifyDataSetChanged();
            }
            String priceDesc = getIntent().getStringExtra("priceDesc");
            if(!TextUtils.isEmpty(priceDesc)){
                tvPriceDesc.setText(priceDesc);
            }else{
                lPriceDesc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_price_list_activity);
        setBackButton();
        setTitleMessage("价格说明");

        adapter = new MapListAdapter(getApplicationContext(),
                listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int i) {
                holder.texts.get(0).setText(item.get("area"));
                // The price is shown as stored, with the yuan suffix; a missing price key yields
                // null元, from string concatenation.
                holder.texts.get(1).setText(item.get("price") + "元");
                // The first extra view of the row layout is always hidden on this screen.
                holder.views.get(0).setVisibility(View.GONE);
            }
        }, R.layout.v2_item_price);
        listView.setAdapter(adapter);
        loadData();
    }
}
