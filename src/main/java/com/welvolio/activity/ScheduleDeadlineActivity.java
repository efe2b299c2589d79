/*
 * Lists the reserved schedules not yet handled, grouped by date, and opens the detail screen for a
 * tapped schedule. parseData turns a raw JSON reply into one flat listDatas list in which each
 * date group becomes a Map header row followed by its Schedule rows, and ScheduleAdapter2 renders
 * that mixed list. Data comes either from a "schedules" string in the launching intent or from
 * loadData's request to deadlineScheduleList2.do. It is fetched again when the detail screen
 * returns RESULT_OK for request 123, or on resume once the static isRefresh flag has been set.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.ScheduleAdapter2;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleDeadlineActivity extends BaseActivity {

    private ListView listView;
    /**
     * Static so other screens can ask for a reload without a reference to this activity; onResume
     * reloads once and resets it to false.
     */
    public static boolean isRefresh;

    /**
     * Raw list mixing two kinds of element, Map<String,String> headers holding "date" and
     * "monthCount", and Schedule objects; the click handler tells them apart with instanceof Map.
     */
    private List listDatas;

    private ScheduleAdapter2 adapter;

    public ScheduleDeadlineActivity() {
        listDatas = new ArrayList<>();
    }

    /**
     * Expects a body with result, message and data.schedules, where each group has a date and a
     * list array. For result 1 the old rows are cleared and rebuilt; otherwise the message is
     * shown and the current rows stay. For example, group A with two items and group B with one
     * give [header A (monthCount 2), schedule, schedule, header B (monthCount 1), schedule], so
     * positions 0 and 3 are headers.
     */
    private void parseData(String body){
        try {
            if(!TextUtils.isEmpty(body)){
                JSONObject resultJson = new JSONObject(body);
                int result = resultJson.getInt("result");
                String message = resultJson.getString("message");

                if(result == 1){
                    JSONArray schedules = resultJson.getJSONObject("data").getJSONArray("schedules");

                    listDatas.clear();
                    //遍历档期数组

                    if(schedules.length() == 0) {
                        // With no groups the list stays cleared and the adapter is still notified
                        // below, so the screen empties while this warning is shown.
                        ToastUtil.showWarning("未处理预留档期数据为空!");
                    }else{

                        for (int i=0; i<schedules.length(); i++) {
                            String dates = schedules.getJSONObject(i).getString("date");


                            Map<String ,String> map = new HashMap<>();
                            map.put("date",dates);
                            JSONArray schedules1 = schedules.getJSONObject(i).getJSONArray("list");
                            // monthCount is the number of schedules in this date group, stored as
                            // a string because the header map holds only strings.
                            map.put("monthCount", String.valueOf(schedules1.length()));
                            listDatas.add(map);

                            for (Object listData : listDatas) {
                                if(!(listData instanceof Map)) {   //跳过非日期项
                                    continue;
                                }
                                String date = (String)( (Map)listData ).get("date");
                                if(TextUtils.equals(date,dates)) {
                                    break;
                                }
                            }

                            for (int i1 = 0; i1 < schedules1.length(); i1++) {
                                JSONObject jsonObject = schedules1.getJSONObject(i1);
                                Schedule schedule = new Schedule();
                                // Each entry is mapped onto a Schedule by JsonUtils, using the
                                // class of the fresh instance as the target type.
                                schedule =  (Schedule) JsonUtils.jsonToObject(jsonObject, schedule.getClass());
                                listDatas.add(schedule);
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.apiRootUrl + "deadlineScheduleList2.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this,"加载数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String body) throws Exception {
                        // The raw body is parsed again by parseData rather than using the already
                        // parsed jsonObject, so one method serves both this reply and the intent
                        // extra.
                        parseData(body);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code used when opening ScheduleDetailActivity, so only a successful
        // return from that screen triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 123) {
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_adapter2);
        setTitleMessage("预留档期");
        setBackButton();
        adapter = new ScheduleAdapter2(this,getApplicationContext(),listDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object listDatum = listDatas.get(position);
                // Header rows are maps and ignore taps; only Schedule rows open the detail screen,
                // passing their id as a string.
                if(!(listDatum instanceof Map)){
                    Schedule schedule = (Schedule) listDatum;
                    Intent intent = new Intent(ScheduleDeadlineActivity.this,ScheduleDetailActivity.class);
                    intent.putExtra("scheduleId", String.valueOf(schedule.getScheduleId()));
                    startActivityForResult(intent,123);
                }
            }
        });
        //是否需要加载数据
        String schedules = getIntent().getStringExtra("schedules");
        // A caller that already holds the reply can pass it as the "schedules" extra to skip the
        // request; the string must have the same shape as the server body.
        if(TextUtils.isEmpty(schedules)){
            loadData();
        }else{
            parseData(schedules);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(isRefresh) {
            loadData();
            isRefresh = false;
        }
    }



}
