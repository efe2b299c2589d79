/*
 * Lists recommended dynamics page by page. onCreate reads province, city and role from the intent,
 * wires the list and the swipe view, then calls loadData. loadData posts those filters with pageNo
 * and pageSize and fills the shared dynamicList. Pull-to-refresh resets pageNo to 1 before
 * loading, and load-more increments it first, so loadData always asks for the page held in pageNo.
 * A first page replaces the list, later pages append, and an empty later page rolls pageNo back.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查档期 - 推荐动态更多：按地区和行业分页列出推荐动态，下拉刷新，上拉加载下一页。
 */
public class SearchScheduleRecommendDynamicMoreActivity extends BaseActivity {

    private SwipeRefreshView swipeRefreshView;
    private ListView listView;
    private DynamicListAdapter adapter;
    private List<Map<String, String>> dynamicList = new ArrayList<Map<String, String>>();
    private String province;
    private String city;
    /**
     * Defaults to 2 when the intent has no role extra. It is both the role sent to the server and
     * the role named in the title.
     */
    private int role = 2;
    /**
     * This is a 1-based page number. loadData reads it when building the request, and the success
     * handler reads it again to choose between replacing and appending.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        params.put("province", province);
        params.put("city", city);
        params.put("role", role);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        OkGo.<String>post(MyApplication.baseUrl + "searchScheduleRecommendDynamicMore.do").tag(this).params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String body) throws Exception {
                        if (result == 1) {
                            if (pageNo == 1) {
                                // Only a first page, from a refresh or the initial load, drops the
                                // old rows; later pages are added after them.
                                dynamicList.clear();
                            }
                            JSONArray dynamics = data.getJSONArray("recommendDynamics");
                            // Adds this page's entries to the shared list that the adapter
                            // displays.
                            DynamicListAdapter.addFilteredDynamics(dynamics, dynamicList);
                            adapter.notifyDataSetChanged();
                            // An empty page past the first undoes the increment made by load-more.
                            // For example, if page 3 comes back empty, pageNo returns to 2, so the
                            // next load-more asks for page 3 again.
                            if (dynamics.length() == 0 && pageNo > 1) {
                                pageNo--;
                                ToastUtil.showToast("无更多数据");
                            }
                        } else {
                            ToastUtil.showError(message);
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Runs after both success and failure, so the load-more footer and the
                        // refresh spinner stop either way.
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_schedule_recommend_dynamic_more);
        setBackButton();
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        role = getIntent().getIntExtra("role", 2);
        setTitleMessage(RoleNames.getRoleNameByCode(String.valueOf(role)) + "推荐动态");

        adapter = new DynamicListAdapter(this, dynamicList);
        listView.setAdapter(adapter);
        // Gives the swipe view the same count that is sent as pageSize.
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData();
            }
        });
        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                loadData();
            }
        });
        // The initial load, of page 1.
        loadData();
    }
}
