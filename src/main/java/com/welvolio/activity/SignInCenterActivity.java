/*
 * Shows the sign-in and task center screen from one server payload: loadData and refreshData post
 * to signInCenterData.do, and parseData fills the task rows, the six-day login strip, the
 * double-points video entry and the click-ad entry, keeping the payload in dataObject for later
 * dialogs. A reward video runs through playAwardVideo, loadBellalorRewardVideo and the ad SDK
 * callbacks: onAdShow records a play start under a fresh request id, and onAdClose reports success
 * with that id only when completion or reward verification was seen. Interstitial and splash ad
 * screens are started for a result, and onActivityResult or the RefreshReceiver broadcast returns
 * control to refreshData or the success dialog. SecondRunnable counts down the wait before the
 * next video on baseHandler, one tick per second.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.ads.R;
import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABRewardVideoAdListener;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.entity.AdExtraVo;
import com.bellalor.commonlib.utils.ToastHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AdClickReporter;
import com.welvolio.util.AppUtils;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.LogUtils;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.SignIntegralDoubleDialog;
import com.welvolio.view.SignSuccessDialog;
import com.welvolio.view.SignSuccessNewDialog;
import com.welvolio.view.VipImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leans on BaseActivity for baseHandler, progress dialogs, the startIntent helpers and click
 * dispatch; the activity itself is registered as the click listener for the invite and VIP rows,
 * so those clicks land in onClick below.
 */
public class SignInCenterActivity extends BaseActivity {

    /**
     * Request codes for screens started for a result; onActivityResult refreshes on the splash and
     * double-points codes and shows the success dialog on the interstitial code.
     */
    private static final int REQUEST_CODE_CLICK_AD_SPLASH = 10002;
    private static final int REQUEST_CODE_SIGN_INTEGRAL_DOUBLE = 10001;
    private static final int REQUEST_CODE_SIGN_IN_INTERSTITIAL_AD = 10003;

    /**
     * Last successful signInCenterData payload; click handlers and showLoginSuccessDialog read it
     * after parseData returns, so it stays null until the first response with errorCode 1.
     */
    private JSONObject dataObject;
    private VipImageView ivAvatar;
    private View lAutoQiangDan;
    private View lCenterInvite;
    private View lCenterVideo;
    private View lCenterVip;
    private View lClickAdIntegral;
    private View lFirstSchedule;
    private View lFirstWork;
    private View lJoinTeam;
    private View lLoginFlagYes1;
    private View lLoginFlagYes2;
    private View lLoginFlagYes3;
    private View lLoginFlagYes4;
    private View lLoginFlagYes5;
    private View lLoginFlagYes6;
    private LinearLayout lLoginProgress;
    private View lLoginProgress1;
    private View lLoginProgress2;
    private View lLoginProgress3;
    private View lLoginProgress4;
    private View lLoginProgress5;
    private View lLoginProgress6;
    private View lNoPlannerShow;
    private View lPrice;
    private View lScheduleAccurate;
    private View lSignIntegralDoubleSecond;
    private View lTask1;
    private View lTask2;
    private View lTask3;
    /**
     * Holds the loaded reward ad between the load-success and cache callbacks; the cache callback
     * sets it back to null after showing it.
     */
    ABRewardVideoAd mABRewardVideoAd;//广告ab
    /**
     * One shared instance, so it can be removed from and re-posted on baseHandler without creating
     * parallel countdowns.
     */
    private SecondRunnable secondRunnable;
    private TextView tvAutoQiangDanDesc;
    private TextView tvAutoQiangDanFlag;
    private TextView tvAutoQiangDanIntegral;
    private TextView tvClickAdIntegral;
    private TextView tvClickAdIntegralDesc;
    private TextView tvClickAdIntegralPoint;
    private TextView tvClickAdIntegralText;
    private TextView tvContinueLoginDay;
    private TextView tvCycleZan;
    private TextView tvCycleZanPoint;
    private TextView tvCycleZanText;
    private TextView tvFirstSchedule;
    private TextView tvFirstScheduleIntegral;
    private TextView tvFirstWork;
    private TextView tvFirstWorkIntegral;
    private TextView tvForeverVipText;
    private TextView tvIntegralSort;
    private TextView tvInviteRegisterText;
    private TextView tvInviteText;
    private TextView tvJoinTeamDesc;
    private TextView tvJoinTeamFlag;
    private TextView tvJoinTeamIntegral;
    private TextView tvLoginDay1;
    private TextView tvLoginDay2;
    private TextView tvLoginDay3;
    private TextView tvLoginDay4;
    private TextView tvLoginDay5;
    private TextView tvLoginDay6;
    private TextView tvLoginFlagNo1;
    private TextView tvLoginFlagNo2;
    private TextView tvLoginFlagNo3;
    private TextView tvLoginFlagNo4;
    private TextView tvLoginFlagNo5;
    private TextView tvLoginFlagNo6;
    private TextView tvLoginIntegral1;
    private TextView tvLoginIntegral2;
    private TextView tvLoginIntegral3;
    private TextView tvLoginIntegral4;
    private TextView tvLoginIntegral5;
    private TextView tvLoginIntegral6;
    private TextView tvName;
    private TextView tvPriceDesc;
    private TextView tvPriceFlag;
    private TextView tvPriceIntegral;
    private TextView tvRank;
    private TextView tvScheduleAccurate;
    private TextView tvScheduleAccurateDesc;
    private TextView tvScheduleAccurateIntegral;
    private TextView tvShareHelpFind;
    private TextView tvShareHelpFindPoint;
    private TextView tvShareHelpFindText;
    private TextView tvShareHome;
    private TextView tvShareHomePoint;
    private TextView tvShareHomeText;
    private TextView tvShareScheduleCard;
    private TextView tvShareScheduleCardPoint;
    private TextView tvShareScheduleCardText;
    private TextView tvShareSchedulePoster;
    private TextView tvShareSchedulePosterPoint;
    private TextView tvShareSchedulePosterText;
    private TextView tvShareTeamHome;
    private TextView tvShareTeamHomePoint;
    private TextView tvShareTeamHomeSchedule;
    private TextView tvShareTeamHomeSchedulePoint;
    private TextView tvShareTeamHomeScheduleText;
    private TextView tvShareTeamHomeText;
    private TextView tvSignIntegralDouble;
    private TextView tvSignIntegralDoubleSecond;
    private TextView tvSignIntegralDoubleText;
    private TextView tvSignState;
    private TextView tvTodayMaxUpSort;
    private TextView tvTotalIntegral;
    private TextView tvVip;
    private TextView tvWorkRecommend;
    private TextView tvWorkRecommendPoint;
    private TextView tvWorkRecommendText;
    /**
     * Per-day login entries from the payload; setLoginDatas maps indices 0 to 5 onto the six day
     * cells and ignores any entries beyond that.
     */
    JSONArray loginArray = new JSONArray();

    /**
     * Seconds left before another double-points video may be played; set from the payload in
     * parseData and decremented by SecondRunnable down to zero.
     */
    private int signIntegralDoubleSecond = 0;
    /**
     * Overwritten from the payload whenever the double-points block is present; 5 only applies
     * before that.
     */
    private int signIntegralDoubleMaxCount = 5;
    private int signIntegralDoubleCurrentCount = 0;
    /**
     * Ad slot id from the payload; dialog callbacks replay the reward video only while it is
     * non-empty.
     */
    private String signIntegralDoubleYoueAndroidId = "";
    /**
     * Sent as adType by signIntegralStartPlay; loadBellalorRewardVideo sets it to "4" before each
     * load, so it holds "4" until the next parse reads the server value again.
     */
    private String signIntegralDoubleAdType = "";
    /**
     * Generated per video showing in signIntegralStartPlay and reused by the click report and the
     * play-success request, tying the three calls to one showing.
     */
    private String signIntegralDoublerequestId = "";

