/*
 * Shows a paged, pull-to-refresh list of users for one role in a province and city, fetched from
 * listPlannerHomeHotMore.do. loadData is the single entry point: the isRefresh flag, set by the
 * refresh or load-more listener, decides whether page 1 is fetched and the list replaced or the
 * next page fetched and appended. Rows are kept as string maps in listDatas, which MapListAdapter
 * binds, and a tap opens that user's home page. onAfter clears isRefresh and stops both spinners
 * after each request.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.log.Log;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerHomeHotMoreActivity extends BaseActivity {

    private SwipeRefreshView swipeRefreshView;
    private ListView listView;
    /**
     * Starts true so the first loadData asks for page 1; the listeners set it before each call and
     * onAfter resets it to false when a request ends.
     */
    private boolean isRefresh = true;
    private String province;
    private String city;
    /**
     * Number of the last page received; a load-more request asks for pageNo + 1, and the field
     * only advances once that page arrives with rows.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private Integer role;
    MapListAdapter adapter = null;
    private List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();

    @Override
    public void loadData() {
        HttpParams params = new HttpParams();

        // Worked example: after a refresh pageNo is 1; load more asks for page 2, and if 20 users
        // come back pageNo becomes 2, so the next load more asks for 3. If page 2 is empty, pageNo
        // stays 1, a toast is shown, and the next attempt asks for page 2 again.
        if (isRefresh) {
            pageNo = 1;
            params.put("pageNo", 1);
        } else {
            params.put("pageNo", pageNo + 1);
        }
        params.put("pageSize", pageSize);
        params.put("province", province);
        params.put("city", city);
        params.put("role", role);

        if (TextUtils.equals((AppPreferenceStore.getProvince()).toString(), "")
                || TextUtils.equals((AppPreferenceStore.getProvince()).toString(), "")
                || TextUtils.equals((AppPreferenceStore.getProvince()).toString(), "")
                || TextUtils.equals((AppPreferenceStore.getProvince()).toString(), "")
                || TextUtils.equals((AppPreferenceStore.getProvince()).toString(), "")) {
            params.put("city", "");
        }
        OkGo.<String>post(MyApplication.serverUrl + "listPlannerHomeHotMore.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {

                    // Runs when the request ends, so isRefresh returns to false and both the
                    // load-more footer and the refresh spinner stop whether the request succeeded
                    // or failed.
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        isRefresh = false;
                        swipeRefreshView.setLoading(false);
                        if (swipeRefreshView.isRefreshing())
                            swipeRefreshView.setRefreshing(false);

                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showError(message);

                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject dataObject, String dataStr) throws Exception {

                        if (result == 1) {
                            JSONArray users = dataObject.getJSONArray("users");

                            if (isRefresh) {

                                listDatas.clear();

                            } else {
                                if (users.length() > 0) {
                                    pageNo++;
                                }

                            }
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject object = users.getJSONObject(i);
                                // Each user object becomes a flat string map through
                                // JsonUtils.jsonToMap; the binder and the click handler read name,
                                // role, avatar, price, teamName and accessToken from it.
                                Map<String, String> mapData = JsonUtils.jsonToMap(object);
                                listDatas.add(mapData);
                            }

                            // The adapter was built over listDatas itself, so changing that list
                            // and notifying is enough to redraw the rows.
                            adapter.notifyDataSetChanged();

                            if (users.length() == 0) {
                                ToastUtil.showToast("");

                            }

                        } else {

                            // A result other than 1 is shown as an error and leaves both the list
                            // and pageNo unchanged.
                            ToastUtil.showError(message);
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plannerhome_hotmore);
        setBackButton();
        // The role extra defaults to 2 when absent and also supplies the title through RoleNames.
        role = getIntent().getIntExtra("role", 2);
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");

        setTitleMessage("" + RoleNames.getRoleNameByCode(String.valueOf(role)));
        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {

            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int index) {
                if (TextUtils.equals("", item.get("name")))
                    Log.print("",
                            RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name") + " " + item.get("avatar"));
                VipImageView vipImageView = (VipImageView) (View) holder.images.get(0);
                vipImageView.setImage(item.get("avatar"), 38);
                Log.print("", vipImageView.toString() + " " + RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name") + " " + item.get("avatar"));
                holder.texts.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
                if (TextUtils.equals("", item.get("price"))) {
                    holder.texts.get(1).setText(item.get("price"));
                } else {
                    holder.texts.get(1).setText("" + item.get("price") + "");
                }
                // The third text shows the team name, or the role name when the row has no team
                // name.
                String expert = item.get("teamName");
                expert = TextUtils.isEmpty(expert) ? RoleNames.getRoleNameByCode(String.valueOf(item.get("role"))) : expert;
                holder.texts.get(2).setText(expert);
                DynamicListAdapter.bindAttentionButton(PlannerHomeHotMoreActivity.this, holder.texts.get(3), item, null);

            }
        }, R.layout.activity_plannersearchscchedule_item);
        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(2131166104));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

                // The position indexes listDatas directly; that row's accessToken and role decide
                // which home page ActivityNavigator opens.
                Map<String, String> mapData = listDatas.get(position);
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", mapData.get("accessToken"));
                ActivityNavigator.startUserHome(PlannerHomeHotMoreActivity.this, mapData.get("accessToken"), mapData.get("role"));
            }
        });

        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);

        swipeRefreshView
                .setColorSchemeResources(2131034517, android.R.color.holo_blue_bright, R.color.black,
                        android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.measure(0, 0);
        // The spinner is shown before the first loadData, so the initial load looks like a
        // refresh.
        swipeRefreshView.setRefreshing(true);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Each listener sets isRefresh before calling loadData, because loadData and
                // onSuccess both read it to choose the page number and whether to clear the list.
                isRefresh = true;
                loadData();
            }
        });
        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadData();

            }
        });
        loadData();

    }

}
