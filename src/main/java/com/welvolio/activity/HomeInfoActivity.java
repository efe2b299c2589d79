/*
 * Drives the signed-in user's own home page: a header filled from getUserInfo.do, a visit counter
 * from accessHome.do, and four tabs for dynamics, schedule, videos and profile info. Each tab
 * keeps the raw JSON it last parsed in a string field; a tab whose string is still empty is
 * fetched when it is selected, so selecting it again does not reload it. Dynamics are the only
 * paged list: pageNo and total advance in parseDynamic and are checked in loadDynamic, driven by
 * scroll-to-bottom and pull-to-refresh. The background image can be replaced from a server
 * library, the camera or the album, and every path ends in an upload through updateHomeImage. A
 * bottom popup shares the page URL and reports each share start to the server.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.ScheduleAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The EasyPermissions callbacks let camera and album requests resume in onPermissionsGranted once
 * the user grants access after the first tap.
 */
public class HomeInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @ID("l_dongtai")
    private View lDongTai;
    /**
     * Each tab has an underline view, and exactly one underline is visible after any setSelect
     * call; lDongTaiLine being visible is also the test the scroll listener uses before it loads
     * another page of dynamics.
     */
    private View lDongTaiLine;
    @ID("l_dangqi")
    private View lDangqi;
    private View lDangqiLine;
    @ID("l_zhiliao")
    private View lZhiliao;
    private View lZhiliaoLine;
    @ID("l_shiping")
    private View lShiping;
    private View lShipingLine;
    /**
     * The four content panels. The setSelect methods show one and hide the other three, and the
     * refresh listener checks them in a fixed order to decide which endpoint to reload.
     */
    private View dynamicView;
    private View scheduleView;
    private View videoView;
    private View lInfo;
    private View lHeight;
    private View lHeightLine;
    /**
     * After onCreate these hold the display sides in swapped order, and screenWidth is then
     * lowered to the smaller side.
     */
    int screenWidth;
    int screenHeight;
    private TextView tvPrice;

    private View lPriceLine;
    private View lPrice;
    private TextView tvName;
    @ID("iv_homebackgound")
    private ImageView homeImageView;
    private VipImageView ivAvatar;
    private TextView tvTeam;
    private View lTeam;
    private View lTeamBackgrand;
    private View lTeamLayout;
    private TextView tvTeamName;
    private TextView tvTeamHome;

    private TextView tvTotalAccessCount;

    private TextView tvDynamic;
    private TextView tvSchedule;
    private TextView tvVideo;
    private TextView tvInfo;

    private ScrollBottomScrollView scrollView;
    @ID("iv_call")
    private ImageView ivCall;
    private String phone;
    private String name;
    private View lLoadMore;
    private TextView tvIntro;
    private String homeUrl;

    /**
     * Both lists use DynamicListAdapter. The video adapter is switched into video mode, and each
     * adapter is handed the other tab's list and view as its secondary items.
     */
    private DynamicListAdapter dynamicAdapter;
    private DynamicListAdapter videoAdapter;
    private LinearListView dynamicListView;
    private LinearListView videoListView;
    String avatar;
    private ScheduleAdapter scheduleAdapter;
    private JSONArray scheduleArray;
    private LinearListView scheduleListView;
    /**
     * These lists are owned by the activity and filled in place by
     * DynamicListAdapter.addUniqueDynamics. The adapters hold the same instances, so the lists are
     * cleared rather than replaced.
     */
    private List<Map<String, String>> videoList = new ArrayList<>();
    private List<Map<String, String>> dynamicList = new ArrayList<>();



    /**
     * Paging state for dynamics only. pageNo is the next page to request, and total is the
     * server's item count from the last successful page.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int total = 0;

    /**
     * isLoad blocks a second scroll-triggered page request while one is running. isRefresh picks
     * between rebuilding the list view (true) and appending rows (false) in parseDynamic.
     */
    private boolean isLoad = false;
    private boolean isRefresh = true;
    private RefreshableView refreshableView;

    //加载视频
    private void loadVideo() {
        // The request sends no parameters. onBefore and onAfter bracket it with the title progress
        // indicator, and onAfter also ends any pull-to-refresh whether the call succeeded or
        // failed.
        HttpParams params = new HttpParams();

        OkGo.<String>post(MyApplication.apiRootUrl + "listVideo.do").tag(this)//
                .params(params)//
                .execute(new JsonCallback() {

                    @Override
                    public void onAfter(String data, Exception e) {
                        super.onAfter(data, e);
                        hideTitleProgress();
                        refreshableView.finishRefresh();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();

                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        showLongToast(msg);
                        // Parsing null clears videosStr, so the next time the video tab is
                        // selected it fetches again instead of counting as loaded.
                        parseVideo(null);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                        parseVideo(data);
                    }
                });
    }

    /**
     * Raw response strings per tab. The setSelect methods treat an empty or null value as "not
     * loaded yet"; the parse methods set them before parsing, so an unparsable response still
     * counts as loaded.
     */
    String dynamicStr;
    String schedulesStr;
    String videosStr;
    String infoStr;


    /**
     * The result field is read again from the raw text. On result 1 the video list is emptied and
     * refilled from data.videos, so every successful load replaces the whole list rather than
     * appending to it.
     */
    private void parseVideo(String data) {
        this.videosStr = data;
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                int result = json.getInt("result");
                if (result == 1) {
                    JSONObject dataJson = json.getJSONObject("data");
                    videoList.clear();
                    JSONArray videos = dataJson.getJSONArray("videos");
                    DynamicListAdapter.addUniqueDynamics(videos, videoList);
                    videoListView.notifyChange();

                } else {
                    showLongToast("加载数据失败");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //加载行程信息
    private void loadSchedule() {
        // Same request pattern as loadVideo. On failure it parses null, which clears schedulesStr
        // so the schedule tab retries on its next selection.
        HttpParams params = new HttpParams();

        OkGo.<String>post(MyApplication.apiRootUrl + "listHomeSchedule.do").tag(this)//
                .params(params)//
                .execute(new JsonCallback() {

                    @Override
                    public void onAfter(String data, Exception e) {
                        super.onAfter(data, e);
                        hideTitleProgress();
                        refreshableView.finishRefresh();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();

                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        showLongToast(msg);
                        parseSchedule(null);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                        parseSchedule(data);
                    }
                });
    }


    /**
     * A new ScheduleAdapter is built on every successful parse and set on the list view. The
     * scroll view then jumps to the top so the refreshed schedule is seen from its start.
     */
    private void parseSchedule(String data) {
        this.schedulesStr = data;
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                int result = json.getInt("result");
                // org.json getString throws when the key is absent, and the message is read before
                // result is checked. A response without "message" therefore ends in the catch
                // block and leaves the view as it was, even when result is 1.
                String message = json.getString("message");
                if (result == 1) {
                    JSONObject dataJson = json.getJSONObject("data");

                    scheduleArray = dataJson.getJSONArray("schedules");

                    scheduleAdapter = new ScheduleAdapter(getApplicationContext(), scheduleArray);
                    scheduleListView.setDivider(R.drawable.schedule_divider);
                    scheduleListView.setAdapter(scheduleAdapter);
                    scheduleListView.notifyChange();
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                } else {
                    ToastUtil.showToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //加载个人资料
    private void loadInfo() {
        // Profile info is posted without parameters. A successful response is first saved through
        // AppPreferenceStore, and parseInfo reads that stored copy when a later request fails.
        HttpParams params = new HttpParams();

        OkGo.<String>post(MyApplication.apiRootUrl + "userInfo.do").tag(this)//
                .params(params)//
                .execute(new JsonCallback() {

                    @Override
                    public void onAfter(String data, Exception e) {
                        super.onAfter(data, e);
                        hideTitleProgress();
                        refreshableView.finishRefresh();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();

                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        showLongToast(msg);
                        parseInfo(null);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                        // Saving before parsing means that even a response that fails to parse
                        // becomes the fallback for later errors.
                        AppPreferenceStore.setUserInfo(data);
                        parseInfo(data);
                    }
                });
    }


    private void parseInfo(String data) {
        // A null argument comes only from onError and stands for "use the last stored profile", so
        // the info tab still shows cached data when the network call fails.
        if (data == null) {
            data = AppPreferenceStore.getUserInfo();
        }
        this.infoStr = data;

        //个人资料
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                int result = json.getInt("result");
                String message = json.getString("message");
                if (result == 1) {
                    JSONObject dataJson = json.getJSONObject("data");
                    final JSONObject infoObject = dataJson.getJSONObject("info");

                    String avatar = infoObject
                            .getString("avatar");
                    String name = infoObject.getString("name");
                    String sex = infoObject.getString("sex");
                    // The phone row shows the stored login name, not a field from the response.
                    String phone = AppPreferenceStore.getString3("username");
                    String province = infoObject.getString("province");
                    String city = infoObject.getString("city");
                    String county = infoObject.getString("county");
                    String birthday = infoObject.getString("birthday");
                    String age = infoObject.getString("age");
                    String height = infoObject.getString("height");
                    String weight = infoObject.getString("weight");
                    String intro = infoObject.getString("intro");


                    // When province and city are equal the city is dropped, so "A", "A", "B" would
                    // give "A B" for this first write of the city row.
                    String address = province + " " + city + " " + county;
                    if (province.equals(city)) address = province + " " + county;


                    initInfo(R.id.l_city, "城市", address);
                    initInfo(R.id.l_user_name, "姓名", name);
                    // The sex code "1" becomes 男 and "0" becomes 女. Any other value, including an
                    // empty string, is shown unchanged.
                    if (sex.equals("1")) {
                        sex = "男";
                    } else if (sex.equals("0")) {
                        sex = "女";
                    }
                    initInfo(R.id.l_gender, "性别", sex);
                    initInfo(R.id.l_phone, "电话", phone);
                    if (!TextUtils.isEmpty(age)) {
                        age = age + "岁";
                    }
                    // A non-empty age such as "28" is shown as "28岁". An empty age stays empty and
                    // carries no unit.
                    initInfo(R.id.l_age, "年龄\t", age);

                    // The height row becomes a combined figure. Height "170" with weight "55"
                    // gives "170cm/55kg", weight alone gives "55kg", and height alone gives
                    // "170cm". The weight row always shows only the weight, with its unit when it
                    // is non-empty.
                    if (!TextUtils.isEmpty(height)) {
                        height = height + "cm";
                    }
                    if (!TextUtils.isEmpty(weight)) {
                        weight = weight + "kg";
                        if (!TextUtils.isEmpty(height)) {
                            height = height + "/" + weight;
                        } else height = weight;
                    }

                    initInfo(R.id.l_height, "身材", height);
                    initInfo(R.id.l_weight, "体重", weight);


                    // The city row is written a second time here, and this value is the one it
                    // keeps: the full three-part address, or just the province when city is 不限.
                    if (!"不限".equals(city)) {
                        address = province + " " + city + " " + county;
                        initInfo(R.id.l_city, "城市", address);
                    } else {
                        address = province;
                        initInfo(R.id.l_city, "城市", address);
                    }
                    if (!TextUtils.isEmpty(intro) && intro.length() <= 0) {
                        tvIntro.setGravity(Gravity.RIGHT);
                    }

                    tvIntro.setText(intro);




                    //显示价格和价格列表
                    JSONArray prices = infoObject.getJSONArray("prices");
                    // An empty price list hides both the price row and its divider. Otherwise only
                    // the first entry is shown, as area, a full-width space, then the price with
                    // 元.
                    if (prices.length() == 0) {
                        lPrice.setVisibility(View.GONE);
                        lPriceLine.setVisibility(View.GONE);
                    } else {
                        lPrice.setVisibility(View.VISIBLE);
                        lPriceLine.setVisibility(View.VISIBLE);
                        tvPrice.setText(prices.getJSONObject(0).getString("area") + "　" + prices.getJSONObject(0).getString("price") + "元");
                        lPrice.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                try {
                                    Map<String, Object> extras = new HashMap<>();
                                    // infoObject is captured final, so a tap sends the price array
                                    // and priceDesc from the response that set up this listener,
                                    // even if a later refresh has changed them.
                                    extras.put("prices", infoObject.getJSONArray("prices"));
                                    extras.put("priceDesc", infoObject.getString("priceDesc"));
                                    startIntent(HomePriceActivity.class, extras);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the page numbered pageNo. Callers that want a fresh list must reset pageNo, total
     * and dynamicList themselves first, as the refresh listener and cancelFirst do.
     */
    private void loadDynamic() {
        // This stops paging once every item is held. With total 23 and pageSize 10, pages 1 to 3
        // bring the list to 23 and pageNo to 4, so the call returns here. isLoad is cleared so the
        // scroll listener is not left blocked. Page 1 always goes through, because total is 0
        // before the first response.
        if (pageNo != 1 && total == dynamicList.size()) {
            isLoad = false;
            return;
        }
        HttpParams params = new HttpParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        OkGo.<String>post(MyApplication.apiRootUrl + "listDynamicPage.do").tag(this)//
                .params(params)//
                .execute(new JsonCallback() {

                    @Override
                    public void onAfter(String data, Exception e) {
                        super.onAfter(data, e);
                        // This runs after success and failure alike, so the next scroll-to-bottom
                        // may request again. It also restores the call button that scrollBottom
                        // hid and removes the load-more footer.
                        isLoad = false;
                        hideTitleProgress();
                        ivCall.setVisibility(View.VISIBLE);
                        lLoadMore.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The load-more footer appears only for pages after the first. Page 1 uses
                        // the pull-to-refresh header instead.
                        if (pageNo > 1) {
                            lLoadMore.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // On error the refresh indicator is ended whatever the page number,
                        // because onSuccess ends it only for page 1.
                        refreshableView.finishRefresh();
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                        // Only a first-page load can come from pull-to-refresh, so only then is
                        // there a refresh indicator to finish.
                        if (pageNo == 1)
                            refreshableView.finishRefresh();
                        parseDynamic(data);
                    }
                });
    }

    /**
     * Parses a page response and merges its dynamics into dynamicList. isRefresh decides whether
     * the list view is rebuilt from scratch or only has the new rows appended.
     */
    private void parseDynamic(String data) {
        this.dynamicStr = data;
        try {

            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                int result = json.getInt("result");
                String message = json.getString("message");
                if (result == 1) {
                    JSONObject dataJson = json.getJSONObject("data");
                    // pageNo advances only on result 1, so a failed or rejected page is requested
                    // again with the same number on the next scroll.
                    pageNo++;
                    total = dataJson.getInt("total");

                    JSONArray dynamics = dataJson.getJSONArray("dynamics");
                    DynamicListAdapter.addUniqueDynamics(dynamics, dynamicList);
                    if (isRefresh) {
                        dynamicListView.notifyChange();
                    } else {
                        dynamicListView.addViews();
                    }
                } else {
                    ToastUtil.showToast(message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        tvIntro = null;
        super.onDestroy();
    }

    /**
     * Wires up the tab clicks and both list adapters, then starts three requests at once: the
     * header from getUserInfo, the first page of dynamics, and the visit count. Other tabs wait
     * until they are selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_info_layout);
        setTitleMessage("个人主页");
        setBackButton();

        // Height rows are hidden at once from the stored role, before getUserInfo answers. The
        // response hides them again when its role is not 2.
        if (!(AppPreferenceStore.getRole() == 2)) {
            lHeight.setVisibility(View.GONE);
            lHeightLine.setVisibility(View.GONE);
        }
        setTitle2Button(R.drawable.settings_icon, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(HomeUrlActivity.class);
                StatisticsUtil.recordEvent("5me_4_01_set");
            }
        });


        // Example: a 1080×1920 portrait display gives screenWidth 1920 and screenHeight 1080, and
        // the check below lowers screenWidth to 1080.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);


        // Tab, background and call-button clicks all go to this activity's onClick switch.
        lDongTai.setOnClickListener(this);
        lDangqi.setOnClickListener(this);
        lShiping.setOnClickListener(this);
        lZhiliao.setOnClickListener(this);
        // The switch in onClick has no case for the price row. parseInfo later gives this row its
        // own listener when the profile has prices.
        lPrice.setOnClickListener(this);
        homeImageView.setOnClickListener(this);


        ivCall.setOnClickListener(this);

        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        dynamicAdapter.setHideTeamEntry(true);
        dynamicAdapter.setOwnerMode(true);
        dynamicAdapter.setListView(dynamicListView);
        dynamicAdapter.setSecondaryItems(videoList);
        dynamicAdapter.setSecondaryListView(videoListView);
        // Cancelling the first item reloads dynamics from page 1. pageNo, total and isRefresh are
        // reset before the list is cleared, so the guard in loadDynamic lets the request through.
        dynamicAdapter.setFirstListener(new DynamicListAdapter.OnCancelFirstListener() {
            @Override
            public void cancelFirst() {
                isRefresh = true;
                pageNo = 1;
                total = 0;
                dynamicList.clear();
                loadDynamic();
            }
        });
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setDivider(R.drawable.divider);

        videoAdapter = new DynamicListAdapter(this, videoList);
        videoAdapter.setHideTeamEntry(true);
        videoAdapter.setOwnerMode(true);
        videoAdapter.setVideoMode(true);
        videoAdapter.setListView(videoListView);
        videoAdapter.setSecondaryItems(dynamicList);
        videoAdapter.setSecondaryListView(dynamicListView);
        videoAdapter.setFirstListener(new DynamicListAdapter.OnCancelFirstListener() {
            @Override
            public void cancelFirst() {
                // The video cancel path also resets pageNo, total and isRefresh, which belong to
                // dynamic paging, before it empties and reloads the video list.
                isRefresh = true;
                pageNo = 1;
                total = 0;
                videoList.clear();
                loadVideo();
            }
        });
        videoListView.setAdapter(videoAdapter);
        videoListView.setDivider(R.drawable.divider);


        // The header request sends the stored access token. Its response fills avatar, name,
        // background, phone, home URL, team link and the share button.
        HttpParams params = new HttpParams();
        params.put("userAccessToken", AppPreferenceStore.getAccessToken());
        OkGo.<String>post(MyApplication.apiRootUrl + "getUserInfo.do").tag(this)//
                .params(params).execute(new JsonCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showErrorToast(msg);
            }

            @Override
            public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                avatar = dataJson.getString("avatar");
                // The avatar URL is also kept in the avatar field, because the share popup uses it
                // as the shared logo.
                ivAvatar.setImage(avatar, 80);
                lookBigAvatar(ivAvatar.getImageView(), avatar);
                final String name = RoleNames.getRoleNameByCode(dataJson.getString("role")) + " " + dataJson.getString("name");
                tvName.setText(name);


                String homeImage = dataJson.getString("homeImage");

                ImageLoader2.loadWideImage(homeImage, homeImageView);
                phone = dataJson.getString("phone");
                homeUrl = dataJson.getString("homeUrl");
                callPhoneBindViewByAccessToken(HomeInfoActivity.this, ivCall, AppPreferenceStore.getAccessToken());
                // Integer.parseInt throws on a non-numeric role, which ends this callback before
                // the team link and share button are set up.
                int role = Integer.parseInt(dataJson.getString("role"));
                if (role != 2) {
                    lHeight.setVisibility(View.GONE);
                    lHeightLine.setVisibility(View.GONE);
                }

                final String teamId = dataJson.getString("teamId");
                String teamName = dataJson.getString("teamName");
                // The team link is shown and made clickable only when the user has a team id. Its
                // tap opens TeamHomeActivity with that id.
                if (!TextUtils.isEmpty(teamId)) {
                    tvTeam.setVisibility(View.VISIBLE);
                    tvTeam.setText(teamName + "成员");
                    tvTeam.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("teamId", teamId);
                            startIntent(TeamHomeActivity.class, extras);
                        }
                    });
                }

                setTitleButton(R.drawable.share, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tilte = "【" + name + "】最新档期、作品！";
                        // homeUrl is read from the field at tap time, so the share uses the value
                        // from the latest header response.
                        String shareUrl = homeUrl;
                        String content = "“婚语”婚礼人工具！";

                        new SharePopupWindow(getApplicationContext(), HomeInfoActivity.this, avatar, tilte, content, shareUrl).show(HomeInfoActivity.this);
                        StatisticsUtil.recordEvent("5me_4_02_share");
                    }
                });
            }
        });


        // Dynamics is the tab shown first, so its first page is requested at start instead of
        // waiting for a tab selection.
        loadDynamic();
        HttpParams params2 = new HttpParams();
        params2.put("userAccessToken", AppPreferenceStore.getAccessToken());

        // The visit-count response only updates the counter text. No error handler is added here.
        OkGo.<String>post(MyApplication.apiRootUrl + "accessHome.do").tag(this)//
                .params(params2).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                int totalAccessCount = dataJson.getInt("totalAccessCount");
                tvTotalAccessCount.setText("访问量：" + totalAccessCount);
            }
        });


        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // Pages are loaded only while the dynamics tab is showing and no page request is
                // running. isRefresh is set to false so parseDynamic appends rows instead of
                // rebuilding the list.
                if (lDongTaiLine.getVisibility() == View.VISIBLE && !isLoad) {
                    isLoad = true;
                    isRefresh = false;
                    loadDynamic();
                }
                // The call button is hidden at the bottom of the scroll. Any later scroll event or
                // the end of a dynamics request shows it again.
                ivCall.setVisibility(View.GONE);

            }

            @Override
            public void scroll(int x, int y, int oldX, int oldY) {
                ivCall.setVisibility(View.VISIBLE);

            }
        });
        // Only the first visible panel in the order dynamics, video, schedule, info is reloaded.
        // Dynamics get a full reset to page 1, videos are cleared before loading, and schedule and
        // info are simply fetched again.
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                if (dynamicView.getVisibility() == View.VISIBLE) {
                    isRefresh = true;
                    pageNo = 1;
                    total = 0;
                    dynamicList.clear();
                    loadDynamic();
                } else if (videoView.getVisibility() == View.VISIBLE) {
                    videoList.clear();
                    loadVideo();
                } else if (scheduleView.getVisibility() == View.VISIBLE) {
                    loadSchedule();
                } else if (lInfo.getVisibility() == View.VISIBLE) {
                    loadInfo();
                }
            }
        });
        //显示热点提示信息
        PopWindowUtil.showPopWindow(2000, HomeInfoActivity.this, new PopWindowUtil.PopWindowCallBack() {

            @Override
            public void show() {
                // The hint popup is skipped once the activity is finishing, since the anchor
                // button would belong to a closing window.
                if (!isFinishing()) {
                    View moreButton = findViewById(androidx.media.R.id.title).findViewById(R.id.rightImgButton2);
                    PopWindowUtil.showHomeSharePopWindow(HomeInfoActivity.this, moreButton);
                }
            }
        });
    }

    /**
     * A bottom popup with four share targets. Each one shares the same logo, title, text and URL
     * given to the constructor, using a different ShareHelper method.
     */
    public class SharePopupWindow extends BottomPushPopupWindow<Void> {
        private String logo;
        private String shareTitle;
        private String content;
        private String shareUrl;
        private Activity mActiviey;


        /**
         * With this constructor the share fields stay null, so only the six-argument form carries
         * content to share.
         */
        public SharePopupWindow(Context context) {
            super(context, null);
        }

        public SharePopupWindow(Context context, Activity mActiviey, String logo, String shareTitle, String content, String shareUrl) {
            super(context, null);
            this.mActiviey = mActiviey;
            this.logo = logo;
            this.shareTitle = shareTitle;
            this.content = content;
            this.shareUrl = shareUrl;
        }


        @Override
        protected View generateCustomView(Void data) {
            // Every button dismisses the popup before starting its share, and each ShareHelper
            // callback reports through shareRecord in start() rather than in success().
            View view = View.inflate(context, R.layout.share_youxuanm, null);
            view.findViewById(R.id.share_wx).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    //shareWebpageToTimeline
                    ShareHelper.shareWebpageToTimeline(mActiviey, logo, shareTitle, shareUrl, new ShareHelper.ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void start() {
                            shareRecord();
                        }
                    });
                }
            });
            view.findViewById(R.id.share_wx_session).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ShareHelper.shareWebpageToSession(mActiviey, logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void start() {
                            shareRecord();
                        }
                    });
                }
            });
            view.findViewById(R.id.share_qq).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ShareHelper.shareNewsToQQ(mActiviey, mActiviey, logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void start() {
                            shareRecord();
                        }
                    });
                }
            });
            view.findViewById(R.id.share_qq_zone).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ShareHelper.shareNewsWithTypeToQQ(mActiviey, mActiviey, logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void start() {
                            shareRecord();
                        }
                    });
                }
            });
            return view;
        }

        /**
         * Posts type "1" to shareRecord.do and ignores the reply. The request is tagged with the
         * activity, grouping it with the page's other requests.
         */
        private void shareRecord() {
            HttpParams params = new HttpParams();
            params.put("type", "1");
            OkGo.<String>post(MyApplication.apiRootUrl + "shareRecord.do").tag(HomeInfoActivity.this)//
                    .params(params).execute(new JsonCallback() {
                @Override
                public void onSuccess(int result, String message, JSONObject dataJson, String data) throws Exception {
                }
            });
        }
    }

    /**
     * Handles the four tab headers, the call button and the background image. Only tab clicks set
     * statisticsEvent; the background item records its own event directly.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String statisticsEvent = "";
        switch (v.getId()) {
            case R.id.l_dongtai:
                setSelect1();
                statisticsEvent = "5me_4_04_dongtai";
                break;
            case R.id.l_dangqi:
                setSelect2();
                statisticsEvent = "5me_4_05_schedule";
                break;
            case R.id.l_shiping:
                setSelect3();
                statisticsEvent = "5me_4_06_zuoping";
                break;
            case R.id.l_zhiliao:
                setSelect4();
                statisticsEvent = "5me_4_07_ziliao";
                break;

            case R.id.iv_call:
                // phone is filled only by the header response, so a tap before that response
                // arrives, or with an empty number, shows a toast instead of the call dialog.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("号码为空");
                } else {
                    AppUtils.showCallDialog(HomeInfoActivity.this, phone);
                }
                break;
            case R.id.iv_homebackgound:
                StatisticsUtil.recordEvent("5me_4_03_backgrouond");
                // There are three sources. The library item opens HomeImageActivity for a result.
                // Camera and album first check permissions, and when access is missing they
                // request it with codes 10003 and 10002, which onPermissionsGranted maps back to
                // openCamera and openAlbum.
                new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("背景图库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Map<String, Object> params = new HashMap<>();
                        startIntentForResult(HomeImageActivity.class, params, REQUEST_HOME_IMAGE_LIBRARY);
                    }
                }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The camera path needs both camera and storage access, while the album
                        // path below asks for storage only.
                        String[] perms = {android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(HomeInfoActivity.this, perms)) {
                            openCamera();
                        } else {
                            EasyPermissions.requestPermissions(HomeInfoActivity.this, "请求相机与存取文件的权限", 10003, perms);
                        }
                    }
                }).addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(HomeInfoActivity.this, perms)) {
                            openAlbum();
                        } else {
                            EasyPermissions.requestPermissions(HomeInfoActivity.this, "请求存取相册的权限", 10002, perms);
                        }
                    }
                }).show();
                break;
            default:

                break;
        }
        // only the four tabs record a statistics event
        if (!TextUtils.isEmpty(statisticsEvent)) {
            StatisticsUtil.recordEvent(statisticsEvent);
        }
    }

    /**
     * Shows the dynamics panel and highlights its title. Dynamics are requested only when
     * dynamicStr is still empty; later reloads come from pull-to-refresh or paging.
     */
    private void setSelect1() {
        //动态
        lDongTaiLine.setVisibility(View.VISIBLE);
        lDangqiLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lZhiliaoLine.setVisibility(View.GONE);

        dynamicView.setVisibility(View.VISIBLE);
        scheduleView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        lInfo.setVisibility(View.GONE);

        tvDynamic.setTextColor(getResources().getColor(R.color.title_color));
        tvSchedule.setTextColor(getResources().getColor(R.color.black));
        tvVideo.setTextColor(getResources().getColor(R.color.black));
        tvInfo.setTextColor(getResources().getColor(R.color.black));


        refreshableView.setRefreshEnabled(true);

        // dynamicStr is set by parseDynamic on any response, so after the start-up load this
        // selection does not fetch again.
        if (TextUtils.isEmpty(dynamicStr)) {
            loadDynamic();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Schedule tab: a request goes out only when no schedule response is held, which includes
     * after a failed request cleared schedulesStr.
     */
    private void setSelect2() {
        //档期
        lDongTaiLine.setVisibility(View.GONE);
        lDangqiLine.setVisibility(View.VISIBLE);
        lShipingLine.setVisibility(View.GONE);
        lZhiliaoLine.setVisibility(View.GONE);

        dynamicView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        lInfo.setVisibility(View.GONE);

        tvDynamic.setTextColor(getResources().getColor(R.color.black));
        tvSchedule.setTextColor(getResources().getColor(R.color.title_color));
        tvVideo.setTextColor(getResources().getColor(R.color.black));
        tvInfo.setTextColor(getResources().getColor(R.color.black));


        refreshableView.setRefreshEnabled(true);

        if (TextUtils.isEmpty(schedulesStr)) {
            loadSchedule();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Video tab: a request goes out only when videosStr is empty. The panel is made visible after
     * the others are hidden, the reverse of the order in the other setSelect methods.
     */
    private void setSelect3() {
        //作品
        lDongTaiLine.setVisibility(View.GONE);
        lDangqiLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.VISIBLE);
        lZhiliaoLine.setVisibility(View.GONE);

        dynamicView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.GONE);
        lInfo.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        tvDynamic.setTextColor(getResources().getColor(R.color.black));
        tvSchedule.setTextColor(getResources().getColor(R.color.black));
        tvVideo.setTextColor(getResources().getColor(R.color.title_color));
        tvInfo.setTextColor(getResources().getColor(R.color.black));


        refreshableView.setRefreshEnabled(true);

        if (TextUtils.isEmpty(videosStr)) {
            loadVideo();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Info tab: a request goes out only when infoStr is empty. After a failed request parseInfo
     * falls back to the stored profile, so infoStr usually holds that copy rather than null.
     */
    private void setSelect4() {
        //资料
        lDongTaiLine.setVisibility(View.GONE);
        lDangqiLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lZhiliaoLine.setVisibility(View.VISIBLE);

        dynamicView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        lInfo.setVisibility(View.VISIBLE);


        tvDynamic.setTextColor(getResources().getColor(R.color.black));
        tvSchedule.setTextColor(getResources().getColor(R.color.black));
        tvVideo.setTextColor(getResources().getColor(R.color.black));
        tvInfo.setTextColor(getResources().getColor(R.color.title_color));

        refreshableView.setRefreshEnabled(true);

        if (TextUtils.isEmpty(infoStr)) {
            loadInfo();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Request code for HomeImageActivity. onActivityResult expects a "homeImage" URL extra with
     * it.
     */
    private static final int REQUEST_HOME_IMAGE_LIBRARY = 109;

    /**
     * Results other than RESULT_OK are ignored. Library results pass a URL, path 12322 passes a
     * local file, and codes 100 and 101 return like and comment counts for one dynamic.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_HOME_IMAGE_LIBRARY) {
                // A library pick uploads only the image URL. updateHomeImage sends it as the
                // "image" parameter, with no file.
                String homeImageUrl = data.getStringExtra("homeImage");
                updateHomeImage(homeImageUrl, null);
            } else if (resultCode == RESULT_OK && requestCode == 12321) {
                ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_THREE_TWO, new ResultCallback() {
                    @Override
                    public void Success(String mPhotoPath) {

                    }

                    public void Failed(String mPhotoPath) {

                    }
                });
            } else if (resultCode == RESULT_OK && requestCode == 12323) {
                ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_THREE_TWO, new ResultCallback() {
                    @Override
                    public void Success(String mPhotoPath) {

                    }

                    public void Failed(String mPhotoPath) {

                    }
                });
            } else if (resultCode == RESULT_OK && requestCode == 12322) {
                ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_RETURN_PATH, new ResultCallback() {
                    @Override
                    public void Success(String mPhotoPath) {
                        // mPhotoPath must be set before updateHomeImage runs, because an empty URL
                        // makes that method read this field for the file to upload.
                        HomeInfoActivity.this.mPhotoPath = mPhotoPath;
                        updateHomeImage(null, mPhotoPath);
                    }

                    public void Failed(String mPhotoPath) {

                    }
                });
            } else if (requestCode == 100 || requestCode == 101) {
                // The returned dynamicId is matched with TextUtils.equals, which treats two nulls
                // as equal. Only the first match in each list is updated.
                final String dynamicId = data.getStringExtra("dynamicId");
                String zan = data.getStringExtra("zan");
                String zanCount = data.getStringExtra("zanCount");
                String commentCount = data.getStringExtra("commentCount");
                for (int i = 0; i < dynamicList.size(); i++) {
                    if (TextUtils.equals(dynamicList.get(i).get("dynamicId"), dynamicId)) {
                        dynamicList.get(i).put("zan", zan);
                        dynamicList.get(i).put("zanCount", zanCount);
                        dynamicList.get(i).put("commentCount", commentCount);
                        break;
                    }
                }
                // Both lists are searched and both views redrawn, since the same dynamic can
                // appear among dynamics and among videos.
                dynamicListView.notifyChange();
                for (int i = 0; i < videoList.size(); i++) {
                    if (TextUtils.equals(videoList.get(i).get("dynamicId"), dynamicId)) {
                        videoList.get(i).put("zan", zan);
                        videoList.get(i).put("zanCount", zanCount);
                        videoList.get(i).put("commentCount", commentCount);
                        break;
                    }
                }
                videoListView.notifyChange();
            }
        }
    }

    /**
     * Picks up the action the user chose before the permission prompt, using the request codes
     * given in onClick.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 10003) {
            openCamera();
        } else if (requestCode == 10002) {
            openAlbum();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10003) {
            // A settings dialog is shown only when a permission is permanently denied. A plain
            // denial does nothing, and the user can tap the sheet item to be asked again.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相机和文件读取权限！", 10003);
            }
        } else if (requestCode == 10002) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相册和文件读取权限！", 10002);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the platform result to EasyPermissions, which in turn calls
        // onPermissionsGranted or onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Sends a multipart request to changeHomeImage.do. The progress dialog from
     * ProgressJsonCallback covers the call, and on success the background is reloaded from the
     * homeImage URL the server returns.
     */
    public void updateHomeImage(String homeImageUrl, String photoPath) {
        HttpParams params = new HttpParams();
        // An empty URL selects the upload path: the file at mPhotoPath goes under "file".
        // Otherwise only the library URL is sent under "image".
        if (TextUtils.isEmpty(homeImageUrl)) {
            params.put("file", new File(mPhotoPath));
        } else {
            params.put("image", homeImageUrl);
        }
        OkGo.<String>post(MyApplication.apiRootUrl + "changeHomeImage.do").tag(this)
                .isMultipart(true)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject dataJson, String data) throws
                            Exception {
                        ToastUtil.showToast("更新背景图片成功");
                        ImageLoader2.loadWideImage(dataJson.getString("homeImage"), homeImageView);
                    }
                });
    }
}
