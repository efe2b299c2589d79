/*
 * Backs a list of wedding orders, each held as a map of strings, and binds every map to a recycled
 * row through ViewHolder. Texts, colors, visibilities and click handlers are chosen from the
 * order's select, state, qiangDanState, inviteQiangDanOpen and qiangDanVipChat values. Row actions
 * post to server endpoints through OkGo with ProgressJsonCallback and branch on the returned code.
 * The grab button hands its work to SubmitQiangDanListener and SubmitQiangDanCallback; these read
 * this adapter's activity and context, and on success they call markQiangDanSuccess, which edits
 * the shared order map and redraws. setOrders replaces the whole list and redraws.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.activity.MusicVipActivity;
import com.welvolio.activity.WeddingOrderInviteActivity;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.VipImageView;
import com.welvolio.view.WeddingOrderHelpFindShareDialog;
import com.welvolio.view.WeddingOrderQiangDanSuccessDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeddingOrderAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before setOrders is called. Afterwards it is the
     * caller's own list object, so markQiangDanSuccess writes into the caller's maps.
     */
    private List<Map<String, String>> orders = new ArrayList<>();
    /**
     * Both fields hold the constructor's activity. context is used for inflating, resources and
     * request tags, and activity for dialogs and navigation. The listener classes in this package
     * read both through the adapter.
     */
    Context context;
    Activity activity;
    public WeddingOrderAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Records a successful grab for the row at position. qiangDanState becomes "2", which getView
     * draws as grabbed, with the invite button and without the done tag. qiangDanCount is parsed
     * and raised by one, for example "5" becomes "6". Integer.parseInt throws on a missing or
     * non-numeric count after qiangDanState is already written, and before the redraw and the
     * dialog. A type of "1" is passed to the success dialog as true.
     */
    final void markQiangDanSuccess(int position, final String type) {
        orders.get(position).put("qiangDanState", "2");
        int qiangDanCount = Integer.parseInt(orders.get(position).get("qiangDanCount")) + 1;
        orders.get(position).put("qiangDanCount", String.valueOf(qiangDanCount));
        notifyDataSetChanged();
        new WeddingOrderQiangDanSuccessDialog(activity, TextUtils.equals(type, "1")).show();
    }

    /**
     * Keeps the given list itself instead of a copy, and must not be null, since getCount calls
     * size on it.
     */
    public void setOrders(List<Map<String, String>> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    /**
     * Holds a row's child views, looked up once per inflated row and stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        public VipImageView avatar;
        public TextView name;
        public TextView submitTime;
        public View authIcon;
        public TextView qiangDanButton;
        public TextView qiangDanCount;
        public TextView date;
        public TextView role;
        public TextView address;
        public TextView price;
        public TextView comment;
        public View shareLayout;
        public TextView bottomText;
        public View qiangDanDoneTag;
        public View contactLayout;
        public View successLayout;
        public View chatButton;
        public View callButton;
        public View inviteButton;
        public View inviteLayout;
        public TextView originalPrice;
        public View vipChatLayout;
        public View vipChatButton;
        public View vipCallButton;
        public View shareButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no row to reuse, so one is inflated and its views
        // are looked up a single time.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the list does not apply the layout parameters of the XML
            // root.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_order, null);
            viewHolder.avatar = (VipImageView) convertView.findViewById(R.id.item_order_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_order_name);
            viewHolder.submitTime = (TextView) convertView.findViewById(R.id.item_order_submit_time);
            viewHolder.authIcon = (View) convertView.findViewById(R.id.item_order_auth_icon);
            viewHolder.qiangDanButton = (TextView) convertView.findViewById(R.id.item_order_qiang_dan_button);
            viewHolder.qiangDanCount = (TextView) convertView.findViewById(R.id.item_order_qiang_dan_count);
            viewHolder.date = (TextView) convertView.findViewById(R.id.item_order_date);
            viewHolder.role = (TextView) convertView.findViewById(R.id.item_order_role);
            viewHolder.address = (TextView) convertView.findViewById(R.id.item_order_address);
            viewHolder.price = (TextView) convertView.findViewById(R.id.item_order_price);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.item_order_comment);
            viewHolder.shareLayout = (View) convertView.findViewById(R.id.item_order_share_layout);
            viewHolder.bottomText = (TextView) convertView.findViewById(R.id.item_order_bottom_text);
            viewHolder.qiangDanDoneTag = (View) convertView.findViewById(R.id.item_order_qiang_dan_done_tag);
            viewHolder.contactLayout = (View) convertView.findViewById(R.id.item_order_contact_layout);
            viewHolder.successLayout = (View) convertView.findViewById(R.id.item_order_success_layout);
            viewHolder.chatButton = (View) convertView.findViewById(R.id.item_order_chat_button);
            viewHolder.callButton = (View) convertView.findViewById(R.id.item_order_call_button);
            viewHolder.inviteButton = (View) convertView.findViewById(R.id.item_order_invite_button);
            viewHolder.inviteLayout = (View) convertView.findViewById(R.id.item_order_invite_layout);
            viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.item_order_original_price);
            // setFlags replaces all Paint flags with the underline flag alone, which is why
            // anti-aliasing is turned back on in the next step. This runs once per inflated row.
            viewHolder.originalPrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.originalPrice.getPaint().setAntiAlias(true);
            viewHolder.vipChatLayout = (View) convertView.findViewById(R.id.item_order_vip_chat_layout);
            viewHolder.vipChatButton = (View) convertView.findViewById(R.id.item_order_vip_chat_button);
            viewHolder.vipCallButton = (View) convertView.findViewById(R.id.item_order_vip_call_button);
            viewHolder.shareButton = (View) convertView.findViewById(R.id.item_order_share_button);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already carries its holder, but its views still show the previous order
            // until they are rebound below.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The raw Map needs a String cast for each value. The click handlers below capture this
        // map and read its values at click time.
        final Map order = orders.get(position);
        viewHolder.avatar.setImage((String) order.get("avatar"), 36);
        viewHolder.name.setText((String) order.get("name"));
        viewHolder.submitTime.setText((String) order.get("submitTime"));
        if (order.containsKey("auth")) {
            if (TextUtils.equals("1", (String) order.get("auth"))) viewHolder.authIcon.setVisibility(View.VISIBLE);
            else viewHolder.authIcon.setVisibility(View.GONE);
        }
        viewHolder.qiangDanCount.setText((String) order.get("qiangDanCount") + "人抢单");
        viewHolder.date.setText((String) order.get("date"));
        viewHolder.role.setText((String) order.get("role"));
        viewHolder.address.setText((String) order.get("address"));
        viewHolder.price.setText((String) order.get("price"));
        String comment = (String) order.get("comment");
        // TextUtils.isEmpty hides the comment for both a null value and "".
        if (TextUtils.isEmpty(comment)) viewHolder.comment.setVisibility(View.GONE);
        else {
            viewHolder.comment.setVisibility(View.VISIBLE);
            viewHolder.comment.setText("备注：" + comment);
        }
        viewHolder.bottomText.setText((String) order.get("bottomText"));
        // Colors, the grab handler, shareButton and inviteLayout are reset before the branches
        // run. A recycled row may still have the grey colors, the handler or the hidden views of
        // the order it showed before.
        viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.date.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.role.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.address.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.price.setTextColor(context.getResources().getColor(R.color.black));
        // Only the open-for-grabbing branch attaches a new handler, so all other states leave the
        // grab button without one.
        viewHolder.qiangDanButton.setOnClickListener(null);
        viewHolder.shareButton.setVisibility(View.GONE);
        viewHolder.inviteLayout.setVisibility(View.VISIBLE);
        String select = (String) order.get("select");
        // A select of "1" takes precedence over state and qiangDanState. The row shows the success
        // look, and in this branch only the chat and call handlers are set.
        if (TextUtils.equals(select, "1")) {
            viewHolder.qiangDanButton.setText("抢单成功");
            viewHolder.qiangDanButton.setBackgroundResource(R.drawable.shape_qiang_dan_done);
            // The count is hidden, and successLayout takes the place of contactLayout.
            viewHolder.qiangDanCount.setVisibility(View.GONE);
            viewHolder.successLayout.setVisibility(View.VISIBLE);
            viewHolder.contactLayout.setVisibility(View.GONE);
            viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat id comes straight from the order map here. The VIP chat button
                    // instead fetches it from the server.
                    ChatLauncher.startChat(context, (String) order.get("userChatId"), (String) order.get("avatar"), (String) order.get("name"));
                }
            });
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone number is read from the order map here, while the VIP call button
                    // fetches it from the server.
                    AppUtils.showCallDialog(activity, (String) order.get("phone"));
                }
            });
        } else {
            viewHolder.qiangDanCount.setVisibility(View.VISIBLE);
            viewHolder.successLayout.setVisibility(View.GONE);
            viewHolder.contactLayout.setVisibility(View.VISIBLE);
            viewHolder.shareButton.setVisibility(View.VISIBLE);
            // state and qiangDanState choose one of four looks. "1" with "0" is open and
            // grabbable. "1" with "1" is grabbed, with the done tag and no invite button. "1" with
            // "2" is grabbed as set by markQiangDanSuccess, with the invite button but no done
            // tag. Any other pair, null included, is the ended look.
            String state = (String) order.get("state");
            String qiangDanState = (String) order.get("qiangDanState");
            if (TextUtils.equals(state, "1") && TextUtils.equals(qiangDanState, "0")) {
                viewHolder.qiangDanButton.setText("抢单");
                viewHolder.qiangDanButton.setBackgroundResource(R.drawable.shape_qiang_dan);
                viewHolder.qiangDanCount.setTextColor(context.getResources().getColor(R.color.yellow));
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.inviteButton.setVisibility(View.VISIBLE);
                viewHolder.bottomText.setVisibility(View.GONE);
                viewHolder.qiangDanDoneTag.setVisibility(View.GONE);
                // Only this branch attaches SubmitQiangDanListener. The position it captures is
                // what markQiangDanSuccess later uses to find this map.
                viewHolder.qiangDanButton.setOnClickListener(new SubmitQiangDanListener(this, order, position));
            } else if (TextUtils.equals(state, "1") && TextUtils.equals(qiangDanState, "1")){
                viewHolder.qiangDanButton.setText("已抢单");
                viewHolder.qiangDanButton.setBackgroundResource(R.drawable.shape_dark_yellow2);
                viewHolder.qiangDanCount.setTextColor(context.getResources().getColor(R.color.yellow));
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.inviteButton.setVisibility(View.GONE);
                viewHolder.bottomText.setVisibility(View.GONE);
                viewHolder.qiangDanDoneTag.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(state, "1") && TextUtils.equals(qiangDanState, "2")){
                viewHolder.qiangDanButton.setText("已抢单");
                viewHolder.qiangDanButton.setBackgroundResource(R.drawable.shape_dark_yellow2);
                viewHolder.qiangDanCount.setTextColor(context.getResources().getColor(R.color.yellow));
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.inviteButton.setVisibility(View.VISIBLE);
                viewHolder.bottomText.setVisibility(View.GONE);
                viewHolder.qiangDanDoneTag.setVisibility(View.GONE);
            } else {
                // The ended look greys the main texts and hides the share, invite and done views.
                viewHolder.qiangDanButton.setText("抢单结束");
                viewHolder.qiangDanButton.setBackgroundResource(R.drawable.shape_dark_yellow2);
                viewHolder.qiangDanCount.setTextColor(context.getResources().getColor(R.color.grey));
                viewHolder.shareLayout.setVisibility(View.GONE);
                viewHolder.inviteButton.setVisibility(View.GONE);
                viewHolder.bottomText.setVisibility(View.VISIBLE);
                viewHolder.qiangDanDoneTag.setVisibility(View.GONE);
                // Overrides the VISIBLE set above for unselected rows, so ended orders show no
                // share button.
                viewHolder.shareButton.setVisibility(View.GONE);
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.grey));
                viewHolder.date.setTextColor(context.getResources().getColor(R.color.grey));
                viewHolder.role.setTextColor(context.getResources().getColor(R.color.grey));
                viewHolder.address.setTextColor(context.getResources().getColor(R.color.grey));
                viewHolder.price.setTextColor(context.getResources().getColor(R.color.grey));
            }
            // Checked after the branches, so a handler is added only where a state showed
            // shareLayout. It is attached before the inviteQiangDanOpen check below, which may
            // still hide the layout.
            if (viewHolder.shareLayout.getVisibility() == View.VISIBLE) {
                viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing starts only when the login check passes and the order carries a
                        // non-empty weixinProgramShareInfo string.
                        if (LoginChecker.checkLogin(activity)) {
                            String shareInfo = (String) order.get("weixinProgramShareInfo");
                            if (!TextUtils.isEmpty(shareInfo)) {
                                // The share info arrives as one string. WeixinProgramShareInfo
                                // parses it into the web URL, path, image, title and description
                                // passed to ShareHelper.shareMiniProgram.
                                WeixinProgramShareInfo info = new WeixinProgramShareInfo(shareInfo);
                                ShareHelper.shareMiniProgram(activity, info.getShareWebUrl(), info.getShareUrl(), info.getShareImage(), info.getShareTitle(), info.getShareDesc(), new ShareHelper.ShareCallback() {
                                    @Override
                                    public void success() {

                                    }

                                    @Override
                                    public void start() {

                                    }
                                });
                            }
                        }
                    }
                });
            }
            // Set for every unselected row, including ended ones whose shareButton is hidden. It
            // fetches share data for the order's weddingOrderId.
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.checkLogin(activity)) {
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderId", (String) order.get("weddingOrderId"));
                        OkGo.<String>post(MyApplication.baseUrl + "getWeddingOrderShareInfo.do").tag(context).params(params).execute(new ProgressJsonCallback(activity, "获取数据") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String fromCache) throws Exception {
                                // Only code 1 opens WeddingOrderHelpFindShareDialog with the
                                // returned json; any other code is ignored by this override.
                                if (code == 1) {
                                    WeddingOrderHelpFindShareDialog weddingOrderHelpFindShareDialog = new WeddingOrderHelpFindShareDialog(context, activity);
                                    weddingOrderHelpFindShareDialog.setData(json);
                                    weddingOrderHelpFindShareDialog.show(activity);
                                }
                            }
                        });
                    }
                }
            });
            // Gets a handler only when the state branch left the invite button visible.
            if (viewHolder.inviteButton.getVisibility() == View.VISIBLE) {
                viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginChecker.checkLogin(activity)) {
                            ActivityNavigator.startActivityByClass(activity, WeddingOrderInviteActivity.class);
                        }
                    }
                });
            }
            // Runs after the state branches and overrides them. Unless inviteQiangDanOpen is "1",
            // the invite button, the invite layout and the share layout are hidden. For example,
            // an open order with inviteQiangDanOpen "0" still shows the grab button but no share
            // or invite views.
            if (!TextUtils.equals((String) order.get("inviteQiangDanOpen"), "1")) {
                viewHolder.inviteButton.setVisibility(View.GONE);
                viewHolder.inviteLayout.setVisibility(View.GONE);
                viewHolder.shareLayout.setVisibility(View.GONE);
            }
            // Before the orderer's home page opens, the server is asked whether access is allowed,
            // using the order's orderUserAccessToken.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (LoginChecker.checkLogin(activity)) {
                        HttpParams params = new HttpParams();
                        params.put("orderUserAccessToken", (String) order.get("orderUserAccessToken"));
                        OkGo.<String>post(MyApplication.baseUrl + "getWeddingOrderQiangDanVip.do").tag(context).params(params).execute(new ProgressJsonCallback(activity, "获取数据") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String fromCache) throws Exception {
                                if (code == 1) {
                                    // Code 1 opens the user home with the order's token and
                                    // orderUserRole.
                                    ActivityNavigator.startUserHome(activity, (String) order.get("orderUserAccessToken"), order.get("orderUserRole"));
                                } else if (code == 2) {
                                    // Code 2 shows the server's msg and offers to buy VIP; any
                                    // other code does nothing here.
                                    new AlertDialog(activity).builder().setTitle("提示").setMsg(msg).setPositiveButton("购买VIP", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> map = new HashMap<>();
                                            // MusicVipActivity is launched with enterType 11 in
                                            // its parameter map, the same value the VIP chat and
                                            // call prompts use.
                                            map.put("enterType", 11);
                                            ActivityNavigator.launchWithParams(activity, MusicVipActivity.class, map);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                }
            });
            String qiangDanVipChat = (String) order.get("qiangDanVipChat");
            // Hidden first, so a recycled row loses the VIP layout unless the condition below
            // holds.
            viewHolder.vipChatLayout.setVisibility(View.GONE);
            // Paid chat/phone access for orders that were grabbed but not selected
            if (TextUtils.equals(qiangDanVipChat, "1") && TextUtils.equals(state, "1") && (TextUtils.equals(qiangDanState, "1") || TextUtils.equals(qiangDanState, "2")) && !TextUtils.equals(select, "1")) {
                // For example, state "1", qiangDanState "2" and qiangDanVipChat "1" show this
                // layout. An ended row never does, because the condition needs state "1" with
                // qiangDanState "1" or "2".
                viewHolder.vipChatLayout.setVisibility(View.VISIBLE);
                viewHolder.vipChatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other row actions, the VIP chat and call buttons post without
                        // a LoginChecker check.
                        HttpParams params = new HttpParams();
                        params.put("orderUserAccessToken", (String) order.get("orderUserAccessToken"));
                        OkGo.<String>post(MyApplication.baseUrl + "getWeddingOrderQiangDanChat.do").tag(context).params(params).execute(new ProgressJsonCallback(activity, "获取数据") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String fromCache) throws Exception {
                                if (code == 1) {
                                    // On code 1, userChatId comes from the response rather than
                                    // the order map. json.getString throws JSONException if the
                                    // key is missing, and onSuccess lets that propagate.
                                    String userChatId = json.getString("userChatId");
                                    ChatLauncher.startChat(context, userChatId, (String) order.get("avatar"), (String) order.get("name"));
                                } else if (code == 2) {
                                    // Code 2 shows the same VIP purchase prompt as the avatar
                                    // handler; other codes are ignored.
                                    new AlertDialog(activity).builder().setTitle("提示").setMsg(msg).setPositiveButton("购买VIP", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("enterType", 11);
                                            ActivityNavigator.launchWithParams(activity, MusicVipActivity.class, map);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                });
                viewHolder.vipCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("orderUserAccessToken", (String) order.get("orderUserAccessToken"));
                        OkGo.<String>post(MyApplication.baseUrl + "getWeddingOrderQiangDanPhone.do").tag(context).params(params).execute(new ProgressJsonCallback(activity, "获取数据") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String fromCache) throws Exception {
                                if (code == 1) {
                                    // The number exists only in this response and goes straight to
                                    // AppUtils.showCallDialog.
                                    String phone = json.getString("phone");
                                    AppUtils.showCallDialog(activity, phone);
                                } else if (code == 2) {
                                    new AlertDialog(activity).builder().setTitle("提示").setMsg(msg).setPositiveButton("购买VIP", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("enterType", 11);
                                            ActivityNavigator.launchWithParams(activity, MusicVipActivity.class, map);
                                        }
                                    }).setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                });
            }
        }
        // Returns the new or reused row, now bound to the order at position.
        return convertView;
    }

}
