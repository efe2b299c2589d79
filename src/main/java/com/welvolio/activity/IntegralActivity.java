/*
 * Loads the user's points from listIntegral.do once, on create. The total goes into the header,
 * and each record becomes a row with its title, time and signed amount. Every load replaces the
 * whole record list.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分明细: the total points and each record ("title", "createTime", "integral") from
 * listIntegral.do.
 */
public class IntegralActivity extends BaseActivity {
    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    private TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        setTitleMessage("积分明细");
        setBackButton();
        tvTotal = (TextView) findViewById(R.id.tv_total_integral);
        adapter = new MapListAdapter(this, records, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.texts.get(0).setText(item.get("title"));
                holder.texts.get(1).setText(item.get("createTime"));
                String integral = item.get("integral");
                // Positive amounts get an explicit plus: "5" shows as "+5", "-3" stays "-3", and a
                // missing value stays empty.
                holder.texts.get(2).setText(integral != null && !integral.startsWith("-") ? "+" + integral : integral);
            }
        }, R.layout.activity_integral_item);
        ((ListView) findViewById(R.id.lv_integral)).setAdapter(adapter);
        loadData();
    }

    @Override
    protected void loadData() {
        OkGo.post(MyApplication.serviceUrl + "listIntegral.do").tag(this).params(new HttpParams())
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String json) throws Exception {
                        // A missing total shows as 0.
                        tvTotal.setText("总积分 " + data.optString("totalIntegral", "0"));
                        // Cleared before adding so a reload never duplicates rows.
                        records.clear();
                        // optJSONArray yields null when "integrals" is absent rather than
                        // throwing.
                        records.addAll(JsonUtils.<String>jsonArrayToMapList(data.optJSONArray("integrals")));
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
