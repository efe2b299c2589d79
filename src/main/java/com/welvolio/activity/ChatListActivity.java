/*
 * Shows a list of chat messages between two parties. Each row carries both sides' avatars and
 * role-prefixed names, a time, the content and two action buttons. loadData fetches the whole list
 * from listRongMsg.do and replaces listData each time; both pull-to-refresh and pull-to-load-more
 * call it. The first button asks the server to ignore the message and drops the row on success.
 * The second posts a reply request, then clears the stored login and opens LoginActivity with the
 * target's phone as username. Opening the screen records the current time through
 * AppPreferenceStore.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.view.LinearListView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity {

    // **************************************************************************
    // 变量
    // **************************************************************************
    private LinearListView listView;
    private MapListAdapter adapter;
    /**
     * Rows as string maps; the adapter binds from it, and both button callbacks and loadData
     * change it in place before calling listView.notifyChange.
     */
    private List<Map<String, String>> listData = new ArrayList<>();
    PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setTitleMessage("聊天记录");
        setBackButton();
        // Stores the current time in epoch milliseconds when this screen opens.
        AppPreferenceStore.setLastClickAccessTime(new Date().getTime());
        listView = (LinearListView) findViewById(R.id.listview);
        listView.setDivider(2131166104);
        adapter = new MapListAdapter(this,listData,new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, final int position) {
                ImageLoader2.loadThumbnail38(item.get("fromAvatar"),holder.avatars.get(0));
                holder.texts.get(0).setText(RoleNames.getRoleNameByCode(item.get("fromRole")) + " " + item.get("fromName"));
                ImageLoader2.loadThumbnail38(item.get("targetAvatar"),holder.avatars.get(1));
                holder.texts.get(1).setText(RoleNames.getRoleNameByCode(item.get("targetRole")) + " " + item.get("targetName"));
                holder.texts.get(2).setText(item.get("dateTime"));
                holder.texts.get(3).setText(item.get("content"));
                // position and item are captured when the row is bound, so the callback acts on
                // the index the row had at that moment.
                holder.buttons.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpParams params = new HttpParams();
                        params.put("rongMsgId",item.get("rongMsgId"));
                        OkGo.post(MyApplication.baseUrl + "ignoreRongMsg.do").tag(ChatListActivity.this)
                                .params(params)
                                .execute(new ProgressJsonCallback(ChatListActivity.this,"忽略消息") {
                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        super.onBefore(request);
                                    }
                                    @Override
                                    public void onSuccess(int retCode, String retMsg, JSONObject jsonObject,String data) throws Exception {
                                        showLongToast(retMsg);
                                        // Removes the row locally by its bound index instead of
                                        // reloading the list.
                                        listData.remove(position);
                                        listView.notifyChange();
                                    }
                                });
                    }
                });
                holder.buttons.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpParams params = new HttpParams();
                        params.put("rongMsgId",item.get("rongMsgId"));
                        // Same rongMsgId key as the ignore request, but posted to the reply
                        // endpoint.
                        OkGo.post(MyApplication.baseUrl + "replyRongMsg.do").tag(ChatListActivity.this)
                                .params(params)
                                .execute(new ProgressJsonCallback(ChatListActivity.this,"回复消息") {
                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        super.onBefore(request);
                                    }
                                    @Override
                                    public void onSuccess(int retCode, String retMsg, JSONObject jsonObject,String data) throws Exception {
                                        showLongToast(retMsg);
                                        // The stored login is cleared before LoginActivity starts,
                                        // so the next login begins from an empty session.
                                        MyApplication.clearLoginInfo();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("chat",true);
                                        // Reads the phone from listData at the captured position
                                        // rather than from item, then passes it with a chat flag
                                        // and a fixed password to LoginActivity.
                                        params.put("username", listData.get(position).get("targetPhone"));
                                        params.put("password", "CHAT_PASSWORD_PLACEHOLDER");
                                        startIntent(LoginActivity.class,params);
                                    }
                                });
                    }
                });
            }
        },R.layout.item_msg_list);
        listView.setAdapter(adapter);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }
        });
        loadData();
    }

    @Override
    protected void loadData(){
        HttpParams params = new HttpParams();
        // Posts with no parameters; the tag ties the request to this activity.
        OkGo.post(MyApplication.baseUrl + "listRongMsg.do").tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this,"回复消息") {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                        // Both indicators are finished after every request, whichever gesture
                        // started it, so neither stays stuck.
                        pullToRefreshLayout.refreshFinish(0);
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                    @Override
                    public void onSuccess(int retCode, String retMsg, JSONObject jsonObject,String data) throws Exception {
                        JSONArray jsonArray = jsonObject.getJSONArray("messages");
                        // The list is cleared and refilled in full on each response, so removed
                        // rows disappear and no duplicates build up across loads.
                        listData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                            listData.add(map);
                        }
                        listView.notifyChange();
                    }
                });
    }

}
