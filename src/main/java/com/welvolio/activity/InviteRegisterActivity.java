/*
 * Shows the invite-a-friend screen: a free-VIP tab with hour balances, a paged reward history and
 * a withdraw action, and an invite tab with the invite link, rule text and the list of invited
 * users. loadData starts two independent POST requests. getFreeVipInfo.do fills the shared
 * freeVipList page by page and wires the tab, sign-in, withdraw and load-more listeners.
 * getInviteRegisterVipInfo.do replaces inviteUsersArray and gives it to a fresh InviteUserAdapter.
 * Both inner adapters read these outer fields directly, so the lists shown are whatever the last
 * responses stored there.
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
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.JsonCallback;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请朋友
 */
public class InviteRegisterActivity extends BaseActivity {

    /**
     * Starts empty so the invite-user adapter reports zero rows before the response arrives; each
     * invite-info response replaces the whole array.
     */
    JSONArray inviteUsersArray = new JSONArray();

    LinearListView inviteUserListView, freeVipListView;

    TextView tvInviteUrl, tvInviteNumText, tvInviteEmpty, tvRuleText, tvTotalHour, tvBalanceHour, tvToSignIn,
            tvVipTab, tvInviteTab, tvFreeVipMore;

    View lVip, lInvite, lFreeVipWithdraw, lFreeVipList;

    TextView tvInvite;

    private FreeVipAdapter freeVipAdapter;

    /**
     * Accumulates the free-VIP records across pages; FreeVipAdapter renders it directly and it is
     * cleared only when page 1 is fetched.
     */
    List<Map<String, String>> freeVipList = new ArrayList<Map<String, String>>();

    /**
     * 1-based page number sent as pageNo; it is incremented by the load-more button and reset to 1
     * after a successful withdrawal.
     */
    private int freeVipPageNo = 1;

    /**
     * Fetches one page of free-VIP data and, on success, rewires this tab's click listeners, shows
     * the hour totals, and appends the page to freeVipList. Load-more and withdraw call back into
     * this method.
     */
    private void loadFreeVipInfo() {
        HttpParams params = new HttpParams();
        params.put("pageNo", freeVipPageNo);
        (OkGo.<String> post(MyApplication.apiUrl + "getFreeVipInfo.do").tag(this)
                .params(params)).execute(new ProgressJsonCallback(this, "加载数据") {
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.showToast(errorMsg);
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject jsonData, String jsonArray) throws Exception {

                // Listeners are set inside the success callback, so the sign-in, withdraw and tab
                // buttons do nothing until the first page has loaded, and each later page sets
                // them again.
                tvToSignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ActivityNavigator.startActivityByClass(InviteRegisterActivity.this, SignInCenterActivity.class);
                    }
                });

                lFreeVipWithdraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        HttpParams params = new HttpParams();
                        (OkGo.<String> post(MyApplication.apiUrl + "freeVipWithdraw.do")
                                .tag(InviteRegisterActivity.this).params(params))
                                .execute(new ProgressJsonCallback(InviteRegisterActivity.this, "提交数据") {
                                    @Override
                                    public void onError(String errorMsg) {
                                        super.onError(errorMsg);
                                        showAlertDialog("提现失败", errorMsg);
                                    }

                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject jsonData, String jsonArray)
                                            throws Exception {
                                        // Code 1 is the only success case; the page number goes
                                        // back to 1 so the reload below clears the history and
                                        // fetches it fresh, showing the new record.
                                        if (code == 1) {
                                            freeVipPageNo = 1;
                                            loadFreeVipInfo();
                                            showAlertDialog("提现成功", msg);
                                            return;
                                        }
                                        showAlertDialog("提现失败", msg);
                                    }
                                });
                    }
                });

                lVip.setVisibility(View.VISIBLE);
                tvVipTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        lVip.setVisibility(View.VISIBLE);
                        lInvite.setVisibility(View.GONE);
                        // The selected tab is drawn in the accent colour and the other in black;
                        // the two layouts are toggled so only one is visible.
                        tvVipTab.setTextColor(Color.parseColor("#5A70E2"));
                        tvInviteTab.setTextColor(getResources().getColor(R.color.black));
                    }
                });
                tvInviteTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lInvite.setVisibility(View.VISIBLE);
                        lVip.setVisibility(View.GONE);
                        tvInviteTab.setTextColor(Color.parseColor("#5A70E2"));
                        tvVipTab.setTextColor(getResources().getColor(R.color.black));
                    }
                });

                tvBalanceHour.setText(jsonData.getString("balanceHour"));
                tvTotalHour.setText(jsonData.getString("totalHour"));

                // Page 1 replaces the history, while later pages append; loading page 3 after
                // pages 1 and 2 shows all three pages.
                if (freeVipPageNo == 1) {
                    freeVipList.clear();
                }
                JSONArray jArray = jsonData.getJSONArray("freeVipList");
                freeVipList.addAll(JsonUtils.jsonArrayToMapList(jArray));
                // The history section is only ever made visible here, never hidden again, even if
                // a later response is empty.
                if (freeVipList.size() > 0) {
                    lFreeVipList.setVisibility(View.VISIBLE);
                }
                freeVipListView.notifyChange();

                // The server sends more as the string "1" while further pages exist; any other
                // value hides the load-more button.
                if (TextUtils.equals(jsonData.getString("more"), "1")) {
                    tvFreeVipMore.setVisibility(View.VISIBLE);
                    tvFreeVipMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            freeVipPageNo++;
                            loadFreeVipInfo();
                        }
                    });
                } else {
                    tvFreeVipMore.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void loadData() {

        loadFreeVipInfo();

        HttpParams params = new HttpParams();
        (OkGo.<String> post(MyApplication.apiUrl + "getInviteRegisterVipInfo.do").tag(this)
                .params(params)).execute(new JsonCallback() {
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.showToast(errorMsg);
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject jsonData, String jsonArray) throws Exception {
                tvInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        InviteRegisterPopupWindow popWindow = new InviteRegisterPopupWindow(
                                getApplicationContext(), InviteRegisterActivity.this);
                        popWindow.show(InviteRegisterActivity.this);
                    }
                });
                // Captured as final so the click listener opens the URL from this response.
                final String inviteUrl = jsonData.getString("inviteUrl");
                tvInviteUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openWebPage(InviteRegisterActivity.this, inviteUrl);
                    }
                });
                inviteUsersArray = jsonData.getJSONArray("inviteUsers");
                // A new adapter is created on each response instead of notifying the old one,
                // because inviteUsersArray has just been replaced.
                InviteUserAdapter adapter = new InviteUserAdapter();
                inviteUserListView.setDivider(-1);
                inviteUserListView.setAdapter(adapter);
                tvRuleText.setVisibility(View.VISIBLE);
                // The rule text arrives as HTML and is rendered as styled text.
                tvRuleText.setText(Html.fromHtml(jsonData.getString("ruleText")));
                tvInviteNumText.setText(jsonData.getString("inviteNumText"));
                // An empty invite list swaps the count line for the empty-state view; otherwise
                // the count is shown and the empty view hidden.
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

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_register);
		setTitleMessage("邀请好友");
		setBackButton();
        // The adapter is attached before loadData, so the notifyChange call in loadFreeVipInfo
        // always has an adapter to refresh.
        freeVipAdapter = new FreeVipAdapter();
        freeVipListView.setAdapter(freeVipAdapter);
        freeVipListView.setDivider(-1);
        loadData();
	}

    /**
     * Renders one row per entry of the outer inviteUsersArray; getItem and getItemId return
     * placeholders, so rows must be read from the array by position.
     */
    class InviteUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return inviteUsersArray.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            // Each call inflates a new row and ignores the recycled view, so the holder only
            // groups the lookups for this row.
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.layout_invite_register_user_info, null);
            holder.lContentView = view.findViewById(R.id.lContentView);
            holder.ivAvatar = (VipImageView) view.findViewById(R.id.ivAvatar);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvInviteRegisterType = (TextView) view.findViewById(R.id.tvInviteRegisterType);
            // A missing JSON key stops filling at that point and is only logged; the partly filled
            // row is still returned.
            try {
                final JSONObject jsonObject = inviteUsersArray.getJSONObject(position);
                holder.ivAvatar.setImage(jsonObject.getString("avatar"), 42);
                // The row label is the readable role name from RoleNames, a space, then the user's
                // name.
                holder.tvName.setText(RoleNames.getRoleNameByCode(jsonObject.getString("role")) + " "+ jsonObject.getString("name"));
                holder.tvTime.setText(jsonObject.getString("time"));
                holder.tvInviteRegisterType.setText(jsonObject.getString("inviteRegisterType"));
                holder.lContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the invited user's home page using that entry's
                            // userAccessToken and role.
                            ActivityNavigator.startUserHome(InviteRegisterActivity.this, jsonObject.getString("userAccessToken"), jsonObject.getString("role"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            VipImageView ivAvatar;
            TextView tvName, tvTime, tvInviteRegisterType;
            View lContentView;
        }
    };

    /**
     * Renders freeVipList by position; like the invite adapter, it inflates a fresh row each time
     * and returns placeholder item values.
     */
    class FreeVipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return freeVipList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.layout_left_free_vip_list_item, null);
            holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
            holder.tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
            Map<String, String> freeVip = freeVipList.get(position);
            // The content field is HTML and the create time is plain text.
            holder.tvContent.setText(Html.fromHtml(freeVip.get("content")));
            holder.tvCreateTime.setText(freeVip.get("createTime"));
            return view;
        }

        class ViewHolder {
            TextView tvContent, tvCreateTime;
        }
    }
}
