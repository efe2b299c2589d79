/*
 * Shows one tab of a paged feed of posts in a list with pull to refresh and load more, fetched
 * over HTTP with OkGo. The tab number from the arguments picks the endpoint, and tab 2 also sends
 * province and city filters. Tab 0 loads as soon as it is created, while other tabs wait for a
 * broadcast. loadDynamics fills the shared dynamics list of string maps and drops duplicates, and
 * DynamicAdapter draws each map as a video, live or post row with photos, likes, comments and
 * follow controls. Detail screens are opened with request code 100, and onActivityResult copies
 * the returned like and comment values back into dynamics before redrawing.
 */
package com.welvolio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.activity.HomePhotoActivity;
import com.welvolio.activity.HunYuCycleDynamicDetailActivity;
import com.welvolio.activity.SchoolActivity;
import com.welvolio.activity.TeamHomeActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.CollapsibleTextView;
import com.welvolio.view.RefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lifecycle methods, the adapter and the inner listeners all share the dynamics list and the
 * paging fields below, so a change made in one place shows in every other.
 */
public class HunyuCycleFragment_backup extends BaseFragment {

    /**
     * Custom list view whose refresh and load-more indicators are both closed in the onAfter of
     * loadDynamics.
     */
    private RefreshAndLoadMoreListView listView;
    private DynamicAdapter adapter;
    private View loadingView;
    private ImageView loadingImage;
    /**
     * Frame animation taken from the loading image; it is started in onCreateView and stopped the
     * first time a request finishes while the loading view is still visible.
     */
    AnimationDrawable loadingAnimation;

    /**
     * Tab number from the arguments, default 0. It picks the endpoint in loadDynamics and is
     * appended to both broadcast action names. Tab 0 alone gets the school banner and sends
     * commend 0.
     */
    private int index = 0;
    /**
     * New receivers are made and registered in each onCreateView and are unregistered in
     * onDestroyView, so they only live while the view does.
     */
    LoadReceiver loadReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;
    /**
     * Holds the shorter side of the display once onCreateView has run, and is used to size single
     * photos; screenWidth is read only for that comparison.
     */
    int screenContentWidth;
    int screenWidth;

    /**
     * Last page number that loaded with at least one item. A refresh resets it to 1, and a load
     * more asks for page + 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Cleared by the first LoadReceiver broadcast, so later broadcasts with the same action do not
     * load again.
     */
    private boolean firstLoad = true;
    /**
     * Read by the OkGo callback when the response arrives, not when the request is sent. True
     * makes the response replace dynamics; false appends to it and may advance page.
     */
    private boolean refreshing = true; // 是否是刷新
    /**
     * Each entry is one post flattened to string values by JsonUtils.jsonToMap; the adapter, the
     * click handlers and onActivityResult all read and change these same map objects.
     */
    private List<Map<String, String>> dynamics = new ArrayList<Map<String, String>>();
    /**
     * Keeps onLoadMore from starting a second load more while one is running; onAfter resets it
     * whether the request succeeded or failed.
     */
    private boolean loadingMore = false;


