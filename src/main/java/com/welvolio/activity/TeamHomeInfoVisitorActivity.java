/*
 * Shows a team's home page as seen by a visitor, built from several POST requests that all carry
 * the team id taken from the launching intent. onCreate wires the click handlers and adapters,
 * then requests the team info, the first page of dynamics and the access count. Later calls fill
 * the member, video, price and contract lists the first time their tab is picked. A date and slot
 * picker drives a separate schedule search that reuses the same content area. The visible panel
 * and the highlighted tab are kept in step purely through view visibility. The scroll listener
 * reads that visibility to decide whether to fetch the next page of dynamics.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.CircleImageView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.datepicker.TimeOptionView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团队主页（访客视角）
 */
public class TeamHomeInfoVisitorActivity extends BaseActivity {
    private LinearListView dynamicListView;
    private View lTeamBottom;
    private View lCall;
    private View dynamicView;
    private View teamMemberView;
    private View vidoeView;
    private View priceView;
    private View contractView;
    /**
     * Panel for schedule search results; loadScheduleList shows it and the tab selectors hide it
     * again.
     */
    private View scheduleView;
    private View memberInfoView;
    private View lScheduleSearch;
    private LinearListView teamMemberListView;
    private LinearListView vidoeListView;
    private LinearListView priceListView;
    private LinearListView contractListView;
    /**
     * Slot index sent as the "time" request parameter and passed to Schedule.getTimeStr; it is
     * one-based, so picker option 0 becomes 1 and option 4 becomes 5.
     */
    private Integer time = 1;
    private View teamInfoView;
    private DynamicListAdapter dynamicAdapter;
    /**
     * Backing list handed by reference to DynamicListAdapter, so it must be grown in place and
     * never reassigned; its size is also compared with total to detect the last page.
     */
    private List<Map<String, String>> dynamicList = new ArrayList<>();
    private CircleImageView ivLogo;
    private TextView tvTeamName;
    private TextView tvTotalAccessCount;
    /**
     * Logo URL from the team info response, reused as the share image for both the page share and
     * the schedule share.
     */
    private String logo;
    private TextView tvAddress;
    private TextView tvPriceDesc;
    private TextView tvIntro;
    private ImageView ivCall;
    private TextView tvPhone;
    private TextView tvMoreInfo;
    private View lPhone;
    private View lPriceDesc;
    private View lSearchSchedule;
    private TextView tvSearchScheduleCancal;
    private TextView tvSearchScheduleOk;
    /**
     * Wheel picker whose listener rewrites scheduleDate and time whenever the user scrolls it.
     */
    TimeOptionView timeOptionView;
    private TextView scheduleTextView;
    ScheduleAdapter scheduleAdapter;
    private LinearListView scheduleListView;
    /**
     * Picker labels in slot order; the index of a label plus one is the time value sent to the
     * server, so reordering this list changes which slot is searched.
     */
    private ArrayList<String> optionsItems = new ArrayList<String>();
    private TextView tvSchedule;
    /**
     * Date for the schedule search in yyyy-MM-dd form, taken from the intent, from today, or from
     * the picker.
     */
    private String scheduleDate;
    private ImageView homeImageView;
    private TextView tvScheduleShare;

    /**
     * Each tab has a container and an underline view; the underline that is VISIBLE marks the
     * selected tab, and the scroll listener relies on lDongTaiLine for exactly that.
     */
    private View lDongTai;
    private View lDongTaiLine;
    private View lMember;
    private View lMemberLine;
    private View lShiping;
    private View lShipingLine;
    private View lPrice;
    private View lPriceLine;
    private View lContract;
    private View lContractLine;

    private TextView tvDongTai;
    private TextView tvMember;
    private TextView tvShiping;
    private TextView tvPrice;
    private TextView tvContract;

    /**
     * Footer indicator shown only while a page after the first is loading and hidden again in
     * onAfter.
     */
    private View lLoadMore;
    ContractAdapter contractAdapter;
    PriceAdapter priceAdapter;
    VideoAdapter videoAdapter;
    TeamMemberAdapter teamMemberAdapter;
    private View lView;
    private ScrollBottomScrollView scrollView;
    /**
     * After the swap check in onCreate, screenWidth holds the smaller display dimension.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Next dynamics page to request; it starts at 1 and onSuccess advances it, so page 1 is the
     * only case where the end-of-data check is skipped.
     */
    private int pageNo = 1;
    /**
     * Number of dynamics asked for per page.
     */
    private int pageSize = 10;
    /**
     * Total dynamics count reported by the server on the last parsed page; zero until the first
     * page arrives.
     */
    private int total = 0;
    /**
     * Guard set by the scroll listener before loadDynamic and cleared in onAfter or at the
     * end-of-data return, so repeated bottom events do not start overlapping page requests.
     */
    private boolean isLoad = false;
    /**
     * Team phone from the team info response; an empty value keeps the floating call button
     * hidden.
     */
    private String phone;
    private String teamId = null;
    /**
     * Relative page path appended to MyApplication.shareUrl when sharing the team page.
     */
    private String homeUrl;
    /**
     * Each of these lists holds one map per group, with an "echelonName" string and a "userList"
     * list of per-person maps, as built by the parse methods and loadScheduleList.
     */
    private List<Map<String, Object>> memberList = new ArrayList<>();
    private List<Map<String, Object>> contractList = new ArrayList<>();
    private List<Map<String, Object>> priceList = new ArrayList<>();
    private List<Map<String, Object>> videoList = new ArrayList<>();
    private List<Map<String, Object>> scheduleList = new ArrayList<>();

