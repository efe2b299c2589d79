package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访客查看的个人主页
 */
public class HomeInfoVisitorActivity extends BaseActivity {
    //动态
    private View dynamicView;
    /**
     * Underline under the dynamics tab. scrollBottom checks its visibility to decide whether the
     * dynamics tab is active, so it must be VISIBLE only while that tab is selected.
     */
    private View lDongTaiLine;
    private View lDongTai;
    private LinearListView dynamicListView;
    /**
     * Adapter built in bindData over the shared dynamicList. loadDynamic changes that list in
     * place and then redraws through dynamicListView, so no new adapter is needed per page.
     */
    private DynamicListAdapter dynamicAdapter;
    //档期
    private View lDangqiLine;
    private View lDangqi;
    private View scheduleView;
    /**
     * Schedules array from the last successful listHomeSchedule.do response. It is replaced,
     * together with scheduleAdapter, on every successful load.
     */
    private JSONArray scheduleArray;
    private ScheduleAdapter scheduleAdapter;
    private LinearListView scheduleListView;
    //作品
    private View lShipingLine;
    private View lShiping;
    private View videoView;
    private LinearListView videoListView;
    //资料
    private View lZhiliao;
    private View lZhiliaoLine;
    private View lInfo;
    private TextView tvIntro;//介绍

    private View lHeight;
    private View lHeightLine;

    private View lPrice;//优惠套餐
    private View lPriceLine;

    private TextView tvTotalAccessCount;//访问量

    private TextView tvTeam;
    private View lTeam;
    private View lTeamLayout;
    private View lTeamBackgrand;
    private TextView tvTeamName;
    private TextView tvTeamHome;

    //导航
    private TextView tvDynamic;
    private TextView tvSchedule;
    private TextView tvVideo;
    private TextView tvInfo;

    private ScrollBottomScrollView scrollView;
    private View lLoadMore;//加载更多

    private RefreshableView refreshableView;//下拉控制
    //========视频================
    private DynamicListAdapter videoAdapter;
    /**
     * Backing list for videoAdapter. loadVideo clears it before adding the response's videos, so a
     * reload does not stack a second copy of the rows.
     */
    private List<Map<String, String>> videoList = new ArrayList<>();
    private List<Map<String, String>> dynamicList = new ArrayList<>();
    /**
     * Next 1-based page to request from listDynamicPage.do. It is incremented only after a page
     * arrives successfully and is reset to 1 by pull-to-refresh.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Total count of dynamics as reported by the server. loadDynamic compares it with
     * dynamicList.size() to decide whether another page remains.
     */
    private int total = 0;
    /**
     * Stops repeated scroll-to-bottom events from starting overlapping page loads. scrollBottom
     * sets it before calling loadDynamic. It is cleared in onAfter, or directly in loadDynamic
     * when there is nothing left to fetch.
     */
    private boolean isLoad = false;
    /**
     * Chooses how new rows reach the list view: true rebuilds it with notifyChange, false appends
     * with addViews. It starts true so the first page rebuilds; bottom scrolling sets it false and
     * pull-to-refresh sets it back to true.
     */
    private boolean isRefresh = true;

    /**
     * Token of the profile owner being viewed, read from the intent extra. Every request on this
     * page sends it as userAccessToken or attentionAccessToken. bindData compares it with the
     * stored token to detect a user viewing their own page.
     */
    String accessToken = null;
    /**
     * Follow state of the viewed user: 1 means followed, anything else means not followed. It
     * picks the button label and whether a tap calls cancelAttention.do or attentionUser.do.
     */
    int attention = 0;
    /**
     * Optional intent extra, forwarded to accessHome.do only when it is non-empty.
     */
    String dynamicId = null;

    /**
     * Avatar URL from the latest user-info response. It is shared by the enlarged-avatar view, the
     * chat launch and the share popup.
     */
    String avatar;

    private String phone;//拨打电话使用
    private String homeUrl;//用于分享

    private ImageView ivCall;