    /**
     * Reads the tab number and, for tab 0 only, starts the first page load here, before any view
     * exists; because refreshing starts as true, this call asks for page 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index", 0);
        }
        if (index == 0) {
            loadDynamics();
        }
    }

    /**
     * Registers the two broadcast receivers, measures the display, inflates the layout, starts the
     * loading animation, and wires the list's adapter, item clicks, refresh and load more.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loadReceiver = new LoadReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // The action name ends with the tab number; for example, tab 3 listens for
        // hunyuCycleFragment3, so each tab instance can be triggered on its own.
        intentFilter.addAction("hunyuCycleFragment" + index);

        getActivity().registerReceiver(loadReceiver, intentFilter);

        scrollTopReceiver = new ScrollTopReceiver();

        IntentFilter scrollTopIntentFilter = new IntentFilter();
        scrollTopIntentFilter.addAction("hunyuCycleScrollTopFragment" + index);

        getActivity().registerReceiver(scrollTopReceiver, scrollTopIntentFilter);

        // Starts from the display height and is clamped to the width below, so it ends as the
        // shorter side: 1080 x 1920 in portrait gives 1080, and 1920 x 1080 in landscape also
        // gives 1080.
        screenContentWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();

        if (screenContentWidth > screenWidth) {
            screenContentWidth = screenWidth;
        }

        View convertView = inflater.inflate(R.layout.fragment_hunyucycle, null);
        loadingView = convertView.findViewById(R.id.loading);
        loadingImage = (ImageView) convertView.findViewById(R.id.loading_img);
        // The cast needs the loading image's drawable to be an AnimationDrawable; any other
        // drawable type throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        listView = (RefreshAndLoadMoreListView) convertView.findViewById(R.id.listView);

        adapter = new DynamicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // List positions are shifted down by one except at 0, so positions 0 and 1 both
                // open entry 0, and position 3 opens entry 2.
                int position2 = 0;
                if (position > 0) {
                    position2 = position - 1;
                } else {
                    position2 = position;
                }
                // Any shifted position at or beyond dynamics.size() opens nothing.
                if (position2 >= dynamics.size()) {
                    return;
                }

                Map<String, String> dynamic = dynamics.get(position2);

                // The String map is copied into an Object map for openActivityForResult; request
                // code 100 sends the result to onActivityResult.
                HashMap<String,Object> extras = new HashMap<String, Object>();
                for(Map.Entry<String,String> val : dynamic.entrySet()){
                    extras.put(val.getKey(),val.getValue());
                }

                openActivityForResult(HunYuCycleDynamicDetailActivity.class, extras, 100);
            }
        });

        listView.setonRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {

            @Override
            public void onLoadMore() {
                // When exactly two entries are loaded, load more only closes both indicators and
                // sends no request.
                if (dynamics.size() == 2) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                    return;
                }
                // Setting loadingMore before the call stops repeated onLoadMore triggers from
                // sending parallel requests; setting refreshing to false makes the response
                // append.
                if (!loadingMore) {
                    LogUtils.logMessage("加载数据：" + loadingMore);
                    loadingMore = true;
                    refreshing = false;
                    loadDynamics();
                }
            }

            @Override
            public void onRefresh() {
                // There is no loadingMore guard here. Setting refreshing to true makes the
                // response clear and replace dynamics and resets page to 1.
                refreshing = true;
                loadDynamics();
            }
        });
        return convertView;
    }

    /**
     * Acts only on RESULT_OK with request code 100, the code that every detail launch in this
     * fragment uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    String dynamicId = intent.getStringExtra("dynamicId");
                    String zan = intent.getStringExtra("zan");
                    String zanCount = intent.getStringExtra("zanCount");
                    String commentCount = intent.getStringExtra("commentCount");

                    // Updates only the first entry whose dynamicId matches. With no match nothing
                    // changes, but the adapter is still notified.
                    for (int i = 0; i < dynamics.size(); i++) {
                        if (TextUtils.equals(dynamics.get(i).get("dynamicId"), dynamicId)) {
                            dynamics.get(i).put("zan", zan);
                            dynamics.get(i).put("zanCount", zanCount);
                            dynamics.get(i).put("commentCount", commentCount);
                            break;
                        }
                    }

                    adapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }


    /**
     * Builds the page parameters from refreshing and page, picks an endpoint by tab and posts with
     * OkGo. The callback then merges the response into dynamics and always closes the loading view
     * and list indicators.
     */
    private void loadDynamics() {
        HttpParams params = new HttpParams();

        // Refresh asks for page 1. Load more asks for page + 1 without changing page, so a failed
        // or empty load more asks for the same page next time. For example, page 2 requests 3, and
        // only a non-empty success moves page to 3.
        if (refreshing) {
            page = 1;
            params.put("pageNo", 1);
        } else {
            params.put("pageNo", page + 1);
            StatisticsUtil.recordEvent("4hunyucycle_1_15_page");
        }
        params.put("pageSize", pageSize);

        // Tab 2 sends the province and city stored in AppPreferenceStore; other tabs send only the
        // paging parameters.
        if (index == 2) { //同城
            params.put("cycleProvince", AppPreferenceStore.getHunyuCycleProvince());
            params.put("cycleCity", AppPreferenceStore.getHunyuCycleCity());
        }

        // Tabs 0 to 5 each map to one endpoint name; any other tab number keeps the tab 0 name as
        // the default.
        String url = "hunyuCycleRecommendNew";
        if (index == 0) {
            url = "hunyuCycleRecommendNew";
        } else if (index == 1) {
            url = "hunyuCycleHome";
        } else if (index == 2) {
            url = "hunyuCycleCity";
        } else if (index == 3) {
            url = "hunyuCycleVideo";
        } else if (index == 4) {
            url = "hunyuCycleMeiTu";
        } else if (index == 5) {
            url = "hunyuCycleCollect";
        }

        // Example: tab 1 posts to MyApplication.baseUrl followed by hunyuCycleHome.do.
        url = MyApplication.baseUrl + url + ".do";

        // Tagging the request with this fragment groups it under the fragment in OkGo.
        OkGo.post(url).tag(this).params(params).execute(new JsonCallback() {

            // Runs after both success and error, so loadingMore is always released and both list
            // indicators always close. The loading view is hidden only on the first completion
            // that finds it still visible.
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                loadingMore = false;
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    if (loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                    }
                }
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
            }

            @Override
            public void onBefore(BaseRequest baseRequest) {
                super.onBefore(baseRequest);
            }

            // Shows the error text and leaves the list contents and page unchanged.
            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(int status, String message, JSONObject data, String debugInfo) throws Exception {
                // Only status 1 changes the list; any other status shows the server message and
                // keeps the current entries and page.
                if (status == 1) {

                    JSONArray dataArray = data.getJSONArray("dynamics");

                    // A refresh clears the old entries only once the new page has arrived, so the
                    // list stays filled during the request; load more advances page only when
                    // items came back.
                    if (refreshing) {
                        dynamics.clear();
                    } else {
                        if (dataArray.length() > 0) {
                            page++;
                        }
                    }

                    // An exception while parsing one element, such as a non-numeric time in the
                    // duplicate check, skips only that element. The rest of this page is still
                    // added, and the adapter is still notified.
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {

                            Map<String, String> map = JsonUtils.jsonToMap(dataArray.getJSONObject(i));

                            boolean flag = true;

                            // Entries of type 0 skip this check and are always added. Any other
                            // entry is dropped if an existing entry has the same dynamicId, or if
                            // a second existing entry has the same accessToken and
                            // DateUtil.minutesBetween of their times is below 15. Example: one
                            // token already has posts at 10:00 and 10:05, and both pass the time
                            // test against a new 10:08 post by that token; the first raises count
                            // to 1, the second to 2 > 1, so the new post is dropped.
                            if (!TextUtils.equals(map.get("type"), "0")) {
                                int count = 0;
                                for (int j = 0; j < dynamics.size(); j++) {
                                    // The order of the tests matters: the time fields are parsed
                                    // only when the tokens match, and count grows only when both
                                    // the token test and the time test pass.
                                    if (TextUtils.equals(map.get("dynamicId"), dynamics.get(j).get("dynamicId")) ||
                                            (TextUtils.equals(map.get("accessToken"), dynamics.get(j).get("accessToken")) &&
                                                    DateUtil.minutesBetween(Long.parseLong(dynamics.get(j).get("time")), Long.parseLong(map.get("time"))) < 15 &&
                                                    ++count > 1)) {
                                        flag = false;
                                        break;
                                    }
                                }
                            }

                            // 去重
                            if (flag) {
                                dynamics.add(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Notified once after the whole page, even when every element was dropped or
                    // skipped.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(message);
                }
            }
        });
    }

    /**
     * Draws dynamics by position. Each row picks one of three layouts from the entry's type: 0 is
     * a video, -1 is a live card, and anything else is a post whose media area depends on types 1,
     * 2 and 3.
     */
    class DynamicAdapter extends BaseAdapter {
        final HunyuCycleFragment_backup fragment = HunyuCycleFragment_backup.this;

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * The row id is simply the position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a new or recycled row; because rows are reused, visibility, text, images and
         * listeners are set again on each call for the parts this entry's type uses.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder = null;
            // Child views are looked up only for a new row; the ViewHolder stored in the row's tag
            // saves these lookups when the row is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_hunyu_cycle_dynamic2, null);

                convertView.findViewById(R.id.dynamic_root);

                viewHolder.schoolBanner = (ImageView) convertView.findViewById(R.id.school_banner);

                viewHolder.location = (TextView) convertView.findViewById(R.id.location);
                viewHolder.locationLayout = (View) convertView.findViewById(R.id.location_layout);
                viewHolder.viewCount = (TextView) convertView.findViewById(R.id.viewCount);
                viewHolder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
                viewHolder.zanCount = (TextView) convertView.findViewById(R.id.zanCount);

                viewHolder.attentionIcon = (ImageView) convertView.findViewById(R.id.attention_icon);

                viewHolder.teamName = (TextView) convertView.findViewById(R.id.team_name);

                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                viewHolder.roleName = (TextView) convertView.findViewById(R.id.role_name);
                viewHolder.submitTime = (TextView) convertView.findViewById(R.id.submit_time);
                viewHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);

                viewHolder.photoGroupLayout = convertView.findViewById(R.id.photo_group_layout);
                viewHolder.photoGroupCover = (ImageView) convertView.findViewById(R.id.photo_group_cover);
                viewHolder.photoGroupTitle = (TextView) convertView.findViewById(R.id.photo_group_title);

                viewHolder.singlePhotoLayout = convertView.findViewById(R.id.single_photo_layout);
                viewHolder.singlePhotoCover = (ImageView) convertView.findViewById(R.id.single_photo_cover);
                ImageView singlePhotoPlay = (ImageView) convertView.findViewById(R.id.single_photo_play);

                viewHolder.singlePhotoImage = (ImageView) convertView.findViewById(R.id.single_photo_image);

                viewHolder.multiPhotoLayout = convertView.findViewById(R.id.multi_photo_layout);
                View row1 = convertView.findViewById(R.id.row1);
                viewHolder.multiPhoto1 = (ImageView) convertView.findViewById(R.id.photo1);
                viewHolder.multiPhoto2 = (ImageView) convertView.findViewById(R.id.photo2);
                viewHolder.multiPhoto3 = (ImageView) convertView.findViewById(R.id.photo3);
                viewHolder.multiPhotoRowOne = (View) convertView.findViewById(R.id.row2);
                viewHolder.multiPhoto4 = (ImageView) convertView.findViewById(R.id.photo4);
                viewHolder.multiPhoto5 = (ImageView) convertView.findViewById(R.id.photo5);
                viewHolder.multiPhoto6 = (ImageView) convertView.findViewById(R.id.photo6);
                viewHolder.multiPhotoRowTwo = (View) convertView.findViewById(R.id.row3);
                viewHolder.multiPhoto7 = (ImageView) convertView.findViewById(R.id.photo7);
                viewHolder.multiPhoto8 = (ImageView) convertView.findViewById(R.id.photo8);
                viewHolder.multiPhoto9 = (ImageView) convertView.findViewById(R.id.photo9);

                viewHolder.videoLayout = convertView.findViewById(R.id.videoLayout);

                viewHolder.normalLayout = convertView.findViewById(R.id.normalLayout);
                viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
                viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
                viewHolder.videoWord = (TextView) convertView.findViewById(R.id.video_word);

                viewHolder.liveLayout = convertView.findViewById(R.id.liveLayout);
                viewHolder.liveCover = (ImageView) convertView.findViewById(R.id.live_cover);
                viewHolder.liveTitle = (TextView) convertView.findViewById(R.id.live_title);
                viewHolder.liveTime = (TextView) convertView.findViewById(R.id.live_time);
                viewHolder.livePrice = (TextView) convertView.findViewById(R.id.live_price);
                viewHolder.liveState = (TextView) convertView.findViewById(R.id.live_states);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Handlers that capture item work on the same map object held in dynamics, not on a
            // copy.
            final Map<String, String> item = dynamics.get(position);

            // The school banner appears only on the first row of tab 0 and is hidden on every
            // other row, including recycled ones.
            if (position == 0 && index == 0) {
                viewHolder.schoolBanner.setVisibility(View.VISIBLE);
                ImageLoader2.loadNoCache(AppPreferenceStore.getSchoolImage(), viewHolder.schoolBanner);
                viewHolder.schoolBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivity(SchoolActivity.class);
                        StatisticsUtil.recordEvent("4hunyucycle_1_07_school");
                    }
                });
            } else {
                viewHolder.schoolBanner.setVisibility(View.GONE);
            }

            final String type = item.get("type");

            // Type 0 shows only the video layout; its click passes the video fields listed below,
            // not the whole entry, to SchoolActivity.
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "0")) {
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                viewHolder.normalLayout.setVisibility(View.GONE);
                viewHolder.liveLayout.setVisibility(View.GONE);

                ImageLoader2.loadImageNoCache(item.get("logo"), viewHolder.videoCover);
                viewHolder.videoTitle.setText(item.get("title"));
                viewHolder.videoWord.setText(item.get("word"));
                viewHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Map<String, Object> dynamic = new HashMap<String, Object>();
                            dynamic.put("videoId", item.get("videoId"));
                            dynamic.put("name", item.get("name"));
                            dynamic.put("avatar", item.get("avatar"));
                            dynamic.put("role", item.get("role"));
                            dynamic.put("accessToken", item.get("accessToken"));
                            dynamic.put("teamName", item.get("teamName"));
                            dynamic.put("vid", item.get("vid"));
                            dynamic.put("logo", item.get("logo"));
                            dynamic.put("title", item.get("title"));
                            dynamic.put("price", item.get("price"));
                            dynamic.put("second", item.get("second"));
                            dynamic.put("shortSecond", item.get("shortSecond"));
                            dynamic.put("word", item.get("word"));

                            // Any exception while building the extras or starting the screen is
                            // caught and printed, so a bad entry does not end the click with a
                            // crash.
                            openActivityWithExtras(SchoolActivity.class, dynamic);
                            StatisticsUtil.recordEvent("4hunyucycle_1_07_itemschool");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "-1")) { //-1: 直播
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.normalLayout.setVisibility(View.GONE);
                viewHolder.liveLayout.setVisibility(View.VISIBLE);

                ImageLoader2.loadImageNoCache(item.get("logo"), viewHolder.liveCover);
                viewHolder.liveTitle.setText(item.get("title"));
                viewHolder.liveTime.setText(item.get("time"));

                String priceText = item.get("priceText");
                if (TextUtils.isEmpty(priceText)) {
                    viewHolder.livePrice.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.livePrice.setVisibility(View.VISIBLE);
                    viewHolder.livePrice.setText(priceText);
                }

                String liveState = item.get("liveState");
                if (TextUtils.isEmpty(liveState)) {
                    viewHolder.liveState.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.liveState.setVisibility(View.VISIBLE);
                    viewHolder.liveState.setText(liveState);
                }

                viewHolder.liveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // The entry's url is parsed and handed to AppUtils.startUriActivity; a
                            // missing url makes Uri.parse throw, and that is caught and printed
                            // like any failure to start.
                            Uri uri = Uri.parse(item.get("url"));
                            AppUtils.startUriActivity(getActivity(), uri);

                            StatisticsUtil.recordEvent("4hunyucycle_1_16_live");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else { //动态返回的是动态
                // Every other type, including a missing one, uses the normal post layout.
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.liveLayout.setVisibility(View.GONE);
                viewHolder.normalLayout.setVisibility(View.VISIBLE);

                String province = item.get("province");
                String city = item.get("city");
                // The location row hides only when both parts are empty; otherwise the two parts
                // are joined with a space.
                String location = province + " " + city;

                if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
                    viewHolder.locationLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.locationLayout.setVisibility(View.VISIBLE);
                }

                viewHolder.location.setText(location);
                // Each counter shows a fixed label followed by the raw string value from the
                // entry.
                viewHolder.viewCount.setText("浏览 " + item.get("pvCount"));
                viewHolder.commentCount.setText("评论 " + item.get("commentCount"));
                viewHolder.zanCount.setText("赞 " + item.get("zanCount"));

                // A zan value of 0 draws the like counter in the border color; any other value,
                // including null, draws it red.
                if (TextUtils.equals(item.get("zan"), "0")) {
                    viewHolder.zanCount.setTextColor(getResources().getColor(R.color.button_border));
                } else {
                    viewHolder.zanCount.setTextColor(getResources().getColor(R.color.red));
                }

                // 评论
                viewHolder.commentCount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opening from the comment counter passes every entry field plus isComment
                        // true, with request code 100 so the returned counts come back through
                        // onActivityResult.
                        Map<String, Object> dynamic = new HashMap<String, Object>();

                        for (Map.Entry<String, String> val : item.entrySet()) {
                            dynamic.put(val.getKey(), val.getValue());
                        }
                        dynamic.put("isComment", true);

                        openActivityForResult(HunYuCycleDynamicDetailActivity.class, dynamic, 100);

                        StatisticsUtil.recordEvent("4hunyucycle_1_11_comment");
                    }
                });

                // The long-press menu is attached only while a user is logged in.
                if (MyApplication.isLoggedIn()) {
                    viewHolder.commentCount.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // The positive button posts to dynamicCommend and the negative one to
                            // dynamicRemoveHunyuCycle. Each sends the dynamicId read from dynamics
                            // at this row's position when the button is pressed.
                            new AlertDialog(getActivity())
                                    .builder()
                                    .setTitle("提示")
                                    .setMsg("推荐或者取消婚语圈显示？")
                                    .setPositiveButton("推荐", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HttpParams httpParams = new HttpParams();
                                            httpParams.put("dynamicId", dynamics.get(position).get("dynamicId"));
                                            // Tab 0 sends commend 0 and every other tab sends 1;
                                            // the toast before sending and the success message
                                            // follow the same split.
                                            if (index == 0) {
                                                httpParams.put("commend", "0");
                                            } else {
                                                httpParams.put("commend", "1");
                                            }

                                            PostRequest request = OkGo.post(MyApplication.baseUrl + "dynamicCommend.do").tag(HunyuCycleFragment_backup.this).params(httpParams);
                                            // ProgressJsonCallback is given the activity and a
                                            // message; its success override shows a dialog whose
                                            // button handler is empty.
                                            request.execute(new ProgressJsonCallback(getActivity(), "提交数据") {

                                                @Override
                                                public void onBefore(BaseRequest baseRequest) {
                                                    super.onBefore(baseRequest);
                                                    ToastUtil.showInfoToast(index == 0 ? "取消设置推荐！" : "开始设置推荐！");
                                                }

                                                @Override
                                                public void onSuccess(int status, String message, JSONObject data, String debugInfo) throws Exception {
                                                    String setStatus = "设置推荐成功！";
                                                    if (index == 0) {
                                                        setStatus = "取消设置推荐成功！";
                                                    }
                                                    new AlertDialog(getActivity())
                                                            .builder()
                                                            .setTitle("提示")
                                                            .setMsg(setStatus)
                                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            }).show();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("不显示", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HttpParams httpParams = new HttpParams();
                                            httpParams.put("dynamicId", dynamics.get(position).get("dynamicId"));

                                            PostRequest request = OkGo.post(MyApplication.baseUrl + "dynamicRemoveHunyuCycle.do").tag(HunyuCycleFragment_backup.this).params(httpParams);
                                            request.execute(new ProgressJsonCallback(getActivity(), "提交数据") {
                                                @Override
                                                public void onSuccess(int status, String message, JSONObject data, String debugInfo) throws Exception {
                                                    new AlertDialog(getActivity())
                                                            .builder()
                                                            .setTitle("提示")
                                                            .setMsg("设置不显示成功！")
                                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            }).show();
                                                }
                                            });
                                        }
                                    })
                                    .show();
                            // Returning true consumes the long press, so the normal click
                            // handling for the view does not run after the dialog is shown.
                            return true;
                        }
                    });
                }


                // ZanClickListener is given the adapter, this entry and the row's holder.
                viewHolder.zanCount.setOnClickListener(new ZanClickListener(this, item, viewHolder)); // 赞

                // The follow icon is hidden when the entry's accessToken equals the token from
                // AppPreferenceStore, and shown otherwise.
                String owerAccessToken = item.get("accessToken");
                if (TextUtils.equals(owerAccessToken, AppPreferenceStore.getAccessToken())) {
                    viewHolder.attentionIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.attentionIcon.setVisibility(View.VISIBLE);

                }
                // An attention value of 1 shows the followed icon and removes any listener left
                // from a recycled row; any other value shows the other icon and posts
                // attentionUser on click.
                if (TextUtils.equals("1", item.get("attention"))) {
                    viewHolder.attentionIcon.setOnClickListener(null);
                    viewHolder.attentionIcon.setImageResource(R.drawable.attention_yes);
                } else {
                    viewHolder.attentionIcon.setImageResource(R.drawable.attention_no);
                    viewHolder.attentionIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatisticsUtil.recordEvent("4hunyucycle_1_10_attention");

                            HttpParams params = new HttpParams();
                            params.put("attentionAccessToken", item.get("accessToken"));
                            PostRequest request = OkGo.post(MyApplication.baseUrl + "attentionUser.do").tag(HunyuCycleFragment_backup.this).params(params);
                            request.execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int status, String message, JSONObject data, String debugInfo) throws Exception {
                                    if (status != 1) {
                                        ToastUtil.showToast(message);
                                        return;
                                    }
                                    ToastUtil.showToast("关注成功");
                                    // After a successful follow, every entry with the same
                                    // accessToken is marked with attention 1, so all rows by that
                                    // author switch icon on the redraw.
                                    for (int i = 0; i < dynamics.size(); i++) {
                                        if (TextUtils.equals(item.get("accessToken"), dynamics.get(i).get("accessToken"))) {
                                            dynamics.get(i).put("attention", "1");
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }

                viewHolder.teamName.setText(item.get("teamName"));

                final String teamId = item.get("teamId");

                // The team link is set only for entries with a teamId; its click passes the teamId
                // and the team name currently shown in that row.
                if (!TextUtils.isEmpty(teamId)) {
                    final ViewHolder teamHolder = viewHolder;
                    viewHolder.teamName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, Object> team = new HashMap<String, Object>();
                            team.put("teamId", teamId);
                            team.put("name", teamHolder.teamName.getText().toString());
                            openActivityWithExtras(TeamHomeActivity.class, team);

                            StatisticsUtil.recordEvent("4hunyucycle_1_09_team");
                        }
                    });
                }


                // Shows the role name from RoleNames, a space, then the entry's name.
                viewHolder.roleName.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

                String content = item.get("content");
                if (TextUtils.isEmpty(content)) {
                    viewHolder.content.setDesc("", TextView.BufferType.NORMAL);
                    viewHolder.content.setVisibility(View.GONE);
                } else {
                    viewHolder.content.setVisibility(View.VISIBLE);
                    viewHolder.content.setDesc(content, TextView.BufferType.NORMAL);
                }
                // The flag is reset and a new layout is requested on every bind because the same
                // CollapsibleTextView serves different entries as rows are recycled.
                viewHolder.content.flag = false;
                viewHolder.content.requestLayout();

                viewHolder.submitTime.setText(item.get("submitTime"));
                ImageLoader2.loadThumbnail38(item.get("avatar"), viewHolder.avatar);
                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The avatar opens the author's home through ActivityNavigator, using the
                        // entry's accessToken and role.
                        ActivityNavigator.startUserHome(getActivity(), item.get("accessToken"), item.get("role"));
                        StatisticsUtil.recordEvent("4hunyucycle_1_08_avatar");
                    }
                });

                // images holds one URL or a comma-separated list of URLs; its form and the type
                // choose the media area below.
                final String images = item.get("images");

                // Type 2 shows the cover of the single-photo block; clicking it opens the detail
                // with isAutoPlay true and request code 100.
                if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "2")) {
                    viewHolder.singlePhotoLayout.setVisibility(View.VISIBLE);
                    viewHolder.singlePhotoImage.setVisibility(View.GONE);
                    viewHolder.multiPhotoLayout.setVisibility(View.GONE);
                    viewHolder.photoGroupLayout.setVisibility(View.GONE);
                    ImageLoader2.loadImageNoCache(images, viewHolder.singlePhotoCover);
                    viewHolder.singlePhotoCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> dynamic = dynamics.get(position);
                            Map<String, Object> extras = new HashMap<String, Object>();
                            for (Map.Entry<String, String> val : dynamic.entrySet()) {
                                extras.put(val.getKey(), val.getValue());
                            }
                            extras.put("isAutoPlay", true);

                            openActivityForResult(HunYuCycleDynamicDetailActivity.class, extras, 100);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "1")) { //多图
                    // Type 1: empty images leaves a text-only post, images with no comma use the
                    // single image view, and anything else uses a grid of up to nine cells.
                    viewHolder.singlePhotoLayout.setVisibility(View.GONE);
                    viewHolder.photoGroupLayout.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(images)) {
                        viewHolder.singlePhotoImage.setVisibility(View.GONE);
                        viewHolder.multiPhotoLayout.setVisibility(View.GONE);
                    }

                    // Returning here skips no binding, since the media area is the last part bound
                    // for a post.
                    if (TextUtils.isEmpty(images)) { //文字
                        return convertView;
                    } else if (images.indexOf(",") == -1) { //单图
                        viewHolder.singlePhotoImage.setVisibility(View.VISIBLE);
                        viewHolder.multiPhotoLayout.setVisibility(View.GONE);

                        // Width and height are read only when width is present; without it both
                        // stay 0, which takes the square branch below.
                        int w = 0;
                        int h = 0;
                        if (item.get("width") != null && !TextUtils.isEmpty(item.get("width"))) {
                            w = Integer.parseInt(item.get("width"));
                            h = Integer.parseInt(item.get("height"));
                        }
                        // With S = screenContentWidth: a portrait image gets width 0.6 S and
                        // height S * h / w * 0.6, with the integer division done first. S 1080, w
                        // 600, h 900 gives 1080*900/600 = 1620, and 1620 * 0.6 = 972, so 648 x
                        // 972. A square image gets 0.7 S per side, 756 for 1080. A landscape image
                        // gets full width and wrapped height.
                        if (w < h) {
                            int perHeight = (int) (screenContentWidth * h / w * 0.6d);
                            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) ((double) screenContentWidth * 0.6d), perHeight);
                            viewHolder.singlePhotoImage.setLayoutParams(layoutParam);
                        } else if (w == h) {
                            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) (screenContentWidth * 0.7d), (int) (screenContentWidth * 0.7d));
                            viewHolder.singlePhotoImage.setLayoutParams(layoutParam);
                        } else {
                            viewHolder.singlePhotoImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }

                        ImageLoader2.loadNoCache(images, viewHolder.singlePhotoImage);
                        viewHolder.singlePhotoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                // Opens the photo viewer at index 0 with the single URL.
                                map.put("position", 0);
                                map.put("images", images);
                                openActivityWithExtras(HomePhotoActivity.class, map);
                            }
                        });
                    } else { //多图
                        viewHolder.singlePhotoImage.setVisibility(View.GONE);
                        viewHolder.multiPhotoLayout.setVisibility(View.VISIBLE);
                        // String.split drops trailing empty pieces, so a value ending in a comma
                        // yields one piece fewer and a lone comma yields none. Up to 3 pieces
                        // shows only the first row, 4 to 6 shows two rows, and more than 6 shows
                        // all three.
                        String[] photoArray = images.split(",");
                        if (photoArray.length <= 3) {
                            // multiPhotoRowOne wraps the second grid row (row2) and
                            // multiPhotoRowTwo the third (row3).
                            viewHolder.multiPhotoRowOne.setVisibility(View.GONE);
                            viewHolder.multiPhotoRowTwo.setVisibility(View.GONE);
                        } else if (photoArray.length > 6) {
                            viewHolder.multiPhotoRowOne.setVisibility(View.VISIBLE);
                            viewHolder.multiPhotoRowTwo.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.multiPhotoRowOne.setVisibility(View.VISIBLE);
                            viewHolder.multiPhotoRowTwo.setVisibility(View.GONE);
                        }

                        // Each filled cell loads a thumbnail and opens the photo viewer at its own
                        // index with the full images string. Each unused cell clears its bitmap
                        // and opens the detail instead, replacing whatever a recycled row had.
                        if (photoArray.length > 0) {
                            ImageLoader2.loadThumbnail100NoCache(photoArray[0], viewHolder.multiPhoto1);
                            viewHolder.multiPhoto1.setOnClickListener(new PhotoClickListener(images, 0));
                        } else {
                            viewHolder.multiPhoto1.setImageBitmap(null);
                            viewHolder.multiPhoto1.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                        }

                        if (photoArray.length > 1) {
                            ImageLoader2.loadThumbnail100NoCache(photoArray[1], viewHolder.multiPhoto2);
                            viewHolder.multiPhoto2.setOnClickListener(new PhotoClickListener(images, 1));
                        } else {
                            viewHolder.multiPhoto2.setImageBitmap(null);
                            viewHolder.multiPhoto2.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                        }

                        // Exactly four photos are laid out two by two: cells 1 and 2, then cells 4
                        // and 5. Cell 3 shows a placeholder that opens the detail, and cell 6 is
                        // cleared below.
                        if (photoArray.length == 4) {
                            ImageLoader2.loadPlaceholder(viewHolder.multiPhoto3);
                            viewHolder.multiPhoto3.setOnClickListener(new DetailClickListener(dynamics.get(position)));

                            ImageLoader2.loadThumbnail100NoCache(photoArray[2], viewHolder.multiPhoto4);
                            viewHolder.multiPhoto4.setOnClickListener(new PhotoClickListener(images, 2));
                            ImageLoader2.loadThumbnail100NoCache(photoArray[3], viewHolder.multiPhoto5);
                            viewHolder.multiPhoto5.setOnClickListener(new PhotoClickListener(images, 3));
                        } else {
                            if (photoArray.length > 2) {
                                ImageLoader2.loadThumbnail100NoCache(photoArray[2], viewHolder.multiPhoto3);
                                viewHolder.multiPhoto3.setOnClickListener(new PhotoClickListener(images, 2));
                            } else {
                                viewHolder.multiPhoto3.setImageBitmap(null);
                                viewHolder.multiPhoto3.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                            }

                            if (photoArray.length > 3) {
                                ImageLoader2.loadThumbnail100NoCache(photoArray[3], viewHolder.multiPhoto4);
                                viewHolder.multiPhoto4.setOnClickListener(new PhotoClickListener(images, 3));
                            } else {
                                viewHolder.multiPhoto4.setImageBitmap(null);
                                viewHolder.multiPhoto4.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                            }

                            if (photoArray.length > 4) {
                                ImageLoader2.loadThumbnail100NoCache(photoArray[4], viewHolder.multiPhoto5);
                                viewHolder.multiPhoto5.setOnClickListener(new PhotoClickListener(images, 4));
                            } else {
                                viewHolder.multiPhoto5.setImageBitmap(null);
                                viewHolder.multiPhoto5.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                            }
                        }

                        // Cells 6 to 9 take indexes 5 to 8 for any count, so nine or more URLs
                        // fill every cell and URLs past the ninth are not shown.
                        if (photoArray.length > 5) {
                            ImageLoader2.loadThumbnail100NoCache(photoArray[5], viewHolder.multiPhoto6);
                            viewHolder.multiPhoto6.setOnClickListener(new PhotoClickListener(images, 5));
                        } else {
                            viewHolder.multiPhoto6.setImageBitmap(null);
                            viewHolder.multiPhoto6.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                        }

                        if (photoArray.length > 6) {
                            ImageLoader2.loadThumbnail100NoCache(photoArray[6], viewHolder.multiPhoto7);
                            viewHolder.multiPhoto7.setOnClickListener(new PhotoClickListener(images, 6));
                        } else {
                            viewHolder.multiPhoto7.setImageBitmap(null);
                            viewHolder.multiPhoto7.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                        }

                        if (photoArray.length > 7) {
                            ImageLoader2.loadThumbnail100NoCache(photoArray[7], viewHolder.multiPhoto8);
                            viewHolder.multiPhoto8.setOnClickListener(new PhotoClickListener(images, 7));
                        } else {
                            viewHolder.multiPhoto8.setImageBitmap(null);
                            viewHolder.multiPhoto8.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                        }

                        if (photoArray.length > 8) {
                            ImageLoader2.loadThumbnail100NoCache(photoArray[8], viewHolder.multiPhoto9);
                            viewHolder.multiPhoto9.setOnClickListener(new PhotoClickListener(images, 8));
                        } else {
                            viewHolder.multiPhoto9.setImageBitmap(null);
                            viewHolder.multiPhoto9.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                        }
                    }

                } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "3")) { // 专辑
                    // Type 3 hides the text and photo blocks and shows the album cover and title.
                    // Here content holds a JSON array, and the first element whose type is 2
                    // supplies the text.
                    viewHolder.content.setVisibility(View.GONE);
                    viewHolder.singlePhotoLayout.setVisibility(View.GONE);
                    viewHolder.singlePhotoImage.setVisibility(View.GONE);
                    viewHolder.multiPhotoLayout.setVisibility(View.GONE);
                    viewHolder.photoGroupLayout.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImageNoCache(item.get("images"), viewHolder.photoGroupCover);
                    viewHolder.photoGroupTitle.setText(item.get("title"));

                    try {
                        String description = "";
                        JSONArray contentArray = new JSONArray(item.get("content"));
                        for (int i = 0; i < contentArray.length(); i++) {
                            if (TextUtils.equals(contentArray.getJSONObject(i).getString("type"), "2")) {
                                description = contentArray.getJSONObject(i).getString("content");
                                break;
                            }
                        }

                        // Without such an element a fixed default text is shown; if parsing
                        // throws, the content view stays hidden, as set at the start of this
                        // branch.
                        if (TextUtils.isEmpty(description)) {
                            viewHolder.content.setVisibility(View.VISIBLE);
                            viewHolder.content.setDesc("发布图集", TextView.BufferType.NORMAL);
                            viewHolder.content.flag = false;
                            viewHolder.content.requestLayout();
                        } else {
                            viewHolder.content.setVisibility(View.VISIBLE);
                            viewHolder.content.setDesc(description, TextView.BufferType.NORMAL);
                            viewHolder.content.flag = false;
                            viewHolder.content.requestLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Clicking anywhere on the album block opens the detail for this entry.
                    viewHolder.photoGroupLayout.setOnClickListener(new DetailClickListener(dynamics.get(position)));
                }
            }
            return convertView;
        }

        /**
         * Child view references found once per inflated row and kept in its tag, grouped by the
         * layout they belong to.
         */
        class ViewHolder {
            ImageView schoolBanner;

            TextView location;
            View locationLayout;
            TextView viewCount;
            TextView commentCount;
            TextView zanCount;

            ImageView attentionIcon;
            TextView teamName;

            ImageView avatar; // 头像
            TextView roleName;
            TextView submitTime;
            CollapsibleTextView content;

            //专辑
            View photoGroupLayout;
            ImageView photoGroupCover;
            TextView photoGroupTitle;

            //单张图片
            View singlePhotoLayout;
            ImageView singlePhotoCover;
            ImageView singlePhotoImage;

            //多张图片
            View multiPhotoLayout;
            ImageView multiPhoto1;
            ImageView multiPhoto2;
            ImageView multiPhoto3;
            /**
             * Containers for the second and third grid rows, shown or hidden according to the
             * photo count.
             */
            View multiPhotoRowOne;
            ImageView multiPhoto4;
            ImageView multiPhoto5;
            ImageView multiPhoto6;
            View multiPhotoRowTwo;
            ImageView multiPhoto7;
            ImageView multiPhoto8;
            ImageView multiPhoto9;

            View videoLayout;

            View normalLayout;
            ImageView videoCover;
            TextView videoTitle;
            TextView videoWord;

            View liveLayout;
            ImageView liveCover;
            TextView liveTitle;
            TextView liveTime;
            TextView livePrice;
            TextView liveState;
        }
    }

    /**
     * Loads the first page on the first broadcast of hunyuCycleFragment followed by the tab
     * number; later broadcasts do nothing once firstLoad is false.
     */
    class LoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (firstLoad) {
                firstLoad = false;
                loadDynamics();
            }
        }
    }

    /**
     * Scrolls the list back to the top when its tab-specific action arrives: the selection jumps
     * to 0 and then past the header, and a smooth scroll to 0 follows.
     */
    class ScrollTopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listView.setSelection(0);
            listView.setSelectionAfterHeaderView();
            listView.smoothScrollToPosition(0);
        }
    }


    /**
     * Opens the photo viewer at one index of a comma-separated images string, passing the full
     * string rather than the single URL.
     */
    class PhotoClickListener implements View.OnClickListener {

        public String images;
        private int position = 0;

        public PhotoClickListener(String images, int position) {
            this.images = images;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("position", position);
            map.put("images", images);

            openActivityWithExtras(HomePhotoActivity.class, map);
        }
    }

    /**
     * Opens the detail screen for an entry captured at bind time, copying its fields into an
     * Object map and using request code 100 so the result returns through onActivityResult.
     */
    class DetailClickListener implements View.OnClickListener {
        public Map<String, String> dynamic;

        public DetailClickListener(Map<String, String> dynamic) {
            this.dynamic = dynamic;
        }

        @Override
        public void onClick(View v) {

            Map<String, Object> newDynamic = new HashMap<String, Object>();
            for (Map.Entry<String, String> val : dynamic.entrySet()) {
                newDynamic.put(val.getKey(), val.getValue());
            }

            openActivityForResult(HunYuCycleDynamicDetailActivity.class, newDynamic, 100);

            StatisticsUtil.recordEvent("4hunyucycle_1_13_detail");
        }
    }

    /**
     * Unregisters both receivers registered in onCreateView; each onCreateView makes new ones, so
     * registration and unregistration stay paired when the view is rebuilt.
     */
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(loadReceiver);
        getActivity().unregisterReceiver(scrollTopReceiver);
    }

}
