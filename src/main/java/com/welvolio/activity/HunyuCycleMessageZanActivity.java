/*
 * Lists like records paged ten at a time from hunyuCycleMesssageZanList.do, using the same paging
 * scheme as the recommend list: gestures set isRefresh and call loadData, and the callback clears
 * or extends listData and advances pageNo. Each like row carries the liked dynamic under "dynamic"
 * as a JSON string. The row binder and the item click handler each parse that string again on
 * every use. A dynamic whose dynamicId is empty is shown as deleted and cannot be opened.
 */
package com.welvolio.activity;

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
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HunyuCycleMessageZanActivity extends BaseActivity {
    private LinearListView listView;
    private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Read by loadData to pick the page number and by the success callback to decide whether
     * listData is cleared first.
     */
    private boolean isRefresh = true;
    /**
     * Holds the last page loaded, so a load-more requests pageNo + 1 and a refresh resets it to 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int total = 0;

    @Override
    protected void loadData() {
        HttpParams p = new HttpParams();
        if (isRefresh) {
            pageNo = 1;
            p.put("pageNo", 1);
        } else {
            p.put("pageNo", pageNo + 1);
        }
        p.put("pageSize", pageSize);
        PostRequest r = OkGo.post(MyApplication.apiRootUrl + "hunyuCycleMesssageZanList.do").tag(this).params(p);
        r.execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
                // These run after every outcome, success or error, so the pull gesture's spinner
                // always stops.
                pullToRefreshLayout.refreshFinish(0);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject responseDataJSONObj, String results) throws Exception {
                // total is the server's count of likes across all pages.
                total = responseDataJSONObj.getInt("total");
                if (isRefresh) {
                    listData.clear();
                }
                // Each like object becomes a string map; the binder and the click handler later
                // read the nested "dynamic" entry as a string and parse it themselves.
                List<Map<String, String>> tmp = JsonUtils.jsonArrayToMapList(responseDataJSONObj.getJSONArray("dynamicZans"));
                listData.addAll(tmp);
                // Only a load-more moves pageNo on, and only when the page returned rows.
                // Once the list reaches total, a further load-more requests the next, empty page.
                if (!isRefresh) {
                    if (!tmp.isEmpty()) {
                        pageNo += 1;
                    }
                }

                listView.notifyChange();
            }

            @Override
            public void onError(String results) {
                super.onError(results);
                // Only a toast on failure; pageNo is unchanged, so the next load-more retries the
                // same page.
                ToastUtil.showError(results);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_msg_child_news);
        setTitleMessage("赞");
        setBackButton();

        listView = (LinearListView) this.findViewById(R.id.listView);
        adapter = new MapListAdapter(this, listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                // 头像
                VipImageView ivAvatar = (VipImageView) holder.avatarViews.get(0);
                // The avatar URL and the size 32 are passed to the VipImageView as given.
                ivAvatar.setImage(item.get("avatar"), 32);
                // Tapping the avatar opens the home of the user who gave the like, using the token
                // and role from the like row, not from the nested dynamic.
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startUserHome(HunyuCycleMessageZanActivity.this, item.get("zanUserAccessToken"), item.get("role"));
                    }
                });

                // 姓名
                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

                // 时间
                holder.textViews.get(1).setText(item.get("zanDate"));

                // 内容
                holder.textViews.get(2).setText("赞了这条动态");

                // 动态信息
                String dynamicStr = item.get("dynamic");
                try {
                    // The nested dynamic is parsed on every bind; a malformed string or a missing
                    // key makes the JSON calls throw, and the catch below only logs it, so avatar,
                    // name, time and text stay set while the dynamic part keeps whatever it held
                    // before.
                    final JSONObject dynamicJSON = new JSONObject(dynamicStr);
                    final String dynamicId = dynamicJSON.getString("dynamicId");
                    // An empty dynamicId marks a deleted dynamic: the open link and the author
                    // line are hidden and the content line shows the deleted notice.
                    if (TextUtils.isEmpty(dynamicId)) {
                        holder.textViews.get(3).setVisibility(View.GONE);
                        holder.textViews.get(4).setVisibility(View.GONE);
                        holder.textViews.get(5).setText("抱歉，此条动态已被删除");
                    } else {
                        // 点击打开评论页
                        final String dynamicZanId = item.get("dynamicZanId");
                        holder.textViews.get(3).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> a = new HashMap<String, Object>();
                                // The comment screen receives type 2 together with both the
                                // dynamic id and this like's id as startIntent parameters.
                                a.put("type", 2);
                                a.put("dynamicId", dynamicId);
                                a.put("dynamicZanId", dynamicZanId);
                                startIntent(HunyuCycleCommentActivity.class, a);
                            }
                        });

                        // 动态的图片
                        final String image = dynamicJSON.getString("image");

                        // 动态的内容
                        String dynamicContent = dynamicJSON.getString("content");

                        // The liked dynamic's picture, author and content fill the lower part of
                        // the row, separate from the liker shown at the top.
                        ImageLoader2.loadThumbnail100NoCache(image, holder.imageViews.get(0));
                        // This line shows the dynamic author's role and name, read from the nested
                        // JSON rather than from the like row.
                        holder.textViews.get(4).setText(RoleNames.getRoleNameByCode(dynamicJSON.getString("role")) + " " + dynamicJSON.getString("name"));
                        holder.textViews.get(5).setText(dynamicContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, R.layout.admin_msg_child_dynamic_zan_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                try {
                    // The tapped row's dynamic is parsed again here; if parsing or key lookup
                    // throws, the catch only prints it and the tap does nothing.
                    String dynamicStr = listData.get(position).get("dynamic");
                    JSONObject dynamicJSON = new JSONObject(dynamicStr);
                    String dynamicId = dynamicJSON.getString("dynamicId");
                    if (TextUtils.isEmpty(dynamicId)) {
                        ToastUtil.showToast("抱歉，此条动态已被删除");
                        return;
                    }
                    // The id sent to the detail screen is read back through jsonToMap after the
                    // emptiness check above.
                    Map<String, String> dynamicData = JsonUtils.jsonToMap(dynamicJSON);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("dynamicId", dynamicData.get("dynamicId"));
                    startIntent(HunYuCycleDynamicDetailActivity.class, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = false;
                loadData();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = true;
                loadData();
            }
        });

        // isRefresh starts as true, so this first load requests page 1 and clears nothing.
        loadData();
    }
}