    /**
     * After onCreate, screenWidth holds the smaller of the two display dimensions.
     */
    int screenWidth, screenHeight;

    private void loadDynamic() {
        // Fetching continues for the first page, or while fewer items are held than the server
        // total. Example: total 25 and pageSize 10; after three pages the list holds 25, so the
        // next bottom scroll takes the else branch and sends no request.
        if (pageNo == 1 || total != dynamicList.size()) {
        } else {
            // No request is sent on this path, so onAfter never runs. The guard has to be cleared
            // here or later scrolls would stay blocked.
            isLoad = false;
            return;
        }
        HttpParams params = new HttpParams();
        params.put("userAccessToken", accessToken);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        OkGo.post(MyApplication.baseUrl + "listDynamicPage.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                // Storing the raw response marks the dynamics tab as loaded, so setSelect1 will
                // not start another first-page fetch.
                dynamicsStr = data;
                // Only the first page can come from a pull-to-refresh, so only that page ends the
                // refresh animation.
                if (pageNo == 1) {
                    refreshableView.finishRefresh();
                }
                pageNo++;
                // total is updated on every page, so the paging check in loadDynamic always uses
                // the latest server count.
                total = result.getInt("total");
                // Merges this page's dynamics array into dynamicList through the adapter's static
                // helper before the list view is redrawn.
                DynamicListAdapter.addUniqueDynamics(result.getJSONArray("dynamics"), dynamicList);
                if (isRefresh) {
                    dynamicListView.notifyChange();
                } else {
                    dynamicListView.addViews();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
                // The load-more footer appears only for later pages. The first page relies on the
                // title progress indicator and the refresh header instead.
                if (pageNo > 1) {
                    lLoadMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
                // Clearing isLoad after each request lets the next bottom scroll fetch the
                // following page. The footer is hidden again and the call icon restored at the
                // same point.
                isLoad = false;
                ivCall.setVisibility(View.VISIBLE);
                lLoadMore.setVisibility(View.GONE);
            }

            @Override
            public void onError(String resp) {
                super.onError(resp);
                // A failed request ends any running pull-to-refresh animation, whichever page it
                // was for.
                refreshableView.finishRefresh();
                showLongToast(resp);
            }
        });
    }

    /**
     * Raw response strings for the four tab requests. Each is set only in its request's onSuccess,
     * so a null or empty value means that tab has not loaded successfully. setSelect1 to
     * setSelect4 test this before fetching.
     */
    String infoStr, dynamicsStr, schedulesStr, videosStr;

