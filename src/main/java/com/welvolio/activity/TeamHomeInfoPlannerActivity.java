/*
 * Shows a team's home page: a header with logo, banner, name, phone, address and intro, plus four
 * tabs (dynamics, members, videos, contacts) and a "more info" section, of which only one is
 * visible at a time. Every list is fetched with an OkGo POST keyed by the team id from
 * AppPreferenceStore. Each success callback stores the raw JSON in preferences and hands it to a
 * matching parse method. The parse method fills a list-of-maps field that the tab's adapter reads,
 * then asks the LinearListView to refresh. Dynamics load eagerly and page on scroll-to-bottom
 * through pageNo, total and isLoad, while the other tabs load on their first selection. A team
 * admin can replace the banner with a preset image or a cropped photo, which updateHomeImage
 * uploads.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.CircleImageView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.SharePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamHomeInfoPlannerActivity extends BaseActivity {
    /**
     * Five content sections: dynamicView, teamMemberView, vidoeView, contractView and
     * teamInfoView; the setSelect methods and the tvMoreInfo click each leave exactly one of them
     * VISIBLE.
     */
    private View dynamicView;
    private View teamMemberView;
    private View vidoeView;
    private View contractView;
    private View teamInfoView;
    private ImageView homeImageView;
    private CircleImageView ivLogo;
    private LinearListView dynamicListView;
    private LinearListView teamMemberListView;
    private TextView tvTeamName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvIntro;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * activity leaks the receiver or throws on unregister.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Each tab is a clickable container plus an underline view; the visible underline marks the
     * selected tab, and scrollBottom reads lDongTaiLine's visibility to decide whether the
     * dynamics tab is active.
     */
    private View lDongTai, lDongTaiLine;
    private View lMember, lMemberLine;
    private View lShiping, lShipingLine;
    private View lContract, lContractLine;
    private TextView tvDongTai;
    private TextView tvMember;
    private TextView tvShiping;
    private TextView tvContract;
    /**
     * Filled by parseTeamInfo; while it is empty the call bar stays hidden, because both the
     * scroll listener and the dynamics onAfter re-show lCall only for a non-empty phone.
     */
    private String phone;
    private LinearListView videoListView;
    private LinearListView contractListView;
    private String logo;
    private ImageView ivCall;
    /**
     * Floating call bar: shown while the page scrolls, hidden when the scroll view reaches the
     * bottom, and hidden for good when the team has no phone.
     */
    private View lCall;
    private TextView tvMoreInfo;
    private TextView tvTotalAccessCount;
    private ScrollBottomScrollView scrollView;
    // 上拉加载相关参数
    private List<Map<String, String>> dynamicList = new ArrayList<>();
    /**
     * Next dynamics page to request; starts at 1 and goes up only after a successful response, so
     * a failed page is requested again with the same number.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Total dynamics count reported by the server in data.total; loadDynamic stops requesting once
     * dynamicList.size() equals it.
     */
    private int total = 0;
    private View lLoadMore;
    /**
     * Guards the scroll-to-bottom trigger so only one page request is in flight; set in
     * scrollBottom and cleared in onAfter or on the early return in loadDynamic.
     */
    private boolean isLoad = false;
    private List<Map<String, String>> videoList = new ArrayList<>();
    /**
     * Each entry holds "echelonName" (String) and "userList" (List of Map of String to String);
     * TeamMemberAdapter and ContractAdapter cast the values back to these types.
     */
    private List<Map<String, Object>> memberList = new ArrayList<>();
    private List<Map<String, Object>> contractList = new ArrayList<>();
    private String homeUrl;
    private DynamicListAdapter dynamicAdapter;
    /**
     * Reuses the dynamics adapter type for videos, with the team header of each item hidden in the
     * same way as dynamicAdapter.
     */
    private DynamicListAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_home_planenr);
        this.setBackButton();
        this.setTitleMessage("公司主页");
        //注册广播接收者
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // After the comparison below, screenWidth holds the smaller display dimension, so a 1080
        // by 2340 display gives 1080 in either orientation.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        // Every listener is this activity, so all these clicks are dispatched through the onClick
        // switch below.
        lDongTai.setOnClickListener(this);
        lMember.setOnClickListener(this);
        lShiping.setOnClickListener(this);
        lContract.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        lCall.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvMoreInfo.setOnClickListener(this);
        homeImageView.setOnClickListener(this);
        // Team info is fetched only when nothing is cached yet; once stored, this screen parses
        // the cached copy and never sends teamInfo.do again.
        if (TextUtils.isEmpty(AppPreferenceStore.getTeamInfo())) {
            HttpParams params = new HttpParams();
            params.put("id", AppPreferenceStore.getTeamId());
            OkGo.post(MyApplication.apiRootUrl + "teamInfo.do")
                    .tag(this)
                    .params(params)
                    .execute(new JsonCallback() {
                        @Override
                        public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                            // The response must be stored first, because parseTeamInfo reads only
                            // from AppPreferenceStore and takes no argument.
                            AppPreferenceStore.setTeamInfo(response);
                            parseTeamInfo();
                        }
                    });
        } else {
            parseTeamInfo();
        }
        // The adapters hold the same list objects that the parse methods mutate in place, so those
        // fields must never be reassigned, only cleared and refilled.
        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        dynamicAdapter.setHideTeamView(true);
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setDivider(R.drawable.line_bg_8);

        teamMemberAdapter = new TeamMemberAdapter();
        teamMemberListView.setAdapter(teamMemberAdapter);

        videoAdapter = new DynamicListAdapter(this, videoList);
        videoAdapter.setHideTeamView(true);
        videoListView.setAdapter(videoAdapter);
        videoListView.setDivider(R.drawable.line_bg_8);

        contractAdapter = new ContractAdapter();
        contractListView.setAdapter(contractAdapter);
        // Dynamics is the default tab and loads right away; members, videos and contacts wait
        // until their tab is first selected.
        loadDynamic();
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        // Records a visit to the team home and shows the returned totalAccessCount; jsonObject is
        // the parsed body that JsonCallback passes in.
        OkGo.post(MyApplication.apiRootUrl + "accessTeamHome.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                        int totalAccessCount = jsonObject.getInt("totalAccessCount");
                        tvTotalAccessCount.setText("访问量：" + totalAccessCount);
                    }
                });
        // Any scroll brings back the call bar; reaching the bottom hides it and, only on the
        // dynamics tab, requests the next page.
        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scroll(int x, int y, int oldx, int oldy) {
                if (!TextUtils.isEmpty(phone)) {
                    lCall.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void scrollBottom() {
                // The underline is used as the "dynamics tab selected" flag; the more-info view
                // hides every underline, so scrolling there never pages.
                if (lDongTaiLine.getVisibility() == View.VISIBLE) {
                    if (!isLoad) {
                        isLoad = true;
                        loadDynamic();
                    }
                }
                lCall.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects cached JSON of the form {result, message, data: {teamInfo: {...}}}; result 1 fills
     * the header, any other value toasts the message. JSONObject.getString throws when a key is
     * absent, and the catch then skips all later steps, so for example a missing "homeImage" also
     * leaves the share button unset.
     */
    private void parseTeamInfo() {
        try {
            String jsonString = AppPreferenceStore.getTeamInfo();
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject teamInfo = data.getJSONObject("teamInfo");
                    logo = teamInfo.getString("logo");
                    String teamName = teamInfo.getString("name");
                    phone = teamInfo.getString("phone");
                    String remark = teamInfo.getString("intro");
                    String address = teamInfo.getString("address");
                    homeUrl = teamInfo.getString("homeUrl");
                    tvTeamName.setText(teamName);
                    tvPhone.setText(phone);
                    tvAddress.setText(address);
                    ImageLoader2.loadThumbnail100(logo, ivLogo);
                    String homeImage = teamInfo.getString("homeImage");
                    ImageLoader2.loadWideImage(homeImage, homeImageView);
                    initInfo(2131231873, "客服电话", phone);
                    initInfo(2131231686, "地址", address);
                    if (!TextUtils.isEmpty(remark)) {
                        if (remark.length() > 0) {
                        } else {
                            tvIntro.setGravity(Gravity.RIGHT);
                        }
                    }
                    tvIntro.setText(remark);

                    // With no phone, the call entry points are hidden and lCall stays hidden,
                    // because the later re-show checks also require a phone.
                    if (TextUtils.isEmpty(phone)) {
                        findViewById(2131231978).setVisibility(View.GONE);
                        lCall.setVisibility(View.GONE);
                    }
                    // The "more info" link is hidden only when phone, address and intro are all
                    // empty; any one of them keeps it.
                    if (TextUtils.isEmpty(phone)
                            && TextUtils.isEmpty(address)
                            && TextUtils.isEmpty(remark)) {
                        tvMoreInfo.setVisibility(View.GONE);
                    }

                    // Copied into finals so the share click listener can use them; the share
                    // button is installed only when result is 1 and every preceding key parsed.
                    final String shareTitle = teamInfo.getString("shareTitle");
                    final String shareUrl = teamInfo.getString("shareUrl");
                    final String shareLogo = teamInfo.getString("shareLogo");

                    setTitleButton(R.drawable.ic_title_share, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SharePopupWindow(TeamHomeInfoPlannerActivity.this, TeamHomeInfoPlannerActivity.this, shareTitle,
                                    null, shareLogo, shareUrl, new ShareHelper.ShareCallback() {
                                @Override
                                public void start() {

                                }

                                @Override
                                public void success() {

                                }
                            }).show(TeamHomeInfoPlannerActivity.this);
                            // The event is logged as soon as the popup opens, whether or not the
                            // user completes a share.
                            StatisticsUtil.onEvent("6team_2_01_share");
                        }
                    });
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, it requests page pageNo of pageSize items; offline, it shows the cached first page
     * through parseDynamic(null).
     */
    private void loadDynamic() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // The stop check runs only after the first page. For example, with total 23 and
            // pageSize 10, three pages fill the list to 23 items if all are added, and the next
            // call returns here without a request.
            if (pageNo != 1) {
                if (total == dynamicList.size()) {
                    // onAfter will not run for a request that was never sent, so the guard has to
                    // be released here.
                    isLoad = false;
                    return;
                }
            }
            HttpParams params = new HttpParams();
            params.put("teamId", AppPreferenceStore.getTeamId());
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            OkGo.post(MyApplication.apiRootUrl + "listTeamDynamic.do")
                    .tag(this)
                    .params(params)
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showTitleProgress();
                            // The load-more footer appears only for later pages; the first page
                            // shows just the title progress.
                            if (pageNo > 1) {
                                lLoadMore.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            ToastUtil.showMessage(message);
                            // Only a failed first page falls back to the cache; a failed later
                            // page just toasts and keeps what is already shown.
                            if (pageNo == 1) {
                                parseDynamic(null);
                            }
                        }

                        @Override
                        public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                            // Only page 1 is cached, so an offline launch can show exactly one
                            // page.
                            if (pageNo == 1) {
                                AppPreferenceStore.setTeamHomeDynamics(response);
                            }
                            // Incremented before parsing so that the next scroll-to-bottom asks
                            // for the following page.
                            pageNo++;
                            parseDynamic(response);
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            super.onAfter(s, e);
                            isLoad = false;
                            hideTitleProgress();
                            // Restores the call bar that scrollBottom hid when the page reached
                            // the bottom.
                            if (!TextUtils.isEmpty(phone)) {
                                lCall.setVisibility(View.VISIBLE);
                            }
                            lLoadMore.setVisibility(View.GONE);
                        }
                    });
        } else {
            parseDynamic(null);
        }
    }

    /**
     * Videos come back in one unpaged response, which replaces videoList entirely and is also
     * cached.
     */
    private void loadVideoList() {
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        OkGo.post(MyApplication.apiRootUrl + "listPlannerTeamVideo.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showMessage(message);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                        AppPreferenceStore.setTeamHomeVideo(response);
                        parseVideo(response);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }
                });
    }

    /**
     * Created in onCreate next to the other adapters and read by their LinearListViews.
     */
    ContractAdapter contractAdapter;
    TeamMemberAdapter teamMemberAdapter;

    /**
     * Sends the team id under "id" rather than "teamId", like teamInfo.do and
     * teamHomeContractList.do.
     */
    private void loadMemberList() {
        HttpParams params = new HttpParams();
        params.put("id", AppPreferenceStore.getTeamId());
        OkGo.post(MyApplication.apiRootUrl + "teamMemberList.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showMessage(message);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                        AppPreferenceStore.setTeamHomeMember(response);
                        parseTeamMemeber(response);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }
                });
    }

    /**
     * Fetches contact groups and stores the response in its own cache slot before parsing it.
     */
    private void loadContractList() {
        HttpParams params = new HttpParams();
        params.put("id", AppPreferenceStore.getTeamId());
        OkGo.post(MyApplication.apiRootUrl + "teamHomeContractList.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showMessage(message);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                        AppPreferenceStore.setTeamHomeContract(response);
                        parseContract(response);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }
                });
    }

    /**
     * A null response means "use the cached first page"; the parsed items are appended rather than
     * replacing the list, since successive pages accumulate.
     */
    private void parseDynamic(String response) {
        if (response == null) {
            response = AppPreferenceStore.getTeamHomeDynamics();
        }
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // total is overwritten by every page, so the stop check in loadDynamic always
                    // uses the latest server count.
                    total = data.getInt("total");
                    JSONArray array = data.getJSONArray("dynamics");
                    // Adds the page's items into dynamicList through
                    // DynamicListAdapter.addUniqueDynamics, then asks the list view to add views
                    // for them.
                    DynamicListAdapter.addUniqueDynamics(array, dynamicList);
                    dynamicListView.addViews();
                } else {
                    showLongToast("加载数据失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces videoList with the "videos" array converted to maps; a result other than 1 shows
     * the server message instead.
     */
    private void parseVideo(String response) {
        if (response == null) {
            response = AppPreferenceStore.getTeamHomeVideo();
        }
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    videoList.clear();
                    videoList.addAll(JsonUtils.jsonArrayToMapList(data.getJSONArray("videos")));
                    videoListView.notifyChange();
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the JSON shape used by parseTeamMemeber: data.members is an array of groups, each
     * with "echelonName" and a "userList" array of user objects.
     */
    private void parseContract(String response) {
        if (response == null) {
            response = AppPreferenceStore.getTeamHomeMember();
        }
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("members");
                    contractList.clear();
                    // Each group becomes one map, and its users become a list of string maps; the
                    // list is cleared first, so a reload replaces the groups instead of adding to
                    // them.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("echelonName", j.getString("echelonName"));
                        JSONArray userList = j.getJSONArray("userList");
                        List<Map<String, String>> list = new ArrayList<>();
                        for (int k = 0; k < userList.length(); k++) {
                            JSONObject jUser = userList.getJSONObject(k);
                            list.add(JsonUtils.jsonToMap(jUser));
                        }
                        map.put("userList", list);
                        contractList.add(map);
                    }
                    contractListView.notifyChange();
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds memberList from the same grouped shape; each group becomes one row of the member
     * list, with its users shown as a grid.
     */
    private void parseTeamMemeber(String response) {
        if (response == null) {
            response = AppPreferenceStore.getTeamHomeMember();
        }
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray array = data.getJSONArray("members");
                    memberList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("echelonName", j.getString("echelonName"));
                        JSONArray userList = j.getJSONArray("userList");
                        List<Map<String, String>> list = new ArrayList<>();
                        for (int k = 0; k < userList.length(); k++) {
                            JSONObject jUser = userList.getJSONObject(k);
                            list.add(JsonUtils.jsonToMap(jUser));
                        }
                        map.put("userList", list);
                        memberList.add(map);
                    }
                    teamMemberListView.notifyChange();
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for the banner and default cases, so those clicks log no statistics event.
        String statics = null;
        switch (v.getId()) {
            case R.id.lDongTai:
                setSelect1();
                statics = "6team_2_03_dynamic";
                break;
            case R.id.lMember:
                setSelect2();
                statics = "6team_2_04_memeber";
                break;
            case R.id.lShiping:
                setSelect3();
                statics = "6team_2_05_zuoping";
                break;
            case R.id.lContract:
                setSelect5();
                statics = "6team_2_06_price";
                break;
            case R.id.ivCall:
            case R.id.lCall:
            case R.id.btnCall:
                AppUtils.showCallDialog(TeamHomeInfoPlannerActivity.this, phone);
                statics = "6team_2_09_callkefu";
                break;
            case R.id.tvMoreInfo:
                // Shows the info section and deselects every tab; with no underline visible,
                // scrollBottom will not page dynamics here.
                dynamicView.setVisibility(View.GONE);
                teamMemberView.setVisibility(View.GONE);
                vidoeView.setVisibility(View.GONE);
                contractView.setVisibility(View.GONE);
                lDongTaiLine.setVisibility(View.GONE);
                lMemberLine.setVisibility(View.GONE);
                lShipingLine.setVisibility(View.GONE);
                lContractLine.setVisibility(View.GONE);
                tvDongTai.setTextColor(getResources().getColor(R.color.black));
                tvMember.setTextColor(getResources().getColor(R.color.black));
                tvShiping.setTextColor(getResources().getColor(R.color.black));
                tvContract.setTextColor(getResources().getColor(R.color.black));
                teamInfoView.setVisibility(View.VISIBLE);
                statics = "6team_2_02_more";
                break;
            case R.id.home_image:
                // Only when the stored admin flag is exactly "1" does the banner open the picker;
                // for anyone else the tap does nothing.
                if (TextUtils.equals(AppPreferenceStore.getTeamAdmin(), "1")) {
                    new ActionSheetDialog(TeamHomeInfoPlannerActivity.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("背景图库", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // Request code 109 is the one onActivityResult checks
                                            // to receive the chosen preset image.
                                            startIntentForResult(HomeImageActivity.class, map, 109);
                                        }
                                    })
                            .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // The photo branch uploads a cropped local file
                                            // instead of a preset image name.
                                            selectBgImage();
                                        }
                                    }).show();
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(statics)) {
            StatisticsUtil.onEvent(statics);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preset banner chosen in HomeImageActivity comes back as the "homeImage" extra and is
        // uploaded by name, with a null path.
        if (resultCode == RESULT_OK) {
            if (requestCode == 109) {
                String homeImage = data.getStringExtra("homeImage");
                updateHomeImage(homeImage, null);
            }
        }
    }

    /**
     * 显示动态
     *
     */
    private void setSelect1() {
        // Selects the dynamics tab: underline and yellow label on this tab, black labels
        // elsewhere, only dynamicView shown, then scroll to top.
        lDongTaiLine.setVisibility(View.VISIBLE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.yellow));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.black));
        dynamicView.setVisibility(View.VISIBLE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.GONE);
        contractView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        // It refetches only when the list is empty, so a tab whose server list is empty requests
        // again on every selection.
        if (dynamicList.isEmpty()) {
            loadDynamic();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Same pattern as setSelect1 for the members tab; members load lazily through loadMemberList.
     */
    private void setSelect2() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.VISIBLE);
        lShipingLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.yellow));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.black));
        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.VISIBLE);
        vidoeView.setVisibility(View.GONE);
        contractView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        if (memberList.isEmpty()) {
            loadMemberList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Same pattern for the videos tab, with loadVideoList as the lazy load.
     */
    private void setSelect3() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.VISIBLE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.yellow));
        tvContract.setTextColor(getResources().getColor(R.color.black));
        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.VISIBLE);
        contractView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        if (videoList.isEmpty()) {
            loadVideoList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Same pattern for the contacts tab, with loadContractList as the lazy load.
     */
    private void setSelect5() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.VISIBLE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.yellow));
        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.GONE);
        contractView.setVisibility(View.VISIBLE);
        teamInfoView.setVisibility(View.GONE);
        if (contractList.isEmpty()) {
            loadContractList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registerReceiver call in onCreate.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * Exactly one source is sent: when homeImage is empty, the file at path is uploaded, otherwise
     * the preset image name is sent. Callers pass (name, null) from the preset picker and (null,
     * croppedPath) from the photo picker.
     */
    public void updateHomeImage(String homeImage, String path) {
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        if (TextUtils.isEmpty(homeImage)) {
            params.put("file", new File(path));
        } else {
            params.put("image", homeImage);
        }
        OkGo.post(MyApplication.apiRootUrl + "changeTeamHomeImage.do").tag(this).params(params)
                .isMultipart(true)
                .execute(new ProgressJsonCallback(TeamHomeInfoPlannerActivity.this, "提交数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String response) throws Exception {
                        ToastUtil.showSuccess("更新背景图片成功");
                        // This local variable shadows the parameter; it is the server's URL for
                        // the new banner, which is loaded immediately.
                        String homeImage = jsonObject.getString("homeImage");
                        ImageLoader2.loadWideImage(homeImage, homeImageView);
                        // RESULT_OK tells whichever screen opened this one that the banner has
                        // changed.
                        setResult(RESULT_OK);
                    }
                });
    }

    /**
     * Receives the CONNECTIVITY_ACTION broadcasts registered in onCreate and switches the
     * no-network layout on or off.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //如果是连接状态，则移除列表为空时显示的布局
            if (NetworkUtil.isNetworkAvailable(context)) {
                hideNetWorkLayout();
            } else {
                //展示无网络布局
                showNetworkLayout();
            }
        }

    }

    /**
     * Set once in onCreate from the display size; after that step screenWidth holds the shorter
     * side.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Opens the gallery with cropping through PictureSelectorHelper; an empty result or a cancel
     * leaves the banner unchanged.
     */
    private void selectBgImage() {
        PictureSelectorHelper.openGalleryWithCrop(
                this,
                3,
                2,
                new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result.size() > 0) {
                            // Uses the first picked item's cropped file path as the upload source
                            // for updateHomeImage.
                            mPhotoPath = result.get(0).getCutPath();
                            updateHomeImage(null, mPhotoPath);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    /**
     * One row per echelon group in memberList; each row binds a fresh MapListAdapter of avatars to
     * its GridView.
     */
    class TeamMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler viewHoler = null;
            if (convertView == null) {
                viewHoler = new ViewHoler();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_team_member, null);
                viewHoler.lEchelon = convertView.findViewById(R.id.lEchelon);
                viewHoler.tvEchelon = (TextView) convertView.findViewById(R.id.tvEchelon);
                viewHoler.gridView = (GridView) convertView.findViewById(R.id.gridView);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            String echelon = memberList.get(position).get("echelonName").toString();
            // A blank group name hides both the name text and its container, so ungrouped members
            // show only their avatars.
            if (TextUtils.isEmpty(echelon)) {
                viewHoler.tvEchelon.setVisibility(View.GONE);
                viewHoler.lEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelon);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }
            // Unchecked cast that relies on parseTeamMemeber storing a List of Map of String to
            // String under "userList".
            final List<Map<String, String>> userList = (List<Map<String, String>>) memberList.get(position).get("userList");
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    holder.textViews.get(0).setText(item.get("name"));
                    holder.textViews.get(0).setTextColor(getResources().getColor(R.color.black));
                    ImageLoader2.loadThumbnail80(item.get("avatar"), holder.imageViews.get(0));
                    holder.views.get(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("accessToken", item.get("accessToken"));
                            // The team name is read from the header text at click time, so it is
                            // empty if team info has not been parsed yet.
                            params.put("teamName", tvTeamName.getText().toString());
                            params.put("name", item.get("name"));
                            startIntent(HomeInfoPlannerVisitorActivity.class, params);
                        }
                    });
                }
            }, R.layout.item_team_member_avatar);
            viewHoler.gridView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            TextView tvEchelon;
            GridView gridView;
            View lEchelon;
        }
    }

    /**
     * One row per contact group in contractList; each row lists its users as name and phone lines
     * in a nested ListView.
     */
    class ContractAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contractList.size();
        }

        @Override
        public Object getItem(int position) {
            return contractList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler viewHoler = null;
            if (convertView == null) {
                viewHoler = new ViewHoler();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_team_contract, null);
                viewHoler.lEchelon = convertView.findViewById(R.id.lEchelon);
                viewHoler.tvEchelon = (TextView) convertView.findViewById(R.id.tvEchelon);
                viewHoler.contractListView = (ListView) convertView.findViewById(R.id.listView);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            String echelon = contractList.get(position).get("echelonName").toString();
            if (TextUtils.isEmpty(echelon)) {
                viewHoler.tvEchelon.setVisibility(View.GONE);
                viewHoler.lEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelon);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }
            // Same unchecked cast as in TeamMemberAdapter, relying on parseContract's "userList"
            // layout.
            List<Map<String, String>> userList = (List<Map<String, String>>) contractList.get(position).get("userList");
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    // The name gets a full-width colon suffix, and the phone number goes to the
                    // second text view, which is also handed to callPhoneBindView.
                    holder.textViews.get(0).setText(item.get("name") + "：");
                    holder.textViews.get(1).setText(item.get("phone"));
                    callPhoneBindView(holder.textViews.get(1), item.get("phone"));
                }
            }, R.layout.item_team_contract_planner);
            viewHoler.contractListView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            TextView tvEchelon;
            ListView contractListView;
            View lEchelon;
        }
    }

}
