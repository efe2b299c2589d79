/*
 * Searches users, teams and dynamics by one keyword through hunyuCycleSearch.do and shows each
 * kind in its own section. The search button checks the key and restarts at page 1; reaching the
 * bottom of the scroll view fetches the next page while fewer dynamics are held than the server's
 * total. Each response replaces the user and team lists but appends dynamics, and it is ignored if
 * the search box text changed while it was in flight. pageNo, total and isLoad are shared between
 * the button handler, the scroll listener and the request callbacks.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HunyuCycleSearchActivity extends BaseActivity {

    private EditText edtKey;
    private TextView tvSearch, tvEmpty;
    private LinearListView userListView, teamListView, dynamicListView;
    private View lUser, lTeam, lDynamic;
    private View lBack;
    private View lSearching, lLoadMore;

    private ScrollBottomScrollView scrollView;

    /**
     * Here pageNo is the next page to request: the success callback increments it after each
     * response that carries a dynamics array, and a new search sets it back to 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Stays -1 until a response with dynamics arrives; with an empty list the bottom check -1 <= 0
     * holds, so scrolling before any search only shows the no-more-data toast.
     */
    private int total = -1;

    MapListAdapter userAdapter = null;
    private List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
    MapListAdapter teamAdapter = null;
    private List<Map<String, String>> teamList = new ArrayList<Map<String, String>>();
    DynamicListAdapter dynamicAdapter = null;
    private List<Map<String, String>> dynamicList = new ArrayList<Map<String, String>>();
    /**
     * Set by the bottom-scroll listener before it loads and cleared in onAfter on success or
     * error, so only one scroll-triggered load runs at a time.
     */
    private boolean isLoad = false;

    int screenWidth, screenHeight;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.tvSearch) {
            // The key is trimmed first: an empty key gets a toast and a one-character key gets a
            // dialog, so two characters such as "ab" is the shortest accepted search.
            String key = edtKey.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                ToastUtil.showToast("请输入搜索关键字");
                return;
            } else if (key.length() < 2) {
                showAlertDialog("不能单个文字搜索");
                return;
            }
            // Restarting at page 1 makes onBefore show the progress dialog and the callback clear
            // the previous dynamics.
            pageNo = 1;
            loadData();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The load-more footer appears only for later pages; page 1 uses the progress dialog
        // instead.
        if (pageNo > 1) {
            lLoadMore.setVisibility(View.VISIBLE);
        }
        // The key is captured at request time so the callback can compare it with the box text
        // when the response arrives.
        final String key = edtKey.getText().toString().trim();
        HttpParams p = new HttpParams();
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        p.put("key", key);
        // The adapter gets the keyword before the request is sent, so rows shown afterwards use
        // this key.
        dynamicAdapter.setSearchKeyword(key);
        PostRequest r = OkGo.post(MyApplication.apiRootUrl + "hunyuCycleSearch.do").tag(this).params(p);
        r.execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (pageNo == 1) {
                    showProgressDialog("查询中");
                }
                tvEmpty.setVisibility(View.GONE);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after every outcome and hides all three loading indicators; it also clears
                // isLoad, which reopens scroll loading.
                closeProgressDialog();
                lLoadMore.setVisibility(View.GONE);
                isLoad = false;
                if (lSearching.getVisibility() == View.VISIBLE) {
                    lSearching.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int code, String message, JSONObject responseDataJSONObj, String results) throws Exception {
                // 如果在请求过程中，用户更改了搜索关键字，则结果无需理睬
                String aKey = edtKey.getText().toString().trim();
                // A stale response returns before any list, pageNo or total is touched; onAfter
                // still runs, so the indicators and isLoad are reset anyway.
                if (!TextUtils.equals(aKey, key)) {
                    return;
                }

                // 显示用户信息
                if (!responseDataJSONObj.isNull("users")) {
                    userList.clear();
                    JSONArray array = responseDataJSONObj.getJSONArray("users");
                    if (array.length() > 0) {
                        lUser.setVisibility(View.VISIBLE);
                        userList.addAll(JsonUtils.jsonArrayToMapList(array));
                        userListView.notifyChange();
                    } else {
                        lUser.setVisibility(View.GONE);
                    }
                }

                // 显示团队信息
                if (!responseDataJSONObj.isNull("teams")) {
                    // The team section follows the same rule: a missing key leaves it as it was,
                    // an empty array clears and hides it.
                    teamList.clear();
                    JSONArray array = responseDataJSONObj.getJSONArray("teams");
                    if (array.length() > 0) {
                        lTeam.setVisibility(View.VISIBLE);
                        teamList.addAll(JsonUtils.jsonArrayToMapList(array));
                        teamListView.notifyChange();
                    } else {
                        lTeam.setVisibility(View.GONE);
                    }
                }

                // 显示动态信息
                if (!responseDataJSONObj.isNull("dynamics")) {
                    // Only page 1 drops earlier dynamics; later pages are appended to dynamicList
                    // through DynamicListAdapter.addUniqueDynamics.
                    if (pageNo == 1) {
                        dynamicList.clear();
                    }
                    JSONArray array = responseDataJSONObj.getJSONArray("dynamics");
                    if (array.length() > 0) {
                        lDynamic.setVisibility(View.VISIBLE);
                        DynamicListAdapter.addUniqueDynamics(array, dynamicList);
                        dynamicListView.notifyChange();
                    } else {
                        // An empty later page keeps the section visible as long as earlier pages
                        // left rows in it.
                        if (dynamicList.isEmpty()) {
                            lDynamic.setVisibility(View.GONE);
                        }
                    }
                    // pageNo and total move on even when the page came back empty; for example
                    // after page 1 returns 10 rows with total 25, pageNo is 2 and a bottom scroll
                    // requests page 2 because 25 > 10.
                    pageNo += 1;
                    total = responseDataJSONObj.getInt("total");
                }

                // 如果都没有数据
                if (userList.isEmpty() && teamList.isEmpty() && dynamicList.isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String results) {
                super.onError(results);
                ToastUtil.showError(results);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_hunyucycle_search);

        lBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSearch.setOnClickListener(this);

        // screenWidth 取屏幕宽高中的较小值
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getHeight();
        screenHeight = display.getWidth();
        screenWidth = screenWidth > screenHeight ? screenHeight : screenWidth;

        userAdapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
                ((VipImageView) holder.avatarViews.get(0)).setImage(map.get("avatar"), 38);
                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(map.get("role")) + " " + map.get("name"));
                holder.textViews.get(1).setText(map.get("province") + " " + map.get("city"));
                // The team line is set hidden or visible on every bind, depending on whether
                // teamName is empty or missing for that row.
                if (TextUtils.isEmpty(map.get("teamName"))) {
                    holder.textViews.get(2).setVisibility(View.GONE);
                } else {
                    holder.textViews.get(2).setVisibility(View.VISIBLE);
                    holder.textViews.get(2).setText(map.get("teamName"));
                }

                // The fourth text view becomes this user's follow button, set up by
                // DynamicListAdapter.bindAttentionButton from the row map; the last argument is
                // passed as null.
                DynamicListAdapter.bindAttentionButton(HunyuCycleSearchActivity.this, holder.textViews.get(3), map, null);
            }
        }, R.layout.admin_search_child_user_item);
        userListView.setAdapter(userAdapter);
        userListView.setDivider(R.drawable.shape_list_divider_bg);

        userListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                Map<String, String> user = userList.get(position);
                // A user tap opens that user's home with the accessToken and role from the search
                // result row.
                ActivityNavigator.startUserHome(HunyuCycleSearchActivity.this, user.get("accessToken"), user.get("role"));
            }
        });

        teamAdapter = new MapListAdapter(getApplicationContext(), teamList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
                ImageLoader2.loadThumbnail38(map.get("logo"), holder.imageViews.get(0));
                holder.textViews.get(0).setText(map.get("name"));
                holder.textViews.get(1).setText(map.get("province") + " " + map.get("city"));
            }
        }, R.layout.admin_search_child_team_item);
        teamListView.setAdapter(teamAdapter);
        teamListView.setDivider(R.drawable.shape_list_divider_bg);
        teamListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                Map<String, Object> clickTeam = new HashMap<String, Object>();
                // The team screen receives the tapped team's id and name as startIntent
                // parameters.
                clickTeam.put("teamId", teamList.get(position).get("teamId"));
                clickTeam.put("name", teamList.get(position).get("name"));
                boolean own = TextUtils.equals(String.valueOf(1), teamList.get(position).get("role"));
                startIntent(TeamHomeActivity.class, clickTeam);
            }
        });

        dynamicAdapter = new DynamicListAdapter(HunyuCycleSearchActivity.this, dynamicList);
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setDivider(R.drawable.shape_list_divider_bg2);

        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scroll(int i, int i1, int i2, int i3) {

            }

            @Override
            public void scrollBottom() {
                // With total 25 and 20 dynamics held, the next page is loaded; once 25 are held,
                // only the toast appears.
                if (total <= dynamicList.size()) {
                    ToastUtil.showToast("无更多数据！");
                    return;
                }
                // A bottom reached while a load is pending is ignored until onAfter clears isLoad.
                if (!isLoad) {
                    isLoad = true;
                    loadData();
                }
            }
        });

        edtKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }
}