    private void loadInfo() {
        HttpParams params = new HttpParams();
        params.put("userAccessToken", accessToken);
        OkGo.post(MyApplication.baseUrl + "userInfo.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                // Caching the response here stops setSelect4 from reloading the profile tab on
                // later selections.
                infoStr = data;
                refreshableView.finishRefresh();
                JSONObject info = result.getJSONObject("info");
                avatar = info.getString("avatar");
                String name = info.getString("name");
                // userInfo.do sets the header avatar, name, phone and home image again,
                // overwriting what bindData set from getUserInfo.do.
                ivAvatar.setImage(avatar, 80);
                lookBigAvatar(ivAvatar.getImageView(), avatar);
                tvName.setText(RoleNames.getRoleNameByCode(info.getString("role")) + " " + name);
                phone = info.getString("phone");
                callPhoneBindViewByAccessToken(HomeInfoVisitorActivity.this, ivCall, accessToken);
                homeUrl = info.getString("homeUrl");
                //页面形象
                String homeImage = info.getString("homeImage");
                ImageLoader2.loadWideImage(homeImage, homeImageView);
                // A role code of "2" hides the height row and its divider. bindData applies the
                // same rule by parsing the role as an integer.
                if (TextUtils.equals(info.getString("role"), String.valueOf(2))) {
                    lHeight.setVisibility(View.GONE);
                    lHeightLine.setVisibility(View.GONE);
                }

                String sex = info.getString("sex");
                phone = info.getString("phone");
                String province = info.getString("province");
                String city = info.getString("city");
                String county = info.getString("county");
                info.getString("birthday");
                String age = info.getString("age");
                String height = info.getString("height");
                String weight = info.getString("weight");
                String intro = info.getString("intro");

                // When province equals city, the repeat is dropped: province "A", city "A", county
                // "B" gives "A B" instead of "A A B". This value is written to the city row and
                // then overwritten below.
                String cityStr = province + " " + city + " " + county;
                if (TextUtils.equals(province, city)) {
                    cityStr = province + " " + county;
                }
                initInfo(R.id.loInfoCity, "城市", cityStr);
                initInfo(R.id.loInfoName, "姓名", name);
                // Sex code "1" becomes 男 and "0" becomes 女. Any other value, including empty, is
                // shown unchanged.
                if (TextUtils.equals(sex, "1")) {
                    sex = "男";
                } else if (TextUtils.equals(sex, "0")) {
                    sex = "女";
                }
                initInfo(R.id.loInfoSex, "性别", sex);
                initInfo(R.id.loInfoPhone, "电话", phone);
                // The 岁 suffix is added only to a non-empty age, so a missing age shows as blank
                // rather than a bare unit.
                if (!TextUtils.isEmpty(age)) {
                    age = age + "岁";
                }
                initInfo(R.id.loInfoAge, "年龄\t", age);

                // Builds the figure text from whichever parts exist. Height "170" and weight "60"
                // give "170cm/60kg"; weight alone gives "60kg"; neither gives an empty string. The
                // slash is added only when a height came first.
                String shenStr = "";
                if (!TextUtils.isEmpty(height)) {
                    height = height + "cm";
                    shenStr = shenStr + height;
                }
                if (!TextUtils.isEmpty(weight)) {
                    weight = weight + "kg";
                    if (!TextUtils.isEmpty(shenStr)) {
                        shenStr = shenStr + "/";
                    }
                    shenStr = shenStr + weight;
                }
                initInfo(R.id.loInfoShencai, "身材", shenStr);
                // The weight row receives the already suffixed value, for example "60kg", or an
                // empty string when no weight was sent.
                initInfo(R.id.loInfoWeight, "体重", weight);
                // Final city text. A city of "不限" shows only the province; any other value shows
                // all three parts, so the province-equals-city shortening above does not reach the
                // screen.
                if (!TextUtils.equals("不限", city)) {
                    cityStr = province + " " + city + " " + county;
                } else {
                    cityStr = province;
                }
                initInfo(R.id.loInfoCity, "城市", cityStr);
                if (!TextUtils.isEmpty(intro)) {
                    if (intro.length() <= 0) {
                        tvIntro.setGravity(Gravity.RIGHT);
                    }
                }
                tvIntro.setText(intro);
                //优惠套餐
                final JSONArray prices = info.getJSONArray("prices");
                // With an empty prices array, the package row and its divider are hidden.
                // Otherwise the row shows the first entry and opens the full list when tapped.
                if (prices.length() == 0) {
                    lPrice.setVisibility(View.GONE);
                    lPriceLine.setVisibility(View.GONE);
                } else {
                    lPrice.setVisibility(View.VISIBLE);
                    lPriceLine.setVisibility(View.VISIBLE);
                    tvPrice.setText(prices.getJSONObject(0).getString("area") + "　" + prices.getJSONObject(0).getString("price") + "元");
                    lPrice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Map<String, Object> param = new HashMap<>();
                                // The prices array and description are read from the info object
                                // at tap time and passed to HomePriceActivity. A JSON failure is
                                // caught and printed, and no screen opens.
                                param.put("prices", info.getJSONArray("prices"));
                                param.put("priceDesc", info.getString("priceDesc"));
                                startIntent(HomePriceActivity.class, param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String resp) {
                super.onError(resp);
                ToastUtil.show(resp);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }
        });
    }