    /**
     * Reads teamId and an optional schedule query from the intent, configures the picker and
     * adapters, and fires the team info, dynamics and access count requests, which finish in any
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_home_info_visitor);
        setBackButton();
        // String concatenation means a missing "name" extra yields the literal text null before
        // the suffix.
        setTitleMessage(getIntent().getStringExtra("name") + "主页");
        teamId = getIntent().getStringExtra("teamId");
        // The display height is read into screenWidth and the width into screenHeight; the
        // following check then keeps the smaller one, so a 1080 by 1920 screen leaves screenWidth
        // at 1080 in either orientation.
        screenWidth =
                getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight =
                getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        // The activity itself is the click listener; onClick tells these views apart by id.
        lDongTai.setOnClickListener(this);
        lMember.setOnClickListener(this);
        lShiping.setOnClickListener(this);
        lPrice.setOnClickListener(this);
        lContract.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        lCall.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        lScheduleSearch.setOnClickListener(this);
        tvSearchScheduleOk.setOnClickListener(this);
        tvSearchScheduleCancal.setOnClickListener(this);
        tvMoreInfo.setOnClickListener(this);
        tvScheduleShare.setOnClickListener(this);
        // Five labels in slot order, the last one covering the whole day.
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");
        timeOptionView.setPicker(optionsItems);
        // Each wheel change rebuilds the search date and slot, so pressing OK searches whatever
        // the picker last showed.
        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {

            @Override
            public void onWhellChange(int year, int month, int day, int options) {
                LogUtils.logMessage("year=" + year + " month=" + month + " day=" + day + " options=" + options);
                // Month and day are zero-padded to two digits so the string matches the yyyy-MM-dd
                // pattern parsed elsewhere; month 3 and day 7 give "03" and "07".
                scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                // options is the zero-based wheel index, so options 2 gives time 3.
                time = options + 1;
            }
        });
        // When the intent carries a schedule date, the page opens straight on that search, and
        // time defaults to 1 if no "time" extra is given.
        scheduleDate = getIntent().getStringExtra("scheduleDate");
        if (!TextUtils.isEmpty(scheduleDate)) {
            time = getIntent().getIntExtra("time", 1);
            loadScheduleList();
        } else {
            // Without a date from the intent, the search defaults to today in the same yyyy-MM-dd
            // form the picker produces.
            scheduleDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
        // Adapters are created before any request is sent, so a fast response always finds its
        // list view bound.
        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        // Team details are hidden inside each dynamic, since every entry here belongs to the team
        // being viewed.
        dynamicAdapter.setHideTeamView(true);
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setDivider(R.drawable.transparent_divider);
        teamMemberAdapter = new TeamMemberAdapter();
        teamMemberListView.setAdapter(teamMemberAdapter);
        priceAdapter = new PriceAdapter();
        priceListView.setAdapter(priceAdapter);
        videoAdapter = new VideoAdapter();
        vidoeListView.setAdapter(videoAdapter);
        contractAdapter = new ContractAdapter();
        contractListView.setAdapter(contractAdapter);
        scheduleAdapter = new ScheduleAdapter();
        scheduleListView.setAdapter(scheduleAdapter);
        // 1.团队信息
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", teamId);

        // Team info request; on result 1 it fills the header, stores logo, phone and homeUrl for
        // later use, and only then installs the share title button.
        String url = "teamInfo.do";
        OkGo.<String>post(MyApplication.serverUrl + url).tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                // A result other than 1 leaves the header empty and no share button is added.
                if (result == 1) {
                    JSONObject jdata = obj.getJSONObject("teamInfo");
                    logo = jdata.getString("logo");
                    String name = jdata.getString("name");
                    phone = jdata.getString("phone");
                    String intro = jdata.getString("intro");
                    String address = jdata.getString("address");
                    String priceDesc = jdata.getString("priceDesc");
                    // Stored for the share button set up below, which can only be pressed after
                    // this assignment has run.
                    homeUrl = jdata.getString("homeUrl");
                    tvTeamName.setText(name);
                    tvPhone.setText(phone);
                    tvAddress.setText(address);

                    tvPriceDesc.setText(priceDesc);
                    ImageLoader2.loadThumbnail100(logo, ivLogo);
                    ImageLoader2.loadWideImage(jdata.getString("homeImage"), homeImageView);
                    initInfo(2131231873, "客服电话", phone);
                    initInfo(2131231686, "地址", address);
                    if (!TextUtils.isEmpty(intro) && intro.length() <= 0) {
                        tvIntro.setGravity(Gravity.RIGHT);
                    }
                    tvIntro.setText(intro);

                    // The "more info" link is hidden only when phone, address and intro are all
                    // empty.
                    if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(address) && TextUtils.isEmpty(intro)) {
                        tvMoreInfo.setVisibility(View.GONE);
                    }
                    // No phone means both the phone row and the floating call button are hidden;
                    // otherwise the call button is shown here and re-shown by the scroll listener.
                    if (TextUtils.isEmpty(phone)) {
                        lPhone.setVisibility(View.GONE);
                        lCall.setVisibility(View.GONE);
                    } else {
                        lCall.setVisibility(View.VISIBLE);
                    }
                    // The price description row is hidden when the team has none.
                    if (TextUtils.isEmpty(priceDesc)) {
                        lPriceDesc.setVisibility(View.GONE);
                    }
                    // The schedule search button slides in from 200 pixels below to 20 above its
                    // place over one second; fillAfter is not set, so it returns to its layout
                    // position when the animation ends.
                    lScheduleSearch.setVisibility(View.VISIBLE);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 200, -20);
                    translateAnimation.setDuration(1000);
                    lScheduleSearch.startAnimation(translateAnimation);
                    // The share button is added inside this callback so it cannot be used before
                    // homeUrl and logo are loaded.
                    setTitleButton(R.drawable.membertitle, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Share title is built from the header text at click time, so it uses
                            // the name that was set from the response.
                            String title = "【" + tvTeamName.getText().toString() + "】成员档期、作品合集！";
                            String url = MyApplication.shareUrl + homeUrl;
                            SharePopupWindow window = new SharePopupWindow(TeamHomeInfoVisitorActivity.this, TeamHomeInfoVisitorActivity.this, title, null, logo, url,
                                    new ShareHelper.ShareCallback() {

                                        @Override
                                        public void success() {
                                        }

                                        @Override
                                        public void start() {
                                        }
                                    });
                            window.show(TeamHomeInfoVisitorActivity.this);
                            // Analytics event recorded after the share window opens, whether or
                            // not the share completes.
                            StatisticsUtil.onEvent("6team_2_01_share");
                        }

                    });
                }
            }
        });
        // 2.动态列表
        loadDynamic();

        // 3.访问量
        HttpParams httpParams2 = new HttpParams();
        // Access count request; the response is read for totalAccessCount without checking result,
        // and getInt throws if that key is absent.
        httpParams2.put("teamId", teamId);
        OkGo.<String>post(MyApplication.serverUrl + "accessTeamHome.do").tag(this).params(httpParams2).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                int totalAccessCount = obj.getInt("totalAccessCount");
                tvTotalAccessCount.setText("访问量：" + totalAccessCount);
            }
        });
        // Bottom of scroll loads the next dynamics page only while the dynamics tab is selected,
        // and hides the floating buttons; any other scroll shows them again.
        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {

            @Override
            public void scrollBottom() {
                // The dynamics tab is treated as current when its underline is VISIBLE; no
                // separate field records the selected tab.
                if (lDongTaiLine.getVisibility() == View.VISIBLE) {
                    if (!isLoad) {
                        isLoad = true;
                        loadDynamic();
                    }
                }
                // Floating buttons are hidden at the bottom so they do not cover the last items.
                lScheduleSearch.setVisibility(View.GONE);
                lCall.setVisibility(View.GONE);
            }

            @Override
            public void scroll(int scrollTom, int scrollTomY, int oldScrollTomX,
                               int oldScrollTomY) {
                // The call button is brought back only when a phone number exists, matching the
                // rule in the team info callback.
                lScheduleSearch.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(phone)) lCall.setVisibility(View.VISIBLE);
            }

        });

        // Delayed popup anchored on the schedule search button.
        PopWindowUtil.showPopWindow(2000, this, new PopWindowUtil.PopWindowCallBack() {

            @Override
            public void show() {
                // isFinishing is checked because showing a popup window for an activity that is
                // closing can fail with a window token error.
                if (!isFinishing()) PopWindowUtil.showTeamHomeSchedulePopWindow(TeamHomeInfoVisitorActivity.this, lScheduleSearch);
            }
        });

    }

    /**
     * Only delegates to BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Results, including request code 100 from the video detail screen, are passed to BaseActivity
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects the dynamics tab: highlights it, shows only its panel, hides the schedule, member
     * info and team info panels, and reloads if no dynamics are held.
     */
    private void setSelect1() {
        lDongTaiLine.setVisibility(View.VISIBLE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lPriceLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.title_color));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.black));

        dynamicView.setVisibility(View.VISIBLE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        contractView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.GONE);
        memberInfoView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        // Loads only when the list is empty; an earlier failed or empty load means each visit to
        // the tab retries it.
        if (dynamicList.isEmpty()) {
            loadDynamic();
        }
        // Jumps back to the top so the newly shown panel starts at its beginning.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Selects the member tab in the same way as setSelect1, fetching members on first use.
     */
    private void setSelect2() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.VISIBLE);
        lShipingLine.setVisibility(View.GONE);
        lPriceLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.title_color));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.black));

        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.VISIBLE);
        vidoeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        contractView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.GONE);
        memberInfoView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        // An empty member list triggers a request each time this tab is chosen, including for a
        // team with no members.
        if (memberList.isEmpty()) {
            loadMemberList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Selects the video tab and fetches videos the first time they are needed.
     */
    private void setSelect3() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.VISIBLE);
        lPriceLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.title_color));
        tvPrice.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.black));

        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.VISIBLE);
        priceView.setVisibility(View.GONE);
        contractView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.GONE);
        memberInfoView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        // Same lazy rule as the other tabs: fetch only while the list is still empty.
        if (videoList.isEmpty()) {
            loadVideoList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Selects the price tab and fetches prices the first time they are needed.
     */
    private void setSelect4() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lPriceLine.setVisibility(View.VISIBLE);
        lContractLine.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setTextColor(getResources().getColor(R.color.title_color));
        tvContract.setTextColor(getResources().getColor(R.color.black));

        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.GONE);
        priceView.setVisibility(View.VISIBLE);
        contractView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.GONE);
        memberInfoView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        // Prices are requested while the list is empty; a filled list is shown again without a
        // reload.
        if (priceList.isEmpty()) {
            loadPriceList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Selects the contact tab and fetches contacts the first time they are needed.
     */
    private void setSelect5() {
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lPriceLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.VISIBLE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.title_color));

        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        contractView.setVisibility(View.VISIBLE);
        scheduleView.setVisibility(View.GONE);
        memberInfoView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        // Contacts are requested only while the list is empty.
        if (contractList.isEmpty()) {
            loadContractList();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Requests the next page of dynamics and appends it through parseDynamic; offline, nothing is
     * requested and parseDynamic(null) leaves the list as it is.
     */
    private void loadDynamic() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // End-of-data check: with total 23 and pageSize 10, pages 1 to 3 bring the list to 23
            // items, so the call for page 4 finds size equal to total and returns, clearing isLoad
            // so later scrolls are not blocked.
            if (pageNo != 1 && total == dynamicList.size()) {
                isLoad = false;
                return;
            }
            HttpParams params = new HttpParams();
            params.put("teamId", teamId);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            // Request is tagged with the activity so it can be cancelled by tag.
            OkGo.<String>post(MyApplication.serverUrl + "listTeamDynamic.do").tag(this).params(params).execute(new JsonCallback() {

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showTitleProgress();
                    // The footer spinner appears only for pages after the first, and onAfter hides
                    // it.
                    if (pageNo > 1) {
                        lLoadMore.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                    // The page counter advances on any successful HTTP response, before parsing,
                    // even if the body reports a failure.
                    ++pageNo;
                    parseDynamic(data);
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    ToastUtil.showToast(msg);
                    // On a first-page error parseDynamic(null) is called, which leaves the list
                    // empty because empty data is skipped.
                    if (pageNo == 1) {
                        parseDynamic(null);
                    }
                }

                @Override
                public void onAfter(String data, Exception e) {
                    super.onAfter(data, e);
                    // Runs after success or error, so the scroll guard is always cleared once the
                    // request ends.
                    isLoad = false;
                    hideTitleProgress();
                    // The call button is shown again here, since scrolling to the bottom hid it
                    // before this load began.
                    if (!TextUtils.isEmpty(phone)) lCall.setVisibility(View.VISIBLE);
                    lLoadMore.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline path: no request is sent and the list stays as it is.
            parseDynamic(null);
        }
    }

    /**
     * Fetches the team's members grouped by echelon; parseTeamMemeber replaces memberList and
     * refreshes the list view.
     */
    private void loadMemberList() {
        HttpParams params = new HttpParams();
        params.put("id", teamId);
        OkGo.<String>post(MyApplication.serverUrl + "teamMemberList.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                parseTeamMemeber(data);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showToast(msg);
            }

            @Override
            public void onAfter(String data, Exception e) {
                super.onAfter(data, e);
                hideTitleProgress();

            }
        });
    }

    /**
     * Fetches per-member prices grouped by echelon into priceList through parsePrice.
     */
    private void loadPriceList() {
        HttpParams params = new HttpParams();
        params.put("id", teamId);
        OkGo.<String>post(MyApplication.serverUrl + "teamHomePriceList.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                parsePrice(data);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showToast(msg);
            }

            @Override
            public void onAfter(String data, Exception e) {
                super.onAfter(data, e);
                hideTitleProgress();

            }
        });
    }

    /**
     * Fetches team videos grouped by echelon into videoList through parseVideo.
     */
    private void loadVideoList() {
        HttpParams params = new HttpParams();
        params.put("id", teamId);
        OkGo.<String>post(MyApplication.serverUrl + "teamHomeVideoList2.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                parseVideo(data);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showToast(msg);
            }

            @Override
            public void onAfter(String data, Exception e) {
                super.onAfter(data, e);
                hideTitleProgress();

            }
        });
    }

    /**
     * Fetches contact entries grouped by echelon into contractList through parseContract.
     */
    private void loadContractList() {
        HttpParams params = new HttpParams();
        params.put("id", teamId);
        OkGo.<String>post(MyApplication.serverUrl + "teamHomeContractList.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                parseContract(data);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showToast(msg);
            }

            @Override
            public void onAfter(String data, Exception e) {
                super.onAfter(data, e);
                hideTitleProgress();

            }
        });
    }

    /**
     * Switches the content area to the schedule panel and fetches, for scheduleDate and time, the
     * members that still have that slot free.
     */
    private void loadScheduleList() {
        lSearchSchedule.setVisibility(View.GONE);
        dynamicView.setVisibility(View.GONE);
        teamMemberView.setVisibility(View.GONE);
        vidoeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        contractView.setVisibility(View.GONE);
        // Any click listener on lView is removed while the schedule results are shown.
        lView.setOnClickListener(null);
        scheduleView.setVisibility(View.VISIBLE);
        lDongTaiLine.setVisibility(View.GONE);
        lMemberLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lPriceLine.setVisibility(View.GONE);
        lContractLine.setVisibility(View.GONE);
        memberInfoView.setVisibility(View.GONE);
        teamInfoView.setVisibility(View.GONE);
        tvDongTai.setTextColor(getResources().getColor(R.color.black));
        tvMember.setTextColor(getResources().getColor(R.color.black));
        tvShiping.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setTextColor(getResources().getColor(R.color.black));
        tvContract.setTextColor(getResources().getColor(R.color.black));
        // Label is first set with the raw yyyy-MM-dd date, so it stays readable if the parse below
        // fails.
        tvSchedule.setText(scheduleDate + " " + Schedule.getTimeStr(time));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(scheduleDate);
            // On a successful parse the label is rewritten with the date in year-month-day
            // characters followed by the slot text.
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String dateString = sdf.format(date);
            tvSchedule.setText(dateString + " " + Schedule.getTimeStr(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        HttpParams params = new HttpParams();
        params.put("id", teamId);
        params.put("scheduleDate", scheduleDate);
        params.put("time", time);
        // Schedule search request; on result 1 the schedules array is copied into scheduleList
        // with the same group and userList shape as the other tabs.
        OkGo.<String>post(MyApplication.serverUrl + "teamScheduleSearchList.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {

            @Override
            public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
                if (result == 1) {
                    JSONArray members = obj.getJSONArray("schedules");
                    // Previous results are cleared first so each search shows only its own groups.
                    scheduleList.clear();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("echelonName", member.getString("echelonName"));
                        // Each group's users become plain maps through JsonUtils.jsonToMap, read
                        // later by the schedule grid binder.
                        JSONArray members2 = member.getJSONArray("userList");
                        List<Map<String, Object>> membersList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < members2.length(); j++) {
                            JSONObject member2 = members2.getJSONObject(j);
                            Map<String, Object> map2 = JsonUtils.jsonToMap(member2);
                            membersList.add(map2);
                        }
                        map.put("userList", membersList);
                        scheduleList.add(map);
                    }
                    scheduleListView.notifyChange();
                    // An empty result shows a message built from the label text; any result hides
                    // it.
                    if (scheduleList.isEmpty()) {
                        scheduleTextView.setVisibility(View.VISIBLE);
                        scheduleTextView.setText("对不起，" + tvSchedule.getText().toString() + " 所有成员都已经接单！");
                    } else {
                        scheduleTextView.setVisibility(View.GONE);
                    }
                }
            }

        });

    }

    /**
     * Parses the raw member response: on result 1 it rebuilds memberList from data.members,
     * otherwise it shows the server message; empty data does nothing.
     */
    private void parseTeamMemeber(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                int result = obj.getInt("result");
                String resultText = obj.getString("message");
                if (result == 1) {
                    JSONObject jdata = obj.getJSONObject("data");
                    JSONArray members = jdata.getJSONArray("members");
                    // Cleared before the loop, so a reload replaces the groups rather than adding
                    // to them.
                    memberList.clear();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("echelonName", member.getString("echelonName"));
                        JSONArray members2 = member.getJSONArray("userList");
                        List<Map<String, Object>> membersList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < members2.length(); j++) {
                            JSONObject member2 = members2.getJSONObject(j);
                            Map<String, Object> map2 = JsonUtils.jsonToMap(member2);
                            membersList.add(map2);
                        }
                        map.put("userList", membersList);
                        memberList.add(map);
                    }
                    // The LinearListView is told to redraw only after every group has been added.
                    teamMemberListView.notifyChange();
                } else {
                    // Server message is shown when result is not 1, and the list keeps its old
                    // content.
                    showLongToast(resultText);
                }
            }
        } catch (Exception e) {
            // Any JSON error is printed and swallowed, and the view is not refreshed.
            e.printStackTrace();
        }
    }

    /**
     * Parses the price response the same way as members, reading groups from data.prices.
     */
    private void parsePrice(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                int result = obj.getInt("result");
                String resultText = obj.getString("message");
                if (result == 1) {
                    JSONObject jdata = obj.getJSONObject("data");
                    // Prices arrive under the "prices" key, each group with its own userList.
                    JSONArray members = jdata.getJSONArray("prices");
                    priceList.clear();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("echelonName", member.getString("echelonName"));
                        JSONArray members2 = member.getJSONArray("userList");
                        List<Map<String, Object>> membersList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < members2.length(); j++) {
                            JSONObject member2 = members2.getJSONObject(j);
                            Map<String, Object> map2 = JsonUtils.jsonToMap(member2);
                            membersList.add(map2);
                        }
                        map.put("userList", membersList);
                        priceList.add(map);
                    }
                    priceListView.notifyChange();
                } else {
                    showLongToast(resultText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the video response the same way as members, reading groups from data.videos.
     */
    private void parseVideo(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                int result = obj.getInt("result");
                String resultText = obj.getString("message");
                if (result == 1) {
                    JSONObject jdata = obj.getJSONObject("data");
                    // Videos arrive under the "videos" key; each user map carries the type, images
                    // and name read by VideoAdapter.
                    JSONArray members = jdata.getJSONArray("videos");
                    videoList.clear();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("echelonName", member.getString("echelonName"));
                        JSONArray members2 = member.getJSONArray("userList");
                        List<Map<String, Object>> membersList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < members2.length(); j++) {
                            JSONObject member2 = members2.getJSONObject(j);
                            Map<String, Object> map2 = JsonUtils.jsonToMap(member2);
                            membersList.add(map2);
                        }
                        map.put("userList", membersList);
                        videoList.add(map);
                    }
                    vidoeListView.notifyChange();
                } else {
                    showLongToast(resultText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the contact response the same way as members.
     */
    private void parseContract(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                int result = obj.getInt("result");
                String resultText = obj.getString("message");
                if (result == 1) {
                    JSONObject jdata = obj.getJSONObject("data");
                    // The contact response uses the "members" key, like the member response.
                    JSONArray members = jdata.getJSONArray("members");
                    contractList.clear();
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject member = members.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("echelonName", member.getString("echelonName"));
                        JSONArray members2 = member.getJSONArray("userList");
                        List<Map<String, Object>> membersList = new ArrayList<Map<String, Object>>();
                        for (int j = 0; j < members2.length(); j++) {
                            JSONObject member2 = members2.getJSONObject(j);
                            Map<String, Object> map2 = JsonUtils.jsonToMap(member2);
                            membersList.add(map2);
                        }
                        map.put("userList", membersList);
                        contractList.add(map);
                    }
                    contractListView.notifyChange();
                } else {
                    showLongToast(resultText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of dynamics: on result 1 it stores total, merges the array into dynamicList
     * through addUniqueDynamics and adds the new row views.
     */
    private void parseDynamic(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                int result = obj.getInt("result");
                if (result == 1) {
                    JSONObject jdata = obj.getJSONObject("data");
                    // total is refreshed from every page, so the end-of-data check in loadDynamic
                    // uses the latest count.
                    total = jdata.getInt("total");
                    JSONArray dynamics = jdata.getJSONArray("dynamics");
                    // Entries are merged into the existing list rather than replacing it, because
                    // later pages extend what is already shown.
                    DynamicListAdapter.addUniqueDynamics(dynamics, dynamicList);
                    dynamicListView.addViews();
                } else {
                    // A non-1 result shows a generic load failure message and leaves the list as
                    // it is.
                    showLongToast("加载数据失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outer adapter for the member tab: one row per echelon group with a header and a grid of
     * members.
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
            // Standard view holder reuse: the row layout is inflated only once and the holder
            // travels in the view tag.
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
            // An empty echelon name hides both the header container and its text, so ungrouped
            // members show without a title.
            String echelonName = memberList.get(position).get("echelonName").toString();
            if (TextUtils.isEmpty(echelonName)) {
                viewHoler.lEchelon.setVisibility(View.GONE);
                viewHoler.tvEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelonName);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }

            // A new MapListAdapter is made for the row's grid on every getView call, binding that
            // group's userList.
            List<Map<String, String>> userList = (List<Map<String, String>>) memberList.get(position).get("userList");
            // Each member cell shows name and avatar; tapping it opens that member's home using
            // the accessToken and role from the user map.
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {

                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    holder.texts.get(0).setText(item.get("name"));
                    holder.texts.get(0).setTextColor(getResources().getColor(R.color.black));
                    ImageLoader2.loadThumbnail80(item.get("avatar"), holder.images.get(0));
                    holder.layouts.get(0).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openMemberHome(TeamHomeInfoVisitorActivity.this, item.get("accessToken"), item.get("role"));
                        }
                    });
                }
            }, R.layout.item_member);
            viewHoler.gridView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            GridView gridView;
            View lEchelon;
            TextView tvEchelon;
        }
    }

    /**
     * Outer adapter for the price tab; rows share the member layout pattern but list prices as
     * text only.
     */
    class PriceAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return priceList.size();
        }

        @Override
        public Object getItem(int position) {
            return priceList.get(position);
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
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_team_price, null);
                viewHoler.lEchelon = convertView.findViewById(R.id.lEchelon);
                viewHoler.tvEchelon = (TextView) convertView.findViewById(R.id.tvEchelon);
                viewHoler.gridView = (GridView) convertView.findViewById(R.id.gridView);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            String echelonName = priceList.get(position).get("echelonName").toString();
            if (TextUtils.isEmpty(echelonName)) {
                viewHoler.lEchelon.setVisibility(View.GONE);
                viewHoler.tvEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelonName);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }

            List<Map<String, String>> userList = (List<Map<String, String>>) priceList.get(position).get("userList");
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {

                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    // Cell text is the name followed by the price and a currency unit in
                    // full-width brackets; a missing price shows as null.
                    holder.texts.get(0).setText(item.get("name") + "（" + item.get("price") + "元）");
                }
            }, R.layout.item_price);
            viewHoler.gridView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            GridView gridView;
            View lEchelon;
            TextView tvEchelon;
        }
    }

    /**
     * Outer adapter for the video tab; it reuses the price group layout, which must provide
     * lEchelon, tvEchelon and gridView.
     */
    class VideoAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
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
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_team_price, null);
                viewHoler.lEchelon = convertView.findViewById(R.id.lEchelon);
                viewHoler.tvEchelon = (TextView) convertView.findViewById(R.id.tvEchelon);
                viewHoler.gridView = (GridView) convertView.findViewById(R.id.gridView);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            String echelonName = videoList.get(position).get("echelonName").toString();
            if (TextUtils.isEmpty(echelonName)) {
                viewHoler.lEchelon.setVisibility(View.GONE);
                viewHoler.tvEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelonName);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }

            final List<Map<String, String>> userList = (List<Map<String, String>>) videoList.get(position).get("userList");
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {

                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, final int position) {
                    holder.texts.get(0).setText(item.get("name"));
                    // Type "2" entries use layout 1 and image 0 and open the dynamic detail screen
                    // with autoplay; every other type uses layout 2 and image 2 and opens through
                    // DetailClickListener.
                    if (TextUtils.equals(item.get("type"), "2")) {
                        holder.layouts.get(1).setVisibility(View.VISIBLE);
                        holder.layouts.get(2).setVisibility(View.GONE);
                        ImageLoader2.loadImageNoCache(item.get("images"), holder.images.get(0));
                        holder.layouts.get(0).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The binder's position indexes userList, so this fetches the same
                                // map that item refers to.
                                Map<String, String> dynamic = userList.get(position);
                                Map<String, Object> map = new HashMap<String, Object>();
                                for (java.util.Map.Entry<String, String> entry : dynamic.entrySet()) {
                                    map.put(entry.getKey(), entry.getValue());
                                }
                                // The string map is copied into an Object map so the boolean
                                // autoplay flag can be added before it is passed as extras with
                                // request code 100.
                                map.put("isAutoPlay", true);
                                startIntentForResult(HunYuCycleDynamicDetailActivity.class, map, 100);
                            }
                        });
                    } else {
                        // Non-"2" entries hide layout 1, show layout 2 and load the wide image
                        // with a placeholder.
                        holder.layouts.get(1).setVisibility(View.GONE);
                        holder.layouts.get(2).setVisibility(View.VISIBLE);
                        ImageLoader2.loadWideImageWithPlaceholder(item.get("images"), holder.images.get(2));
                        holder.layouts.get(0).setOnClickListener(new DynamicListAdapter.DetailClickListener(TeamHomeInfoVisitorActivity.this, item));
                    }
                }
            }, R.layout.item_video);
            viewHoler.gridView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            GridView gridView;
            View lEchelon;
            TextView tvEchelon;
        }
    }

    /**
     * Outer adapter for the contact tab; each group holds a ListView of name and phone rows
     * instead of a grid.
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
                // Contacts use a vertical ListView, so the holder keeps that instead of a
                // GridView.
                viewHoler.contractListView = (ListView) convertView.findViewById(R.id.contractListView);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            String echelonName = contractList.get(position).get("echelonName").toString();
            if (TextUtils.isEmpty(echelonName)) {
                viewHoler.lEchelon.setVisibility(View.GONE);
                viewHoler.tvEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelonName);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }

            List<Map<String, String>> userList = (List<Map<String, String>>) contractList.get(position).get("userList");
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {

                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    // Name and phone are placed in two text views; the second is then bound
                    // through callPhoneBindViewByAccessToken with the entry's accessToken.
                    holder.texts.get(0).setText(item.get("name") + "：");
                    holder.texts.get(1).setText(item.get("phone"));
                    callPhoneBindViewByAccessToken(TeamHomeInfoVisitorActivity.this, holder.texts.get(1), item.get("accessToken"));
                }
            }, R.layout.item_teamphone);
            viewHoler.contractListView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            ListView contractListView;
            View lEchelon;
            TextView tvEchelon;
        }
    }

    /**
     * Outer adapter for schedule results, laid out and bound like the member tab so free members
     * open their homes on tap.
     */
    class ScheduleAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return scheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleList.get(position);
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
                // Uses the member group layout, so the result grid looks like the member tab.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_team_member, null);
                viewHoler.lEchelon = convertView.findViewById(R.id.lEchelon);
                viewHoler.tvEchelon = (TextView) convertView.findViewById(R.id.tvEchelon);
                viewHoler.gridView = (GridView) convertView.findViewById(R.id.gridView);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }
            String echelonName = scheduleList.get(position).get("echelonName").toString();
            if (TextUtils.isEmpty(echelonName)) {
                viewHoler.lEchelon.setVisibility(View.GONE);
                viewHoler.tvEchelon.setVisibility(View.GONE);
            } else {
                viewHoler.tvEchelon.setText(echelonName);
                viewHoler.tvEchelon.setVisibility(View.VISIBLE);
                viewHoler.lEchelon.setVisibility(View.VISIBLE);
            }

            List<Map<String, String>> userList = (List<Map<String, String>>) scheduleList.get(position).get("userList");
            MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {

                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    holder.texts.get(0).setText(item.get("name"));
                    holder.texts.get(0).setTextColor(getResources().getColor(R.color.black));
                    ImageLoader2.loadThumbnail80(item.get("avatar"), holder.images.get(0));
                    holder.layouts.get(0).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openMemberHome(TeamHomeInfoVisitorActivity.this, item.get("accessToken"), item.get("role"));
                        }
                    });
                }
            }, R.layout.item_member);
            viewHoler.gridView.setAdapter(adapter);
            return convertView;
        }

        class ViewHoler {
            GridView gridView;
            View lEchelon;
            TextView tvEchelon;
        }
    }

    /**
     * Dispatches every registered click by view id; tab, search and more-info branches set an
     * analytics event name that is sent once at the end.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for branches that send their own event or none, so the final check skips
        // them.
        String value = null;
        if (v.getId() == R.id.lDongTai) {
            setSelect1();
            value = "6team_2_03_dynamic";
        } else if (v.getId() == R.id.lMember) {
            setSelect2();
            value = "6team_2_04_memeber";
        } else if (v.getId() == R.id.lShiping) {
            setSelect3();
            value = "6team_2_05_zuoping";
        } else if (v.getId() == R.id.lPrice) {
            setSelect4();
            value = "6team_2_06_price";
        } else if (v.getId() == R.id.lContract) {
            setSelect5();
            value = "6team_2_07_contract";
        } else if (v.getId() == R.id.ivCall || v.getId() == R.id.lCall || v.getId() == R.id.tvPhone) {
            AppUtils.showCallDialog(this, phone);
            StatisticsUtil.onEvent("6team_2_09_callkefu");
        } else if (v.getId() == R.id.lScheduleSearch) {
            // Opens the date and slot picker panel; the OK and cancel branches below close it
            // again.
            lSearchSchedule.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tvSearchScheduleOk) {
            value = "6team_2_08_searchschedule";
            // Searches with the scheduleDate and time last set by the picker or by the intent.
            loadScheduleList();
        } else if (v.getId() == R.id.tvSearchScheduleCancal) {
            lSearchSchedule.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tvMoreInfo) {  //  收起一切可以收起的
            lSearchSchedule.setVisibility(View.GONE);
            dynamicView.setVisibility(View.GONE);
            teamMemberView.setVisibility(View.GONE);
            vidoeView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            contractView.setVisibility(View.GONE);
            lDongTaiLine.setVisibility(View.GONE);
            lMemberLine.setVisibility(View.GONE);
            lShipingLine.setVisibility(View.GONE);
            lPriceLine.setVisibility(View.GONE);
            lContractLine.setVisibility(View.GONE);
            scheduleView.setVisibility(View.GONE);
            tvDongTai.setTextColor(getResources().getColor(R.color.black));
            tvMember.setTextColor(getResources().getColor(R.color.black));
            tvShiping.setTextColor(getResources().getColor(R.color.black));
            tvPrice.setTextColor(getResources().getColor(R.color.black));
            tvContract.setTextColor(getResources().getColor(R.color.black));

            // After collapsing every tab panel and clearing all highlights, only the team info
            // panel is left visible.
            teamInfoView.setVisibility(View.VISIBLE);
            value = "6team_2_02_more";

        } else if (v.getId() == R.id.tvScheduleShare) {
            StatisticsUtil.onEvent("6team_2_11_scheduleshare");
            // Share link carries the team id, the viewer's access token, the searched date and the
            // slot number as query parameters.
            String url = MyApplication.serverUrl + teamId + "?accessToken=" + AppPreferenceStore.getAccessToken() + "&scheduleDate=" + scheduleDate + "&time=" + time;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The raw date is kept as a fallback, so a parse failure still produces a usable
            // title.
            String dateString = scheduleDate;
            try {
                Date date = sdf.parse(scheduleDate);
                sdf = new SimpleDateFormat("yyyy年MM月dd日");
                dateString = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Title combines the team name, the formatted date and the slot text from
            // Schedule.getTimeStr.
            String title = "【" + tvTeamName.getText().toString() + "】" + dateString + " " + Schedule.getTimeStr(time) + " 以下成员有空闲档期";
            SharePopupWindow window = new SharePopupWindow(TeamHomeInfoVisitorActivity.this, TeamHomeInfoVisitorActivity.this, title, null, logo, url, new ShareHelper.ShareCallback() {

                @Override
                public void success() {
                }

                @Override
                public void start() {
                }
            });
            window.show(TeamHomeInfoVisitorActivity.this);


        }

        // A single analytics event is sent for the branches that set a value; empty or null values
        // send nothing.
        if (!TextUtils.isEmpty(value)) StatisticsUtil.onEvent(value);

    }
}
