/*
 * Shows another user's cooperation profile. onCreate reads that user's access token from the
 * intent, wires the adapters and click handlers, then calls loadData, which posts the token to
 * getCooperationUserInfo.do and fills the header, prices, works grid, schedule rows,
 * schedule-accuracy badge and share data from the JSON reply. The cooperation flag decides what
 * setPrice and setComment show. Both are re-run whenever the flag or the prices change: after the
 * first load, after the add or comment dialog succeeds, and after a cancel request succeeds.
 * onClick routes taps by view id to share, schedule search, add or cancel cooperation, chat, more
 * works, the team page and the accuracy-rules web page.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicAdapter;
import com.welvolio.adapter.WeekRowAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.CooperationPricePopWindow;
import com.welvolio.view.CooperationShareDialog;
import com.welvolio.view.CooperationUserAddDialog;
import com.welvolio.view.CooperationUserCommentDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScheduleDateDialog;
import com.welvolio.view.ScrollGridView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationUserHomeActivity extends BaseActivity {

    /**
     * Identifies the user whose page this is. It is the only parameter of the info and cancel
     * requests. It is also sent with schedule searches, handed to both cooperation dialogs and the
     * more-works screen, and used to bind the phone button.
     */
    private String userAccessToken;

    /**
     * Starts as the intent's "role" extra, or 2 when the extra is absent, and is overwritten by
     * the server's role once loadData succeeds.
     */
    private int role;
    /**
     * The role name, a space and the server's name. It is used both as the page title and as the
     * display name passed to chat.
     */
    private String name;
    private String avatar;
    /**
     * An empty teamId hides the team label and never attaches its click listener, so the
     * tv_teamName branch of onClick only runs when this is non-empty.
     */
    private String teamId;
    private String teamName;
    private VipImageView ivAvatar;
    private TextView tvName;
    private TextView tvCity;
    @ID("tv_teamName")
    private TextView tvTeamName;
    private TextView tvPrice;
    private ImageView ivCooperation;
    private TextView tvCooperation;
    private ImageView ivCooperationPrice;
    private TextView tvScheduleSearchResult;
    private TextView tvWorkQiu;

    private LinearListView scheduleListView;
    private ScrollGridView workGridView;

    private TextView tvScheduleEmpty;
    private TextView tvWorkEmpty;
    private View lScheduleEmpty;
    private View lWorkEmpty;
    private View lSchedulePermission;

    private View lPhone;
    @ID("l_chat")
    private View lChat;
    @ID("l_cooperation")
    private View lCooperation;
    @ID("l_share")
    private View lShare;
    @ID("l_schedule_search")
    private View lScheduleSearch;
    @ID("l_work_more")
    private View lWorkMore;

    /**
     * One inner list per element of the server's "schedules" array, each element holding one row
     * of entries for the WeekRowAdapter.
     */
    private List<List<Map<String, String>>> scheduleList = new ArrayList<>();
    private List<Map<String, String>> workList = new ArrayList<>();
    private WeekRowAdapter scheduleAdapter;
    private DynamicAdapter workAdapter;
    /**
     * The server's total count of works, which can differ from the size of workList. Only the
     * total decides the empty view and the "more" link.
     */
    private Integer workTotal;
    private String shareLogo;
    private String shareTitle;
    private String shareUrl;
    private String shareCooperationLogo;
    private String shareCooperationTitle;
    private String shareCooperationUrl;
    private String rongUserId;
    /**
     * Both prices are strings, set by the server on load and by the add or comment dialog
     * callbacks. setPrice treats empty and "0" specially.
     */
    private String price;
    private String cooperationPrice;
    String schedulePermission;
    /**
     * "1" means cooperating, shown with the "已合作" label, and "0" means not. Checks use string
     * equality, so null or any other value takes the non-"1" branches, and onClick only offers
     * adding when it is exactly "0".
     */
    private String cooperation;
    /**
     * These stay null if the reply lacks the keys or holds JSON null. They are passed to the share
     * dialog as they are.
     */
    private WeixinProgramShareInfo weixinProgramShareInfo;
    private WeixinProgramShareInfo weixinProgramCooperationShareInfo;

    @ID("l_schedule_accurate")
    private View lScheduleAccurate;
    /**
     * "0" hides the accuracy badge, and "1" and "2" show it with different icon and colour. Any
     * other value leaves the badge's visibility unchanged.
     */
    private String scheduleAccurate = "0";
    private String scheduleAccurateUrl = "";
    private String scheduleAccurateText = "";
    private ImageView ivScheduleAccurate;
    private TextView tvScheduleAccurate;

    /**
     * Created once, on the first press, with the cooperationPrice current at that moment. The same
     * instance is reused on every later press.
     */
    CooperationPricePopWindow pricePopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_userhome);
        setTitleMessage("个人主页");
        setBackButton();

        // The token is required for every request. The role here is only a placeholder until the
        // server reply replaces it.
        userAccessToken = getIntent().getStringExtra("userAccessToken");
        role = getIntent().getIntExtra("role", 2);

        scheduleAdapter = new WeekRowAdapter(getApplicationContext());
        workAdapter = new DynamicAdapter(this);

        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setDivider(-1);
        workGridView.setAdapter(workAdapter);

        lPhone.setOnClickListener(this);
        lChat.setOnClickListener(this);
        lCooperation.setOnClickListener(this);
        lShare.setOnClickListener(this);
        lScheduleSearch.setOnClickListener(this);
        lWorkMore.setOnClickListener(this);
        lScheduleAccurate.setOnClickListener(this);

        // Pressing the icon shows the price popup and lifting or cancelling the touch dismisses
        // it, so the price is visible only while held. Returning true consumes ACTION_DOWN, which
        // Android requires for the later UP or CANCEL events to reach this listener.
        ivCooperationPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (pricePopWindow == null) {
                        pricePopWindow = new CooperationPricePopWindow(CooperationUserHomeActivity.this, cooperationPrice);
                    }
                    pricePopWindow.show(view);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pricePopWindow != null) {
                        pricePopWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // Runs last, so the adapters and listeners are in place before any reply can touch them.
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("userAccessToken", userAccessToken);

        OkGo.post(MyApplication.baseUrl + "getCooperationUserInfo.do").tag(this).params(params).
                execute(new JsonCallback() {
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        closeProgressDialog();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showProgressDialog("加载中");
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastUtil.showError(msg);
                    }

                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
                        // Every key here is read with get* calls, which throw JSONException when a
                        // key is missing. The exception then leaves onSuccess and the remaining
                        // fields are not filled.
                        role = data.getInt("role");
                        // For example, a role code whose role name is "R" and a name of "abc" give
                        // "R abc", which becomes both the label and the title.
                        name = RoleNames.getRoleNameByCode(String.valueOf(role)) + " " + data.getString("name");
                        avatar = data.getString("avatar");
                        ivAvatar.setImage(avatar, 64);
                        tvName.setText(name);
                        setTitleMessage(name);
                        teamId = data.getString("teamId");
                        teamName = data.getString("teamName");

                        if (TextUtils.isEmpty(teamId)) {
                            tvTeamName.setVisibility(View.GONE);
                        } else {
                            tvTeamName.setVisibility(View.VISIBLE);
                            tvTeamName.setText(teamName);
                            tvTeamName.setOnClickListener(CooperationUserHomeActivity.this);
                        }
                        String province = data.getString("province");
                        String city = data.getString("city");
                        // Province and city are joined with one space, e.g. "P C".
                        tvCity.setText(province + " " + city);
                        price = data.getString("price");
                        cooperationPrice = data.getString("cooperationPrice");
                        cooperation = data.getString("cooperation");
                        // Must follow the assignments of price, cooperationPrice and cooperation,
                        // since setPrice reads all three.
                        setPrice();

                        lShare.setOnClickListener(CooperationUserHomeActivity.this);

                        shareLogo = data.getString("shareLogo");
                        shareTitle = data.getString("shareTitle");
                        shareUrl = data.getString("shareUrl");

                        shareCooperationUrl = data.getString("shareCooperationUrl");
                        shareCooperationTitle = data.getString("shareCooperationTitle");
                        shareCooperationLogo = data.getString("shareCooperationLogo");

                        rongUserId = data.getString("rongUserId");
                        callPhoneBindViewByAccessToken(CooperationUserHomeActivity.this, lPhone, userAccessToken);

                        // Mirrors the state the add and cancel handlers set later, so the icon and
                        // label agree with the flag after a fresh load.
                        if (TextUtils.equals(cooperation, "1")) {
                            ivCooperation.setImageResource(R.drawable.icon_co_opertion_sel);
                            tvCooperation.setText("已合作");
                            tvCooperation.setTextColor(getResources().getColor(2131034517));
                        } else {
                            ivCooperation.setImageResource(R.drawable.icon_co_opertion);
                            tvCooperation.setText("合作");
                            tvCooperation.setTextColor(getResources().getColor(R.color.black));
                        }

                        workTotal = data.getInt("workTotal");
                        workList = JsonUtils.jsonArrayToMapList(data.getJSONArray("works"));
                        // A total of 0 shows the empty view instead of the grid. Otherwise the
                        // grid gets the returned works.
                        if (workTotal == 0) {
                            lWorkEmpty.setVisibility(View.VISIBLE);
                            tvWorkEmpty.setVisibility(View.VISIBLE);
                            workGridView.setVisibility(View.GONE);
                        } else {
                            workGridView.setVisibility(View.VISIBLE);
                            workAdapter.setItems(workList);
                            workAdapter.notifyDataSetChanged();

                            // For example, a total of 5 shows the "more" link, while a total of 2
                            // hides it.
                            if (workTotal > 2) {
                                lWorkMore.setVisibility(View.VISIBLE);
                            } else {
                                lWorkMore.setVisibility(View.GONE);
                            }
                        }

                        // A permission of "0" shows the permission notice and hides the list
                        // whatever the schedules array holds. Only with another value do the
                        // array's contents decide between the list and the empty notice.
                        String schedulePermission = data.getString("schedulePermission");
                        JSONArray scheduleListJson = data.getJSONArray("schedules");
                        if (TextUtils.equals(schedulePermission, "0")) {
                            lScheduleEmpty.setVisibility(View.VISIBLE);
                            tvScheduleEmpty.setVisibility(View.GONE);
                            lSchedulePermission.setVisibility(View.VISIBLE);
                            scheduleListView.setVisibility(View.GONE);
                        } else if (scheduleListJson.length() != 0) {
                            lScheduleEmpty.setVisibility(View.GONE);
                            scheduleListView.setVisibility(View.VISIBLE);
                            // Clearing first keeps a repeated load from appending rows to the old
                            // ones.
                            scheduleList.clear();
                            // Each element of schedules is itself a JSON array. For example,
                            // [[a,b],[c]] gives two rows, one with 2 maps and one with 1.
                            for (int i = 0; i < scheduleListJson.length(); i++) {
                                List<Map<String, String>> scheduleDayList = JsonUtils.jsonArrayToMapList(scheduleListJson.getJSONArray(i));
                                scheduleList.add(scheduleDayList);
                            }
                            // The custom list view is refreshed through its own notifyChange after
                            // the adapter receives the rows.
                            scheduleAdapter.setRows(scheduleList);
                            scheduleListView.notifyChange();
                        }else {
                            lScheduleEmpty.setVisibility(View.VISIBLE);
                            tvScheduleEmpty.setVisibility(View.VISIBLE);
                            lSchedulePermission.setVisibility(View.GONE);
                            scheduleListView.setVisibility(View.GONE);
                        }

                        scheduleAccurate = data.getString("scheduleAccurate");
                        scheduleAccurateUrl = data.getString("scheduleAccurateUrl");
                        scheduleAccurateText = data.getString("scheduleAccurateText");
                        // The badge text and the rules URL come from the same reply. The URL is
                        // used later when the badge is tapped.
                        if (TextUtils.equals(scheduleAccurate, "0")) {
                            lScheduleAccurate.setVisibility(View.GONE);
                        } else if (TextUtils.equals(scheduleAccurate, "1")) {
                            lScheduleAccurate.setVisibility(View.VISIBLE);
                            ivScheduleAccurate.setImageResource(2131165872);
                            tvScheduleAccurate.setText(scheduleAccurateText);
                            tvScheduleAccurate.setTextColor(getResources().getColor(2131034566));
                        } else if (TextUtils.equals(scheduleAccurate, "2")) {
                            lScheduleAccurate.setVisibility(View.VISIBLE);
                            ivScheduleAccurate.setImageResource(2131165873);
                            tvScheduleAccurate.setText(scheduleAccurateText);
                            tvScheduleAccurate.setTextColor(getResources().getColor(2131034479));
                        }

                        // isNull is true both for a missing key and for JSON null. In either case
                        // the field keeps its earlier value, which is null on the first load.
                        if (!data.isNull("weixinProgramShareInfo")) {
                            weixinProgramShareInfo = new WeixinProgramShareInfo(data.getString("weixinProgramShareInfo"));
                        }
                        if (!data.isNull("weixinProgramCooperaiontShareInfo")) {
                            weixinProgramCooperationShareInfo = new WeixinProgramShareInfo(data.getString("weixinProgramCooperaiontShareInfo"));
                        }
                        // Runs last, after cooperation is known, because it decides whether the
                        // title bar shows the note button.
                        setComment();
                    }
                });
    }

    /**
     * While cooperating, the title bar gets a "备注" button that opens a comment dialog, which is
     * created lazily on the first tap and then reused. Otherwise the button is hidden. The
     * dialog's success callback stores the new prices and redraws them through setPrice.
     */
    private void setComment() {
        if (TextUtils.equals(cooperation, "1")) {
            setTitleButton("备注", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cooperationUserCommentDialog == null) {
                        cooperationUserCommentDialog = new CooperationUserCommentDialog(CooperationUserHomeActivity.this);
                        cooperationUserCommentDialog.setUserAccessToken(userAccessToken);
                        cooperationUserCommentDialog.setActivity(CooperationUserHomeActivity.this);
                        cooperationUserCommentDialog.setSuccessCallBack(new CooperationUserCommentDialog.SuccessCallBack() {
                            @Override
                            public void callBack(String selectPrice, String selectCooperationPrice) {
                                price = selectPrice;
                                cooperationPrice = selectCooperationPrice;
                                setPrice();
                            }
                        });
                    }
                    cooperationUserCommentDialog.show();
                    // The prices are pushed in on every open because the dialog is reused and the
                    // prices may have changed since it was built.
                    cooperationUserCommentDialog.setMarketPrice(price);
                    cooperationUserCommentDialog.setCooperationPrice(cooperationPrice);
                }
            });
        } else {
            hideTitleButton();
        }
    }

    /**
     * Prices are shown only while cooperating. Otherwise both the price label and the
     * cooperation-price icon are hidden.
     */
    private void setPrice() {
        if (TextUtils.equals(cooperation, "1")) {
            // For example, "300" shows "300元", while "" or "0" give empty text. Visibility below
            // only checks emptiness, so "0" leaves a visible, empty label.
            tvPrice.setText(TextUtils.isEmpty(price) || TextUtils.equals(price, "0") ? "" : price + "元");
            if (TextUtils.isEmpty(price)) {
                tvPrice.setVisibility(View.GONE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(cooperationPrice) || TextUtils.equals(price, "0")) {
                ivCooperationPrice.setVisibility(View.GONE);
            } else {
                ivCooperationPrice.setVisibility(View.VISIBLE);
            }
        } else {
            tvPrice.setVisibility(View.GONE);
            ivCooperationPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Both dialogs are created on first use and kept for the activity's lifetime, so their
     * callbacks stay registered once.
     */
    private CooperationUserAddDialog cooperationUserAddDialog;
    private CooperationUserCommentDialog cooperationUserCommentDialog;

    @Override
    public void onClick(View v) {
        // Calls the base handler first, then matches the view id. An id matching no branch does
        // nothing here.
        super.onClick(v);
        if (v.getId() == R.id.l_share) {
            // Built anew on each tap from the fields of the latest load, so it always uses current
            // share data. The mini-program info may still be null.
            CooperationShareDialog cooperationShareDialog = new CooperationShareDialog(this, this, shareLogo, shareTitle, shareUrl, shareCooperationLogo, shareCooperationTitle, shareCooperationUrl);
            cooperationShareDialog.setWeixinProgramShareInfo(weixinProgramShareInfo);
            cooperationShareDialog.setWeixinProgramCooperationShareInfo(weixinProgramCooperationShareInfo);
            cooperationShareDialog.show(this);
        } else if (v.getId() == R.id.l_schedule_search) {
            // The date dialog returns a start date and a month count. These are posted as
            // scheduleDate and time, and the reply's scheduleText is rendered as HTML into the
            // result label.
            new ScheduleDateDialog(this, new ScheduleDateDialog.CallBack() {
                @Override
                public void selectDate(String startDate, int month) {
                    HttpParams params = new HttpParams();
                    params.put("userAccessToken", userAccessToken);
                    params.put("scheduleDate", startDate);
                    params.put("time", month);

                    OkGo.post(MyApplication.baseUrl + "cooperationUserSearchSchedule.do").tag(CooperationUserHomeActivity.this).params(params).
                            execute(new JsonCallback() {
                                @Override
                                public void onAfter(String s, Exception e) {
                                    super.onAfter(s, e);
                                    closeProgressDialog();
                                }

                                @Override
                                public void onBefore(BaseRequest request) {
                                    super.onBefore(request);
                                    showProgressDialog("查询中");
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    ToastUtil.showError(msg);
                                }

                                @Override
                                public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
                                    String scheduleText = data.getString("scheduleText");
                                    tvScheduleSearchResult.setText(Html.fromHtml(scheduleText));
                                }
                            });
                }
            }).show(this);
        } else if (v.getId() == R.id.l_cooperation) {
            // Only exactly "0" opens the add dialog. Any other value, including "1" or null, asks
            // for confirmation to cancel the cooperation.
            if (TextUtils.equals(cooperation, "0")) {
                if (cooperationUserAddDialog == null) {
                    cooperationUserAddDialog = new CooperationUserAddDialog(this);
                    cooperationUserAddDialog.setUserAccessToken(userAccessToken);
                    cooperationUserAddDialog.setActivity(this);
                    cooperationUserAddDialog.setSuccessCallBack(new CooperationUserAddDialog.SuccessCallBack() {
                        @Override
                        public void callBack(String selectPrice, String selectCooperationPrice) {
                            // Updates the state locally instead of reloading, matching what
                            // loadData shows for "1". setPrice then shows the chosen prices, and
                            // setComment adds the note button.
                            cooperation = "1";
                            tvCooperation.setText("已合作");
                            ivCooperation.setImageResource(R.drawable.icon_co_opertion_sel);
                            tvCooperation.setTextColor(getResources().getColor(2131034517));
                            price = selectPrice;
                            cooperationPrice = selectCooperationPrice;
                            setPrice();
                            setComment();
                        }
                    });
                }
                cooperationUserAddDialog.show();
            } else {
                // Cancelling needs confirmation. The negative button's handler does nothing
                // further.
                new AlertDialog(CooperationUserHomeActivity.this).builder().setTitle("提示").setMsg("确定取消用户合作？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HttpParams params = new HttpParams();
                                params.put("userAccessToken", userAccessToken);

                                OkGo.post(MyApplication.baseUrl + "cancelCooperationUser.do").tag(CooperationUserHomeActivity.this).params(params).execute(new ProgressJsonCallback(CooperationUserHomeActivity.this, "提交数据") {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
                                        // Only code 1 changes the page. Any other code leaves the
                                        // flag, label and prices as they were.
                                        if (code == 1) {
                                            ToastUtil.showSuccess(msg);
                                            cooperation = "0";
                                            tvCooperation.setText("+合作");

                                            ivCooperation.setImageResource(2131166003);
                                            tvCooperation.setTextColor(getResources().getColor(R.color.black));

                                            // With cooperation now "0", setPrice hides both price
                                            // views and setComment hides the note button.
                                            setPrice();
                                            setComment();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
            }
        } else if (v.getId() == R.id.l_chat) {
            // Uses the chat id, avatar and name filled by loadData. Before the first load
            // succeeds, all three are still null.
            ChatLauncher.startChat(this, rongUserId, avatar, name);
        } else if (v.getId() == R.id.l_work_more) {
            // Passes only the token. The more-works screen is expected to fetch the full list
            // itself.
            Map<String, Object> params = new HashMap<>();
            params.put("userAccessToken", userAccessToken);
            ActivityNavigator.launchWithParams(this, CooperationUserHomeMoreWorkActivity.class, params);
        } else if (v.getId() == R.id.tv_teamName) {
            Map<String, Object> mapParams = new HashMap<>();
            mapParams.put("teamId", teamId);
            startIntent(CooperationTeamHomeActivity.class, mapParams);
        } else if (v.getId() == R.id.l_schedule_accurate) {
            // Opens the rules page at the URL from the latest load, with a fixed title and an
            // isNoBack flag.
            Map<String, Object> mapParams = new HashMap<>();
            mapParams.put("title", "档期精准认证规则");
            mapParams.put("href", scheduleAccurateUrl);
            mapParams.put("isNoBack", true);
            startIntent(WebActivity.class, mapParams);
        }
    }

}
