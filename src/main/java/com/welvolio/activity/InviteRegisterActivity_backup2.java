/*
 * Builds an invite page with two tabs, a VIP tier list and an invite record list, from one
 * response of getInviteRegisterVipInfo.do. onCreate sets the layout and calls loadData. The
 * success handler fills the header texts, wires the invite, link and tab buttons, stores the
 * inviteUsers and vipLists arrays in fields and attaches a new adapter to each LinearListView.
 * Both inner BaseAdapter classes read those fields for their counts and rows, so each array is
 * assigned before its adapter is set. A VIP row in the claimable state can post to musicVipGet.do
 * and then marks its JSON object as claimed.
 */
package com.welvolio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.InviteRegisterPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteRegisterActivity_backup2 extends BaseActivity {

    TextView tvInviteTitle;
    TextView tvInviteVipNum;
    TextView tvInvite;
    TextView tvInviteHint;
    TextView tvInviteUrl;

    View lVip;
    View lInvite;

    TextView tvVipTab;
    TextView tvInviteTab;

    LinearListView vipListView;

    LinearListView inviteUserListView;

    TextView tvRuleText;

    TextView tvInviteNumText;
    TextView tvInviteEmpty;

    /**
     * Both arrays start empty, so the adapters report zero rows until loadData replaces them.
     */
    JSONArray inviteUsersArray = new JSONArray();
    JSONArray vipListsArray = new JSONArray();

    @Override
    protected void loadData() {
        final HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.apiRootUrl + "getInviteRegisterVipInfo.do").tag(this)
                .params(params).
                execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(int ret, String message, JSONObject jo, String html) throws Exception {
                        // Any missing key throws JSONException and stops the rest of this handler,
                        // which leaves the tabs, lists and rule text unset.
                        tvInviteTitle.setText(jo.getString("inviteHead"));
                        tvInviteVipNum.setText(jo.getString("inviteVipNum"));
                        // The invite click is wired only after a successful load.
                        tvInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InviteRegisterPopupWindow inviteRegisterPopupWindow = new InviteRegisterPopupWindow(getApplicationContext(), InviteRegisterActivity_backup2.this);
                                inviteRegisterPopupWindow.show(InviteRegisterActivity_backup2.this);
                            }
                        });
                        tvInviteHint.setText(jo.getString("inviteHint"));

                        // Final so the link listener opens the address from this response.
                        final String inviteUrl = jo.getString("inviteUrl");
                        tvInviteUrl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityNavigator.openWebPage(InviteRegisterActivity_backup2.this, inviteUrl);
                            }
                        });

                        // lInvite is not changed here, so its starting visibility comes from the
                        // layout.
                        lVip.setVisibility(View.VISIBLE);
                        // The two tab handlers mirror each other. The chosen panel becomes VISIBLE
                        // and the other GONE. The chosen label turns #5A70E2 and the other turns
                        // black.
                        tvVipTab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                lVip.setVisibility(View.VISIBLE);
                                lInvite.setVisibility(View.GONE);
                                tvVipTab.setTextColor(Color.parseColor("#5A70E2"));
                                tvInviteTab.setTextColor(getResources().getColor(R.color.black));
                            }
                        });
                        tvInviteTab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                lInvite.setVisibility(View.VISIBLE);
                                lVip.setVisibility(View.GONE);
                                tvInviteTab.setTextColor(Color.parseColor("#5A70E2"));
                                tvVipTab.setTextColor(getResources().getColor(R.color.black));
                            }
                        });

                        // getCount reads this field, so it is replaced before the adapter is
                        // attached.
                        inviteUsersArray = jo.getJSONArray("inviteUsers");
                        InviteUserAdapter inviteUserAdapter = new InviteUserAdapter();
                        inviteUserListView.setDivider(-1);
                        inviteUserListView.setAdapter(inviteUserAdapter);

                        vipListsArray = jo.getJSONArray("vipLists");
                        InviteVipAdapter inviteVipAdapter = new InviteVipAdapter();
                        vipListView.setDivider(-1);
                        vipListView.setAdapter(inviteVipAdapter);

                        tvRuleText.setVisibility(View.VISIBLE);
                        // ruleText is parsed as HTML, so its markup shows as styled text.
                        tvRuleText.setText(Html.fromHtml(jo.getString("ruleText")));
                        tvInviteNumText.setText(jo.getString("inviteNumText"));
                        // An empty inviteUsers array hides the count text and shows the empty
                        // hint; one or more records do the reverse.
                        if (inviteUsersArray.length() == 0) {
                            tvInviteNumText.setVisibility(View.GONE);
                            tvInviteEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvInviteNumText.setVisibility(View.VISIBLE);
                            tvInviteEmpty.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //VIP阶梯适配器
    class InviteVipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows vipListsArray. getItem and getItemId return fixed placeholders
            // because rows are read by position.
            return vipListsArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = new ViewHolder();
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_invite_register_rule_item, null);
            viewHolder.tvTitle = (TextView) v.findViewById(2131233400);
            viewHolder.tvContent = (TextView) v.findViewById(2131232960);
            viewHolder.tvVipState = (TextView) v.findViewById(2131233466);
            viewHolder.ivVipState = (ImageView) v.findViewById(2131231625);

            // Any JSON failure is printed, and the partly bound row is still returned.
            try {
                // Final so the claim callback can update this same object inside vipListsArray.
                final JSONObject jo = vipListsArray.getJSONObject(position);

                viewHolder.tvTitle.setText(jo.getString("title"));
                viewHolder.tvContent.setText(jo.getString("content"));
                String vipState = jo.getString("vipState");
                final String musicVipId = jo.getString("musicVipId");
                // vipState drives the action cell. "0" shows 未达到 with no click. "1" shows a padded
                // 领取 button that claims the tier. "2" replaces the text with the icon. Any other
                // value keeps the inflated defaults.
                if (TextUtils.equals(vipState, "0")) {
                    viewHolder.tvVipState.setVisibility(View.VISIBLE);
                    viewHolder.ivVipState.setVisibility(View.GONE);
                    // Clearing the listener keeps a "0" row from reacting to taps.
                    viewHolder.tvVipState.setOnClickListener(null);
                    viewHolder.tvVipState.setText("未达到");
                    viewHolder.tvVipState.setTextColor(getResources().getColor(2131034515));
                    viewHolder.tvVipState.setBackgroundResource(com.uuzuche.lib_zxing.R.color.transparent);
                } else if (TextUtils.equals(vipState, "1")) {
                    viewHolder.tvVipState.setVisibility(View.VISIBLE);
                    viewHolder.ivVipState.setVisibility(View.GONE);
                    viewHolder.tvVipState.setOnClickListener(null);
                    viewHolder.tvVipState.setText("领取");
                    viewHolder.tvVipState.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.tvVipState.setBackgroundResource(2131166096);
                    viewHolder.tvVipState.setPadding(DensityUtil.dip2px(getApplicationContext(), 12),
                            DensityUtil.dip2px(getApplicationContext(), 5), DensityUtil.dip2px(getApplicationContext(), 12),
                            DensityUtil.dip2px(getApplicationContext(), 5));
                    viewHolder.tvVipState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final HttpParams params = new HttpParams();
                            // musicVipId from this row tells the server which tier to claim.
                            params.put("musicVipId", musicVipId);
                            OkGo.<String>post(MyApplication.apiRootUrl + "musicVipGet.do").tag(InviteRegisterActivity_backup2.this)
                                    .params(params).
                                    execute(new ProgressJsonCallback(InviteRegisterActivity_backup2.this, "提交数据") {
                                        @Override
                                        public void onSuccess(int ret, String message, JSONObject response, String html) throws Exception {
                                            // Only ret == 1 counts as claimed. The row switches to
                                            // the icon, and vipState becomes "2" in the shared
                                            // array, so a later redraw of this row takes the "2"
                                            // branch instead of offering the button again. Any
                                            // other ret shows the server message in a dialog.
                                            if (ret == 1) {
                                                jo.put("vipState", "2");
                                                viewHolder.tvVipState.setVisibility(View.GONE);
                                                viewHolder.ivVipState.setVisibility(View.VISIBLE);
                                                ToastUtil.showToast("领取成功！");
                                            } else
                                                showAlertDialog(message);
                                        }
                                    });
                        }
                    });
                } else if (TextUtils.equals(vipState, "2")) {
                    viewHolder.tvVipState.setVisibility(View.GONE);
                    viewHolder.ivVipState.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvContent;
            TextView tvVipState;
            ImageView ivVipState;
        }
    }

    //邀请记录适配器
    class InviteUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows inviteUsersArray, which loadData replaces on success.
            return inviteUsersArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = new ViewHolder();
            // Each row binds one inviteUsers object: the avatar at size 42, role name plus name,
            // the time and the register type text.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_invite_register_user_item, null);
            viewHolder.lContentView = v.findViewById(2131231782);
            viewHolder.ivAvatar = (VipImageView) v.findViewById(2131231410);
            viewHolder.tvName = (TextView) v.findViewById(2131233150);
            viewHolder.tvTime = (TextView) v.findViewById(2131233399);
            viewHolder.tvInviteRegisterType = (TextView) v.findViewById(2131233066);
            try {
                final JSONObject jo = inviteUsersArray.getJSONObject(position);

                viewHolder.ivAvatar.setImage(jo.getString("avatar"), 42);
                viewHolder.tvName.setText(RoleNames.getRoleNameByCode(jo.getString("role")) + " " + jo.getString("name"));
                viewHolder.tvTime.setText(jo.getString("time"));
                viewHolder.tvInviteRegisterType.setText(jo.getString("inviteRegisterType"));
                // Tapping a row opens that user's home. The token and role are read from the
                // captured jo at click time, and a missing key is only printed.
                viewHolder.lContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ActivityNavigator.startUserHome(InviteRegisterActivity_backup2.this, jo.getString("userAccessToken"), jo.getString("role"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        class ViewHolder {
            View lContentView;
            VipImageView ivAvatar;
            TextView tvName;
            TextView tvTime;
            TextView tvInviteRegisterType;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields are bound by BaseActivity.initComponent from this layout when
        // setContentView runs, before loadData.
        setContentView(R.layout.activity_invite_register_backup2);

        setTitleMessage("邀请好友");
        setBackButton();

        loadData();
    }
}
