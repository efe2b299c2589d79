/*
 * Shows one team member's schedules as a single list in which date header rows (maps holding date
 * and monthCount) are each followed by that date's Schedule rows. loadData fetches the current
 * list, and parseData rebuilds listDatas from the raw response. Pulling the refreshable view calls
 * loadMoreData, which fetches paged history and prepends it above what is shown. The adapter is
 * built on the same listDatas instance, so every path changes that list in place and then calls
 * notifyDataSetChanged. Each request carries two tokens: the member's accessToken from the
 * launching intent and the one stored in AppPreferenceStore.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.ScheduleAdapter2;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamKeFuCenterScheduleActivity extends BaseActivity {
    private ScrollListView listView;
    private ScheduleAdapter2 adapter;
    /**
     * Holds two kinds of rows: Map<String,String> headers with keys date and monthCount, and the
     * Schedule objects that follow each header. The adapter and the click handler share this list
     * by reference, so it must never be reassigned.
     */
    private List listDatas = new ArrayList();
    /**
     * Next history page to request. loadData resets it to 1, and loadMoreData advances it only
     * when a page comes back non-empty, so after an empty page the next pull asks for the same
     * number again.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    /**
     * Counts Schedule rows only, not headers. parseData resets it and uses it to size the list;
     * loadMoreData only adds to it.
     */
    private int scheduleCount = 0;
    private String accessToken = null;
    /**
     * Public and static so it can be set from outside an instance; onResume clears it and reloads
     * when it is true.
     */
    public static boolean isRefresh = false;
    RefreshableView refreshableView;

    /**
     * Requests one page of history and puts it at the top of the list. Example: if listDatas holds
     * a header and two schedules, and the page returns two dates with one and three schedules, six
     * rows are built and inserted at index 0, giving nine rows unless a date overlap removes one.
     */
    private void loadMoreData() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("pageNo", pageNo, new boolean[0]);
        httpParams.put("pageSize", pageSize, new boolean[0]);
        httpParams.put("accessToken", accessToken, new boolean[0]);
        httpParams.put("kefuAccessToken", AppPreferenceStore.getAccessToken(), new boolean[0]);
        OkGo.post(MyApplication.apiBaseUrl + "historyListSchedule4.do").tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String message, JSONObject datas, String responseBody) throws Exception {
                JSONObject jSONObject = datas;
                JSONArray jsonArray = jSONObject.getJSONArray("schedules");
                if (jsonArray.length() != 0) {
                    pageNo++;
                } else {
                    ToastUtil.showToast("没有更多数据");
                }
                List list = new ArrayList();
                // Set as soon as any date in this page matches a header already in listDatas. It
                // is not reset between dates, so several matches still lead to a single removal.
                boolean isHasData = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String strDate = jsonArray.getJSONObject(i).getString("date");
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("date", strDate);
                    JSONArray scheduleArray = jsonArray.getJSONObject(i).getJSONArray("list");
                    data.put("monthCount", String.valueOf(scheduleArray.length()));
                    list.add(data);
                    // Scans every current row for each incoming date; only Map rows carry a date
                    // to compare.
                    for (Object oo : listDatas) {
                        if (oo instanceof Map) {
                            String mdate = ((Map<String, String>) oo).get("date");
                            if (TextUtils.equals(mdate, strDate)) {
                                isHasData = true;
                                break;
                            }
                        }
                    }
                    for (int j = 0; j < scheduleArray.length(); j++) {
                        JSONObject oo = scheduleArray.getJSONObject(j);
                        Schedule obj = new Schedule();
                        obj = JsonUtils.jsonToObject(oo, Schedule.class);
                        list.add(obj);
                        scheduleCount++;
                    }
                }
                // On any overlap exactly one row, the one at index 0, is removed before
                // prepending; when the list was built by parseData, that row is a date header.
                if (isHasData) {
                    listDatas.remove(0);
                }
                // Inserting at index 0 keeps the page's own order and places it above the rows
                // already shown.
                listDatas.addAll(0, list);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.showError(error);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String body, Exception e) {
                super.onAfter(body, e);
                hideTitleProgress();
            }
        });
    }

    /**
     * Parses the raw response body rather than the callback's datas object. An empty body does
     * nothing, and any result other than 1 shows a failure toast. Exceptions are swallowed, so a
     * parse error after the clear leaves whatever rows were added up to that point.
     */
    private void parseData(String jsonStr) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                int result = json.getInt("result");
                if (result == 1) {
                    json = json.getJSONObject("data");
                    JSONArray schedules = json.getJSONArray("schedules");
                    // Replaces instead of appending: the list and the schedule count start over,
                    // so a reload drops any history pulled in earlier.
                    listDatas.clear();
                    scheduleCount = 0;
                    if (schedules.length() != 0) {
                        for (int i = 0; i < schedules.length(); i++) {
                            String strDate = schedules.getJSONObject(i).getString("date");
                            Map<String, String> rows = new HashMap<String, String>();
                            rows.put("date", strDate);
                            JSONArray scheduleArray = schedules.getJSONObject(i).getJSONArray("list");
                            rows.put("monthCount", String.valueOf(scheduleArray.length()));
                            listDatas.add(rows);
                            for (int j = 0; j < scheduleArray.length(); j++) {
                                JSONObject row = scheduleArray.getJSONObject(j);
                                Schedule obj = new Schedule();
                                obj = JsonUtils.jsonToObject(row, Schedule.class);
                                listDatas.add(obj);
                                scheduleCount++;
                            }

                            // Checked after each date using the running count, so the check after
                            // the last date decides. Under 7 schedules the list wraps its content;
                            // otherwise it fills the parent. Example: dates with 4 and 2 rows end
                            // at 6 and wrap, while 4 and 3 end at 7 and fill. An empty schedules
                            // array leaves the layout as it was.
                            if (scheduleCount < 7) {
                                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            } else {
                                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showLongToast("加载数据失败");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the current schedule list without paging parameters and passes the raw body to
     * parseData. Resetting pageNo here makes the next pull ask for history page 1 again.
     */
    @Override
    protected void loadData() {
        HttpParams httpParams = new HttpParams();
        pageNo = 1;

        httpParams.put("kefuAccessToken", AppPreferenceStore.getAccessToken(), new boolean[0]);
        httpParams.put("accessToken", accessToken, new boolean[0]);
        OkGo.post(MyApplication.apiBaseUrl + "listSchedule4.do").tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String message, JSONObject datas, String responseBody) throws Exception {
                parseData(responseBody);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.showError(error);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String body, Exception e) {
                super.onAfter(body, e);
                hideTitleProgress();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 123, the detail screen opened from a row click,
        // reloads the list; every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 123:
                        loadData();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Cleared before loading, so a later onResume does not reload again unless the flag is
            // set anew.
            isRefresh = false;
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_ke_fu_search_schedule);
        setBackButton();
        setTitleMessage(getIntent().getStringExtra("name") + " 档期列表");
        // This member token, not the stored one, selects whose schedules every request returns.
        accessToken = getIntent().getStringExtra("accessToken");
        // The adapter receives listDatas itself, which is why parseData and loadMoreData only need
        // to notify it after changing the list.
        adapter = new ScheduleAdapter2(true, this, this.getApplicationContext(), listDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is looked up directly in listDatas, so the shown rows must line up one
                // to one with that list.
                Object o = listDatas.get(position);
                // month header rows are maps; only schedule rows open details
                if (!(o instanceof Map)) {
                    Schedule schedule = (Schedule) o;
                    Intent intent = new Intent(TeamKeFuCenterScheduleActivity.this, ScheduleDetailActivity.class);
                    // The detail screen gets the schedule id as a string plus both tokens; request
                    // code 123 routes its result back to onActivityResult.
                    intent.putExtra("scheduleId", String.valueOf(schedule.getScheduleId()));
                    intent.putExtra("kefuAccessToken", AppPreferenceStore.getAccessToken());
                    intent.putExtra("accessToken", accessToken);
                    startActivityForResult(intent, 123);
                }
            }
        });
        // Pulling here loads older schedules above the list instead of refreshing the current
        // ones.
        refreshableView.setRefreshText("松开加载历史档期", "下拉可加载历史档期");
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView v) {
                loadMoreData();
            }
        });
        // Runs after the adapter is set, because parseData notifies it.
        loadData();
        setTitleButton("添加", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the same two tokens as the detail screen. It is started without a request
                // code, so its return never reaches onActivityResult.
                Map<String, Object> intentMap = new HashMap<String, Object>();
                intentMap.put("accessToken", accessToken);
                intentMap.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
                startIntent(AddScheduleTypeActivity.class, intentMap);
            }
        });
    }
}
