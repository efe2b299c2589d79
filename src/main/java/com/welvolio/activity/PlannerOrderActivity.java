/*
 * Lists the planner's orders from listOrder.do and opens an order's detail with all its fields as
 * extras. Reloading is driven by the static isRefresh flag: onCreate and the 添加 button set it, and
 * onResume loads and clears it. A plain return from the detail page therefore does not reload
 * unless something else set the flag.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单: the planner's orders (listOrder.do, data.orders); a tap opens the order, 添加 a new one.
 * A screen that changed an order sets isRefresh so the list reloads when shown again.
 */
public class PlannerOrderActivity extends BaseActivity {
    /**
     * Static, so it outlives this instance and can be set from any screen before the user comes
     * back.
     */
    public static boolean isRefresh = false;

    private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannerorder);
        setTitleMessage("我的订单");
        setBackButton();
        setTitleButton("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before opening the add screen so the list reloads on return, whether or not
                // an order was added.
                isRefresh = true;
                startIntent(AddOrderActivity.class);
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_order);
        adapter = new MapListAdapter(this, orders, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                // Rows with a missing or non-numeric time fall back to slot 0; Integer.parseInt of
                // null also throws and is caught.
                int time = 0;
                try {
                    time = Integer.parseInt(item.get("time"));
                } catch (Exception e) {
                    // no slot
                }
                holder.texts.get(0).setText(item.get("orderDate") + " " + Schedule.getTimeStr(time));
                holder.texts.get(1).setText(item.get("manPerson") + " / " + item.get("womanPerson"));
                holder.texts.get(2).setText(item.get("hotel"));
            }
        }, R.layout.activity_plannerorder_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> order = orders.get(position);
                Intent intent = new Intent(PlannerOrderActivity.this, PlannerOrderDetailActivity.class);
                // Every field of the row is passed on as a string extra under its own key.
                for (Map.Entry<String, String> e : order.entrySet()) {
                    intent.putExtra(e.getKey(), e.getValue());
                }
                // orderId is always set: it takes the row's orderId when present, else its id, so
                // {id: "42"} gives orderId "42".
                intent.putExtra("orderId", order.containsKey("orderId") ? order.get("orderId") : order.get("id"));
                startActivity(intent);
            }
        });
        // onResume always follows onCreate, so setting the flag here makes the first showing load
        // the list.
        isRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Cleared before loading so later resumes skip the request unless the flag is set
            // again.
            isRefresh = false;
            loadData();
        }
    }

    @Override
    protected void loadData() {
        OkGo.post(MyApplication.baseUrl + "listOrder.do").tag(this).params(new HttpParams())
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String json) throws Exception {
                        orders.clear();
                        orders.addAll(JsonUtils.<String>jsonArrayToMapList(data.optJSONArray("orders")));
                        adapter.notifyDataSetChanged();
                        // The empty notice is shown only when the loaded list has no orders.
                        findViewById(R.id.tv_order_empty).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