    /**
     * Set once the SDK reports the reward video cached.
     */
    private boolean isSignIntegralDoublLoaded = false;
    /**
     * Set by the double-points button before playAwardVideo; sign() consumes it and clears it,
     * replaying the video instead of showing the success dialog.
     */
    private boolean signPlayGuanggao = false;

    /**
     * Passed to the interstitial screen as an extra: false for the sign-in interstitial, true when
     * launched from the click-ad button.
     */
    private boolean isClickAdIntegral = false;

    /**
     * Row visibility is decided only on the first successful parse, so a row completed later in
     * the session stays visible showing "已完成" rather than disappearing on refresh.
     */
    private boolean firstLoadData = true;

    /**
     * Interstitial ad type and id from the payload; the type is also sent as adType by
     * submitYoueInterstitial.
     */
    private String signInterstitalAdType = "";
    private String signInterstitalAdGuanggaoId = "";
    /**
     * Optional text toasted each time a reward video starts showing; stays empty when the payload
     * omits it.
     */
    private String awardVideoOpenToast = "";

    /**
     * Created and registered in onCreate, unregistered in onDestroy; both must stay paired on the
     * same instance.
     */
    private SignInCenterActivity.RefreshReceiver refreshReceiver = null;

    /**
     * Reset in onAdShow, set by onVideoComplete or onRewardVerify, and read in onAdClose to decide
     * whether to report the play as successful.
     */
    private boolean isGetAward = false;
    /**
     * Created lazily on the first interstitial submission and then reused for every later
     * submission from this activity.
     */
    private String requestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_center_v2);
        setTitleMessage("任务中心");
        setBackButton();

        // Title button on the right opens the integral detail screen.
        setTitleButton("积分详情", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivityByClass(SignInCenterActivity.this, IntegralActivity.class);

            }
        });

        // Runs before loadData so the role 1 hiding is in place first; parseData skips its own
        // visibility pass for role 1 and so never undoes it.
        initView();

        //剩余秒数计算
        secondRunnable = new SignInCenterActivity.SecondRunnable();

        // Registered before the first load so that a click-ad refresh broadcast arriving any time
        // while the screen exists triggers refreshData.
        refreshReceiver = new SignInCenterActivity.RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvolio.AD_CLICK_REFRESH_ACTION");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }

        // First load shows a progress dialog; later reloads go through refreshData, which does
        // not.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw, so both must keep using refreshReceiver.
        unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only logs; returning to this screen does not reload the data, which is refreshed instead
        // by results, broadcasts and the sign requests.
        LogUtils.logMessage("重新加载签到中心数据");
    }

    /**
     * Hides both task groups and the non-planner block when the stored role is 1; this is the only
     * place those groups are hidden for that role.
     */
    private void initView() {
        //角色为1时隐藏任务版块
        if (AppPreferenceStore.getRole() == 1) {
            lTask1.setVisibility(View.GONE);
            lTask2.setVisibility(View.GONE);
            lNoPlannerShow.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the countdown in minutes and seconds, e.g. 125 gives "2分5秒", 45 gives "45秒" and 0
     * gives "0秒"; minutes are omitted below 60.
     */
    private String getSecondStr() {
        String str = "";
        if (signIntegralDoubleSecond >= 60) {
            str = signIntegralDoubleSecond / 60 + "分";
        }

        return str + signIntegralDoubleSecond % 60 + "秒";
    }

    private void adShow() {
    }


    /**
     * On errorCode 1 it stores the payload and binds every row, otherwise it only toasts errorStr.
     * Keys are read with getString or getInt, which throw JSONException when a key is absent, so
     * the payload must carry every key read here; the exception leaves the remaining rows unbound
     * and propagates to the callback's onSuccess.
     */
    private void parseData(int errorCode, String errorStr, JSONObject dataObject) throws Exception {
        if (errorCode == 1) {
            this.dataObject = dataObject;
            // Persisted only when non-empty, so an empty value never replaces a stored team id;
            // the same local teamId is captured by the team-home click handlers below.
            String teamId = dataObject.getString("teamId");
            if (!TextUtils.isEmpty(teamId)) {
                AppPreferenceStore.setTeamId(teamId);
            }

            //邀请得积分页面
            this.lCenterInvite.setOnClickListener(this);
            //视频教程
            final String jiaochengUrl = dataObject.getString("jiaochengUrl");
            // Captures the tutorial URL of this parse; each refresh replaces the listener, and
            // because this listener replaces the activity, clicks on this row never reach the
            // video branch of onClick.
            this.lCenterVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openWebPage(SignInCenterActivity.this, jiaochengUrl);
                }
            });
            //会员页面
            this.lCenterVip.setOnClickListener(this);
            //头像
            this.ivAvatar.setImage(dataObject.getString("avatar"), 54);

            //姓名
            this.tvName.setText(RoleNames.getRoleNameByCode(dataObject.getString("role")) + " " + dataObject.getString("name"));
            //会员情况
            dataObject.getString("vipFlag");
            // The VIP text opens the VIP screen with enterType 15 and request code 120, the code
            // onActivityResult ignores; the VIP row uses enterType 1 instead.
            this.tvVip.setText(dataObject.getString("vipDesc"));
            this.tvVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("enterType", 15);
                    startIntentForResult(MusicVipActivity.class, map, 120);
                }
            });
            //总积分
            this.tvTotalIntegral.setText(dataObject.getString("integral"));
            // Rank is shown as the raw payload string.
            this.tvRank.setText(dataObject.getString("rank"));
            //积分排行
            this.tvIntegralSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    startIntent(SortActivity.class, map);
                }
            });

            //连续签到天数
            this.tvContinueLoginDay.setText("已经连续签到" + dataObject.getString("continueLoginDay") + "天");
            // Replaces the whole array on every parse before the strip is redrawn from it.
            loginArray = dataObject.getJSONArray("loginDatas");
            setLoginDatas();

            dataObject.getString("signState");

            //首次发布作品
            String firstWorkFlag = dataObject.getString("firstWork");
            tvFirstWorkIntegral.setText(dataObject.getString("firstWorkIntegral"));
            // Listener is set before setButtonState, because setButtonState only clears listeners
            // for completed tasks and never sets one.
            tvFirstWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    publishWork();
                }
            });
            // Flag "1" marks the row done and removes the listener just set; any other value,
            // including an empty string, leaves it clickable.
            setButtonState(tvFirstWork, firstWorkFlag);


            String firstScheduleFlag = dataObject.getString("firstSchedule");
            tvFirstScheduleIntegral.setText(dataObject.getString("firstScheduleIntegral"));
            tvFirstSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivityByClass(SignInCenterActivity.this, AddScheduleTypeActivity.class);
                }
            });
            setButtonState(tvFirstSchedule, firstScheduleFlag);

            // The accurate-schedule button shows the same description as an alert instead of
            // opening another screen.
            String scheduleAccurateFlag = dataObject.getString("scheduleAccurate");
            tvScheduleAccurateIntegral.setText(dataObject.getString("scheduleAccurateIntegral"));
            final String scheduleAccurateDesc = dataObject.getString("scheduleAccurateDesc");
            setHtmlText(tvScheduleAccurateDesc, scheduleAccurateDesc);
            tvScheduleAccurate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertDialog(scheduleAccurateDesc);
                }
            });
            setButtonState(tvScheduleAccurate, scheduleAccurateFlag);

            // Price and auto-grab rows both open the same order-grab settings screen.
            String priceFlag = dataObject.getString("priceFlag");
            tvPriceIntegral.setText(dataObject.getString("priceIntegral"));
            setHtmlText(tvPriceDesc, dataObject.getString("priceDesc"));
            tvPriceFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivityByClass(SignInCenterActivity.this, WeddingOrderQiangDanSetActivity.class);
                }
            });
            setButtonState(tvPriceFlag, priceFlag);

            String autoQiangDanFlag = dataObject.getString("autoQiangDanFlag");
            tvAutoQiangDanIntegral.setText(dataObject.getString("autoQiangDanIntegral"));
            setHtmlText(tvAutoQiangDanDesc, dataObject.getString("autoQiangDanDesc"));
            tvAutoQiangDanFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivityByClass(SignInCenterActivity.this, WeddingOrderQiangDanSetActivity.class);
                }
            });
            setButtonState(tvAutoQiangDanFlag, autoQiangDanFlag);

            // Join-team button opens a sheet to create (request code 111, which matches no branch
            // in onActivityResult) or to apply to join an organisation.
            String joinTeamFlag = dataObject.getString("joinTeamFlag");
            tvJoinTeamIntegral.setText(dataObject.getString("joinTeamIntegral"));
            setHtmlText(tvJoinTeamDesc, dataObject.getString("joinTeamDesc"));
            tvJoinTeamFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ActionSheetDialog(SignInCenterActivity.this).builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("创建" + RoleNames.getOrgName(), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            startIntentForResult(TeamAddActivity.class, 111);
                                        }
                                    })
                            .addSheetItem("加入" + RoleNames.getOrgName(), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            startIntent(TeamMemeberApplyAddActivity.class);
                                        }
                                    })
                            .show();
                }
            });
            setButtonState(tvJoinTeamFlag, joinTeamFlag);


            // Skipped for role 1 and after the first successful parse. Example: firstWork "1" and
            // firstSchedule "0" hide the first-work row but keep the first-schedule row and task
            // group 1 visible.
            if (firstLoadData && AppPreferenceStore.getRole() != 1) {
                if (TextUtils.equals(firstWorkFlag, "1")) {
                    lFirstWork.setVisibility(View.GONE);
                } else {
                    lFirstWork.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(firstScheduleFlag, "1")) {
                    lFirstSchedule.setVisibility(View.GONE);
                } else {
                    lFirstSchedule.setVisibility(View.VISIBLE);
                }

                // A task group is hidden only when every one of its rows is done.
                if (TextUtils.equals(firstWorkFlag, "1") && TextUtils.equals(firstScheduleFlag, "1")) {
                    lTask1.setVisibility(View.GONE);
                } else {
                    lTask1.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(scheduleAccurateFlag, "1")) {
                    lScheduleAccurate.setVisibility(View.GONE);
                } else {
                    lScheduleAccurate.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(priceFlag, "1")) {
                    lPrice.setVisibility(View.GONE);
                } else {
                    lPrice.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(autoQiangDanFlag, "1")) {
                    lAutoQiangDan.setVisibility(View.GONE);
                } else {
                    lAutoQiangDan.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(joinTeamFlag, "1")) {
                    lJoinTeam.setVisibility(View.GONE);
                } else {
                    lJoinTeam.setVisibility(View.VISIBLE);
                }

                // Group 2 needs all four flags equal to "1"; one unfinished row keeps the whole
                // group visible.
                if (TextUtils.equals(scheduleAccurateFlag, "1") && TextUtils.equals(priceFlag, "1") && TextUtils.equals(autoQiangDanFlag, "1") && TextUtils.equals(joinTeamFlag, "1")) {
                    lTask2.setVisibility(View.GONE);
                } else {
                    lTask2.setVisibility(View.VISIBLE);
                }

                // When both task groups are hidden, the layout found by id has all four margins
                // set to zero; the cast requires its parent to supply LinearLayout.LayoutParams.
                if (lTask1.getVisibility() == View.GONE && lTask2.getVisibility() == View.GONE) {
                    LinearLayout l = (LinearLayout) findViewById(2131232118);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) l.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    l.setLayoutParams(params);
                }
            }
            // Cleared after the first successful parse for every role, so no later refresh re-runs
            // the visibility pass above.
            firstLoadData = false;

            // Flag and alert are captured per parse; with an empty alert the button does nothing
            // when clicked.
            final String shareHelpFindFlag = dataObject.getString("shareHelpFind");
            tvShareHelpFindPoint.setText(dataObject.getString("shareHelpFindPoint"));
            setHtmlText(tvShareHelpFindText, dataObject.getString("shareHelpFindText"));
            final String shareHelpFindAlert = dataObject.getString("shareHelpFindAlert");
            tvShareHelpFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(shareHelpFindAlert)) {
                        showAlertDialog(shareHelpFindAlert);
                    }
                }
            });
            setButtonState(tvShareHelpFind, shareHelpFindFlag);

            // An empty alert opens the schedule card screen; any alert text is shown instead of
            // navigating.
            final String shareScheduleCardFlag = dataObject.getString("shareScheduleCard");
            tvShareScheduleCardPoint.setText(dataObject.getString("shareScheduleCardPoint"));
            setHtmlText(tvShareScheduleCardText, dataObject.getString("shareScheduleCardText"));
            final String shareScheduleCardAlert = dataObject.getString("shareScheduleCardAlert");
            tvShareScheduleCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(shareScheduleCardAlert)) {
                        startIntent(ScheduleCardActivity.class);
                    } else {
                        showAlertDialog(shareScheduleCardAlert);
                    }
                }
            });
            setButtonState(tvShareScheduleCard, shareScheduleCardFlag);

            // Opens the user's own home page with the stored access token and role; there is no
            // alert gate on this row.
            final String shareHomeFlag = dataObject.getString("shareHome");
            tvShareHomePoint.setText(dataObject.getString("shareHomePoint"));
            setHtmlText(tvShareHomeText, dataObject.getString("shareHomeText"));
            tvShareHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startUserHome(SignInCenterActivity.this, AppPreferenceStore.getAccessToken(), AppPreferenceStore.getRole());
                }
            });
            setButtonState(tvShareHome, shareHomeFlag);

            final String shareSchedulePosterFlag = dataObject.getString("shareSchedulePoster");
            tvShareSchedulePosterPoint.setText(dataObject.getString("shareSchedulePosterPoint"));
            setHtmlText(tvShareSchedulePosterText, dataObject.getString("shareSchedulePosterText"));
            final String shareSchedulePosterAlert = dataObject.getString("shareSchedulePosterAlert");
            tvShareSchedulePoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(shareSchedulePosterAlert)) {
                        showAlertDialog(shareSchedulePosterAlert);
                    }
                }
            });
            setButtonState(tvShareSchedulePoster, shareSchedulePosterFlag);

            // Team-home rows open the team page for the teamId read at the top of this parse,
            // unless an alert text is present.
            final String shareTeamHomeFlag = dataObject.getString("shareTeamHome");
            tvShareTeamHomePoint.setText(dataObject.getString("shareTeamHomePoint"));
            setHtmlText(tvShareTeamHomeText, dataObject.getString("shareTeamHomeText"));
            final String shareTeamHomeAlert = dataObject.getString("shareTeamHomeAlert");
            tvShareTeamHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(shareTeamHomeAlert)) {
                        ActivityNavigator.startTeamHome(SignInCenterActivity.this, teamId, AppPreferenceStore.getRole());
                    } else {
                        showAlertDialog(shareTeamHomeAlert);
                    }
                }
            });
            setButtonState(tvShareTeamHome, shareTeamHomeFlag);

            final String shareTeamHomeScheduleFlag = dataObject.getString("shareTeamHomeSchedule");
            tvShareTeamHomeSchedulePoint.setText(dataObject.getString("shareTeamHomeSchedulePoint"));
            setHtmlText(tvShareTeamHomeScheduleText, dataObject.getString("shareTeamHomeScheduleText"));
            final String shareTeamHomeScheduleAlert = dataObject.getString("shareTeamHomeScheduleAlert");
            tvShareTeamHomeSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(shareTeamHomeScheduleAlert)) {
                        ActivityNavigator.startTeamHome(SignInCenterActivity.this, teamId, AppPreferenceStore.getRole());
                    } else {
                        showAlertDialog(shareTeamHomeScheduleAlert);
                    }
                }
            });
            setButtonState(tvShareTeamHomeSchedule, shareTeamHomeScheduleFlag);

            final String cycleZanFlag = dataObject.getString("cycleZan");
            tvCycleZanPoint.setText(dataObject.getString("cycleZanPoint"));
            setHtmlText(tvCycleZanText, dataObject.getString("cycleZanText"));
            final String cycleZanAlert = dataObject.getString("cycleZanAlert");
            tvCycleZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(cycleZanAlert)) {
                        showAlertDialog(cycleZanAlert);
                    }
                }
            });
            setButtonState(tvCycleZan, cycleZanFlag);

            // Has no completion flag, so it is never switched to "已完成" and always opens the
            // publish flow.
            tvWorkRecommendPoint.setText(dataObject.getString("workRecommendPoint"));
            setHtmlText(tvWorkRecommendText, dataObject.getString("workRecommendText"));
            tvWorkRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    publishWork();
                }
            });

            // The invite example text is fixed markup, not taken from the payload.
            setHtmlText(tvInviteText, "你通过<font color='#5A70E2'>帮找人</font>邀请了主持人 张三 获得<font color='#F55D54'>50积分</font>");
            setHtmlText(tvInviteRegisterText, dataObject.getString("inviteRegisterText"));

            setHtmlText(tvForeverVipText, dataObject.getString("foreverVipText"));
            tvForeverVipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startActivityByClass(SignInCenterActivity.this, InviteRegisterActivity.class);
                }
            });

            //签到积分翻倍
            if (!dataObject.isNull("signIntegralDoubleYoueAndroidId")) {
                // This block runs only when the ad id key is present and non-null; otherwise the
                // double-points fields keep their earlier values or defaults (0 seconds, max 5,
                // current 0, empty ids).
                tvSignIntegralDoubleText.setText(dataObject.getString("signIntegralDoubleText"));
                signIntegralDoubleSecond = dataObject.getInt("signIntegralDoubleSecond");
                signIntegralDoubleMaxCount = dataObject.getInt("signIntegralDoubleMaxCount");
                signIntegralDoubleCurrentCount = dataObject.getInt("signIntegralDoubleCurrentCount");
                signIntegralDoubleYoueAndroidId = dataObject.getString("signIntegralDoubleYoueAndroidId");
                signIntegralDoubleAdType = dataObject.getString("signIntegralDoubleAdType");

                if (!dataObject.isNull("todayMaxUpSort")) {
                    tvTodayMaxUpSort.setText(dataObject.getString("todayMaxUpSort"));
                } //今日最高上升名次

                // Example: current 5 of max 5 shows "已完成" with no listener; current 2 of max 5
                // shows "去完成(2/5)" and stays clickable.
                if (signIntegralDoubleCurrentCount >= signIntegralDoubleMaxCount) {
                    tvSignIntegralDouble.setText("已完成");
                    tvSignIntegralDouble.setBackgroundResource(R.drawable.corner_round_gray_board);
                    tvSignIntegralDouble.setTextColor(Color.parseColor("#666666"));
                    tvSignIntegralDouble.setOnClickListener(null);
                } else {
                    tvSignIntegralDouble.setText("去完成(" + signIntegralDoubleCurrentCount + "/" + signIntegralDoubleMaxCount + ")");
                    tvSignIntegralDouble.setBackgroundResource(R.drawable.corner_round_white_board);
                    tvSignIntegralDouble.setTextColor(getResources().getColor(R.color.white));
                    tvSignIntegralDouble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checked at click time, so the countdown that SecondRunnable lowers
                            // decides; with 90 seconds left the toast reads "1分30秒后可观看".
                            if (signIntegralDoubleSecond > 0) {
                                ToastUtil.show(getSecondStr() + "后可观看");
                            } else {
                                signPlayGuanggao = true;
                                playAwardVideo();
                            }
                        }
                    });
                }
                // Padding is applied after setBackgroundResource because setting a background
                // drawable can replace the view's padding with the drawable's own.
                this.tvSignIntegralDouble.setPadding(DensityUtil.dpToPx(getApplicationContext(), 8.0F), 0, DensityUtil.dpToPx(getApplicationContext(), 8.0F), 0);


                // Removing first keeps each refresh from adding another chain of ticks, which
                // would decrement the countdown more than once per second.
                baseHandler.removeCallbacks(secondRunnable);
                if (signIntegralDoubleSecond > 0) {
                    lSignIntegralDoubleSecond.setVisibility(View.VISIBLE);
                    tvSignIntegralDoubleSecond.setText(getSecondStr());

                    // First tick one second after the label shows the full value.
                    baseHandler.postDelayed(secondRunnable, 1000);
                } else {
                    lSignIntegralDoubleSecond.setVisibility(View.INVISIBLE);
                }
            }

            //签到插屏广告
            if (!dataObject.isNull("newSignInterstitalAdGuanggaoId")) {
                // A present key starts the interstitial flow on every successful parse, refreshes
                // included: a non-empty id launches the interstitial screen, whose OK result shows
                // the success dialog; an empty id shows that dialog at once.
                signInterstitalAdType = dataObject.getString("newSignInterstitalAdType");
                signInterstitalAdGuanggaoId = dataObject.getString("newSignInterstitalAdGuanggaoId");
                // Reset so an interstitial launched from here is flagged as the sign-in one, even
                // if the click-ad path set it earlier.
                isClickAdIntegral = false;

                if (!TextUtils.isEmpty(signInterstitalAdGuanggaoId)) {

                    if (TextUtils.equals(signInterstitalAdType, "1")) {
                    } else if (TextUtils.equals(signInterstitalAdType, "2")) {
                    } else if (TextUtils.equals(signInterstitalAdType, "3")) {
                    }
                    //启动插屏
                    MyApplication.ensureInit(new MyApplication.AppInitCallback() {
                        @Override
                        public void onSuccess() {
                            // Built inside the ensureInit callback, so the extra holds the flag's
                            // value at that moment rather than when the click happened.
                            Intent intent = new Intent(SignInCenterActivity.this, SignInCenterInterstitialActivity.class);
                            intent.putExtra("isClickAdIntegral", isClickAdIntegral);
                            startActivityForResult(intent, REQUEST_CODE_SIGN_IN_INTERSTITIAL_AD);
                        }
                    });
                }else{
                    //没有插屏广告，要显示登陆成功对话框
                    showLoginSuccessDialog();
                }

            }

            //点击广告得积分
            if (!dataObject.isNull("clickAdIntegralOpen")) {
                // "1" shows the click-ad row and any other value hides it; an absent key leaves
                // the row as it was.
                if (TextUtils.equals(dataObject.getString("clickAdIntegralOpen"), "1")) {
                    lClickAdIntegral.setVisibility(View.VISIBLE);
                    // Description and point are read together with the text, so a payload with the
                    // text key must carry all three.
                    if (!dataObject.isNull("clickAdIntegralText")) {
                        tvClickAdIntegralText.setText(dataObject.getString("clickAdIntegralText"));
                        tvClickAdIntegralDesc.setText(dataObject.getString("clickAdIntegralDesc"));
                        tvClickAdIntegralPoint.setText(dataObject.getString("clickAdIntegralPoint"));
                    }

                    // getInt also accepts numeric strings; example current 3 of max 3 takes the
                    // done branch below.
                    Integer totalCount = dataObject.getInt("clickAdIntegralMaxCount");
                    Integer currentCount = dataObject.getInt("clickAdIntegralCurrentCount");
                    if (currentCount < totalCount) {
                        this.tvClickAdIntegral.setText("去完成(" + currentCount + "/" + totalCount + ")");

                        tvClickAdIntegral.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Reads the keys from this parse's payload at click time; a
                                    // missing key throws into the catch below and the click does
                                    // nothing.
                                    String clickAdIntegralSplashAdType = dataObject.getString("clickAdIntegralSplashAdType");
                                    String clickAdIntegralSplashAndroidId = dataObject.getString("clickAdIntegralSplashAndroidId");
                                    String clickAdIntegralInterstitialAdType = dataObject.getString("clickAdIntegralInterstitialAdType");
                                    String clickAdIntegralInterstitialAndroidId = dataObject.getString("clickAdIntegralInterstitialAndroidId");

                                    // The splash ad takes priority; the interstitial is used only
                                    // when the splash id is empty, and with both empty the click
                                    // has no effect.
                                    if (!TextUtils.isEmpty(clickAdIntegralSplashAndroidId)) {
                                        MyApplication.ensureInit(new MyApplication.AppInitCallback() {
                                            @Override
                                            public void onSuccess() {
                                                Intent intent = new Intent(SignInCenterActivity.this, SignInClickAdSplashActivity.class);
                                                intent.putExtra("adType", clickAdIntegralSplashAdType);
                                                intent.putExtra("splashId", clickAdIntegralSplashAndroidId);

                                                startActivityForResult(intent, REQUEST_CODE_CLICK_AD_SPLASH);
                                            }
                                        });
                                    } else if (!TextUtils.isEmpty(clickAdIntegralInterstitialAndroidId)) {
                                        // Marks the interstitial as the click-ad variant;
                                        // onActivityResult still handles its OK result the same
                                        // way, by showing the success dialog.
                                        isClickAdIntegral = true;
                                        if (TextUtils.equals(clickAdIntegralInterstitialAdType, "1")) {
                                        } else if (TextUtils.equals(clickAdIntegralInterstitialAdType, "2")) {
                                        } else if (TextUtils.equals(clickAdIntegralInterstitialAdType, "3")) {
                                        }
                                        //启动插屏
                                        MyApplication.ensureInit(new MyApplication.AppInitCallback() {
                                            @Override
                                            public void onSuccess() {
                                                Intent intent = new Intent(SignInCenterActivity.this, SignInCenterInterstitialActivity.class);
                                                intent.putExtra("isClickAdIntegral", isClickAdIntegral);
                                                startActivityForResult(intent, REQUEST_CODE_SIGN_IN_INTERSTITIAL_AD);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Styling comes after the listener and is the clickable look; the else
                        // branch applies the gray done look.
                        tvClickAdIntegral.setBackgroundResource(R.drawable.corner_round_white_board);
                        tvClickAdIntegral.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        this.tvClickAdIntegral.setText("已完成");
                        tvClickAdIntegral.setOnClickListener(null);
                        tvClickAdIntegral.setBackgroundResource(R.drawable.corner_round_gray_board);
                        tvClickAdIntegral.setTextColor(Color.parseColor("#666666"));

                    }
                    // Re-applies the 8dp horizontal padding lost when the background was changed
                    // in either branch.
                    tvClickAdIntegral.setPadding(DensityUtil.dpToPx(getApplicationContext(), 8.0F), 0, DensityUtil.dpToPx(getApplicationContext(), 8.0F), 0);
                } else {
                    lClickAdIntegral.setVisibility(View.GONE);
                }
            }

            //激励视频展示时弹出的toast
            if (!dataObject.isNull("awardVideoOpenToast")) {
                // Kept until a later payload supplies a new value; an absent key does not clear an
                // earlier toast text.
                awardVideoOpenToast = dataObject.getString("awardVideoOpenToast");
            }

            //华为审核标志为1时隐藏该区域
            if (!dataObject.isNull("huaweiAuditFlag")) {
                // Flag "1" hides the block found by id; any other value or an absent key shows it,
                // so it reappears once the flag is cleared.
                if (TextUtils.equals(dataObject.getString("huaweiAuditFlag"), "1")) {
                    findViewById(2131232119).setVisibility(View.GONE);
                } else {
                    findViewById(2131232119).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(2131232119).setVisibility(View.VISIBLE);
            }

        } else {
            // On an error code the views keep whatever the previous parse drew.
            ToastUtil.show(errorStr);
        }

    }




    /**
     * Waits for app initialisation, then shows a progress dialog that the load-failure,
     * load-success, cache and video-error callbacks close.
     */
    private void playAwardVideo() {
        MyApplication.ensureInit(new MyApplication.AppInitCallback() {
            @Override
            public void onSuccess() {
                // The dialog is opened before loading so repeated taps during a slow load are
                // blocked by it.
                showProgressDialog("加载中");
                if (TextUtils.equals(signIntegralDoubleAdType, "1")) {
                } else if (TextUtils.equals(signIntegralDoubleAdType, "2")) {
                } else if (TextUtils.equals(signIntegralDoubleAdType, "3")) {
                }
                loadBellalorRewardVideo(signIntegralDoubleYoueAndroidId);
            }
        });
    }

    /**
     * Builds a reward-video request and shows the ad as soon as it arrives. Slot ids start as
     * literal names chosen by the device check; when the stored signAwardVideoAbPlatformId is
     * non-empty, stored values replace them, and on matching devices the newSign keys replace them
     * again, even when those values are empty.
     */
    private void loadBellalorRewardVideo(String rewardVideoId){
        Map<AdPlatform, String> csjMap = new HashMap<>();
        ABRewardInfo abrewardInfo = new ABRewardInfo();
        abrewardInfo.setWidth(600f);
        abrewardInfo.setHeight(600f);
        abrewardInfo.setOrientation(getResources().getConfiguration().orientation);

        // Reward amount, name and user id travel with the request; onRewardVerify only logs them
        // back.
        abrewardInfo.setRewardAmount(8);
        abrewardInfo.setRewardName("签到积分翻倍");
        abrewardInfo.setRewardUserId(AppPreferenceStore.getUserId());

        //广告位id
        String abPlatformId;
        String csjPlacementId;

        // The device check picks the default pair of slot names before any stored configuration is
        // applied.
        if (AppUtils.isHuaweiDevice()) {
            abPlatformId="HUAWEI_AB_PLATFORM_ID";
            csjPlacementId="HUAWEI_CSJ_PLACEMENT_ID";
        } else {
            abPlatformId="AB_PLATFORM_ID";
            csjPlacementId="CSJ_PLACEMENT_ID";
        }
        // Stored configuration overrides the defaults only when the platform id key is non-empty.
        if (!TextUtils.isEmpty(AppPreferenceStore.getAdConfigValue("signAwardVideoAbPlatformId"))) {
            abPlatformId=AppPreferenceStore.getAdConfigValue("signAwardVideoAbPlatformId");
            AppPreferenceStore.getAdConfigValue("signAwardVideoYlhId");
            csjPlacementId=AppPreferenceStore.getAdConfigValue("signAwardVideoCsjId");
            AppPreferenceStore.getAdConfigValue("signAwardVideoBqtId");

            //华为手机使用另一组广告位
            if (AppUtils.isHuaweiDevice()) {
                // Matching devices switch to the second set of stored keys, replacing the values
                // just read.
                abPlatformId=AppPreferenceStore.getAdConfigValue("newSignAwardVideoAbPlatformId");
                AppPreferenceStore.getAdConfigValue("newSignAwardVideoYlhId");
                csjPlacementId=AppPreferenceStore.getAdConfigValue("newSignAwardVideoCsjId");
            }
        }

        //key为sdk枚举  value为该sdk广告位代码
        csjMap.put(AdPlatform.kTTPlatform, csjPlacementId);

        ABAdFactory mAdFactory =  ABAdSDK.createAdFactory(SignInCenterActivity.this);
        //创建广告请求参数AdSlot
        ABAdSlot abAdSlot = new ABAdSlot.Builder()
                .setTimeout(5000)
                .setAbPlatformId(abPlatformId)
                .setUnionPlacementMap(csjMap)
                .setContext(SignInCenterActivity.this)
                .setRewardInfo(abrewardInfo)
                .setIsExpress(true)
                .setGdtIsExpress(true)
                .build();
        // Fixed at "4" before loading, so signIntegralStartPlay reports this value whatever type
        // the payload gave.
        signIntegralDoubleAdType="4";
        //加载广告
        mAdFactory.loadRewardVideoAd(abAdSlot, new ABRewardVideoAdListener() {
            @Override
            public void onAdLoadFailed(int error_code, String msg, AdExtraVo adExtraVo) {
                // Failure closes the dialog and shows the SDK code and message; no start or
                // success request is sent.
                LogUtils.logMessage("adbright激励视频广告： loadRewardVideoAd onError: " + error_code + ", " + msg);
                closeProgressDialog();
                ToastUtil.show("广告请求出错，请重试：code=" + error_code + msg);
            }

            @Override
            public void onAdLoadSucceeded(ABRewardVideoAd abRewardVideoAd, AdExtraVo adExtraVo) {
                LogUtils.logMessage("adbright激励视频广告： onAdLoadSucceeded 获取激励视频广告成功");
                closeProgressDialog();
                // The listener is attached before showing, so onAdShow fires after it is in place
                // and can start the play record.
                mABRewardVideoAd = abRewardVideoAd;



                //设置监听事件
                mABRewardVideoAd.setInteractionListener(new ABRewardVideoInteractionListener() {
                    //广告的点击回调
                    @Override
                    public void onAdClick(ABAdNativeData nativeData) {
                        LogUtils.logMessage("rewardVideoAd bar click");
                        // Reports the click with type 5 and the request id created in onAdShow for
                        // this showing.
                        AdClickReporter.report(SignInCenterActivity.this, 5, signIntegralDoublerequestId);
                    }

                    //广告播放完成回调
                    @Override
                    public void onVideoComplete() {
                        LogUtils.logMessage("rewardVideoAd complete");
                        // Completion alone is enough for onAdClose to report success.
                        isGetAward=true;
                    }

                    //广告关闭回调
                    @Override
                    public void onAdClose() {
                        LogUtils.logMessage("rewardVideoAd close");

                        // Closing without completion or verification sends nothing, so no points
                        // are doubled for a skipped video.
                        if (isGetAward) {
                            signIntegralPlaySuccess();
                        }
                    }

                    //广告展示回调
                    @Override
                    public void onAdShow() {
                        // Reset per showing so a completion from an earlier video cannot carry
                        // over into this one.
                        isGetAward=false;

                        LogUtils.logMessage("rewardVideoAd show");

                        // Generates the request id before any click or close report for this
                        // showing can use it.
                        signIntegralStartPlay();

                        if (!TextUtils.isEmpty(awardVideoOpenToast)) {
                            ToastUtil.show(awardVideoOpenToast);
                        }
                    }

                    //广告播放异常回调
                    @Override
                    public void onVideoError(int error_code, String msg) {
                        LogUtils.logMessage("rewardVideoAd error："+msg);

                        // Only closes the dialog; success is still reported on close if completion
                        // or verification was seen earlier.
                        closeProgressDialog();
                    }

                    //视频播放校验回调
                    @Override
                    public void onRewardVerify(boolean verified, ABRewardInfo abRewardInfo) {
                        LogUtils.logMessage("verify:" + verified
                                + " amount:" + abRewardInfo.getRewardAmount()
                                + " name:" + abRewardInfo.getRewardName());

                        // Marks the reward earned; the verified flag and reward values are only
                        // logged.
                        isGetAward=true;
                    }
                });
                //展示广告
                if (mABRewardVideoAd != null && !mABRewardVideoAd.hasShown()) {
                    mABRewardVideoAd.showRewardVideoAd();
                } else {
                    ToastHelper.getInstance().show("此条广告已经展示过，请再次请求广告后进行广告展示!");
                }
            }

            //广告缓存完成
            @Override
            public void onAdRewardVideoCached() {
                LogUtils.logMessage("adbright激励视频广告： onRewardVideoCached");
                isSignIntegralDoublLoaded=true;
                closeProgressDialog();

                // If the load callback already showed the ad, hasShown is true and only a toast
                // appears; after showing here the reference is cleared, so a later cache callback
                // finds null.
                if (mABRewardVideoAd != null && !mABRewardVideoAd.hasShown()) {
                    mABRewardVideoAd.showRewardVideoAd();
                    mABRewardVideoAd = null;
                } else {
                    ToastHelper.getInstance().show("请先加载广告");
                }
            }
        });
    }

    private void loadYoueRewardVideo(final String rewardVideoId) {

    }

    /**
     * 加载插屏（youe）
     */
    protected void loadYoueInterstitialAd(String interstitialId) {

    }

    /**
     * Draws the six-day login strip from loginArray. continueCount ends as the number of entries
     * flagged "1" minus one, the last signed index when signed days come first: flags 1,1,1,0,0,0
     * give 2, so day 3 carries the done marker; no signed days give -1 and no cell matches.
     */
    private void setLoginDatas() throws Exception {
        int yellowColor = Color.parseColor("#FFD800");
        int whiteColor = Color.parseColor("#ffffff");
        int whiteColorFlag = Color.parseColor("#ffffff");
        int redColor = Color.parseColor("#FF504C");

        // Starts at -1 so one signed entry yields index 0.
        int continueCount = -1;
        for (int i = 0; i < loginArray.length(); i++) {
            JSONObject o = loginArray.getJSONObject(i);
            String flag = o.getString("loginFlag");

            if (TextUtils.equals(flag, "1")) {
                continueCount++;
            }
        }

        // Each index from 0 to 5 drives its own fixed set of views; with fewer than six entries
        // the remaining cells keep their layout defaults.
        for (int i = 0; i < loginArray.length(); i++) {
            JSONObject o = loginArray.getJSONObject(i);
            String integral = o.getString("integral");
            String day = o.getString("day");
            String loginFlag = o.getString("loginFlag");

            if (i == 0) {
                tvLoginDay1.setText(day);
                tvLoginIntegral1.setText(integral);

                // Only the cell at continueCount swaps the round label for the done marker; every
                // other cell shows the label.
                if (i == continueCount) {
                    tvLoginFlagNo1.setVisibility(View.GONE);
                    lLoginFlagYes1.setVisibility(View.VISIBLE);
                } else {
                    tvLoginFlagNo1.setVisibility(View.VISIBLE);
                    lLoginFlagYes1.setVisibility(View.GONE);
                }

                // loginFlag colors the integral yellow and shows the progress bar for signed days;
                // unsigned days get white text, a hidden but space-keeping bar and a red-on-white
                // label.
                if (TextUtils.equals(loginFlag, "1")) {
                    tvLoginIntegral1.setTextColor(yellowColor);

                    lLoginProgress1.setVisibility(View.VISIBLE);
                    tvLoginFlagNo1.setTextColor(whiteColorFlag);
                    tvLoginFlagNo1.setBackgroundResource(R.drawable.round_red);
                } else {
                    tvLoginIntegral1.setTextColor(whiteColor);
                    lLoginProgress1.setVisibility(View.INVISIBLE);
                    tvLoginFlagNo1.setTextColor(redColor);
                    tvLoginFlagNo1.setBackgroundResource(R.drawable.round_white);
                }


            } else if (i == 1) {
                tvLoginDay2.setText(day);
                tvLoginIntegral2.setText(integral);

                if (i == continueCount) {
                    tvLoginFlagNo2.setVisibility(View.GONE);
                    lLoginFlagYes2.setVisibility(View.VISIBLE);
                } else {
                    tvLoginFlagNo2.setVisibility(View.VISIBLE);
                    lLoginFlagYes2.setVisibility(View.GONE);
                }

                if (TextUtils.equals(loginFlag, "1")) {
                    tvLoginIntegral2.setTextColor(yellowColor);
                    lLoginProgress2.setVisibility(View.VISIBLE);
                    tvLoginFlagNo2.setTextColor(whiteColorFlag);
                    tvLoginFlagNo2.setBackgroundResource(R.drawable.round_red);
                } else {
                    tvLoginIntegral2.setTextColor(whiteColor);
                    lLoginProgress2.setVisibility(View.INVISIBLE);
                    tvLoginFlagNo2.setTextColor(redColor);
                    tvLoginFlagNo2.setBackgroundResource(R.drawable.round_white);
                }

            } else if (i == 2) {
                tvLoginDay3.setText(day);
                tvLoginIntegral3.setText(integral);

                if (i == continueCount) {
                    tvLoginFlagNo3.setVisibility(View.GONE);
                    lLoginFlagYes3.setVisibility(View.VISIBLE);
                } else {
                    tvLoginFlagNo3.setVisibility(View.VISIBLE);
                    lLoginFlagYes3.setVisibility(View.GONE);
                }

                if (TextUtils.equals(loginFlag, "1")) {
                    tvLoginIntegral3.setTextColor(yellowColor);

                    lLoginProgress3.setVisibility(View.VISIBLE);
                    tvLoginFlagNo3.setTextColor(whiteColorFlag);
                    tvLoginFlagNo3.setBackgroundResource(R.drawable.round_red);
                } else {
                    lLoginProgress3.setVisibility(View.INVISIBLE);
                    tvLoginIntegral3.setTextColor(whiteColor);
                    tvLoginFlagNo3.setTextColor(redColor);
                    tvLoginFlagNo3.setBackgroundResource(R.drawable.round_white);
                }

            } else if (i == 3) {
                tvLoginDay4.setText(day);
                tvLoginIntegral4.setText(integral);

                if (i == continueCount) {
                    tvLoginFlagNo4.setVisibility(View.GONE);
                    lLoginFlagYes4.setVisibility(View.VISIBLE);
                } else {
                    tvLoginFlagNo4.setVisibility(View.VISIBLE);
                    lLoginFlagYes4.setVisibility(View.GONE);
                }

                if (TextUtils.equals(loginFlag, "1")) {
                    tvLoginIntegral4.setTextColor(yellowColor);

                    lLoginProgress4.setVisibility(View.VISIBLE);
                    tvLoginFlagNo4.setTextColor(whiteColorFlag);
                    tvLoginFlagNo4.setBackgroundResource(R.drawable.round_red);
                } else {
                    lLoginProgress4.setVisibility(View.INVISIBLE);
                    tvLoginIntegral4.setTextColor(whiteColor);
                    tvLoginFlagNo4.setTextColor(redColor);
                    tvLoginFlagNo4.setBackgroundResource(R.drawable.round_white);
                }

            } else if (i == 4) {
                tvLoginDay5.setText(day);
                tvLoginIntegral5.setText(integral);

                if (i == continueCount) {
                    tvLoginFlagNo5.setVisibility(View.GONE);
                    lLoginFlagYes5.setVisibility(View.VISIBLE);
                } else {
                    tvLoginFlagNo5.setVisibility(View.VISIBLE);
                    lLoginFlagYes5.setVisibility(View.GONE);
                }

                if (TextUtils.equals(loginFlag, "1")) {
                    tvLoginIntegral5.setTextColor(yellowColor);

                    lLoginProgress5.setVisibility(View.VISIBLE);
                    tvLoginFlagNo5.setTextColor(whiteColorFlag);
                    tvLoginFlagNo5.setBackgroundResource(R.drawable.round_red);
                } else {
                    tvLoginIntegral5.setTextColor(whiteColor);
                    lLoginProgress5.setVisibility(View.INVISIBLE);
                    tvLoginFlagNo5.setTextColor(redColor);
                    tvLoginFlagNo5.setBackgroundResource(R.drawable.round_white);
                }

            } else if (i == 5) {
                tvLoginDay6.setText(day);
                tvLoginIntegral6.setText(integral);

                if (i == continueCount) {
                    tvLoginFlagNo6.setVisibility(View.GONE);
                    lLoginFlagYes6.setVisibility(View.VISIBLE);
                } else {
                    tvLoginFlagNo6.setVisibility(View.VISIBLE);
                    lLoginFlagYes6.setVisibility(View.GONE);
                }

                if (TextUtils.equals(loginFlag, "1")) {
                    tvLoginIntegral6.setTextColor(yellowColor);

                    lLoginProgress6.setVisibility(View.VISIBLE);
                    tvLoginFlagNo6.setTextColor(whiteColorFlag);
                    tvLoginFlagNo6.setBackgroundResource(R.drawable.round_red);
                } else {
                    tvLoginIntegral6.setTextColor(whiteColor);
                    lLoginProgress6.setVisibility(View.INVISIBLE);
                    tvLoginFlagNo6.setTextColor(redColor);
                    tvLoginFlagNo6.setBackgroundResource(R.drawable.round_white);
                }

            }

        }
    }

    /**
     * Same request as loadData without a progress dialog, so it can run quietly after signing, ad
     * results and broadcasts; results still go through parseData.
     */
    private void refreshData() {
        HttpParams params = new HttpParams();
        // The request is tagged with this activity, tying it to this screen in OkGo's request
        // bookkeeping.
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "signInCenterData.do").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onError(String errorStr) {
                super.onError(errorStr);
                ToastUtil.show(errorStr);
            }

            @Override
            public void onSuccess(int errorCode, String errorStr, JSONObject dataObject, String result) throws Exception {
                parseData(errorCode, errorStr, dataObject);
            }
        });
    }

    /**
     * Roles 2 and 4 go straight to the video editor, roles 3 and 5 to the text-and-image editor;
     * any other role, including 1, chooses between both from a sheet.
     */
    private void publishWork() {
        Class targetClass;
        if (AppPreferenceStore.getRole() == 2 || AppPreferenceStore.getRole() == 4) {
            targetClass = AddVideoActivity.class;
            ActivityNavigator.startActivityByClass(SignInCenterActivity.this, targetClass);
        } else if (AppPreferenceStore.getRole() == 3 || AppPreferenceStore.getRole() == 5) {
            targetClass = AddTeletextActivity.class;
            ActivityNavigator.startActivityByClass(SignInCenterActivity.this, targetClass);
        } else {
            // The sheet's cancel and outside-touch dismiss it without opening anything.
            new ActionSheetDialog(SignInCenterActivity.this).builder()
                    .setTitle("请选择上传作品类型")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("视频作品", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    ActivityNavigator.startActivityByClass(SignInCenterActivity.this, AddVideoActivity.class);
                                }
                            }).addSheetItem("图文作品", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ActivityNavigator.startActivityByClass(SignInCenterActivity.this, AddTeletextActivity.class);
                        }
                    })
                    .show();
        }
    }

    /**
     * Posts the daily sign-in with a progress dialog. With errorCode 1 it either replays the
     * video, shows the success dialog or toasts, then marks the result OK and refreshes; any other
     * code does nothing beyond the callback's own handling.
     */
    private void sign() {
        HttpParams params = new HttpParams();
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "todaySignIn.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(this, "正在签到") {
            @Override
            public void onError(String errorStr) {
                super.onError(errorStr);
                ToastUtil.show(errorStr);
            }

            @Override
            public void onSuccess(int errorCode, String errorStr, JSONObject dataObject, String result) throws Exception {
                if (errorCode == 1) {
                    // A missing signIntegral means only a plain success toast, with no dialog and
                    // no video.
                    if (!dataObject.isNull("signIntegral")) {
                        // The flag is cleared before playing so only one video follows the sign
                        // request that consumed it.
                        if (signPlayGuanggao) {
                            signPlayGuanggao = false;
                            playAwardVideo();
                        } else {
                            final SignSuccessDialog signSuccessDialog = new SignSuccessDialog(SignInCenterActivity.this);
                            signSuccessDialog.show();
                            signSuccessDialog.setData(SignInCenterActivity.this, dataObject.getString("signIntegral"), dataObject.getString("sortUp"), new SignSuccessDialog.CallBack() {
                                @Override
                                public void clickGuanggao() {
                                    // The dialog's ad button replays the video only while an ad
                                    // slot id is known.
                                    if (!TextUtils.isEmpty(signIntegralDoubleYoueAndroidId)) {
                                        playAwardVideo();
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtil.show("签到成功");
                    }
                    // Marks the screen's result as OK for the activity that opened it, then
                    // reloads the data.
                    setResult(RESULT_OK);
                    refreshData();
                }

            }
        });
    }

    /**
     * Reports a finished video using the request id from signIntegralStartPlay, so it must follow
     * onAdShow for the same showing.
     */
    private void signIntegralPlaySuccess() {
        HttpParams params = new HttpParams();
        params.put("requestId", signIntegralDoublerequestId);
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "youeSignIntegralPlaySuccess.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(this, "提交数据") {
            @Override
            public void onError(String errorStr) {
                super.onError(errorStr);
                // A network failure only shows a retry notice; nothing is refreshed in that case.
                new AlertDialog(SignInCenterActivity.this).builder()
                        .setTitle("提示")
                        .setMsg("签到积分翻倍失败，请重试")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }

            @Override
            public void onSuccess(int errorCode, String errorStr, JSONObject dataObject, String result) throws Exception {
                // Refreshes before checking errorCode, so counts and the countdown update even
                // when the server refuses the doubling.
                refreshData();
                if (errorCode != 1) {
                    ToastUtil.show(errorStr);
                    return;
                }
                final SignIntegralDoubleDialog signIntegralDoubleDialog = new SignIntegralDoubleDialog(SignInCenterActivity.this);
                signIntegralDoubleDialog.show();
                signIntegralDoubleDialog.setData(SignInCenterActivity.this, dataObject, new SignIntegralDoubleDialog.CallBack() {
                    @Override
                    public void clickGuanggao() {
                        if (!TextUtils.isEmpty(signIntegralDoubleYoueAndroidId)) {
                            playAwardVideo();
                        }
                    }
                });


            }
        });
    }

    /**
     * Records the start of each showing; the response is ignored and a failure only reaches the
     * base callback.
     */
    private void signIntegralStartPlay() {
        // A new id per showing, so click and success reports never reuse an earlier video's id.
        signIntegralDoublerequestId = UUID.randomUUID().toString();

        HttpParams params = new HttpParams();
        params.put("requestId", signIntegralDoublerequestId);
        params.put("adType", signIntegralDoubleAdType);
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "youeSignIntegralStartPlay.do").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onError(String errorStr) {
                super.onError(errorStr);
            }

            @Override
            public void onSuccess(int errorCode, String errorStr, JSONObject dataObject, String result) throws Exception {

            }
        });
    }

    /**
     * Posts an interstitial event of the given type with the sign-in interstitial ad type.
     */
    private void submitYoueInterstitial(final Integer type) {
        // Generated only on the first submission; every later submission sends the same id.
        if (TextUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
        }

        HttpParams params = new HttpParams();
        params.put("requestId", requestId);
        params.put("type", String.valueOf(type));
        params.put("adType", String.valueOf(signInterstitalAdType));
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "youeSignInterstitialSubmit.do").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int errorCode, String errorStr, JSONObject dataObject, String result) throws Exception {
            }
        });
    }

    /**
     * Handles the rows that were given the activity as their listener.
     */
    @Override
    public void onClick(View view) {
        // The base handler runs first, so any views it handles are processed before these id
        // checks.
        super.onClick(view);


        if (view.getId() == R.id.l_center_invite) {
            ActivityNavigator.startActivityByClass(SignInCenterActivity.this, InviteRegisterActivity.class);
        } else if (view.getId() == R.id.l_center_video) {
            ToastUtil.showInfo("开发中");
        } else if (view.getId() == R.id.l_center_vip) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("enterType", 1);
            startIntentForResult(MusicVipActivity.class, map, 120);
        }
    }

    /**
     * Overrides the base load hook with a progress dialog; results go through parseData like
     * refreshData.
     */
    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "signInCenterData.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(this, "加载数据") {
            @Override
            public void onError(String errorStr) {
                super.onError(errorStr);
                ToastUtil.show(errorStr);
            }

            @Override
            public void onSuccess(int errorCode, String errorStr, JSONObject dataObject, String result) throws Exception {
                parseData(errorCode, errorStr, dataObject);
            }
        });
    }

    /**
     * From API 24 the mode flag is required; FROM_HTML_MODE_LEGACY keeps the same block spacing as
     * the older one-argument call used below that level.
     */
    private void setHtmlText(TextView textView, String text) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));

        }
    }

    /**
     * "1" turns the button into the gray done state and removes its listener; any other value
     * shows "去完成" but leaves the current listener as is, so callers set the listener first.
     */
    private void setButtonState(TextView textView, String state) {
        if (TextUtils.equals(state, "1")) {
            textView.setOnClickListener(null);
            textView.setText("已完成");
            textView.setBackgroundResource(R.drawable.corner_round_gray_board);
            textView.setTextColor(Color.parseColor("#666666"));
        } else {
            // Text and colors are reset on every call, so a row refreshed back to unfinished loses
            // its gray look.
            textView.setText("去完成");
            textView.setBackgroundResource(R.drawable.corner_round_white_board);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Decrements once per run and re-posts itself while time remains. Example starting at 2: first
     * tick shows "1秒" and re-posts, second tick shows "0秒", hides the label and stops.
     */
    class SecondRunnable implements Runnable {
        @Override
        public void run() {
            if (signIntegralDoubleSecond > 0) {
                signIntegralDoubleSecond--;
            }
            tvSignIntegralDoubleSecond.setText(getSecondStr());

            // Stops at zero so the label hides and the next double-points click plays the video.
            if (signIntegralDoubleSecond <= 0) {
                lSignIntegralDoubleSecond.setVisibility(View.INVISIBLE);

                // Also removes any other pending copy, so no stray tick keeps running after the
                // countdown ends.
                baseHandler.removeCallbacks(secondRunnable);
                return;
            }

            baseHandler.postDelayed(secondRunnable, 1000);
        }
    }

    /**
     * Only OK results count, and code 120 from the VIP screen is ignored; a splash result
     * refreshes the data and an interstitial result shows the success dialog, while a cancelled
     * interstitial shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes that match neither branch, such as 111 from team creation, fall through without
        // action.
        if (resultCode == RESULT_OK && requestCode != 120) {
            if (requestCode == REQUEST_CODE_SIGN_INTEGRAL_DOUBLE || requestCode == REQUEST_CODE_CLICK_AD_SPLASH) {
                refreshData();
            } else if (requestCode == REQUEST_CODE_SIGN_IN_INTERSTITIAL_AD) {
                showLoginSuccessDialog();
            }
        }
    }

    /*显示签到成功对话框*/
    private void showLoginSuccessDialog() {
        // Reads the stored payload, so it needs a completed parse; any exception is printed and
        // the dialog is skipped.
        try {
            // Shows the dialog only when newAwardSignIntegral is present and non-empty; otherwise
            // nothing appears.
            if (!dataObject.isNull("newAwardSignIntegral") && !TextUtils.isEmpty(dataObject.getString("newAwardSignIntegral"))) {
                final SignSuccessNewDialog signSuccessNewDialog = new SignSuccessNewDialog(SignInCenterActivity.this);
                signSuccessNewDialog.show();
                signSuccessNewDialog.setData(SignInCenterActivity.this, dataObject, new SignSuccessNewDialog.CallBack() {
                    @Override
                    public void clickGuanggao() {
                        if (!TextUtils.isEmpty(signIntegralDoubleYoueAndroidId)) {
                            playAwardVideo();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the screen when the click-ad refresh broadcast arrives.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again so only this action triggers a refresh, even if the
            // filter changes.
            if (TextUtils.equals(intent.getAction(), "com.welvolio.AD_CLICK_REFRESH_ACTION")) {
                refreshData();
            }
        }
    }
}
