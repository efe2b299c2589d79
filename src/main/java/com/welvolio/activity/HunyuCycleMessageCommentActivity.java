/*
 * Shows a paged list of comments left on the user's dynamics, each row showing the commenter and a
 * summary of the dynamic commented on. Pull-to-refresh and load-more each set isRefresh and then
 * call loadData, which asks for one page of ten. The response either replaces listData or is
 * appended to it, and rows are bound from those maps. A row whose dynamic has no id shows a
 * deleted notice; otherwise its 回复 opens the comment writer as a reply to that comment.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论 (the message list of the same name): comments on my dynamics, each with the dynamic it is
 * on; 回复 answers one. Pages as the like list does.
 */
public class HunyuCycleMessageCommentActivity extends BaseActivity {
    private LinearListView listView;
    private final List<Map<String, String>> listData = new ArrayList<>();
    private MapListAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * True for the first load and for pull-to-refresh, false for load-more; loadData reads it both
     * when building the request and when the response arrives.
     */
    private boolean isRefresh = true;
    /**
     * Last page number already held in listData.
     */
    private int pageNo = 1;

    @Override
    protected void loadData() {
        HttpParams p = new HttpParams();
        // Refresh always asks for page 1; load-more asks for the page after pageNo, so with pageNo
        // 2 it asks for 3.
        p.put("pageNo", isRefresh ? 1 : pageNo + 1);
        p.put("pageSize", 10);
        OkGo.<String>post(MyApplication.baseUrl + "hunyuCycleMesssageCommentList.do").tag(this).params(p).execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Both indicators are stopped whatever the outcome, because the callback does not
                // know which gesture started the request.
                pullToRefreshLayout.refreshFinish(0);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject data, String results) throws Exception {
                List<Map<String, String>> page = JsonUtils.jsonArrayToMapList(data.getJSONArray("dynamicComments"));
                // pageNo only advances when load-more brings rows: if page 3 comes back empty,
                // pageNo stays 2 and the next load-more asks for 3 again.
                if (isRefresh) {
                    pageNo = 1;
                    listData.clear();
                } else if (!page.isEmpty()) {
                    pageNo++;
                }
                listData.addAll(page);
                listView.notifyChange();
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
        setContentView(R.layout.admin_msg_child_news);
        setTitleMessage("评论");
        setBackButton();
        adapter = new MapListAdapter(this, listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                VipImageView ivAvatar = (VipImageView) holder.avatarViews.get(0);
                ivAvatar.setImage(item.get("avatar"), 32);
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens the commenter's home page, keyed by the
                        // comment's own access token and role.
                        ActivityNavigator.startUserHome(HunyuCycleMessageCommentActivity.this, item.get("commentAccessToken"), item.get("role"));
                    }
                });
                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
                holder.textViews.get(1).setText(item.get("commentDate"));
                holder.textViews.get(2).setText(item.get("content"));
                try {
                    // The dynamic arrives as a JSON string inside the row map and is parsed again
                    // on every bind.
                    JSONObject dynamic = new JSONObject(item.get("dynamic"));
                    final String dynamicId = dynamic.getString("dynamicId");
                    // An empty id marks a deleted dynamic: the reply button and author line are
                    // hidden, the summary text says so, and binding stops here.
                    if (TextUtils.isEmpty(dynamicId)) {
                        holder.textViews.get(3).setVisibility(View.GONE);
                        holder.textViews.get(4).setVisibility(View.GONE);
                        holder.textViews.get(5).setText("抱歉，此条动态已被删除");
                        return;
                    }
                    // These are made visible again explicitly because a recycled row may have been
                    // hidden by the deleted branch above.
                    holder.textViews.get(3).setVisibility(View.VISIBLE);
                    holder.textViews.get(4).setVisibility(View.VISIBLE);
                    holder.textViews.get(3).setText("回复");
                    holder.textViews.get(3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 with the dynamic and comment ids makes
                            // HunyuCycleCommentActivity post a reply to this comment.
                            Map<String, Object> a = new HashMap<>();
                            a.put("type", 1);
                            a.put("dynamicId", dynamicId);
                            a.put("dynamicCommentId", item.get("dynamicCommentId"));
                            startIntent(HunyuCycleCommentActivity.class, a);
                        }
                    });
                    ImageLoader2.loadThumbnail100NoCache(dynamic.getString("image"), holder.imageViews.get(0));
                    holder.textViews.get(4).setText(RoleNames.getRoleNameByCode(dynamic.getString("role")) + " " + dynamic.getString("name"));
                    holder.textViews.get(5).setText(dynamic.getString("content"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, R.layout.admin_msg_child_dynamic_zan_item);
        listView.setAdapter(adapter);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                isRefresh = true;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                isRefresh = false;
                loadData();
            }
        });
        // The first load runs while isRefresh is still true, so it requests page 1.
        loadData();
    }
}
