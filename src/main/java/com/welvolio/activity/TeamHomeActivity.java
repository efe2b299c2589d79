/*
 * Shows a team's home page: a zoomable header filled from getTeamHomeInfo.do and a three-page
 * pager holding the team's dynamics, its members and an availability search by date and time slot.
 * Tab changes go through selectDynamicTab, selectMemberTab and selectScheduleTab. Each recolors
 * two matching tab strips, toggles the share bars and moves the pager, whose onPageSelected then
 * loads the page's data the first time it is needed. onScroll fades the title bar using the header
 * height measured after the first layout, and onScrollBottom pages in more dynamics. Schedule
 * searches read a date and slot staged by the wheel picker and commit them only when a query runs.
 * Admins can replace the header image from a gallery screen or a cropped photo, and both paths end
 * in updateHomeImage.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.ads.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.CooperationTeamScheduleShareDialog;
import com.welvolio.view.CooperationTeamShareDialog;
import com.welvolio.view.HeadZoomScrollView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.ScrollViewPager;
import com.welvolio.view.ShareOnlyVideoPopupWindow;
import com.welvolio.view.VipImageView;
import com.welvolio.view.datepicker.TimeOptionView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the listener for header scroll events and for every view whose id is matched in onClick.
 * The header tab strip and the sticky title-bar strip are kept in step by the select*Tab methods.
 */
public class TeamHomeActivity extends BaseFragmentActivity implements HeadZoomScrollView.OnScrollListener, View.OnClickListener {
    /**
     * Header image that the scroll view zooms on overscroll; for admins it is also the tap target
     * for changing the background.
     */
    private ImageView ivHomeBg;
    private View lAddressInfo;
    /**
     * Each tab exists twice (suffix 2 is the copy in the sticky title bar), and the visible
     * indicator icons double as the record of which tab is current.
     */
    private ImageView ivBack, ivShare, ivLogo, ivTabDynamic, ivTabMember, ivTabSchedule, ivTabDynamic2, ivTabMember2, ivTabSchedule2;
    private TextView tvTitle, tvCopy, tvName, tvAddress, tvTabDynamic, tvTabMember, tvTabSchedule, tvTabDynamic2, tvTabMember2, tvTabSchedule2;
    private TextView tvMoreMember, tvHomeCount, tvCooperation;
    private RelativeLayout lTitle, lTitleText, lTop;
    private View lTitleTab, lTitleContent, lTitleLine, lTabDynamic, lTabMember, lTabSchedule, lTabDynamic2, lTabMember2, lTabSchedule2, lBack;
    /**
     * Pager holding the dynamic, member and schedule pages at indices 0, 1 and 2, in the order
     * initTabViews adds them.
     */
    private ScrollViewPager tabPager;
    private List<View> tabViews;
    private HeadZoomScrollView scrollView;
    /**
     * Team and share fields filled by loadTeamInfo; they stay null until that request succeeds, so
     * share and cooperation actions depend on it having finished.
     */
    private String teamName, teamLogo, shareTitle, shareLogo, shareUrl, homeUrl, teamId,cooperation,cooperationOpen;
    /**
     * Mini-program share data, set only when the team info response has a non-null
     * weixinProgramShareInfo.
     */
    private WeixinProgramShareInfo weixinProgramShareInfo;

    private View dynamicView;
    private DynamicListAdapter dynamicAdapter;
    private LinearListView dynamicListView;
    private View lLoadMore;
    /**
     * Height of the header block, measured once after the first layout; onScroll uses it as the
     * distance over which the title bar fades in.
     */
    private int topHeight = 0;

    /**
     * Backing list shared by reference with dynamicAdapter, so entries added to it show after
     * notifyChange without re-setting the adapter.
     */
    private List<Map<String, String>> dynamicList = new ArrayList<Map<String, String>>();

    /**
     * Next page to request; it advances only in the success callback, so a failed page is
     * requested again on the next bottom scroll.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Server-reported count of dynamics; -1 means no page has arrived yet, which keeps the "all
     * loaded" test in loadDynamic false on the first call, when the list size is 0.
     */
    private int total = -1;
    /**
     * Guard that keeps onScrollBottom from starting a second page request while one is in flight.
     */
    private boolean isLoad = false;

    private View memberView;
    /**
     * Members currently shown: at first only those with a dynamicType. The "more" button replaces
     * this reference with memberListAll.
     */
    private List<Map<String, String>> memberList = new ArrayList<>();
    /**
     * Every member returned by the server, used to decide whether the "more" button is needed.
     */
    private List<Map<String, String>> memberListAll = new ArrayList<>();
    private MemberAdapter memberAdapter;
    private LinearListView memberListView;

    private View lScheduleDate, lWorkShare, lWorkShareLayout, lSearchScheduleShare, lSearchScheduleShareLayout;

    private TextView tvScheduleDate, tvSearchScheduleShare, tvWorkShare;
    private ImageView ivScheduleShare;
    /**
     * Committed search date in yyyy-MM-dd form, sent with the schedule query and shown in the date
     * label.
     */
    private String scheduleDate;
    /**
     * Committed time slot, one-based: wheel index 0 becomes 1 and index 4 becomes 5.
     */
    private int time;
    private View scheduleView;
    private List<Map<String, String>> scheduleList = new ArrayList<>();
    private ScheduleAdapter scheduleAdapter;
    private LinearListView scheduleListView;

    /**
     * Date and slot wheel inside lSearchSchedule; its changes go only to the temp fields until OK
     * is pressed.
     */
    TimeOptionView timeOptionView;
    private View lSearchSchedule;
    private TextView tvSearchScheduleCancal, tvSearchScheduleOk, tvSearchScheduleCopy;
    private ArrayList<String> optionsItems = new ArrayList<>();
    /**
     * True until the first schedule query runs; while true, entering the schedule tab opens the
     * picker and prompts for a time.
     */
    private boolean isFirstSchedule = true;

