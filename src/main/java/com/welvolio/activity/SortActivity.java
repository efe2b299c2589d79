/*
 * Shows the user's city and national points ranking above a paged leaderboard. onCreate requests
 * user info to label the city rank, binds a MapListAdapter to listDatas, and loads page 1.
 * Scrolling to the bottom raises pageNo and loads again; each response appends its users, and page
 * 1 also fills the rank and points header. pageNo, total, isLoad and isShowHint hold the shared
 * paging state. loadTodayTask shows the rank-up button with today's task count, and it runs again
 * when SignInCenterActivity returns RESULT_OK for request 101.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortActivity extends BaseActivity {

    /**
     * Collects every loaded page in order and is never cleared. The adapter, the item click
     * handler and the end-of-list check all read it.
     */
    private List<Map<String, String>> listDatas = new ArrayList<Map<String,String>>();
    private TextView tvCity;
    private TextView tvCitySort; //排名
    private TextView tvCityTitle; //X城市排名
    private TextView tvSort; //全国排名
    private TextView tvIntegralDetail; //积分明细
    private TextView tvIntegral; //累计积分
    private TextView tvWeekIntegral; //周积分
    private MapListAdapter adapter;
    private LinearListView listView;
    private ScrollBottomScrollView scrollView;
    private boolean isRefresh = true;
    /**
     * 1-based page index. Page 1 is the only page that also fills the header.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * The total user count from the last successful response. It is compared with listDatas.size()
     * to stop paging.
     */
    private int total = 0;
    /**
     * Cleared after the first end-of-list tip, so the tip appears once per activity.
     */
    private boolean isShowHint = true; //是否显示无更多数据提示语
    PullToRefreshLayout pullToRefreshLayout;
    private View lLoadMore;
    /**
     * True while a page request is in flight. scrollBottom sets it and onAfter clears it, so
     * bottom events during a load start nothing.
     */
    private boolean isLoad = false;
    private View lSortUp;
    private TextView tvSortUp;
    private View lIntegral;

    /**
     * 加载今日可做任务数，显示在提升排名按钮上
     */
    private void loadTodayTask() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.serviceUrl + "todayTaskCount.do")
                .tag(SortActivity.this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data, String body) throws Exception {
                        // A taskCount of "-1" leaves the button's visibility unchanged, and "0"
                        // shows it with the plain label. Any other value, for example "3", shows
                        // "提升排名 ( 3 ) ". Once the button is visible, a later "-1" does not hide
                        // it.
                        if (code == 1) {
                            if (!data.isNull("taskCount")) {
                                String taskCount = data.getString("taskCount");
                                if (!TextUtils.equals(taskCount, "-1")) {
                                    lSortUp.setVisibility(View.VISIBLE);
                                    if (TextUtils.equals(taskCount, "0")){
                                        tvSortUp.setText("提升排名");
                                    } else {
                                        tvSortUp.setText("提升排名 ( " + taskCount + " ) ");
                                    }

                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadData() {

        // Requests the current pageNo, so callers must set pageNo before calling, as scrollBottom
        // does.
        HttpParams params = new HttpParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        OkGo.<String>post(MyApplication.serviceUrl + "integralSortInfo.do")
                .tag(SortActivity.this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data, String body) throws Exception {
                        // The load-more footer is hidden on any response that reaches onSuccess,
                        // including those whose code is not 1.
                        lLoadMore.setVisibility(View.GONE);
                        if (code == 1) {
                            total = data.getInt("total");
                            if(pageNo == 1) {
                                String sort = data.getString("sort");
                                String allSort = data.getString("allSort");
                                // sort is padded with spaces to the length of allSort, so both
                                // rank texts have equal length. For example, sort "12" and allSort
                                // "3456" become "12  " and "3456".
                                if(allSort.length() > sort.length()) {
                                    while(allSort.length() - sort.length() > 0) {
                                        sort += " ";
                                    }
                                }
                                tvCitySort.setText(sort);
                                tvSort.setText(allSort);
                                tvIntegral.setText(data.getString("totalIntegral"));
                                tvWeekIntegral.setText(data.getString("integral"));
                            }
                            // Each user object becomes a string map appended after the rows
                            // already loaded. notifyChange then redraws the list.
                            JSONArray users = data.getJSONArray("users");
                            for (int i = 0; i < users.length(); i++) {
                                Map<String, String> map = JsonUtils.jsonToMap(users.getJSONObject(i));
                                listDatas.add(map);
                            }
                            listView.notifyChange();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // onAfter follows both success and error, so isLoad is released and a
                        // later bottom event can request again.
                        hideTitleProgress();
                        isLoad = false;
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastUtil.showMessage(errorMsg);
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK refreshes the task count. The ranking list is not
        // reloaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {		//返回时刷新数据
                loadTodayTask();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        setTitleMessage("排名");
        setBackButton();

        setTitleButton("排名规则", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent(SortIntegralActivity.class);
                StatisticsUtil.trackEvent("5me_2_01_shuoming");
            }
        });

        // Stores the raw body in AppPreferenceStore and labels the city rank. When province and
        // city are both empty, the labels are left as they are.
        HttpParams params = new HttpParams();
        OkGo.post(MyApplication.serviceUrl + "userInfo.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data, String body) throws Exception {
                        if (code == 1){
                            AppPreferenceStore.setUserInfo(body);
                            JSONObject info = data.getJSONObject("info");
                            String province = info.getString("province");
                            String city = info.getString("city");
                            if(!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)) {
                                if(!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)){
                                    // An empty city falls back to the province. For example,
                                    // province "A" with city "" gives "A排名：".
                                    if(TextUtils.isEmpty(city)) {
                                        city = province;
                                    }
                                    tvCity.setText("" + city + "排名：");
                                    tvCityTitle.setText("" + city  + "排名");
                                }
                                // A province ending in 市 replaces whatever label was set just
                                // above.
                                if (!TextUtils.isEmpty(province) && province.endsWith("市")) {
                                    tvCity.setText("" + province + "排名：");
                                    tvCityTitle.setText("" + province + "排名");
                                }
                            }
                        }
                    }
                });

        // 初始化数据
        adapter = new MapListAdapter(getApplicationContext(), listDatas,
                new MapListAdapter.ItemBinder() {

                    @Override
                    public void handle(MapListAdapter.ViewHolder viewHolder,
                                       Map<String, String> data, int position) {
                        ((VipImageView) viewHolder.views.get(1))
                                .setImage(data.get("avatar"), 36);
                        viewHolder.textViews.get(0).setText(
                                RoleNames.getRoleNameByCode(data.get("role"))
                                        + " " + data.get("name"));
                        viewHolder.textViews.get(1).setText(data.get("teamName"));

                        // The rank is position + 1, so the order the server returns is the
                        // displayed ranking; position 0 shows "1". Rows 0 to 2 get their own color
                        // and the rest are set to black.
                        viewHolder.textViews.get(2).setText(position + 1 + "");

                        if (position < 3) {
                            viewHolder.textViews.get(2).setTextColor(
                                    getResources().getColor(2131034517));
                        } else {
                            viewHolder.textViews.get(2).setTextColor(
                                    getResources().getColor(R.color.black));
                        }

                        // The weekly points text is hidden unless integral is non-empty and not
                        // "0".
                        viewHolder.textViews.get(3).setVisibility(View.GONE);
                        String integral = data.get("integral");
                        if (!TextUtils.isEmpty(integral)
                                && !TextUtils.equals(integral, "0")) {
                            viewHolder.textViews.get(3).setVisibility(View.VISIBLE);
                            viewHolder.textViews.get(3).setText("周积分：" + integral);
                        }

                        // views 2 is shown only when rankWeight equals "1".
                        viewHolder.views.get(2).setVisibility(View.GONE);
                        String rankWeight = data.get("rankWeight");
                        if (!TextUtils.isEmpty(rankWeight)
                                && TextUtils.equals(rankWeight, "1")) {
                            viewHolder.views.get(2).setVisibility(View.VISIBLE);
                        }
                        DynamicListAdapter
                                .bindAttentionButton(SortActivity.this, viewHolder.textViews.get(4), data, null);
                    }
                }, R.layout.activity_sort_item);
        listView.setAdapter(adapter);
        listView.setDivider(2131166104);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    ViewGroup parent, View view, int position,
                    Object object) {
                // Opens the tapped user's home, using the accessToken and role from that row's
                // map.
                ActivityNavigator.startUserHome(SortActivity.this, listDatas.get(position).get("accessToken"), listDatas.get(position).get("role"));
                StatisticsUtil.trackEvent("5me_2_04_listclick");
            }
        });

        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {

            @Override
            public void scrollBottom() {
                // When every row is loaded, nothing more is requested and the tip appears once.
                // For example, with total 45, pages of 20, 20 and 5 give 45 rows and paging stops.
                if (total == listDatas.size()) {
                    if (isShowHint) {
                        isShowHint = false;
                        ToastUtil.showTip("无更多数据");
                    }
                    return;
                }
                // Without this guard, a second bottom event could start a parallel request for a
                // later page.
                if(!isLoad) {
                    isLoad = true;
                    pageNo = pageNo + 1;
                    lLoadMore.setVisibility(View.VISIBLE);
                    loadData();
                }
            }

            @Override
            public void scroll(int x, int y, int oldx, int oldy) {

            }
        });

        // pageNo is still 1 here, so this first load also fills the header.
        loadData();

        tvIntegralDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent(IntegralActivity.class);
                StatisticsUtil.trackEvent("5me_2_02_detail");
            }
        });

        lSortUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 links the return to onActivityResult, which reloads the task
                // count.
                startIntentForResult(SignInCenterActivity.class, 101);
            }
        });
        loadTodayTask();
    }



}
