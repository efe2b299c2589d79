/*
 * Shows teams of one role in the stored province and city as a grid that pages in 24 items at a
 * time when the scroll view reaches its bottom. loadData posts the current page to
 * plannerLoadMoreTeam.do and appends the returned teams to listDatas, which the adapter binds.
 * pageNo, total and isLoad coordinate the paging. Tapping a team opens its home screen with its id
 * and name.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.ScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerTeamMoreActivity extends BaseActivity {

    private ScrollBottomScrollView scrollView;
    MapListAdapter adapter = null;
    private List<Map<String, String>> listDatas = new ArrayList<>();
    private ScrollGridView gridView;
    private int pageNo = 1;
    private int pageSize = 24;
    private View lLoadMore;
    /**
     * Stays -1 until the first reply arrives, so the end check cannot match the empty list before
     * any data comes in.
     */
    private int total = -1;//总数
    /**
     * Lets the no-more-data toast show at most once.
     */
    private boolean isShowHint = true;
    /**
     * True while a page request is in flight, so repeated bottom events start no extra requests.
     */
    private boolean isLoad = false;
    private int role = 2;

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams param = new HttpParams();
        param.put("pageNo", pageNo);
        param.put("pageSize", pageSize);
        param.put("role", role);
        param.put("province", AppPreferenceStore.getProvince());
        param.put("city", AppPreferenceStore.getCity());
        OkGo.post(MyApplication.apiUrl + "plannerLoadMoreTeam.do").tag(this)
                .params(param)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onSuccess(int code, String message, JSONObject data, String tips) throws Exception {
                        lLoadMore.setVisibility(View.GONE);
                        // total is overwritten by each reply, while teams are only appended, so
                        // listDatas grows page by page.
                        total = data.getInt("total");
                        JSONArray teams = data.getJSONArray("teams");
                        for (int i = 0; i < teams.length(); i++) {
                            Map<String, String> map = JsonUtils.jsonToMap(teams.getJSONObject(i));
                            listDatas.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        pageNo--;
                        ToastUtil.showLong(s);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                        isLoad = false;
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_team_more);
        setBackButton();
        role = getIntent().getIntExtra("role", 2);
        setTitleMessage(RoleNames.getRoleNameByCode(String.valueOf(role)) + "团队");

        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> map, final int position) {

                // Binds one grid cell's logo, name and tap target from the team's map.
                ImageLoader2.loadThumbnail100(map.get("logo"), holder.logoViews.get(0));
                holder.nameViews.get(0).setText(map.get("name"));
                holder.clickViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The team is looked up again by position at tap time, and its id and name
                        // go to TeamHomeActivity.
                        Map<String, String> map = listDatas.get(position);
                        Map<String,Object> param  = new HashMap<>();
                        param.put("teamId",map.get("teamId"));
                        param.put("name",map.get("name"));
                        startIntent(TeamHomeActivity.class,param);
                    }
                });
            }
        }, R.layout.item_other_team);
        gridView.setAdapter(adapter);


        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scroll(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void scrollBottom() {
                // With total 50, pages 1 and 2 give 48 teams. The next bottom event loads page 3
                // and reaches 50; the one after that shows the hint and stops.
                if (total == listDatas.size()) {
                    if (isShowHint) {
                        isShowHint = false;
                        ToastUtil.showShort("无更多数据");
                    }
                    return;
                }
                if (!isLoad) {
                    isLoad = true;
                    // On an error, onError moves pageNo back, so the next scroll asks for the
                    // page that failed again.
                    pageNo++;
                    lLoadMore.setVisibility(View.VISIBLE);
                    loadData();
                }
            }
        });

        // Loads page 1 when the screen opens.
        loadData();
    }


}