    /**
     * Server flag; only the value "1" attaches the header background editor.
     */
    private String isAdmin = "0";
    /**
     * Intent extra that makes the screen open on the schedule tab instead of the member tab.
     */
    private boolean teamSearchSchedule = false;

    private String shareCardImagePath = null;
    private String searchScheduleShareUrl, searchScheduleShareTitle, searchScheduleShareLogo;
    /**
     * Picker selection not yet committed; loadSchedule copies these into scheduleDate and time, so
     * Cancel leaves them staged for the next OK.
     */
    private String tempScheduleDate;
    private int tempTime;
    /**
     * Share hint from the team info response. ScheduleAdapter's per-echelon share buttons reuse
     * this field as well.
     */
    private String shareWorkHint = "";
    /**
     * Set once the team info response has a non-empty shareWorkUrl; the tab and scroll logic
     * restores the work-share bar only when this is true.
     */
    private boolean hasWorkShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_home);
        teamSearchSchedule = getIntent().getBooleanExtra("teamSearchSchedule", false);
        teamId = getIntent().getStringExtra("teamId");
        // Today's date in the same yyyy-MM-dd form the wheel listener produces, so the first query
        // defaults to today.
        scheduleDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Slot 2 matches wheel index 1 ("中午"), which setSelectOption(1) selects later, so the
        // label and the wheel agree before any change.
        time = 2;
        tempScheduleDate = scheduleDate;
        tempTime = 2;

        //设置缩放的View
        scrollView.setZoomView(ivHomeBg);
        //设置标题背景、颜色
        lTitleContent.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // The title text starts fully transparent like the bar behind it, and onScroll raises both
        // alphas together.
        tvTitle.setTextColor(Color.argb(0, 0xf5, 0x5d, 0x54));

        // Both tab strips route to onClick, which maps each pair of ids to the same select*Tab
        // method.
        lTabDynamic.setOnClickListener(this);
        lTabMember.setOnClickListener(this);
        lTabSchedule.setOnClickListener(this);
        lTitleTab.setOnClickListener(this);
        lTabDynamic2.setOnClickListener(this);
        lTabMember2.setOnClickListener(this);
        lTabSchedule2.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        lBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvCooperation.setOnClickListener(this);

        // The pager has to be assigned before initTabViews, which registers each page view with it
        // by position.
        tabPager = findViewById(R.id.tab_pager);
        initTabViews();
        // A limit of 2 with three pages keeps every page attached wherever the user is, so
        // destroyItem is not reached in normal paging.
        tabPager.setOffscreenPageLimit(2);
        TabPagerAdapter adapter = new TabPagerAdapter();
        tabPager.setAdapter(adapter);
        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same position index that initTabViews gave each view through
                // setObjectForPosition.
                tabPager.resetHeight(position);
                // Resets the title bar to its collapsed look; the next onScroll call switches it
                // back if the header is scrolled past.
                hideSelectTab();
                if (position == 0) {
                    selectDynamicTab();
                    scrollView.smoothScrollTo(0, 0);

                    if (lSearchSchedule.getVisibility() == View.VISIBLE) {
                        lSearchSchedule.setVisibility(View.GONE);
                    }
                    // Loads dynamics lazily, only on the first visit or while the list is still
                    // empty.
                    if (dynamicList.isEmpty()) {
                        loadDynamic();
                    }

                } else if (position == 1) {
                    selectMemberTab();
                    scrollView.smoothScrollTo(0, 0);
                    if (lSearchSchedule.getVisibility() == View.VISIBLE) {
                        lSearchSchedule.setVisibility(View.GONE);
                    }
                    // Members are fetched only while the full list is empty, so coming back to the
                    // tab does not refetch.
                    if (memberListAll.isEmpty()) {
                        loadMemberInfo();
                    }
                } else if (position == 2) {
                    selectScheduleTab();
                    scrollView.smoothScrollTo(0, 0);
                    // Until a search has run, entering the schedule tab opens the picker rather
                    // than querying with the default date.
                    if (isFirstSchedule) {
                        lSearchSchedule.setVisibility(View.VISIBLE);
                        ToastUtil.showSuccess("请选择查档时间");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sizes the pager for page 0 before any tab has been chosen.
        tabPager.resetHeight(0);

        //监听布局加载完成后，获取top高度，设置阈值
        ViewTreeObserver viewTreeObserver = lTop.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the measurement run once, on the first layout pass.
                lTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                topHeight = lTop.getHeight();
                // The scroll listener is attached only after topHeight is known. If the height
                // were 0, the fade branch in onScroll (t > 0 and t <= 0) could never run, so it
                // never divides by zero.
                scrollView.setOnScrollListener(TeamHomeActivity.this);
            }
        });

        // Wheel labels in index order 0..4; the listener adds one to the index to get the slot
        // number sent to the server.
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");
        timeOptionView.setPicker(optionsItems);
        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
            @Override
            public void onWhellChange(int year, int month, int day, int time) {
                // Pads month and day to two digits: month 3 and day 7 become "-03-07", matching
                // the yyyy-MM-dd format that loadSchedule parses.
                tempScheduleDate = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                tempTime = time + 1;
            }
        });
        // Selects index 1 so the wheel starts on the same slot as the default time of 2.
        timeOptionView.setSelectOption(1);

        tvSearchScheduleOk.setOnClickListener(this);
        tvSearchScheduleCancal.setOnClickListener(this);

        // Team info is loaded whatever the starting tab, since header, share and cooperation data
        // come only from it.
        loadTeamInfo();
        // setCurrentItem in either select method moves the pager off page 0, which fires
        // onPageSelected; that call loads members or opens the schedule picker.
        if(teamSearchSchedule){
            selectScheduleTab();
        } else {
            selectMemberTab();
        }

    }

    /**
     * Builds the three page views in pager order, and each page's adapter reads the activity's
     * list fields directly.
     */
    private void initTabViews() {
        tabViews = new ArrayList<View>();
        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflated with no parent because TabPagerAdapter adds the view to the pager itself in
        // instantiateItem.
        dynamicView = layoutInflater.inflate(R.layout.view_dynamic, null);
        tabPager.setObjectForPosition(dynamicView, 0);
        tabViews.add(dynamicView);
        lLoadMore = dynamicView.findViewById(R.id.l_load_more);
        dynamicListView = dynamicView.findViewById(R.id.dynamic_list);
        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        // The team column is hidden in dynamic rows because every entry here belongs to this team.
        dynamicAdapter.setHideTeamView(true);
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setDivider(2131165609);

        memberView = layoutInflater.inflate(R.layout.view_team_home_member, null);
        tabPager.setObjectForPosition(memberView, 1);
        tabViews.add(memberView);
        memberListView = memberView.findViewById(R.id.member_list);
        tvMoreMember = memberView.findViewById(R.id.tv_more_member);
        memberAdapter = new MemberAdapter();
        memberListView.setAdapter(memberAdapter);
        memberListView.setDivider(2131165609);
        // Shows every member: memberList now points at memberListAll, and getCount reads the field
        // on each call, so notifyChange picks up the full list.
        tvMoreMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMoreMember.setVisibility(View.GONE);
                memberList = memberListAll;
                memberListView.notifyChange();
            }
        });

        scheduleView = layoutInflater.inflate(R.layout.view_team_schedule_list, null);
        tabPager.setObjectForPosition(scheduleView, 2);
        tabViews.add(scheduleView);
        scheduleListView = scheduleView.findViewById(R.id.schedule_list);
        scheduleAdapter = new ScheduleAdapter();
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setDivider(2131165609);
        lScheduleDate = scheduleView.findViewById(R.id.l_schedule_date);
        tvScheduleDate = scheduleView.findViewById(R.id.tv_schedule_date);
        ivScheduleShare = scheduleView.findViewById(R.id.iv_schedule_share);
        lScheduleDate.setOnClickListener(this);
        ivScheduleShare.setOnClickListener(this);

        // Converts the default date into the label form, for example yyyy年MM月dd日. If parsing
        // fails, the raw yyyy-MM-dd text is shown instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = scheduleDate;
        try {
            Date d = sdf.parse(scheduleDate);
            date = new SimpleDateFormat("yyyy年MM月dd日").format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvScheduleDate.setText(date + " " + Schedule.getTimeStr(time));
    }

    /**
     * Requests the next page of team dynamics and appends it, driven by tab selection and by
     * onScrollBottom.
     */
    private void loadDynamic() {
        // Stops once the list holds as many entries as the server reported. isLoad is cleared here
        // because this early return skips the callback that normally clears it.
        if (total == dynamicList.size()) {
            isLoad = false;
            ToastUtil.showSuccess("数据已加载完");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("teamId", teamId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        OkGo.<String>post(MyApplication.baseUrl + "listTeamDynamic.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                        // Advances the page only after a successful response, so the next call
                        // asks for the following page.
                        pageNo++;
                        total = obj.getInt("total");
                        JSONArray dynamicArray = obj.getJSONArray("dynamics");
                        // Merges the page into dynamicList through the adapter's static helper
                        // instead of calling addAll.
                        DynamicListAdapter.addUniqueDynamics(dynamicArray, dynamicList);
                        if (lLoadMore.getVisibility() == View.VISIBLE) {
                            lLoadMore.setVisibility(View.GONE);
                        }
                        dynamicListView.notifyChange();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Shows the footer spinner for later pages and the full-screen dialog only
                        // for the first page.
                        if (pageNo > 1) {
                            lLoadMore.setVisibility(View.VISIBLE);
                        } else {
                            showProgressDialog("加载中");
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Clears the in-flight guard in onAfter, which covers both the success and
                        // the error path.
                        isLoad = false;
                        if (lLoadMore.getVisibility() == View.VISIBLE) {
                            lLoadMore.setVisibility(View.GONE);
                        }
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Fetches the header, contact, cooperation, share and admin data in one request, and attaches
     * the admin and work-share click handlers from that response.
     */
    private void loadTeamInfo() {
        HttpParams params = new HttpParams();
        params.put("teamId", teamId);
        OkGo.<String>post(MyApplication.baseUrl + "getTeamHomeInfo.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                        JSONObject teamInfo = obj.getJSONObject("teamInfo");
                        ImageLoader2.loadWideImage(teamInfo.getString("homeImage"), ivHomeBg);
                        teamName = teamInfo.getString("name");
                        teamLogo = teamInfo.getString("logo");
                        homeUrl = teamInfo.getString("homeUrl");
                        ImageLoader2.loadThumbnail38(teamLogo, ivLogo);
                        tvName.setText(teamName);

                        String address = teamInfo.getString("address");
                        String phone = teamInfo.getString("phone");
                        // Hides the contact row only when both address and phone are empty.
                        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(phone)) {
                            lAddressInfo.setVisibility(View.GONE);
                        }
                        String addressTxt = "";
                        if (!TextUtils.isEmpty(address)) {
                            addressTxt = "地址：" + address;
                        }
                        if (!TextUtils.isEmpty(phone)) {
                            if (!TextUtils.isEmpty(addressTxt)) {
                                addressTxt += "\u3000";
                            }
                            addressTxt += "客服电话：" + phone;
                        }
                        tvAddress.setText(addressTxt);
                        tvHomeCount.setText("访问量：" + teamInfo.getString("totalAccessCount"));
                        tvTitle.setText(teamName);

                        // The cooperation button becomes visible only when cooperationOpen is "1";
                        // cooperation "1" shows the joined style and any other value shows the
                        // invite style.
                        cooperation = obj.getString("cooperation");
                        cooperationOpen = obj.getString("cooperationOpen");
                        if(TextUtils.equals(cooperationOpen , "1")){
                            tvCooperation.setVisibility(View.VISIBLE);
                            if(TextUtils.equals(cooperation,"1")){
                                tvCooperation.setText("已合作");
                                tvCooperation.setBackgroundResource(R.drawable.ic_international_team_cooperation_bg_yellow);
                                tvCooperation.setTextColor(Color.parseColor("#777777"));
                            } else {
                                tvCooperation.setText("+合作");
                                tvCooperation.setBackgroundResource(R.drawable.ic_international_team_cooperation_bg_red);
                                tvCooperation.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.theme));
                            }
                        }

                        shareTitle = obj.getString("shareTitle");
                        shareLogo = obj.getString("shareLogo");
                        shareUrl = obj.getString("shareUrl");

                        // The mini-program share block is optional, so the field stays null when
                        // the response marks it null.
                        if (!obj.isNull("weixinProgramShareInfo")) {
                            String weixinProgramShareInfoStr = obj.getString("weixinProgramShareInfo");
                            weixinProgramShareInfo = new WeixinProgramShareInfo(weixinProgramShareInfoStr);// 微信小程序分享信息
                        }

                        // The header image gets a tap handler only when isAdmin is "1"; other
                        // users' header taps do nothing.
                        isAdmin = teamInfo.getString("isAdmin");
                        if (TextUtils.equals(isAdmin, "1")) {
                            ivHomeBg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionSheetDialog dialog = new ActionSheetDialog(TeamHomeActivity.this).builder()
                                            .setCancelable(true)
                                            .setCanceledOnTouchOutside(true);
                                    dialog.addSheetItem("背景图库", ActionSheetDialog.SheetItemColor.Blue,
                                            new ActionSheetDialog.OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(int which) {
                                                    HashMap<String, Object> map = new HashMap<>();
                                                    // Opens the preset background gallery; its choice
                                                    // comes back through onActivityResult with request
                                                    // code 109.
                                                    startIntentForResult(HomeImageActivity.class, map, 109);
                                                }
                                            })
                                            .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            // Checks storage permission before opening the photo
                                                            // picker. Without it, an explanation dialog is
                                                            // shown, and its "允许" button calls selectPhoto
                                                            // directly.
                                                            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                                            if (EasyPermissions.hasPermissions(TeamHomeActivity.this, perms)) {
                                                                selectPhoto();
                                                            } else {
                                                                new AlertDialog(TeamHomeActivity.this).builder()
                                                                        .setTitle("存储权限说明").setTitleSize(14)
                                                                        .setMsg("用于实现您在更换主页背景、线客服/私聊-图片、发布作品-图片等功能")
                                                                        .setMsgSize(12)
                                                                        .setPositiveButton("允许", new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                selectPhoto();
                                                                            }
                                                                        })
                                                                        .setNegativeButton("禁止", new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                            }
                                                                        }).show();
                                                            }
                                                        }
                                                    }).show();
                                }
                            });
                        }

                        // 分享移动个人作品
                        if (!obj.isNull("shareWorkUrl")) {
                            // Stored in a field rather than a local because ScheduleAdapter's
                            // share buttons reuse the hint later.
                            shareWorkHint = obj.getString("shareWorkHint");
                            String shareWorkText = obj.getString("shareWorkText");
                            String shareWorkUrl = obj.getString("shareWorkUrl");
                            String shareWorkTitle = obj.getString("shareWorkTitle");
                            String shareWorkImage = obj.getString("shareWorkImage");
                            // A present but empty URL leaves hasWorkShare false and the bar
                            // hidden, so later tab logic never brings it back.
                            if (!TextUtils.isEmpty(shareWorkUrl)) {
                                hasWorkShare = true;
                                lWorkShareLayout.setVisibility(View.VISIBLE);
                                tvWorkShare.setText(shareWorkText);
                                lWorkShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sharing needs a logged-in user; checkLogin decides
                                        // whether the share popup opens.
                                        if (LoginChecker.checkLogin(TeamHomeActivity.this)) {
                                            ShareOnlyVideoPopupWindow shareOnlyVideoPopupWindow = new ShareOnlyVideoPopupWindow(getApplicationContext(), TeamHomeActivity.this, shareWorkTitle, shareWorkImage, shareWorkUrl);
                                            shareOnlyVideoPopupWindow.setShareHint(shareWorkHint);
                                            shareOnlyVideoPopupWindow.show(TeamHomeActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastUtil.showError(error);
                    }
                });
    }

    /**
     * Loads the member roster and splits it into the members shown first and the full list behind
     * the "more" button.
     */
    private void loadMemberInfo() {
        HttpParams params = new HttpParams();
        params.put("teamId", teamId);
        OkGo.<String>post(MyApplication.baseUrl + "getTeamHomeMember.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                        // Both lists are cleared before refilling so a repeat response replaces
                        // rows instead of duplicating them.
                        memberList.clear();
                        memberListAll.clear();
                        JSONArray membersArray = obj.getJSONArray("members");
                        List<Map<String, String>> tempList = JsonUtils.jsonArrayToMapList(membersArray);
                        memberListAll.addAll(tempList);
                        for (Map<String, String> member : tempList) {
                            String dynamicType = member.get("dynamicType");

                            // Only members with a non-empty dynamicType go into the first view.
                            // For example, five members of whom three have a dynamicType show
                            // three rows and the "more" button.
                            if (!TextUtils.isEmpty(dynamicType)) {
                                memberList.add(member);
                            }
                        }
                        if (memberList.size() < memberListAll.size()) {
                            tvMoreMember.setVisibility(View.VISIBLE);
                        } else {
                            tvMoreMember.setVisibility(View.GONE);
                        }
                        memberListView.notifyChange();
                        // Once the roster is shown, the work-share bar is brought back from
                        // INVISIBLE, a state that selectMemberTab does not change.
                        if (hasWorkShare && lWorkShareLayout.getVisibility() == View.INVISIBLE) {
                            lWorkShareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showProgressDialog("加载中");
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Commits the staged picker values, updates the date label and queries which members are free
     * on that date and slot.
     */
    private void loadSchedule() {

        // The temp values are copied here, not when the wheel changes, so closing the picker with
        // Cancel leaves the previous query in force.
        scheduleDate = tempScheduleDate;
        time = tempTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = scheduleDate;
        try {
            Date d = sdf.parse(scheduleDate);
            date = new SimpleDateFormat("yyyy年MM月dd日").format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvScheduleDate.setText(date + " " + Schedule.getTimeStr(time));

        // Marked before the request is sent, so even a failed query stops the automatic picker
        // prompt on later tab visits.
        isFirstSchedule = false;
        // Clears the old results before the request so they do not stay on screen while the new
        // query runs.
        scheduleList.clear();
        scheduleListView.notifyChange();
        HttpParams params = new HttpParams();
        params.put("teamId", teamId);
        params.put("scheduleDate", scheduleDate);
        params.put("time", time);
        OkGo.<String>post(MyApplication.baseUrl + "teamTeamSearchScheduleList.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                        // Kept for the iv_schedule_share button, which passes them on together
                        // with the committed date and slot.
                        searchScheduleShareUrl = obj.getString("shareUrl");
                        searchScheduleShareTitle = obj.getString("shareTitle");
                        searchScheduleShareLogo = obj.getString("shareLogo");
                        // The share icon appears after any successful query, even one that returns
                        // no schedules.
                        ivScheduleShare.setVisibility(View.VISIBLE);
                        List<Map<String, String>> list = JsonUtils.jsonArrayToMapList(obj.getJSONArray("schedules"));
                        scheduleList.addAll(list);
                        scheduleListView.notifyChange();

                        // 分享移动个人作品
                        if (!obj.isNull("shareWorkUrl")) {
                            // This local hint is used only by this bar's popup; the echelon share
                            // buttons in ScheduleAdapter keep using the field set from team info.
                            String shareWorkHint = obj.getString("shareWorkHint");
                            String shareWorkText = obj.getString("shareWorkText");
                            String shareWorkUrl = obj.getString("shareWorkUrl");
                            String shareWorkTitle = obj.getString("shareWorkTitle");
                            String shareWorkImage = obj.getString("shareWorkImage");
                            if (!TextUtils.isEmpty(shareWorkUrl)) {
                                lSearchScheduleShareLayout.setVisibility(View.VISIBLE);
                                tvSearchScheduleShare.setText(shareWorkText);
                                lSearchScheduleShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (LoginChecker.checkLogin(TeamHomeActivity.this)) {
                                            ShareOnlyVideoPopupWindow shareOnlyVideoPopupWindow = new ShareOnlyVideoPopupWindow(getApplicationContext(), TeamHomeActivity.this, shareWorkTitle, shareWorkImage, shareWorkUrl);
                                            shareOnlyVideoPopupWindow.setShareHint(shareWorkHint);
                                            shareOnlyVideoPopupWindow.show(TeamHomeActivity.this);
                                        }
                                    }
                                });
                            }
                        }

                        // An empty result hides the search share bar and tells the user every
                        // member is booked. Otherwise a popup is anchored to the share icon.
                        if (list.size() == 0) {
                            lSearchScheduleShareLayout.setVisibility(View.GONE);
                            showAlertDialog("所有成员都已定出！");
                        } else {
                            PopWindowUtil.showTeamHomeShareScheduleCardPopWindow(TeamHomeActivity.this, ivScheduleShare);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showProgressDialog("查询中");
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        closeProgressDialog();
                    }
                });
    }


    /**
     * Marks the dynamics tab active on both strips, hides both share bars and pages the pager to
     * 0.
     */
    private void selectDynamicTab() {
        tvTabDynamic.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
        tvTabMember.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabSchedule.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTabDynamic.setVisibility(View.VISIBLE);
        ivTabMember.setVisibility(View.INVISIBLE);
        ivTabSchedule.setVisibility(View.INVISIBLE);

        tvTabDynamic2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
        tvTabMember2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabSchedule2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTabDynamic2.setVisibility(View.VISIBLE);
        ivTabMember2.setVisibility(View.INVISIBLE);
        ivTabSchedule2.setVisibility(View.INVISIBLE);

        // Neither share bar belongs to the dynamics page, so both are hidden even when the team
        // has a work share.
        lSearchScheduleShareLayout.setVisibility(View.GONE);
        lWorkShareLayout.setVisibility(View.GONE);

        // Moving the pager fires onPageSelected, which does the lazy loading for the page.
        tabPager.setCurrentItem(0, true);
    }

    private void selectMemberTab() {
        tvTabDynamic.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabMember.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
        tvTabSchedule.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTabDynamic.setVisibility(View.INVISIBLE);
        ivTabMember.setVisibility(View.VISIBLE);
        ivTabSchedule.setVisibility(View.INVISIBLE);

        tvTabDynamic2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabMember2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
        tvTabSchedule2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTabDynamic2.setVisibility(View.INVISIBLE);
        ivTabMember2.setVisibility(View.VISIBLE);
        ivTabSchedule2.setVisibility(View.INVISIBLE);

        lSearchScheduleShareLayout.setVisibility(View.GONE);
        // Restores the work-share bar only if the team has one and it was GONE. INVISIBLE is left
        // for loadMemberInfo to restore.
        if (hasWorkShare && lWorkShareLayout.getVisibility() == View.GONE) {
            lWorkShareLayout.setVisibility(View.VISIBLE);
        }

        tabPager.setCurrentItem(1, true);
    }

    /**
     * Marks the schedule tab active on both strips and shows the search share bar only when there
     * are results to share.
     */
    private void selectScheduleTab() {
        tvTabDynamic.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabMember.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabSchedule.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
        ivTabDynamic.setVisibility(View.INVISIBLE);
        ivTabMember.setVisibility(View.INVISIBLE);
        ivTabSchedule.setVisibility(View.VISIBLE);

        tvTabDynamic2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabMember2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        tvTabSchedule2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
        ivTabDynamic2.setVisibility(View.INVISIBLE);
        ivTabMember2.setVisibility(View.INVISIBLE);
        ivTabSchedule2.setVisibility(View.VISIBLE);

        // The work-share bar belongs to the member page, so it is hidden here; selectMemberTab and
        // onScroll bring it back when it is GONE.
        lWorkShareLayout.setVisibility(View.GONE);
        if (scheduleList.size() > 0) {
            lSearchScheduleShareLayout.setVisibility(View.VISIBLE);
        }

        tabPager.setCurrentItem(2, true);
    }

    /**
     * Puts the title bar into its over-header state: sticky tabs and title line hidden, plain back
     * icon and ic_share2 shown. onScroll reverses this once the header is scrolled past.
     */
    private void hideSelectTab() {
        lTitleLine.setVisibility(View.GONE);
        lTitleTab.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        lBack.setVisibility(View.GONE);
        ivShare.setImageResource(R.drawable.ic_share2);
    }

    /**
     * Maps the scroll offset t to the title bar's look in three ranges: t ≤ 0, 0 < t ≤ topHeight
     * and t > topHeight.
     */
    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        //设置标题背景、颜色 和 tab显示、隐藏 逻辑
        if (t <= 0) {
            //下拉或不滚动时，背景透明度为0
            lTitleContent.setBackgroundColor(Color.argb(0, 255, 255, 255));
            tvTitle.setTextColor(Color.argb(0, 0xf5, 0x5d, 0x54));
        } else if (t > 0 && t <= topHeight) {
            //字体颜色渐变需要背景透明度渐变
            float scale = (float) t / topHeight;
            int a = (int) (255 * scale);
            lTitleContent.setBackgroundColor(Color.argb(a, 255, 255, 255));
            tvTitle.setTextColor(Color.argb(a, 0xf5, 0x5d, 0x54));
            // Keeps the sticky tabs hidden while fading, so they show only past the header.
            hideSelectTab();
        } else {
            //滚动时，背景不透明，字体、全部显示
            lTitleContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
            tvTitle.setTextColor(Color.argb(255, 0xf5, 0x5d, 0x54));
            lTitleLine.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            lBack.setVisibility(View.VISIBLE);
            ivShare.setImageResource(R.drawable.ic_share3);
            lTitleTab.setVisibility(View.VISIBLE);
        }
        // On the member tab, which is shown by its visible indicator, a work-share bar hidden by
        // onScrollBottom comes back on the next scroll event.
        if (hasWorkShare && ivTabMember.getVisibility() == View.VISIBLE && lWorkShareLayout.getVisibility() == View.GONE) {
            lWorkShareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the visible tab indicators to tell which page is current, because the pager index is
     * not read here.
     */
    @Override
    public void onScrollBottom() {
        if (ivTabDynamic.getVisibility() == View.VISIBLE) {
            // The isLoad flag lets only one page request run at a time; loadDynamic or its onAfter
            // clears it.
            if (!isLoad) {
                isLoad = true;
                loadDynamic();
            }
        } else if (ivTabMember.getVisibility() == View.VISIBLE) {
            // At the bottom of the member list the work-share bar is hidden, so it does not sit
            // over the last rows.
            lWorkShareLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Adapter for the member page; it reads the memberList field on every call, so swapping the
     * reference changes what is shown.
     */
    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and a zero id; rows are built straight from memberList in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; rows are held by LinearListView, not an AdapterView.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_team_member_list, null);
                holder.ivAvatar = convertView.findViewById(R.id.iv_avatar);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvEchelonName = convertView.findViewById(R.id.tv_echelon_name);
                holder.tvPrice = convertView.findViewById(R.id.tv_price);
                holder.ivCall = convertView.findViewById(R.id.iv_call);
                holder.ivSchedule = convertView.findViewById(R.id.iv_schedule);
                holder.tvEmpty = convertView.findViewById(R.id.tv_empty);
                holder.lTeletext = convertView.findViewById(R.id.l_teletext);
                holder.ivTeletextImage = convertView.findViewById(R.id.iv_teletext_image);
                holder.tvTeletextTitle = convertView.findViewById(R.id.tv_teletext_title);
                holder.lVideo = convertView.findViewById(R.id.l_video);
                holder.ivVideoImage = convertView.findViewById(R.id.iv_video_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> item = memberList.get(position);
            holder.ivAvatar.setImage(item.get("avatar"), 38);
            // Shows the role label from RoleNames followed by the member's name.
            holder.tvName.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

            // The echelon label is hidden for members that have no echelon name.
            if (TextUtils.isEmpty(item.get("echelonName"))) {
                holder.tvEchelonName.setVisibility(View.GONE);
            } else {
                holder.tvEchelonName.setText(item.get("echelonName"));
            }
            // Members with a price show it in the theme color; others show "未设置价格" in gray.
            String price = item.get("price");
            if (!TextUtils.isEmpty(price)) {
                holder.tvPrice.setText(price + "元");
                holder.tvPrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
            } else {
                holder.tvPrice.setText("未设置价格");
                holder.tvPrice.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_gray));
            }

            // Picks the preview block: dynamicType "2" shows the video thumbnail, any other
            // non-empty type shows image and title, and an empty type shows the empty placeholder.
            String dynamicType = item.get("dynamicType");
            if (!TextUtils.isEmpty(dynamicType)) {
                if (TextUtils.equals(dynamicType, "2")) {
                    holder.lTeletext.setVisibility(View.GONE);
                    holder.lVideo.setVisibility(View.VISIBLE);
                    holder.tvEmpty.setVisibility(View.GONE);
                    ImageLoader2.loadImageNoCache(item.get("dynamicImage"), holder.ivVideoImage);
                    holder.lVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startUserHome(TeamHomeActivity.this, item.get("userAccessToken"), item.get("role"));
                        }
                    });
                } else {
                    holder.lTeletext.setVisibility(View.VISIBLE);
                    holder.lVideo.setVisibility(View.GONE);
                    holder.tvEmpty.setVisibility(View.GONE);
                    ImageLoader2.loadImageNoCache(item.get("dynamicImage"), holder.ivTeletextImage);
                    holder.tvTeletextTitle.setText(item.get("dynamicTitle"));
                    holder.lTeletext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startUserHome(TeamHomeActivity.this, item.get("userAccessToken"), item.get("role"));
                        }
                    });

                }
            } else {
                holder.tvEmpty.setVisibility(View.VISIBLE);
                holder.lTeletext.setVisibility(View.GONE);
                holder.lVideo.setVisibility(View.GONE);
            }

            // The avatar, the schedule icon and both preview blocks all open the same member home
            // page, built from userAccessToken and role.
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(TeamHomeActivity.this, item.get("userAccessToken"), item.get("role"));
                }
            });

            holder.ivSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(TeamHomeActivity.this, item.get("userAccessToken"), item.get("role"));
                }
            });

            // The call button is wired through the base-class helper with the member's
            // userAccessToken.
            callPhoneBindViewByAccessToken(TeamHomeActivity.this, holder.ivCall, item.get("userAccessToken"));
            return convertView;
        }

        /**
         * Caches row subviews in the convertView tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            VipImageView ivAvatar;
            TextView tvName, tvEchelonName, tvPrice, tvEmpty;
            ImageView ivCall, ivSchedule, ivTeletextImage, ivVideoImage;
            View lTeletext, lVideo;
            TextView tvTeletextTitle;
        }
    }

    /**
     * Adapter for search results. Each row is one echelon, holding a nested list of available
     * users.
     */
    class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_team_schedule_member, null);
                holder.lEchelon = convertView.findViewById(R.id.l_echelon);
                holder.tvEchelon = convertView.findViewById(R.id.tv_echelon);
                holder.tvShare = convertView.findViewById(R.id.tv_share);
                holder.scheduleListView = convertView.findViewById(R.id.schedule_list);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> item = scheduleList.get(position);

            holder.tvEchelon.setText(item.get("echelonName"));
            // The echelon header row is hidden when the name is empty, and its share button gets a
            // listener only when the row has a shareUrl.
            if (TextUtils.isEmpty(item.get("echelonName"))) {
                holder.lEchelon.setVisibility(View.GONE);
            } else {
                holder.lEchelon.setVisibility(View.VISIBLE);
                String shareUrl = item.get("shareUrl");
                if (!TextUtils.isEmpty(shareUrl)) {
                    holder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String title = item.get("shareTitle");
                            String image = item.get("shareImage");
                            ShareOnlyVideoPopupWindow shareOnlyVideoPopupWindow = new ShareOnlyVideoPopupWindow(getApplicationContext(), TeamHomeActivity.this, title, image, shareUrl);
                            // Uses the hint from team info, not the one read in loadSchedule.
                            shareOnlyVideoPopupWindow.setShareHint(shareWorkHint);
                            shareOnlyVideoPopupWindow.show(TeamHomeActivity.this);
                        }
                    });
                }
            }

            // userList is a JSON array text inside the row map. It is parsed on every bind, and
            // each bind builds a fresh MapListAdapter.
            String userList = item.get("userList");
            try {
                final List<Map<String, String>> userListData = JsonUtils.jsonArrayToMapList(new JSONArray(userList));
                MapListAdapter listAdapter = new MapListAdapter(getApplicationContext(), userListData, new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int posi) {
                        // Text slot 0 holds the name and slot 1 the price; button slot 0 is the
                        // call button and slot 1 the schedule button.
                        VipImageView ivAvatar = (VipImageView) holder.avatarViews.get(0);
                        ivAvatar.setImage(map.get("avatar"), 36);

                        TextView tvName = holder.textViews.get(0);
                        tvName.setText(RoleNames.getRoleNameByCode(map.get("role")) + " " + map.get("name"));

                        String price = map.get("price");
                        TextView tvPrice = holder.textViews.get(1);
                        tvPrice.setText(TextUtils.isEmpty(price) ? "" : (price + "元"));

                        ImageView ivCall = holder.buttonViews.get(0);
                        // Users in schedule rows carry their token under accessToken, not the
                        // userAccessToken key that member rows use.
                        callPhoneBindViewByAccessToken(TeamHomeActivity.this, ivCall, map.get("accessToken"));

                        ImageView ivSchedule = holder.buttonViews.get(1);
                        ivSchedule.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.startUserHome(TeamHomeActivity.this, map.get("accessToken"), map.get("role"));
                            }
                        });
                    }
                }, R.layout.view_user_of_schedule);
                holder.scheduleListView.setDivider(R.drawable.shape_dotted_line);
                holder.scheduleListView.setAdapter(listAdapter);

                holder.scheduleListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position, Object item) {

                        // Looks the clicked user up by position in the same parsed list that backs
                        // the nested adapter.
                        ActivityNavigator.startUserHome(TeamHomeActivity.this, userListData.get(position).get("accessToken"), userListData.get(position).get("role"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            View lEchelon;
            TextView tvEchelon, tvShare;
            LinearListView scheduleListView;
        }
    }

    /**
     * Handles every click routed to the activity, matching on view id; each tab id pair leads to
     * one select method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back || v.getId() == R.id.l_back) {
            finish();
        } else if (v.getId() == R.id.iv_share) {
            // Uses the share fields from loadTeamInfo, which are null if that request has not
            // succeeded yet.
            BottomPushPopupWindow<Void> dialog = new CooperationTeamShareDialog(this, this, teamId, shareLogo, shareTitle, shareUrl);
            dialog.show(this);
        } else if (v.getId() == R.id.l_tab_dynamic || v.getId() == R.id.l_tab_dynamic2) {
            selectDynamicTab();
        } else if (v.getId() == R.id.l_tab_member || v.getId() == R.id.l_tab_member2) {
            selectMemberTab();
        } else if (v.getId() == R.id.l_tab_schedule || v.getId() == R.id.l_tab_schedule2) {
            selectScheduleTab();
        } else if (v.getId() == R.id.tv_search_schedule_ok) {
            // Confirming closes the picker and runs loadSchedule, which commits the staged date
            // and slot.
            lSearchSchedule.setVisibility(View.GONE);
            loadSchedule();
        } else if (v.getId() == R.id.tv_search_schedule_cancal) {
            // Cancel only closes the picker; the staged values stay and are used by the next OK.
            lSearchSchedule.setVisibility(View.GONE);
        } else if (v.getId() == R.id.l_schedule_date) {
            lSearchSchedule.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_schedule_share) {
            // Schedule sharing needs a login, and it sends the committed date and slot with the
            // search share data.
            if (LoginChecker.checkLogin(this)) {
                BottomPushPopupWindow<Void> dialog = new CooperationTeamScheduleShareDialog(this, this, teamId, scheduleDate, time, searchScheduleShareLogo, searchScheduleShareTitle, searchScheduleShareUrl);
                dialog.show(this);
            }
        } else if (v.getId() == R.id.tv_cooperation) {
            // "0" sends the join request right away. Any other value, including null before team
            // info loads, asks for confirmation and then cancels the cooperation.
            if(TextUtils.equals(cooperation,"0")){
                HttpParams params = new HttpParams();
                params.put("teamId", teamId);
                OkGo.<String>post(MyApplication.baseUrl + "addCooperationTeam.do")
                        .tag(this)
                        .params(params)
                        .execute(new ProgressJsonCallback(this, "提交数据") {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                            }

                            @Override
                            public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                                // Updates the local flag and button style to match, so the next
                                // tap takes the cancel path without reloading team info.
                                cooperation = "1";
                                tvCooperation.setText("已合作");
                                tvCooperation.setBackgroundResource(R.drawable.ic_international_team_cooperation_bg_yellow);
                                tvCooperation.setTextColor(Color.parseColor("#777777"));

                                ToastUtil.showSuccess(msg);
                            }


                        });
            } else{
                new AlertDialog(this).builder().setTitle("提示")
                        .setMsg("确定取消团队合作？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("teamId", teamId);
                                OkGo.<String>post(MyApplication.baseUrl + "cancelCooperationTeam.do")
                                        .tag(TeamHomeActivity.this)
                                        .params(params)
                                        .execute(new ProgressJsonCallback(TeamHomeActivity.this, "提交数据") {
                                            @Override
                                            public void onBefore(BaseRequest request) {
                                                super.onBefore(request);
                                            }

                                            @Override
                                            public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                                                // Resets the flag to "0" so the next tap sends the
                                                // join request again.
                                                cooperation = "0";
                                                tvCooperation.setText("+合作");
                                                tvCooperation.setBackgroundResource(R.drawable.ic_international_team_cooperation_bg_red);
                                                tvCooperation.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.theme));
                                                ToastUtil.showSuccess(msg);
                                            }
                                        });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        }
    }

    /**
     * Opens the cropping gallery and uploads the first result's cropped file; an empty result or a
     * cancel changes nothing.
     */
    private void selectPhoto() {
        PictureSelectorHelper.openGalleryWithCrop(TeamHomeActivity.this, 2, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result.size() > 0) {
                    LocalMedia media = result.get(0);
                    updateHomeImage(null, media.getCutPath());
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A non-empty image name is sent as a server-side image. Otherwise the local file path is
     * uploaded: the gallery screen calls this with (name, null) and the photo picker with (null,
     * path).
     */
    public void updateHomeImage(String image, String file) {
        HttpParams params = new HttpParams();
        params.put("teamId", teamId);
        if (TextUtils.isEmpty(image)) {
            params.put("file", new File(file));
        } else {
            params.put("image", image);
        }
        OkGo.<String>post(MyApplication.baseUrl + "changeTeamHomeImage.do")
                .tag(this)
                .params(params)
                .isMultipart(true)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String url) throws Exception {
                        ToastUtil.showSuccess("更新背景图片成功");
                        String image = obj.getString("homeImage");
                        // Shows the homeImage returned by the server, not the local file, and
                        // marks the result OK so the caller can tell the header changed.
                        ImageLoader2.loadWideImage(image, ivHomeBg);
                        setResult(RESULT_OK);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 109 with RESULT_OK is handled; it reads the homeImage extra chosen in the
        // gallery screen.
        if (resultCode == RESULT_OK && requestCode == 109) {
            String image = data.getStringExtra("homeImage");
            updateHomeImage(image, null);
        }
    }

    /**
     * Serves the three prebuilt page views; each view is its own page key, so isViewFromObject
     * compares by identity.
     */
    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view without discarding it, so instantiateItem can add the same
            // instance again later.
            container.removeView(tabViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(tabViews.get(position));
            return tabViews.get(position);
        }
    }
}
