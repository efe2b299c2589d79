/*
 * Lists the questionnaire respondents of one role for a schedule and planner order, and opens the
 * detail screen for a tapped row. onCreate reads scheduleId, plannerOrderId and marryRole from the
 * intent, sets the title by role and calls loadData. The items array in the reply becomes the
 * adapter's rows, and a tap passes that row's wenJuanUserId to WenJuanUserDetailActivity.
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
import com.welvolio.adapter.RecordAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WenJuanUserListActivity extends BaseActivity {

    private ListView listView;

    private RecordAdapter adapter;
    private List<Map<String, String>> listData = new ArrayList<>();

    private String scheduleId = "";
    private String plannerOrderId = "";
    private Integer marryRole = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjuan_user_list);
        setTitleMessage("新郎问卷");
        setBackButton();

        scheduleId = getIntent().getStringExtra("scheduleId");
        plannerOrderId = getIntent().getStringExtra("plannerOrderId");
        // Defaults to 1 when the extra is missing; only 2 changes the title, and any other value
        // keeps the first title while still being sent to the server as is.
        marryRole = getIntent().getIntExtra("marryRole", 1);

        if (marryRole == 2) {
            setTitleMessage("新娘问卷");
        }

        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WenJuanUserListActivity.this, WenJuanUserDetailActivity.class);
                // The row map is read by position from the adapter's current items, so the id
                // comes from the most recent load.
                intent.putExtra("wenJuanUserId", adapter.getItems().get(position).get("wenJuanUserId"));
                startActivity(intent);
            }
        });

        loadData();
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);
        params.put("plannerOrderId", plannerOrderId);
        // All three values narrow the server's list, so the same schedule opened with role 1 and
        // role 2 fetches two separate lists.
        params.put("marryRole", marryRole);
        OkGo.<String>post(MyApplication.baseUrl + "wenJuanUserList.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int retcode, String retmsg, JSONObject data, String retextra) throws Exception {
                        // Each object in items becomes a map of strings for RecordAdapter; if the
                        // items key is missing, org.json's getJSONArray throws and the rows are
                        // not replaced.
                        adapter.setItems(JsonUtils.jsonArrayToMapList(data.getJSONArray("items")));
                    }
                });
    }
}
