/*
 * Shows a team's orders as one list in which each date string is followed by that date's order
 * rows as maps. loadData fetches the current orders for the stored team id, and parseData rebuilds
 * the list from the reply, or from the cached order list when the reply is null. Pulling down
 * calls loadMoreData, which fetches an older history page and inserts it at the top of the list.
 * Tapping an order row opens its detail screen marked as a team order.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.ScheduleListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerTeamOrderActivity extends BaseActivity {

    private TextView tvHint;
    private ScrollListView listView;
    /**
     * Raw list that mixes String date headers and Map order rows; the adapter reads this same
     * list, so every change is followed by notifyDataSetChanged.
     */
    private List listDatas = new ArrayList();
    private ScheduleListAdapter adapter;
    public static boolean isRefresh = false;
    RefreshableView refreshableView;
    /**
     * Next history page to request; loadData resets it to 1, and it only advances when a history
     * page returns orders.
     */
    private int pageNo = 1;
    private int pageSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_order);
        setTitleMessage("公司订单");
        setBackButton();
        tvHint.setVisibility(View.GONE);
        adapter = new ScheduleListAdapter(getApplicationContext(), listDatas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemObj = listDatas.get(position);
                // String entries are date headers, so taps on them do nothing.
                if (!(itemObj instanceof String)) {
                    Map data = (Map) itemObj;
                    // The flag is written into the map held by the list, so it stays on that row
                    // after the detail screen closes.
                    data.put("isTeam", true);

                    startIntentForResult(PlannerOrderDetailActivity.class, data, 123);
                }
            }
        });

        // Pulling down here loads older orders; it does not reload the current ones.
        refreshableView.setRefreshText("松开加载历史订单", "下拉可加载历史订单");
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView refreshableView) {
                loadMoreData();
            }
        });

        loadData();
    }

    private void loadMoreData() {
        HttpParams params = new HttpParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("teamId", AppPreferenceStore.getTeamId());
        OkGo.<String>post(MyApplication.baseUrl + "listTeamOrderHistory.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String msg, org.json.JSONObject jsonObject, String data) throws Exception {
                JSONArray orders = jsonObject.getJSONArray("orders");
                // An empty page leaves pageNo unchanged, so the next pull asks for the same page
                // again.
                if (orders.length() != 0) {
                    pageNo++;
                } else {
                    ToastUtil.showToast("没有更多数据");
                }

                List temp = new ArrayList();
                // Set at most once for the whole page and never reset between dates, so a match on
                // any one date leads to the single removal below.
                boolean isAlreadyExist = false;
                for (int i = 0; i < orders.length(); i++) {
                    String date = orders.getJSONObject(i).getString("date");
                    temp.add(date);
                    for (Object o : listDatas) {
                        if (o instanceof String) {
                            String str = o.toString();
                            if (TextUtils.equals(str, date)) {
                                isAlreadyExist = true;
                                break;
                            }
                        }
                    }

                    JSONArray list = orders.getJSONObject(i).getJSONArray("list");
                    for (int j = 0; j < list.length(); j++) {
                        Map<String, String> map = JsonUtils.jsonToMap(list.getJSONObject(j));
                        temp.add(map);
                    }
                }

                // a date header already shown is dropped so the older page keeps only one
                if (isAlreadyExist) {
                    listDatas.remove(0);
                }
                // Example: the list is [D, a] and a page has dates C then D, which builds temp [C,
                // c1, D, d1]; D matches, so index 0 is removed to leave [a], and prepending gives
                // [C, c1, D, d1, a].
                listDatas.addAll(0, temp);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtil.showErrorToast(message);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }
        });
    }

    private void parseData(String result) {
        try {
            // A null reply falls back to the order list cached in preferences.
            if (result == null) {
                result = AppPreferenceStore.getOrderList();
            }
            // An empty string skips parsing, but the adapter is still refreshed below.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // A result code other than 1 returns before the list is cleared, so the old rows
                // stay on screen.
                if (jsonObject.getInt("result") != 1) {
                    showLongToast("加载数据失败");
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray orders = data.getJSONArray("orders");
                // Clearing here means a fresh first page replaces everything, including history
                // pages that were prepended earlier.
                listDatas.clear();
                if (orders.length() != 0) {
                    for (int i = 0; i < orders.length(); i++) {
                        String date = orders.getJSONObject(i).getString("date");
                        listDatas.add(date);
                        JSONArray list = orders.getJSONObject(i).getJSONArray("list");
                        for (int j = 0; j < list.length(); j++) {
                            Map<String, String> map = JsonUtils.jsonToMap(list.getJSONObject(j));
                            listDatas.add(map);
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        // Resetting the page means the next pull starts the history again from page 1.
        pageNo = 1;
        params.put("teamId", AppPreferenceStore.getTeamId());
        OkGo.<String>post(MyApplication.baseUrl + "listTeamOrder.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String msg, org.json.JSONObject jsonObject, String data) throws Exception {
                parseData(data);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtil.showErrorToast(message);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }
        });
    }
}
