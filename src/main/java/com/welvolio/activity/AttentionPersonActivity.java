/*
 * Shows a paged list of the users returned by listAttentionUser.do, with buttons that open contact
 * invitation or share a link to the web site through WeChat chat, WeChat timeline or QQ. onCreate
 * wires the listeners and an adapter over listDatas, then calls loadData for page 1. Each later
 * page is requested from the scroll view's bottom callback, which raises pageNo and calls loadData
 * again. loadData appends the returned users to listDatas, so the list grows page by page and the
 * adapter keeps reading the same list object. total, pageNo and isLoad are shared between the
 * network callbacks and the scroll listener to decide when to stop and to keep one paging request
 * in flight.
 */
package com.welvolio.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AttentionPersonActivity extends BaseActivity {
    /**
     * None of these view fields is assigned in this file; onCreate uses them right after
     * setContentView, so they must be bound to the layout by then or the listener calls fail.
     */
    private View lContract;
    private View lInvite;
    private View lWeiXin;
    private View lWeiXinCycle;
    private View lQQ;
    private LinearListView listView;
    private View lLoadMore;
    private View tvEmpty;
    private ScrollBottomScrollView scrollView;

    private MapListAdapter adapter;
    /**
     * Shared with the adapter and the item click handler; it is only appended to, so rows already
     * shown keep their positions.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();

    private boolean isRefresh = true;
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Server-reported number of users; compared with listDatas.size() to tell when every page has
     * been fetched.
     */
    private int total = 0;
    /**
     * Lets the end-of-list hint appear once per activity instance instead of on every bottom
     * scroll.
     */
    private boolean isShowHint = true;
    /**
     * Set by the bottom-scroll listener before it requests a page and cleared in onAfter, so
     * repeated bottom events start no second request while that one is running.
     */
    private boolean isLoad = false;

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        PostRequest request = OkGo.post(MyApplication.apiUrl + "listAttentionUser.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String msg, JSONObject data, String resp) throws Exception {
                // Any other status leaves the list and total unchanged; onAfter still runs and
                // resets the loading state.
                if (status == 1) {
                    total = data.getInt("total");
                    JSONArray arrays = data.getJSONArray("users");
                    // Each user object becomes a string map and is appended after earlier pages;
                    // with total 45 and pageSize 20, three calls leave 20, 40 and then 45 entries.
                    for (int j = 0; j < arrays.length(); j++) {
                        Map<String, String> k = JsonUtils.jsonToMap(arrays.getJSONObject(j));
                        listDatas.add(k);
                    }
                    listView.notifyChange();
                    tvEmpty.setVisibility(listDatas.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs after both success and error, so the load-more footer, the title
                // progress and isLoad are reset in either case.
                super.onAfter(s, e);
                lLoadMore.setVisibility(View.GONE);
                hideTitleProgress();
                isLoad = false;
            }

            @Override
            public void onError(String result) {
                super.onError(result);
                ToastUtil.showMessage(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every share target uses the same logo image under the web base URL and links to the web
        // base URL itself.
        String image = MyApplication.webUrl + "resources/images/logo.jpg";
        String webUrl = MyApplication.webUrl;
        if (v.getId() == R.id.l_contract) {
            StatisticsUtil.onEvent("5me_3_03_contract");
            // With the contacts permission already granted the invite screen opens at once;
            // otherwise an explanation dialog comes first, its positive button opens the same
            // screen and its negative one does nothing. This method never requests the permission
            // itself.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                startIntent(InviteContractActivity.class);
            } else {
                new AlertDialog(this).builder().setTitle("通讯录权限说明").setTitleSize(14f).setMsg("用于实现从通讯录获取联系人电话功能").setMsgSize(12f).setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startIntent(InviteContractActivity.class);
                    }
                }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else if (v.getId() == R.id.l_wei_xin) {
            ShareHelper.shareWebpageToSession(this, image, "我正在用“喜事通”婚礼人工具，推荐给你。", "", webUrl, new ShareHelper.ShareCallback() {
                @Override
                public void start() {
                }

                @Override
                public void success() {
                }
            });
            // The event is recorded as soon as the share call is made, whatever its outcome; the
            // QQ branch records no event.
            StatisticsUtil.onEvent("5me_3_04_weixinfirend");
        } else if (v.getId() == R.id.l_wei_xin_cycle) {
            ShareHelper.shareWebpageToTimeline(this, image, "我正在用“喜事通”婚礼人工具，推荐给你。", webUrl, new ShareHelper.ShareCallback() {
                @Override
                public void start() {
                }

                @Override
                public void success() {
                }
            });
            StatisticsUtil.onEvent("5me_3_05_weixincycle");
        } else if (v.getId() == R.id.l_qq) {
            ShareHelper.shareNewsToQQ(this, this, image, "我正在用“喜事通”婚礼人工具，推荐给你。", "", webUrl, new ShareHelper.ShareCallback() {
                @Override
                public void start() {
                }

                @Override
                public void success() {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_person);

        setBackButton();
        setTitleMessage("");
        setTitleButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(PlannerSearchPersonAndTeamActivity.class);
            }
        });

        lContract.setOnClickListener(this);
        lWeiXin.setOnClickListener(this);
        lWeiXinCycle.setOnClickListener(this);
        lQQ.setOnClickListener(this);

        // The binder fills one item_map row: avatar into the first image view, role name plus user
        // name, province plus city, and the team name in the third text view.
        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> item, int position) {
                VipImageView imageView = (VipImageView) (View) viewHolder.imageViews.get(0);
                imageView.setImage(item.get("avatar"), 38);

                viewHolder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
                viewHolder.textViews.get(1).setText(item.get("province") + " " + item.get("city"));
                // Both branches set visibility, so a row without a team name hides the third text
                // view whatever state that view had before.
                if (TextUtils.isEmpty(item.get("teamName"))) {
                    viewHolder.textViews.get(2).setVisibility(View.GONE);
                } else {
                    viewHolder.textViews.get(2).setVisibility(View.VISIBLE);
                    viewHolder.textViews.get(2).setText(item.get("teamName"));
                }
            }
        }, R.layout.item_map);
        listView.setAdapter(adapter);
        listView.setDivider(R.drawable.div_hdp);

        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                // Reads the row's map by position from listDatas, the list the adapter shows, and
                // opens that user's home page with their access token and role.
                ActivityNavigator.startUserHome(AttentionPersonActivity.this, listDatas.get(position).get("userAccessToken"), listDatas.get(position).get("role"));
            }
        });

        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // When listDatas already holds total users, a hint is shown once; otherwise the
                // next page is requested unless one is loading. Example: total 45 with 40 held
                // moves pageNo from 2 to 3 and shows the load-more footer until onAfter hides it.
                if (total == listDatas.size()) {
                    if (isShowHint) {
                        isShowHint = false;
                        ToastUtil.showHint("");
                    }
                } else {
                    if (!isLoad) {
                        isLoad = true;
                        pageNo += 1;
                        lLoadMore.setVisibility(View.VISIBLE);
                        loadData();
                    }
                }
            }

            @Override
            public void scroll(int l, int t, int oldL, int oldT) {
            }
        });

        // First request, for page 1; isLoad is not set for it.
        loadData();
    }
}
