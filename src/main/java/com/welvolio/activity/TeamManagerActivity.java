/*
 * Team management hub: a menu of screens for team info, home page, invites, member sorting,
 * echelons, admins, ranking or orders, settings and schedule search, shaped by the stored role,
 * team admin flag and isTeamSuperKefu flag. Team details are cached in AppPreferenceStore as a raw
 * JSON response. parseTeamInfo reads that cache to fill the header and the creator controls, and
 * loadData refreshes the cache from the server before parsing again. Most rows send their clicks
 * to onClick through initMenu or setOnClickListener(this), which opens the target screen and
 * records a statistics event. Returns from screens started with code 100 or the transfer code
 * reload the data, and an OK result for code 123 closes this screen.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.datepicker.TimeOptionView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TeamManagerActivity extends BaseActivity {
    private View lInfo, lTodayNew, lTodayDan, lMember, lTeamVipLayout, lCreaterLayout, lTeamVip;
    private View lSearchSchedule, lScheduleSearch, lKeFuCenter;
    private ImageView ivLogo;
    private TextView tvName, tvSearchScheduleOk, tvSearchScheduleCancal, tvCreateName;
    TimeOptionView timeOptionView;
    /**
     * Time slot sent with a schedule search: the wheel option index plus one, so the default 2
     * matches the wheel's preset option 1.
     */
    private Integer time = 2;
    /**
     * Search date in yyyy-MM-dd form; onCreate seeds it with today and the wheel listener rebuilds
     * it.
     */
    private String scheduleDate;
    private ArrayList<String> optionsItems = new ArrayList<>();
    /**
     * Request code for the creator-transfer screen; an OK result hides the admin entries and
     * reloads.
     */
    private static final int REQUEST_CODE_TRANSFER_CREATER = 10011;

    /**
     * Reads the cached team info in two independent try blocks. A failure in the first, such as a
     * missing createAccessToken key (getString throws on absent keys), still lets the second fill
     * in the logo, name and creator row. The first block reveals the add-admin entry and its label
     * only when createId equals the stored user id.
     */
    private void parseTeamInfo() {
        try {
            String jsonStr = AppPreferenceStore.getTeamInfo();
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                int result = json.getInt("result");
                String message = json.getString("message");
                if (result == 1) {
                    json = json.getJSONObject("data");
                    json = json.getJSONObject("teamInfo");
                    String createAccessToken = json.getString("createAccessToken");
                    String createId = json.getString("createId");
                    if (TextUtils.equals(createId, AppPreferenceStore.getUserId())) {
                        findViewById(R.id.add).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvTeamAdmin).setVisibility(View.VISIBLE);
                        // initMenu routes this row to onClick, where R.id.add opens
                        // TeamAdminAddActivity.
                        initMenu(R.id.add, R.drawable.icon_add, "添加管理员/超级客服");
                    }
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = AppPreferenceStore.getTeamInfo();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                int result = json.getInt("result");
                String message = json.getString("message");
                if (result == 1) {
                    json = json.getJSONObject("data");
                    // Declared final so the creator-row listener below can read createId when it
                    // is clicked.
                    final JSONObject teamInfo = json.getJSONObject("teamInfo");
                    String logo = teamInfo.getString("logo");
                    String name = teamInfo.getString("name");
                    ImageLoader2.loadThumbnail100(logo, ivLogo);
                    tvName.setText(name);
                    // Without a non-null createName, this method leaves the creator row with no
                    // click handler.
                    if (!teamInfo.isNull("createName")) {
                        tvCreateName.setText(teamInfo.getString("createName"));
                        lCreaterLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Checked again at click time against the stored user id;
                                    // anyone other than the creator only gets an error toast.
                                    if (TextUtils.equals(teamInfo.getString("createId"), AppPreferenceStore.getUserId())) {
                                        ActivityNavigator.launchForResult(TeamManagerActivity.this, TeamTransferCreaterActivity.class, REQUEST_CODE_TRANSFER_CREATER);
                                    } else {
                                        ToastUtil.showError("团队创建人操作可转移权限！");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Turns an included menu layout into a clickable entry with the activity itself as its
     * listener. The layout must contain ivIcon and tvTitle children; otherwise findViewById
     * returns null and the setter call throws.
     */
    public void initMenu(int id, int imageId, String text) {
        View layout = findViewById(id);
        layout.setOnClickListener(this);
        ImageView ivIcon = (ImageView) layout.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(imageId);
        TextView title = (TextView) layout.findViewById(R.id.tvTitle);
        title.setText(text);
    }


    /**
     * Fetches team info by the stored team id. On result 1 it shows the fresh logo and name at
     * once, then stores the whole response body and reruns parseTeamInfo, which reads that stored
     * copy. The order matters: parsing before setTeamInfo would read the previous cache. Other
     * results are not handled here.
     */
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", AppPreferenceStore.getTeamId(), new boolean[0]);
        OkGo.post(MyApplication.apiBaseUrl + "teamInfo.do").tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String message, JSONObject datas, String responseBody) throws Exception {
                if (result == 1) {
                    JSONObject json = datas;
                    json = json.getJSONObject("teamInfo");
                    String logo = json.getString("logo");
                    String name = json.getString("name");
                    ImageLoader2.loadThumbnail100(logo, ivLogo);
                    tvName.setText(name);
                    AppPreferenceStore.setTeamInfo(responseBody);
                    parseTeamInfo();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_TRANSFER_CREATER:
                        // After a transfer the user is no longer the creator, so the admin entries
                        // are hidden before the reload.
                        findViewById(R.id.add).setVisibility(View.GONE);
                        findViewById(R.id.tvTeamAdmin).setVisibility(View.GONE);
                        // falls through to reload the team info
                    case 100:
                        loadData();
                        break;
                    // Code 123 belongs to the team settings screen; an OK result from it closes
                    // this screen too.
                    case 123:
                        finish();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        String adID = "";
        switch (view.getId()) {
            case R.id.lInfo:
                startIntentForResult(TeamInfoActivity.class, 100);
                adID = "6team_1_02_edit";
                break;
            case R.id.lTeamHome:
                // Role 1 gets the planner variant of the home page. Both variants are started with
                // code 100, so returning reloads team info.
                if (AppPreferenceStore.getRole() != 1) {
                    Map<String, Object> intentMap = new HashMap<>();
                    intentMap.put("teamId", AppPreferenceStore.getTeamId());
                    startIntentForResult(TeamHomeActivity.class, intentMap, 100);
                } else {
                    startIntentForResult(TeamHomeInfoPlannerActivity.class, 100);
                }
                adID = "6team_1_05_teamhome";
                break;
            case R.id.lInvite:
                startIntent(TeamMemeberAddActivity.class);
                adID = "6team_1_08_invite";
                break;
            case R.id.lSort:
                startIntent(TeamMemberSortDeleteActivity.class);
                adID = "6team_1_09_paixundel";
                break;
            case R.id.lEchelon:
                startIntent(EchelonManagerActivity.class);
                adID = "6team_1_10_tidui";
                break;
            case R.id.add:
                startIntent(TeamAdminAddActivity.class);
                adID = "6team_1_11_admin";
                break;
            case R.id.lTeamUrl:
                startIntent(TeamHomeUrlActivity.class);
                adID = "6team_1_06_teamurl";
                break;
            case R.id.lRanking:
                startIntent(TeamPaiHangActivity.class);
                adID = "6team_1_07_paihang";
                break;
            case R.id.lTodayNew:
                startIntent(TeamTodayNewAcitvity.class);
                adID = "6team_1_03_todaynew";
                break;
            case R.id.lTodayDan:
                startIntent(TeamTodayDanAcitvity.class);
                adID = "6team_1_04_todaydan";
                break;
            case R.id.lMember:
                startIntent(TeamMemberAcitvity.class);
                adID = "6team_1_04_memberschedule";
                break;
            case R.id.lOrder:
                startIntent(NewPlannerOrderCompanyListActivity.class);
                adID = "6team_1_18_order";
                break;
            case R.id.tvSearchSchedule:
                StatisticsUtil.recordEvent("6team_1_14_searchschedule");
                Map<String, Object> intentMap = new HashMap<>();
                intentMap.put("teamId", AppPreferenceStore.getTeamId());
                intentMap.put("teamSearchSchedule", true);
                startIntent(TeamHomeActivity.class, intentMap);
                return;
            // Hides the picker panel and searches with the date and slot last set by the wheel
            // listener, or with the onCreate defaults if the wheel was never moved.
            case R.id.pickerview_time_confirm:
                lSearchSchedule.setVisibility(View.GONE);
                Map<String, Object> data = new HashMap<>();
                data.put("scheduleDate", scheduleDate);
                data.put("time", time);
                startIntent(TeamHomeInfoActivity.class, data);
                return;
            case R.id.pickerview_time_cancel:
                lSearchSchedule.setVisibility(View.GONE);
                return;
            case R.id.tvKefuCenter:
                startIntent(TeamKeFuCenterActivity.class);
                adID = "6team_1_13_superkefu";
                break;
            case R.id.tvTeamSet:
                startIntentForResult(TeamSetActivity.class, 123);
                adID = "6team_1_12_teamset";
                break;
            case R.id.lTeamCard:
                startIntent(TeamScheduleCardActivity.class);
                adID = "6team_1_19_teamschedule";
                break;
            default:
                return;
        }
        StatisticsUtil.recordEvent(adID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_activity_manager);
        // Role 1 is labelled as a company rather than a team, and several rows below also change
        // for it.
        setTitleMessage(AppPreferenceStore.getRole() == 1 ? "我的公司" : "团队中心");
        setBackButton();
        setTitleButton("使用教程", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Map<String, Object> intentMap = new HashMap<String, Object>();
                intentMap.put("title", "视频教程");
                intentMap.put("href", MyApplication.tutorialUrl);
                intentMap.put("isNoBack", true);
                startIntent(WebActivity.class, intentMap);
                StatisticsUtil.recordEvent("6team_1_01_course");
            }
        });
        lInfo.setOnClickListener(this);

        lTodayNew.setOnClickListener(this);
        lTodayDan.setOnClickListener(this);
        lMember.setOnClickListener(this);
        lScheduleSearch.setOnClickListener(this);
        // These two rows are drawn semi-transparent but still take clicks.
        lScheduleSearch.setAlpha(0.6F);
        lKeFuCenter.setOnClickListener(this);
        lKeFuCenter.setAlpha(0.6F);
        tvSearchScheduleOk.setOnClickListener(this);
        tvSearchScheduleCancal.setOnClickListener(this);
        lTeamVip.setOnClickListener(this);
        lTeamVipLayout.setOnClickListener(this);
        initMenu(R.id.lTeamHome, R.drawable.icon_janglu, RoleNames.getTeamLabel() + "主页");
        initMenu(R.id.lTeamCard, R.drawable.icon_schedule, "超级档期卡");
        initMenu(R.id.lTeamUrl, R.drawable.icon_url, RoleNames.getTeamLabel() + "网址");
        // Role 1 gets the company order entry; every other role gets the ranking entry.
        if (AppPreferenceStore.getRole() == 1) {
            findViewById(R.id.lTeamOrderLayout).setVisibility(View.VISIBLE);
            initMenu(R.id.lOrder, R.drawable.icon_order, "公司订单");
        } else {
            findViewById(R.id.lTeamRanking).setVisibility(View.VISIBLE);
            initMenu(R.id.lRanking, R.drawable.icon_ranking2, "单量排行");
        }
        initMenu(R.id.lInvite, R.drawable.icon_invite, "邀请新成员");
        initMenu(R.id.lSort, R.drawable.icon_sort, "成员排序与删除");
        initMenu(R.id.lEchelon, R.drawable.icon_echelon, "梯队/分组管理");
        initMenu(R.id.lPurchase, R.drawable.icon_purchase, "悦享会员团购");
        initMenu(R.id.tvTeamSet, R.drawable.icon_setting, RoleNames.getTeamLabel() + "设置");
        // Role 1 also loses the today stats, the info row, the schedule card and a divider.
        if (AppPreferenceStore.getRole() == 1) {
            findViewById(R.id.lTodayLayout).setVisibility(View.GONE);
            findViewById(R.id.lInfoLayout).setVisibility(View.GONE);
            findViewById(R.id.lTeamCard).setVisibility(View.GONE);
            findViewById(R.id.divider5).setVisibility(View.GONE);
        }
        // When the team admin flag is not "1", the entry to TeamInfoActivity and its divider are
        // hidden.
        if (!TextUtils.equals(AppPreferenceStore.getTeamAdmin(), "1")) {
            findViewById(R.id.divider4).setVisibility(View.GONE);
            findViewById(R.id.lInfo).setVisibility(View.GONE);
            findViewById(R.id.lInfoLayout).setVisibility(View.GONE);
        }
        if (AppPreferenceStore.getRole() != 1) {
            lScheduleSearch.setVisibility(View.VISIBLE);
            // Today's date in the same format the wheel listener builds, so a search works before
            // the wheel is touched.
            scheduleDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            optionsItems.add("上午");
            optionsItems.add("中午");
            optionsItems.add("下午");
            optionsItems.add("晚上");
            optionsItems.add("全天");
            timeOptionView.setPicker(optionsItems);
            // Option 1 matches the field default time = 2, since time is always the option plus
            // one.
            timeOptionView.setSelectOption(1);
            timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
                @Override
                public void onWhellChange(int year, int month, int day, int option) {
                    LogUtils.logMessage("year=" + year + " month=" + month + " day=" + day + " options=" + option);
                    // Pads month and day to two digits: month 3 and day 7 give Y-03-07, and option
                    // 4 gives time 5.
                    scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                    time = Integer.valueOf(option + 1);
                }
            });

        }
        if (AppPreferenceStore.isTeamSuperKefu()) {
            lKeFuCenter.setVisibility(View.VISIBLE);
        }
        // Fills the screen from the cache first so the header appears at once, then refreshes it
        // from the server.
        parseTeamInfo();
        loadData();
        // Team counts and the VIP purchase row apply only to roles other than 1.
        if (AppPreferenceStore.getRole() != 1) {
            HttpParams httpParams = new HttpParams();
            httpParams.put("teamId", AppPreferenceStore.getTeamId(), new boolean[0]);
            OkGo.post(MyApplication.apiBaseUrl + "teamScheduleInfo.do").tag(this).params(httpParams).execute(new JsonCallback() {
                @Override
                public void onSuccess(int result, String message, JSONObject datas, String responseBody) throws Exception {
                    int todayNew = datas.getInt("todayNew");
                    int todayDan = datas.getInt("todayDan");
                    int memberCount = datas.getInt("memberCount");
                    ((TextView) findViewById(R.id.tvTodayNew)).setText(todayNew + "单");
                    ((TextView) findViewById(R.id.tvTodayDan)).setText(todayDan + "人");
                    ((TextView) findViewById(R.id.tvMemberCount)).setText(memberCount + "人");

                    // getString throws if this key is missing, which would end onSuccess here
                    // after the counts are already shown.
                    final String vipGroupWeixin = datas.getString("vipGroupWeixin");
                    if (!TextUtils.isEmpty(vipGroupWeixin)) {
                        lTeamVipLayout.setVisibility(View.VISIBLE);
                        // Replaces the onClick(this) listener set earlier with one that opens a
                        // dialog showing the vipGroupWeixin id.
                        lTeamVip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog(TeamManagerActivity.this).builder().setTitle("提示").setMsg("团购办理请加客服微信：" + vipGroupWeixin).
                                        setPositiveButton("复制微信号", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Copies the id to the clipboard; the confirmation
                                                // goes through ToastUtil.showError.
                                                AppUtils.copyToClipboard(getApplicationContext(), vipGroupWeixin);
                                                ToastUtil.showError("复制微信号成功");
                                            }
                                        }).
                                        setNegativeButton("取消",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                }).show();
                            }
                        });
                    } else {
                        // The VIP row stays hidden when the id is empty.
                        lTeamVipLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing beyond the base class; team data is reloaded through onActivityResult rather
     * than on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }
}
