/*
 * Shows the list of users the current account has invited. onCreate binds a LinearListView to a
 * MapListAdapter over listData, then calls loadData. loadData posts to
 * getInviteRegisterUserList.do. On success it fills the header texts, appends the returned users
 * to listData and redraws the list. listData is the one list read by the adapter, the response
 * handler and the item-click handler, so a click position indexes the same row the adapter drew.
 * The invite button opens an InviteRegisterPopupWindow, and a title button added after loading
 * opens the tutorial page the server sent.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.InviteRegisterPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteRegisterActivity_backup extends BaseActivity {

    private LinearListView listView;
    private MapListAdapter adapter;
    /**
     * Backing rows for the adapter and the click handler; each successful load appends to it.
     */
    private List<Map<String, String>> listData = new ArrayList<>();

    private TextView tvInviteDesc;
    private TextView tvInviteNum;
    private TextView tvInviteEmpty;
    private Button btnInviteRegister;

    @Override
    protected void loadData() {
        // The request carries no parameters and is tagged with this activity.
        final HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.apiRootUrl + "getInviteRegisterUserList.do").tag(this)
                .params(params).
                execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(int ret, String message, JSONObject jo, String html) throws Exception {
                        // A missing key makes getString throw JSONException, which skips every
                        // later step in this handler, including filling the list.
                        tvInviteDesc.setText(jo.getString("inviteDesc"));
                        tvInviteNum.setText(jo.getString("inviteNum"));
                        listData.addAll(JsonUtils.jsonArrayToMapList(jo.getJSONArray
                                ("users")));
                        // The empty hint is only ever set visible here; nothing in this handler
                        // hides it again.
                        if (listData.isEmpty()) {
                            tvInviteEmpty.setVisibility(View.VISIBLE);
                        }
                        listView.notifyChange();
                        // Kept as a final local so the title button opens the address from this
                        // response; the button itself only appears after a successful load.
                        final String inviteJiaoCheng = jo.getString("inviteJiaoCheng");
                        setTitleButton("邀请教程", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityNavigator.openWebPage(InviteRegisterActivity_backup.this, inviteJiaoCheng);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the invite button is handled here; every other id is left to BaseActivity.onClick
        // above.
        if (view.getId() == R.id.btnInviteRegister) {
            InviteRegisterPopupWindow inviteRegisterPopupWindow = new InviteRegisterPopupWindow(getApplicationContext(), this);
            inviteRegisterPopupWindow.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_list);

        setTitleMessage("邀请好友");
        setBackButton();

        listView = (LinearListView) findViewById(R.id.listView);
        listView.setDivider(2131166104);
        // Each row fills slots of view_custom_item by index: the avatar at size 38, texts 0 with
        // role name plus name, texts 1 with province and city (a missing value prints as null by
        // string concatenation), texts 2 with the team name or GONE when it is empty, and texts 3
        // as the attention button.
        adapter = new MapListAdapter(this, listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> map, int position) {
                ((VipImageView) viewHolder.avatarViews.get(0)).setImage(map.get("avatar"), 38);
                viewHolder.texts.get(0).setText(RoleNames.getRoleNameByCode(map.get("role")) + " " + map.get("name"));
                viewHolder.texts.get(1).setText(map.get("province") + " " + map.get("city"));
                if (TextUtils.isEmpty(map.get("teamName"))) {
                    viewHolder.texts.get(2).setVisibility(View.GONE);
                } else {
                    viewHolder.texts.get(2).setVisibility(View.VISIBLE);
                    viewHolder.texts.get(2).setText(map.get("teamName"));
                }
                DynamicListAdapter.bindAttentionButton(InviteRegisterActivity_backup.this, viewHolder.texts.get(3), map, null);
            }
        }, R.layout.view_custom_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                // position indexes listData directly, so the token and role belong to the row that
                // was tapped.
                Map<String, String> map = listData.get(position);
                ActivityNavigator.startUserHome(InviteRegisterActivity_backup.this, map.get("userAccessToken"), map.get("role"));
            }
        });
        // Called last so the list view and adapter already exist when the response arrives.
        loadData();
    }
}