    private void loadSchedule() {
        HttpParams params = new HttpParams();
        params.put("userAccessToken", accessToken);
        OkGo.post(MyApplication.baseUrl + "listHomeSchedule.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                schedulesStr = data;
                refreshableView.finishRefresh();
                // A new adapter is created over the fresh array on every load, so stale rows from
                // an earlier load are not kept.
                scheduleArray = result.getJSONArray("schedules");
                scheduleAdapter = new ScheduleAdapter(getApplicationContext(), scheduleArray);
                scheduleListView.setDivider(R.drawable.shape_divider);
                scheduleListView.setAdapter(scheduleAdapter);
                scheduleListView.notifyChange();
                // After the schedule is rendered, the shared scroll view jumps back to the top.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                // An empty schedule shows the ask panel, and the button gets its listener here.
                // The listener is registered again each time a reload comes back empty.
                if (scheduleArray.length() == 0) {
                    findViewById(R.id.lAsk).setVisibility(View.VISIBLE);
                    TextView btnAsk = (TextView) findViewById(R.id.btnAsk);
                    btnAsk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpParams params = new HttpParams();
                            params.put("userAccessToken", accessToken);
                            OkGo.post(MyApplication.baseUrl + "askSchedule.do").tag(HomeInfoVisitorActivity.this).params(params).execute(new ProgressJsonCallback(HomeInfoVisitorActivity.this, "提交数据") {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                                    // Result codes: 1 means the request was accepted, so the
                                    // button is disabled and greyed, which blocks a second request
                                    // until the screen is rebuilt. 2 shows the server message in a
                                    // dialog. Any other code shows a generic failure toast.
                                    if (code == 1) {
                                        TextView btnAsk = (TextView) findViewById(R.id.btnAsk);
                                        btnAsk.setEnabled(false);
                                        btnAsk.setTextColor(getResources().getColor(R.color.graySearchHint));
                                        btnAsk.setBackgroundResource(R.drawable.bg_btn_shape_gray);
                                        showAlertDialog("请求档期成功，" + tvName.getText().toString() + "已收到您的档期请求！");
                                    } else if (code == 2) {
                                        showAlertDialog(msg);
                                    } else {
                                        ToastUtil.show("请求失败!");
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(String resp) {
                super.onError(resp);
                showLongToast(resp);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }
        });
    }

    private void loadVideo() {
        HttpParams params = new HttpParams();
        params.put("userAccessToken", accessToken);
        OkGo.post(MyApplication.baseUrl + "listVideo.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                // Caching the response stops setSelect3 from fetching again. Pull-to-refresh still
                // reloads videos.
                videosStr = data;
                refreshableView.finishRefresh();
                // The list is cleared here as well as in onRefresh, so a reload started from
                // setSelect3 also replaces the rows instead of adding to them.
                videoList.clear();
                DynamicListAdapter.addUniqueDynamics(result.getJSONArray("videos"), videoList);
                videoListView.notifyChange();
                // With no videos, the works-request panel appears. Its button follows the same
                // result-code handling as the schedule request, but posts to askVideo.do.
                if (videoList.size() == 0) {
                    findViewById(R.id.lAsk2).setVisibility(View.VISIBLE);
                    TextView btnAsk = (TextView) findViewById(R.id.btnAsk2);
                    btnAsk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpParams params = new HttpParams();
                            params.put("userAccessToken", accessToken);
                            OkGo.post(MyApplication.baseUrl + "askVideo.do").tag(HomeInfoVisitorActivity.this).params(params).execute(new ProgressJsonCallback(HomeInfoVisitorActivity.this, "提交数据") {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                                    if (code == 1) {
                                        TextView btnAsk = (TextView) findViewById(R.id.btnAsk2);
                                        btnAsk.setEnabled(false);
                                        btnAsk.setTextColor(getResources().getColor(R.color.graySearchHint));
                                        btnAsk.setBackgroundResource(R.drawable.bg_btn_shape_gray);
                                        showAlertDialog("请求作品成功，" + tvName.getText().toString() + "已收到您的作品请求！");
                                    } else if (code == 2) {
                                        showAlertDialog(msg);
                                    } else {
                                        ToastUtil.show("请求失败!");
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(String resp) {
                super.onError(resp);
                ToastUtil.show(resp);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }
        });
    }

    /**
     * 动态
     */
    private void setSelect1() {
        // Each setSelect method shows one underline and one content area, hides the other three of
        // each, highlights its label and enables pull-to-refresh. Data is fetched only while the
        // tab's cached response is empty, so a failed load is retried on the next selection.
        lDongTaiLine.setVisibility(View.VISIBLE);
        lDangqiLine.setVisibility(View.GONE);
        lShipingLine.setVisibility(View.GONE);
        lZhiliaoLine.setVisibility(View.GONE);
        dynamicView.setVisibility(View.VISIBLE);
        scheduleView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        lInfo.setVisibility(View.GONE);

        tvDynamic.setTextColor(getResources().getColor(R.color.colorAccent));
        tvSchedule.setTextColor(getResources().getColor(R.color.black));
        tvVideo.setTextColor(getResources().getColor(R.color.black));
        tvInfo.setTextColor(getResources().getColor(R.color.black));
        refreshableView.setRefreshEnabled(true);
        // The first page loads only if nothing has loaded yet. Later pages come from scrollBottom,
        // and reloads come from pull-to-refresh.
        if (TextUtils.isEmpty(dynamicsStr)) {
            loadDynamic();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * 档期
     */
    private void setSelect2() {
        lDongTaiLine.setVisibility(View.GONE);
        lDangqiLine.setVisibility(View.VISIBLE);
        lShipingLine.setVisibility(View.GONE);
        lZhiliaoLine.setVisibility(View.GONE);
        dynamicView.setVisibility(View.GONE);
        scheduleView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        lInfo.setVisibility(View.GONE);

        tvDynamic.setTextColor(getResources().getColor(R.color.black));
        tvSchedule.setTextColor(getResources().getColor(R.color.colorAccent));
        tvVideo.setTextColor(getResources().getColor(R.color.black));
        tvInfo.setTextColor(getResources().getColor(R.color.black));
        refreshableView.setRefreshEnabled(true);
        // The schedule is fetched only while no successful response is cached.
        if (TextUtils.isEmpty(schedulesStr)) {
            loadSchedule();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * 作品
     */
    private void setSelect3() {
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

        tvVideo.setTextColor(getResources().getColor(R.color.colorAccent));
        tvInfo.setTextColor(getResources().getColor(R.color.black));
        refreshableView.setRefreshEnabled(true);
        // The works tab is fetched only while no successful video response is cached.
        if (TextUtils.isEmpty(videosStr)) {
            loadVideo();
        }
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * 资料
     */
    private void setSelect4() {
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
        tvInfo.setTextColor(getResources().getColor(R.color.colorAccent));
        refreshableView.setRefreshEnabled(true);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // The profile tab checks its cache after scrolling to the top; the other tabs check
        // before. Both steps run either way.
        if (TextUtils.isEmpty(infoStr)) {
            loadInfo();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // An analytics event is assigned only for the four tab buttons.
        String eventId = "";
        if (viewId == R.id.lDongTai) {
            setSelect1();
            eventId = "5me_4_04_dongtai";
        } else if (viewId == R.id.lDangqi) {
            setSelect2();
            eventId = "5me_4_05_schedule";
        } else if (viewId == R.id.lShiping) {
            setSelect3();
            eventId = "5me_4_06_zuoping";
        } else if (viewId == R.id.lZhiliao) {
            setSelect4();
            eventId = "5me_4_07_ziliao";
        } else {
            // Any other click, such as the call icon or the price row registered in bindData, is
            // left to super.onClick, and no tab event is logged.
            return;
        }
        StatisticsUtil.onEvent(eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitleMessage("个人主页");
        //头部 左边返回箭头
        setBackButton();
        accessToken = getIntent().getStringExtra("accessToken");
        dynamicId = getIntent().getStringExtra("dynamicId");
        // Height is read into screenWidth and width into screenHeight, then the smaller value is
        // kept. A 1080×1920 display gives screenWidth 1080.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        //绑定数据
        bindData();

        // The type extra defaults to 1, the dynamics tab; 2 opens schedule and 3 opens works. Any
        // other value selects no tab, and the profile tab opens only from a click.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            setSelect1();
        } else if (type == 2) {
            setSelect2();
        } else if (type == 3) {
            setSelect3();
        }

        //记录访问并显示访问量
        final HttpParams params = new HttpParams();
        params.put("userAccessToken", accessToken);
        if (!TextUtils.isEmpty(dynamicId)) {
            params.put("dynamicId", dynamicId);
        }
        OkGo.post(MyApplication.baseUrl + "accessHome.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                int totalAccessCount = result.getInt("totalAccessCount");
                tvTotalAccessCount.setText("访问量：" + totalAccessCount);
            }
        });

        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scroll(int l, int t, int oldl, int oldt) {
                ivCall.setVisibility(View.VISIBLE);
            }

            @Override
            public void scrollBottom() {
                // More pages load only while the dynamics tab is active and no page request is in
                // flight.
                if (lDongTaiLine.getVisibility() == View.VISIBLE) {
                    if (!isLoad) {
                        isLoad = true;
                        // isRefresh is set to false so that the next page is appended with
                        // addViews rather than rebuilding the whole list.
                        isRefresh = false;
                        loadDynamic();
                    }
                }

                // The call icon is hidden at the bottom of the scroll. The scroll callback shows
                // it again on the next movement.
                ivCall.setVisibility(View.GONE);
            }
        });

        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView rv) {
                // Pull-to-refresh reloads whichever content area is visible. For dynamics it first
                // resets pageNo, total and the list, so loadDynamic passes its first-page check
                // and rebuilds from page 1.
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
    }

    private TextView tvName;//昵称
    private TextView tvPrice;//多少起
    private VipImageView ivAvatar;//头像
    private ImageView homeImageView;
    private Button btnChat, btnAttention;//底部

    /**
     * Registers this activity as click listener for the tabs, call icon and price row. It then
     * wires both list views to their adapters and fetches getUserInfo.do, which sets the header,
     * team link, chat and follow buttons and the share action.
     */
    private void bindData() {
        lDongTai.setOnClickListener(this);
        lDangqi.setOnClickListener(this);
        lShiping.setOnClickListener(this);
        lZhiliao.setOnClickListener(this);
        lPrice.setOnClickListener(this);
        ivCall.setOnClickListener(this);

        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        // Both adapters hide the team entry, since the page already belongs to one user.
        dynamicAdapter.setHideTeamEntry(true);
        dynamicListView.setAdapter(dynamicAdapter);
        dynamicListView.setDivider(R.drawable.shape_divider_10);

        videoAdapter = new DynamicListAdapter(this, videoList);
        videoAdapter.setHideTeamEntry(true);
        videoListView.setAdapter(videoAdapter);
        videoListView.setDivider(R.drawable.shape_divider_10);

        HttpParams params = new HttpParams();
        params.put("userAccessToken", accessToken);
        OkGo.post(MyApplication.baseUrl + "getUserInfo.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                avatar = result.getString("avatar");
                ivAvatar.setImage(avatar, 80);
                lookBigAvatar(ivAvatar.getImageView(), avatar);
                final String name = RoleNames.getRoleNameByCode(result.getString("role")) + " " + result.getString("name");
                tvName.setText(name);
                String homeImage = result.getString("homeImage");
                ImageLoader2.loadWideImage(homeImage, homeImageView);

                phone = result.getString("phone");
                homeUrl = result.getString("homeUrl");
                callPhoneBindViewByAccessToken(HomeInfoVisitorActivity.this, ivCall, accessToken);

                // Here the role is parsed as an integer; a role of 2 hides the height row as in
                // loadInfo.
                if (Integer.parseInt(result.getString("role")) == 2) {
                    lHeight.setVisibility(View.GONE);
                    lHeightLine.setVisibility(View.GONE);
                }
                final String teamId = result.getString("teamId");
                String teamName = result.getString("teamName");
                // The team label appears only when teamId is non-empty. Tapping it opens
                // TeamHomeActivity with that teamId.
                if (!TextUtils.isEmpty(teamId)) {
                    tvTeam.setVisibility(View.VISIBLE);
                    tvTeam.setText(teamName + "成员");
                    tvTeam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> param = new HashMap<>();
                            param.put("teamId", teamId);
                            startIntent(TeamHomeActivity.class, param);
                        }
                    });
                }
                final String rongUserId = result.getString("rongUserId");
                // When the stored token equals the viewed token, the user is looking at their own
                // page. The bottom bar with chat and follow is then hidden, and the chat button
                // gets no listener.
                if (TextUtils.equals(AppPreferenceStore.getAccessToken(), accessToken)) {
                    findViewById(R.id.lBottom).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lBottom).setVisibility(View.VISIBLE);
                    btnChat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Chat opens with the viewed user's rongUserId plus the avatar and
                            // role-prefixed name from this response.
                            ChatLauncher.startChat(HomeInfoVisitorActivity.this, rongUserId, avatar, name);
                            StatisticsUtil.onEvent("5me_4_13_chat");
                        }
                    });
                }

                // The follow state arrives as a string and is parsed into the shared attention
                // field that the button listener reads on each tap.
                attention = Integer.parseInt(result.getString("attention"));
                btnAttention.setText(attention == 1 ? "已关注" : "+关注");
                btnAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.onEvent("5me_4_12_attention");
                        // The field is read at tap time, so after each success the same listener
                        // switches between cancel and follow.
                        if (attention == 1) {
                            HttpParams params = new HttpParams();
                            params.put("attentionAccessToken", accessToken);
                            OkGo.post(MyApplication.baseUrl + "cancelAttention.do").tag(HomeInfoVisitorActivity.this).params(params).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                                    ToastUtil.show("取消关注成功!");
                                    attention = 0;
                                    Intent intent = new Intent();
                                    intent.putExtra("attention", String.valueOf(attention));
                                    // The new follow state is returned to the calling screen as
                                    // the string extra "attention", "0" or "1", with RESULT_OK.
                                    setResult(RESULT_OK, intent);
                                    btnAttention.setText(attention == 1 ? "已关注" : "+关注");
                                }
                            });
                        } else {
                            HttpParams params = new HttpParams();
                            params.put("attentionAccessToken", accessToken);
                            OkGo.post(MyApplication.baseUrl + "attentionUser.do").tag(HomeInfoVisitorActivity.this).params(params).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                                    // The follow path changes state only when code is 1 and
                                    // otherwise shows the server message. The cancel path above
                                    // changes state on any success callback.
                                    if (code != 1) {
                                        ToastUtil.show(msg);
                                        return;
                                    }
                                    ToastUtil.show("关注成功!");
                                    attention = 1;
                                    Intent intent = new Intent();
                                    intent.putExtra("attention", String.valueOf(attention));
                                    setResult(RESULT_OK, intent);
                                    btnAttention.setText(attention == 1 ? "已关注" : "+关注");
                                }
                            });
                        }
                    }
                });
                // The share button sits in the title bar. Its text uses the role-prefixed name,
                // and it shares the avatar and homeUrl known at tap time.
                setTitleButton(R.drawable.icon_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With name "X", the share text reads 【X】最新档期、作品！.
                        String shareContent = "【" + name + "】最新档期、作品！";
                        new SharePopupWindow(HomeInfoVisitorActivity.this, HomeInfoVisitorActivity.this, shareContent, null, avatar, homeUrl, new ShareHelper.ShareCallback() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void start() {
                            }
                        }).show(HomeInfoVisitorActivity.this);
                        StatisticsUtil.onEvent("5me_4_02_share");
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // tvIntro is released before the base class's own teardown runs.
        tvIntro = null;
        super.onDestroy();
    }
}
