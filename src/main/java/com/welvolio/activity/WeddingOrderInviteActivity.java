/*
 * Loads the invite info from getWeddingOrderInviteInfo.do once on create, with a progress
 * callback, and keeps the whole data object in info. The description text and the invited-users
 * list come from that object. The invite button builds a share popup from the object's share
 * fields. Until a load has succeeded, info is null and the button does nothing.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.view.SharePopupWindow;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邀请抢单: what inviting friends to grab orders gives, a share of the invite link and the people
 * invited so far, from getWeddingOrderInviteInfo.do.
 */
public class WeddingOrderInviteActivity extends BaseActivity {
    private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    /**
     * Data from the last successful response. The invite button reads shareTitle, shareDesc,
     * shareLogo and shareUrl from it.
     */
    private JSONObject info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_order_invite);
        setTitleMessage("邀请抢单");
        setBackButton();
        adapter = new MapListAdapter(this, users, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                ImageLoader2.loadThumbnail38(item.get("avatar"), holder.images.get(0));
                // Turns the role code into a name and shows it before the user's name, separated
                // by a space.
                holder.texts.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
                holder.texts.get(1).setText(item.get("createTime"));
            }
        }, R.layout.activity_wedding_order_invite_item);
        ((ListView) findViewById(R.id.lv_invite)).setAdapter(adapter);
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps made before the first load finishes or after it fails.
                if (info == null) {
                    return;
                }
                new SharePopupWindow(WeddingOrderInviteActivity.this, WeddingOrderInviteActivity.this,
                        info.optString("shareTitle"), info.optString("shareDesc"), info.optString("shareLogo"),
                        info.optString("shareUrl"), new ShareHelper.ShareCallback() {
                    // Both share callbacks are empty, so a share has no effect on this screen.
                    @Override
                    public void start() {
                    }

                    @Override
                    public void success() {
                    }
                }).show(WeddingOrderInviteActivity.this);
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        OkGo.post(MyApplication.baseUrl + "getWeddingOrderInviteInfo.do").tag(this).params(new HttpParams())
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String json) throws Exception {
                        // Stored before the views are updated; from here on the invite button can
                        // open the share popup.
                        info = data;
                        ((TextView) findViewById(R.id.tv_invite_desc)).setText(data.optString("inviteDesc"));
                        // Clears before adding, so a repeated load replaces the list instead of
                        // doubling it.
                        users.clear();
                        users.addAll(JsonUtils.<String>jsonArrayToMapList(data.optJSONArray("users")));
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
