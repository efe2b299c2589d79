/*
 * Builds a search screen filtered by a role code and a region, with a role picker, an advert
 * banner, tabbed hot-user and hot-team pagers, a recommended-dynamics grid and a paged dynamics
 * list. initView wires the views and listeners, settles the region, and builds the two role pages.
 * It then renders the last stored advert and search responses before it starts the network loads,
 * so stored content appears first. loadData posts region, role and pageNo, stores the response and
 * passes it to parseData: on page 1 it rebuilds every section, and on every page it appends
 * dynamics. The fields pageNo, isLoad, role, province/city and the popup's selection indices are
 * shared by the scroll listener, the role grid, the area popup and the request callbacks.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.ProvinceListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchScheduleActivity_backup extends BaseActivity {

    /**
     * Holds one indicator dot per role page; initView adds the dots in the same loop that inflates
     * the pages.
     */
    private LinearLayout lRole_focus_indicator_container;
    /**
     * Footer shown by scrollBottom while a next-page request runs; onAfter and a page-1 refresh
     * hide it again.
     */
    private View lLoadMore;

    private ViewPager mViewPager;

    /**
     * Back-to-top button; the scroll listener shows it past a threshold and hides it below, and a
     * click scrolls to 0,0.
     */
    private ImageView ivTop;
    /**
     * Shows either the city or the province name, as chosen by setArea.
     */
    private TextView tvArea;
    /**
     * Recommended-dynamics section; parseData shows it only when recommendList has entries.
     */
    private View lRecommend;
    private TextView tvDynamicTitle;
    /**
     * Label of the ranking-task button; loadTodayTask fills in the task count.
     */
    private TextView tvSortUp;

    /**
     * Whole hot-team section; parseData hides it when the response's teams array is empty.
     */
    private View lTeam;
    private View lTeamTitle1;
    private TextView tvTeamTitle1;
    private ImageView ivTeamTitle1;
    private View lTeamTitle2;
    private TextView tvTeamTitle2;
    private ImageView ivTeamTitle2;
    private View lTeamTitle3;
    private TextView tvTeamTitle3;
    private ImageView ivTeamTitle3;
    /**
     * Visibility follows the response's teamMore flag, which must equal "1" to be shown.
     */
    private View lTeamMore;

    /**
     * setTeamPagerHeight gives it an explicit height, derived from the team count of the page
     * being shown.
     */
    private ViewPager teamViewPager;

    private View lDynamicRecommendMore;

    private Banner banner;
    private LinearListView dynamicListView;
    /**
     * Bound to dynamicList, which parseData clears on page 1 and appends to on every page.
     */
    private DynamicListAdapter dynamicdapter;
    private View lDynamic;
    private ScrollBottomScrollView scrollBottomScrollView;

    /**
     * Tapping this opens or closes the province/city popup built by initmPopupWindowView.
     */
    private View lArea;
    private View lSearchSchedule;
    private View lSearch;
    private View lSortUp;
    /**
     * Opens the hot-user list screen; its visibility follows the hotUserMore flag.
     */
    private View lUserMore;

    /**
     * Heading built from the role name of the current role code after each page-1 parse.
     */
    private TextView tvHotRole;

    private View lUserTitle1;
    private TextView tvUserTitle1;
    private ImageView ivUserTitle1;
    private View lUserTitle2;
    private TextView tvUserTitle2;
    private ImageView ivUserTitle2;
    private View lUserTitle3;
    private TextView tvUserTitle3;
    private ImageView ivUserTitle3;

    private ViewPager userViewPager;

    /**
     * Grid for recommended dynamics, backed by recommendAdapter over recommendList.
     */
    private GridView recommendGridView;
    private RecommendAdapter recommendAdapter;

    /**
     * Current role code sent with every search request; the role grid sets codes 2 to 21, and a
     * stored value of 1 or less falls back to 2.
     */
    private int role = 2;
    /**
     * Created lazily on the first area click; the outside-touch handler sets it back to null, so
     * the next click builds a new one.
     */
    private PopupWindow popupwindow;

    /**
     * screenHeight is the base of the back-to-top threshold in the scroll listener.
     */
    int screenWidth, screenHeight;

    /**
     * Index of the committed province in provinceList; index 0 is the default region entry, so the
     * province at asset index i sits at i+1.
     */
    private int selectProvince;
    /**
     * Index of the committed city in its province's city list; it is -1 after a province without
     * cities is chosen.
     */
    private int selectCity;

    /**
     * Each entry has a "name" and, except the default entry at index 0, a "cityList" holding that
     * province's city maps.
     */
    List<Map<String, Object>> provinceList = new ArrayList<Map<String, Object>>();
    ProvinceListAdapter provinceAdapter;
    /**
     * Right-hand list of the popup; it is refilled whenever a province is opened or tapped, and
     * cityAdapter reads it.
     */
    List<Map<String, String>> cityList = new ArrayList<Map<String, String>>();
    MapListAdapter cityAdapter;

    /**
     * Highlighted choices while the popup is open; they are copied to selectProvince/selectCity
     * only when a city or a city-less province is tapped.
     */
    private int tempSelectProvince;
    private int tempSelectCity;

    /**
     * Region currently shown; kept in step with AppPreferenceStore whenever the popup commits a
     * choice.
     */
    private String province;
    private String city;

    /**
     * A value of 1 makes parseData rebuild every section; higher values only append dynamics.
     * scrollBottom advances it and a failed load-more steps it back.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 10;

    /**
     * Advert maps handed to the banner as its image objects; BannerImageLoader reads each map's
     * "image" URL, and a click reads "url" by the same index.
     */
    private List<Map<String,String>>  bannerList = new ArrayList<Map<String, String>>();
    /**
     * Two pages of ten role entries each (codes 2–11 and 12–21), each entry holding a role code, a
     * name and a drawable id.
     */
    private List<List<Map<String, Object>>>  roleList = new ArrayList<List<Map<String, Object>>>();

    /**
     * Indicator dots indexed like roleList pages; the page listener recolours them.
     */
    private ArrayList<ImageView> portRoleImg; // 滑动点
    private List<View> roleViewList = new ArrayList<View>();

    /**
     * Tab labels for the hot-user pager; the Key values are sent as the province parameter when
     * tabs 1 and 2 are loaded lazily.
     */
    String resultUserTitle1 = "";
    String resultUserTitle2 = "";
    String resultUserTitle3 = "";
    String resultUserTitle2Key = "";
    String resultUserTitle3Key = "";

    /**
     * Three parallel lists indexed by tab position: inflated page views, row data and adapters.
     * Index 0 is filled from the main response and the others start empty until loadHotUser fills
     * them.
     */
    private List<View> userGridViews = new ArrayList<View>();
    private List<List<Map<String,String>>>  userGridData = new ArrayList<List<Map<String, String>>>();
    private List<UserAdapter> userGridAdapters = new ArrayList<UserAdapter>();


    /**
     * Tab labels and lazy-load keys for the hot-team pager, used like the user ones.
     */
    String resultTeamTitle1 = "";
    String resultTeamTitle2 = "";
    String resultTeamTitle3 = "";
    String resultTeamTitle2Key = "";
    String resultTeamTitle3Key = "";

    /**
     * Parallel per-tab lists for the team pager; each adapter holds the same list object that
     * loadHotTeam clears and refills in place.
     */
    private List<View> teamListViews = new ArrayList<View>();
    private List<List<Map<String,String>>> teamListData =  new ArrayList<List<Map<String, String>>>();
    private List<TeamAdapter> teamListAdapters = new ArrayList<TeamAdapter>();

    private List<Map<String,String>> recommendList = new ArrayList<Map<String, String>>();
    private List<Map<String,String>> dynamicList = new ArrayList<>();

    /**
     * Set by scrollBottom so that repeated bottom events start only one next-page request; onAfter
     * clears it.
     */
    private boolean isLoad = false;
    /**
     * Tag given to a page-1 request issued while a load-more was pending; such a request first
     * cancels any earlier request carrying this tag.
     */
    private String httpLoadKey = "httpLoadKey";

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Wires click, page, refresh and scroll listeners, settles the region, builds the role pages
     * and indicator dots, and binds the adapters. Only after that does it parse stored data and
     * start the network loads, because parseAdvert and parseData write into the banner, adapters
     * and views created here.
     */
    private void initView(){
        lArea.setOnClickListener(this);
        lSearchSchedule.setOnClickListener(this);
        ivTop.setOnClickListener(this);
        lSearch.setOnClickListener(this);
        lUserMore.setOnClickListener(this);

        lTeamMore.setOnClickListener(this);

        lSortUp.setOnClickListener(this);

        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        screenWidth = screenWidth < screenHeight ? screenWidth : screenHeight;


        province = AppPreferenceStore.getProvince();
        city = AppPreferenceStore.getCity();


        // With no stored province, the default region and an empty city are written back, so later
        // reads of the store in loadData and in the "more" screens see this pair.
        if(TextUtils.isEmpty(province)){
            province = "全国";
            city = "";
            AppPreferenceStore.setProvince(province);
            AppPreferenceStore.setCity(city);
        }


        // The header shows the city, or the province for the names setArea treats specially.
        setArea(province,city);



        banner = (Banner)findViewById(R.id.banner);

        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        // Index i refers to bannerList, which parseAdvert passes to the banner in the same order,
        // so the clicked advert's "url" is opened in WebActivity as "href".
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                Map<String, Object> intentParams = new HashMap<String, Object>();
                intentParams.put("href",bannerList.get(i).get("url"));

                startIntent(WebActivity.class,intentParams);

                StatisticsUtil.onEvent("2searchschedule_1_04_avert");
            }
        });




        // First role page: codes 2 through 11, each paired with its role name and a drawable
        // picked by code; unmatched codes would keep the first drawable.
        List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();

        for(int i=2;i<12;i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("role",i);
            map.put("roleName", RoleNames.getRoleNameByCode(String.valueOf(i)));

            int imageId = R.drawable.zhuchihuixin;

            if(i==2){
                imageId = R.drawable.zhuchihuixin;
            }else if(i==3){
                imageId = R.drawable.huayi;
            }else if(i==4){
                imageId = R.drawable.meigongshi;
            }else if(i==5){
                imageId = R.drawable.nvzhuang;
            }else if(i==6){
                imageId = R.drawable.fhwaiyan;
            }else if(i==7){
                imageId = R.drawable.fuzhuang;
            }else if(i==8){
                imageId = R.drawable.cehzairen;
            }else if(i==9){
                imageId = R.drawable.chehzhu;
            }else if(i==10){
                imageId = R.drawable.yanchu;
            }else if(i==11){
                imageId = R.drawable.shixiangshijie;
            }


            map.put("roleImage",imageId);
            list1.add(map);
        }

        roleList.add(list1);

        // Second role page, built the same way for codes 12 through 21.
        List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();

        for(int i=12;i<22;i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("role",i);
            map.put("roleName", RoleNames.getRoleNameByCode(String.valueOf(i)));

            int imageId = R.drawable.zhuchihuixin;

            if(i==12){
                imageId = R.drawable.buwei;
            }else if(i==13){
                imageId = R.drawable.feiliuwaiyan;
            }else if(i==14){
                imageId = R.drawable.xinzhuangshizhe;
            }else if(i==15){
                imageId = R.drawable.chicao;
            }else if(i==16){
                imageId = R.drawable.dengguang;
            }else if(i==17){
                imageId = R.drawable.shepai;
            }else if(i==18){
                imageId = R.drawable.huayiwenbanshi;
            }else if(i==19){
                imageId = R.drawable.hunbanshi;
            }else if(i==20){
                imageId = R.drawable.fuzhuangmaqi;
            }else if(i==21){
                imageId = R.drawable.lijiebiaoyanyuan;
            }


            map.put("roleImage",imageId);
            list2.add(map);
        }

        roleList.add(list2);




        // 6 dp of spacing is split into 3 dp margins on each side of every 5 dp dot, so adjacent
        // dots are 6 dp apart.
        int indicatiorMargin = DensityUtil.dp2px(getApplicationContext(),3*2);

        portRoleImg = new ArrayList<ImageView>();
        for (int i = 0; i < roleList.size(); i++) {
            ImageView imageView = new ImageView(SearchScheduleActivity_backup.this);
            imageView.setId(i);


            imageView.setScaleType(ImageView.ScaleType.FIT_XY);


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(getApplicationContext(),5), DensityUtil.dp2px(getApplicationContext(), 5));


            layoutParams.setMargins(indicatiorMargin/2, 0,indicatiorMargin/2, 0);
            imageView.setLayoutParams(layoutParams);


            // Only the first dot starts selected; after any page change the listener switches
            // every dot to the selected/normal pair of drawables.
            imageView.setImageResource(i == 0 ? R.drawable.radio_select : R.drawable.view_selector);


            portRoleImg.add(imageView);

            lRole_focus_indicator_container.addView(imageView);

            // One grid page per role page; the pager adapter attaches a RoleItemAdapter to it when
            // the page is instantiated.
            View view = getLayoutInflater().inflate(R.layout.ui_grid_view,null);

            roleViewList.add(view);
        }


        mViewPager = (ViewPager)findViewById(R.id.mViewPager);
        mViewPager.setAdapter(pagerAdapter);

        //监听并且设置滑动点
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // roleList and portRoleImg have the same size because both were filled in the loop
                // above.
                for (int i = 0; i < roleList.size(); i++) {
                    portRoleImg.get(i).setImageResource(position == i ? R.drawable.view_selected : R.drawable.view_normal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        lUserTitle1.setOnClickListener(this);
        lUserTitle2.setOnClickListener(this);
        lUserTitle3.setOnClickListener(this);


        lDynamicRecommendMore.setOnClickListener(this);



        lTeamTitle1.setOnClickListener(this);
        lTeamTitle2.setOnClickListener(this);
        lTeamTitle3.setOnClickListener(this);


        recommendAdapter = new RecommendAdapter(getApplicationContext(),recommendList) ;


        recommendGridView = (GridView)findViewById(R.id.recommendGridView);

        recommendGridView.setAdapter(recommendAdapter);


        dynamicdapter = new DynamicListAdapter(this,dynamicList);
        dynamicListView=(LinearListView)findViewById(R.id.dynamicListView);
        dynamicListView.setDivider(R.drawable.search_schedule_line);
        dynamicListView.setAdapter(dynamicdapter);


        swipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.md_red, android.R.color.holo_blue_bright,
                R.color.black, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        // Pull-to-refresh resets to page 1, so parseData rebuilds all sections rather than
        // appending dynamics.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData();
            }
        });


        scrollBottomScrollView = (ScrollBottomScrollView)findViewById(R.id.scrollView);

        scrollBottomScrollView.setScrollBottomListener( new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scroll(int x, int y, int oldx, int oldy) {

                // Threshold is twice screenHeight; with 1080 the button appears once the scroll
                // position passes 2160 px and disappears at or below it.
                int scrollHeight = screenHeight * 2;


                int topVisibility = ivTop.getVisibility();

                if (y > scrollHeight) {

                    // 8 is View.GONE and 0 is View.VISIBLE; checking first avoids calling
                    // setVisibility on every scroll event.
                    if (topVisibility == 8) {
                        ivTop.setVisibility(View.VISIBLE);
                    }

                } else if (topVisibility == 0) {
                    ivTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void scrollBottom() {




                // The bottom event can fire repeatedly; isLoad lets one request through until
                // onAfter resets it. pageNo is advanced before loadData so the request asks for
                // the next page, and onError steps it back on failure.
                if (!isLoad) {
                    isLoad = true;
                    lLoadMore.setVisibility(View.VISIBLE);

                    pageNo = pageNo + 1;

                    loadData();
                }


            }
        });


        // This local shadows the field; only a stored code above 1 replaces the default role 2.
        int role = AppPreferenceStore.getRole();

        if(role>1){
            this.role = role;
        }else{
            this.role = 2;
        }



        // Stored advert and search data render immediately, then the network requests refresh
        // them; parseData(null) reads the stored search response.
        parseAdvert();
        loadAdvert();
        parseData(null);
        loadData();
        loadTodayTask();

    }

    /**
     * Posts with no parameters; only a response with result 1 replaces the stored advert JSON, but
     * parseAdvert runs in every success callback, so a non-1 result re-renders the previously
     * stored adverts.
     */
    private void loadAdvert() {

        HttpParams params = new HttpParams();
        OkGo.post(MyApplication.baseUrl + "listAdvert.do").tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String response) throws Exception {
                        if(result == 1){

                            AppPreferenceStore.setAdvert(response);
                        }

                        parseAdvert();

                    }


                });



    }

    /**
     * Loads one team tab's rows; the tab key goes out as the "province" parameter with the current
     * role. The tab's list is cleared and refilled in place, so the TeamAdapter holding it sees
     * the new rows, and the pager height is recomputed from the new count.
     */
    private void loadHotTeam(String province,final int position){

        HttpParams params = new HttpParams();
        params.put("province",province);
        params.put("role",role);

        OkGo.post(MyApplication.baseUrl+"searchScheduleHotTeam.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "获取数据") {
            @Override
            public void onSuccess(int result, String message, JSONObject data, String response) throws Exception {



                // data.getJSONArray throws if "teams" is missing; the callback then ends before
                // the list is touched.
                JSONArray list = data.getJSONArray("teams");
                teamListData.get(position).clear();
                List<Map<String,String>>  teamList =JsonUtils.jsonArrayToMapList(list);
                teamListData.get(position).addAll(teamList);

                // Height follows the count just loaded; e.g. 2 teams give 10 + 84×2 = 178 dp.
                setTeamPagerHeight(list.length());

                ((LinearListView)teamListViews.get(position).findViewById(R.id.teamListView)).notifyChange();
            }


        });
    }

    /**
     * Loads one user tab's rows, sending the tab key as "province" with the current role, and
     * refills the tab's list in place before notifying its grid adapter.
     */
    private void loadHotUser(String province,final int position){
        HttpParams params = new HttpParams();
        params.put("province",province);
        params.put("role",role);

        OkGo.post(MyApplication.baseUrl+"searchScheduleHotUser.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "获取数据") {
            @Override
            public void onSuccess(int result, String message, JSONObject data, String response) throws Exception {



                    JSONArray hotUsers = data.getJSONArray("hotUsers");

                    userGridData.get(position).clear();
                    List<Map<String,String>> userList = JsonUtils.jsonArrayToMapList(hotUsers);
                    userGridData.get(position).addAll(userList);
                    userGridAdapters.get(position).notifyDataSetChanged();

            }


        });
    }


    /**
     * Updates the ranking-task button: a missing taskCount or "-1" leaves it as it is, "0" shows
     * the plain label, and any other value is appended, e.g. "5" gives the label followed by " ( 5
     * ) ". Nothing here hides the button once shown.
     */
    private void loadTodayTask(){
        HttpParams params = new HttpParams();
        OkGo.post(MyApplication.baseUrl + "todayTaskCount.do").tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String response) throws Exception {
                        if (result == 1) {


                            if (!data.isNull("taskCount")) {
                                String taskCount = data.getString("taskCount");

                                if (!TextUtils.equals(taskCount, "-1")) {
                                    lSortUp.setVisibility(View.VISIBLE);


                                    if (TextUtils.equals(taskCount, "0")) {
                                        tvSortUp.setText("提升排名");

                                    } else {
                                        tvSortUp.setText("提升排名" + " ( " + taskCount + " ) ");
                                    }


                                }
                            }


                        }

                    }

                });
    }


    /**
     * Renders adverts from the stored JSON rather than from a response argument, so network and
     * startup paths share one parser; any JSON error is caught and printed, leaving the banner
     * unchanged, and an empty stored string does nothing.
     */
    private synchronized void parseAdvert(){

        try {

            String advertString = AppPreferenceStore.getAdvert();




            if(!TextUtils.isEmpty(advertString)){
                JSONObject json = new JSONObject(advertString);
                int result = json.getInt("result");
                if (result == 1){
                    JSONObject data = json.getJSONObject("data");

                    JSONArray adverts = data.getJSONArray("adverts");




                    // Cleared before refilling so that re-parsing the same stored JSON does not
                    // duplicate banner entries.
                    bannerList.clear();


                    for(int i = 0 ;i < adverts.length();i++){


                        Map<String,String> map = JsonUtils.jsonToMap(adverts.getJSONObject(i));

                        bannerList.add(map);
                    }


                    // The banner receives the advert maps themselves; BannerImageLoader casts each
                    // one back to read its image URL.
                    banner.setImages(bannerList);


                    banner.start();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * A null argument means "use the stored response". With result 1, page 1 rebuilds titles, user
     * tabs, team tabs and recommendations, and every page then appends dynamics; any other result
     * shows the message as a toast. Because getString and getJSONArray throw on missing keys, a
     * missing field stops the parse at that point, and the catch only prints it.
     */
    private void parseData(String response){



        if(response == null){

            response = AppPreferenceStore.getSearchScheduleData();
        }

        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject json = new JSONObject(response);
                int result = json.getInt("result");
                String message = json.getString("message");
                if (result == 1) {
                    JSONObject data = json.getJSONObject("data");


                    // Later pages skip everything in this block and only append dynamics below.
                    if(pageNo==1){
                        resultUserTitle1 = data.getString("resultUserTitle1");
                        resultUserTitle2 = data.getString("resultUserTitle2");
                        resultUserTitle3 = data.getString("resultUserTitle3");




                        resultUserTitle2Key = data.getString("resultUserTitle2Key");
                        resultUserTitle3Key= data.getString("resultUserTitle3Key");

                        String hotUserMore = data.getString("hotUserMore");

                        // The "more" link appears only for the exact value "1"; INVISIBLE keeps
                        // its space in the layout.
                        if(TextUtils.equals(hotUserMore,"1")){
                            lUserMore.setVisibility(View.VISIBLE);
                        }else{
                            lUserMore.setVisibility(View.INVISIBLE);
                        }

                        tvHotRole.setText("热门"+ RoleNames.getRoleNameByCode(String.valueOf(role)));






                        JSONArray hotUsers = data.getJSONArray("hotUsers");

                        List<Map<String,String>> userList = new ArrayList<Map<String,String>>();

                        userList.addAll(JsonUtils.jsonArrayToMapList(hotUsers));



                        // All three tabs are hidden first and re-shown from the titles, so tabs
                        // from an earlier response never linger.
                        lUserTitle1.setVisibility(View.GONE);

                        lUserTitle2.setVisibility(View.GONE);

                        lUserTitle3.setVisibility(View.GONE);

                        // Page count: 1 by default, 3 when title3 is set, otherwise 2 when title2
                        // is set. For example, title2 "A" with an empty title3 gives 2 pages; an
                        // empty title2 with title3 "B" gives 3 pages with tabs 1 and 2 left
                        // hidden.
                        if (userList.size()>0) {
                            int userSize = 1;
                            if (!TextUtils.isEmpty(resultUserTitle3)) {
                                lUserTitle3.setVisibility(View.VISIBLE);
                                tvUserTitle3.setText(resultUserTitle3);
                                tvUserTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                ivUserTitle3.setVisibility(View.GONE);
                                userSize = 3;
                            }

                            if (!TextUtils.isEmpty(resultUserTitle2)) {
                                lUserTitle2.setVisibility(View.VISIBLE);
                                tvUserTitle2.setText(resultUserTitle2);
                                tvUserTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                ivUserTitle2.setVisibility(View.GONE);


                                lUserTitle1.setVisibility(View.VISIBLE);
                                tvUserTitle1.setText(resultUserTitle1);
                                tvUserTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
                                ivUserTitle1.setVisibility(View.VISIBLE);
                                if (userSize != 3) {
                                    userSize = 2;
                                }
                            }



                            // These lists are rebuilt only when hotUsers is non-empty; with an
                            // empty array they keep their previous contents.
                            userGridViews.clear();
                            userGridData.clear();
                            userGridAdapters.clear();
                            for (int i = 0; i < userSize; i++) {
                                View view = getLayoutInflater().inflate(R.layout.search_schedule_hot_user_gridview,null);
                                userGridViews.add(view);

                                List<Map<String,String>> userGridDataCell = new ArrayList<Map<String, String>>();

                                // Page 0 gets the rows from this response; the other pages start
                                // empty, which is the signal for onPageSelected to load them.
                                if(i==0){
                                    userGridDataCell = userList;
                                }

                                userGridData.add(userGridDataCell);

                                UserAdapter adapter = new UserAdapter(getApplicationContext(),userGridDataCell);

                                userGridAdapters.add(adapter);


                            }


                        }




                        userViewPager = (ViewPager)findViewById(R.id.userViewPager);

                        // The adapter is set again after each rebuild so the pager reads the new
                        // page lists from scratch.
                        userViewPager.setAdapter(userPagerAdapter);

                        userViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                setSelectUserTab(position);

                                // Only an empty page is fetched: position 1 uses the title2 key
                                // and position 2 the title3 key.
                                if(userGridData.get(position).size()==0){

                                    String userKey = resultUserTitle2Key;

                                    if(position==2){
                                        userKey = resultUserTitle3Key;
                                    }


                                    loadHotUser(userKey,position);
                                }


                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });




                        resultTeamTitle1 = data.getString("resultTeamTitle1");
                        resultTeamTitle2 = data.getString("resultTeamTitle2");
                        resultTeamTitle3 = data.getString("resultTeamTitle3");

                        resultTeamTitle2Key = data.getString("resultTeamTitle2Key");
                        resultTeamTitle3Key = data.getString("resultTeamTitle3Key");



                        JSONArray teams = data.getJSONArray("teams");


                        // With no teams the whole team section is hidden in the else branch and
                        // the team lists keep their old contents.
                        if(teams.length()>0){
                            if(lTeam.getVisibility() == View.GONE){
                                lTeam.setVisibility(View.VISIBLE);
                            }

                            String teamMore = data.getString("teamMore");

                            if(TextUtils.equals(teamMore,"1")){
                                lTeamMore.setVisibility(View.VISIBLE);
                            }else{
                                lTeamMore.setVisibility(View.INVISIBLE);
                            }




                            List<Map<String,String>>  teamList = new ArrayList<Map<String, String>>();

                            teamList.addAll(JsonUtils.jsonArrayToMapList(teams));

                            lTeamTitle1.setVisibility(View.GONE);

                            lTeamTitle2.setVisibility(View.GONE);

                            lTeamTitle3.setVisibility(View.GONE);

                            if (teamList.size()>0) {
                                int teamSize = 1;
                                if (!TextUtils.isEmpty(resultTeamTitle3)) {
                                    lTeamTitle3.setVisibility(View.VISIBLE);
                                    tvTeamTitle3.setText(resultTeamTitle3);
                                    tvTeamTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                    ivTeamTitle3.setVisibility(View.GONE);
                                    teamSize = 3;
                                }

                                if (!TextUtils.isEmpty(resultTeamTitle2)) {
                                    lTeamTitle2.setVisibility(View.VISIBLE);
                                    tvTeamTitle2.setText(resultTeamTitle2);
                                    tvTeamTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                    ivTeamTitle2.setVisibility(View.GONE);

                                    lTeamTitle1.setVisibility(View.VISIBLE);
                                    tvTeamTitle1.setText(resultTeamTitle1);
                                    tvTeamTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
                                    ivTeamTitle1.setVisibility(View.VISIBLE);
                                    if (teamSize != 3) {
                                        teamSize = 2;
                                    }
                                }



                                teamListViews.clear();
                                teamListData.clear();
                                teamListAdapters.clear();


                                // Same page layout as the user tabs: page 0 holds this response's
                                // teams and the others stay empty until loadHotTeam fills them.
                                for (int i = 0; i < teamSize; i++) {
                                    View view = getLayoutInflater().inflate(R.layout.search_schedule_hot_team,null);
                                    teamListViews.add(view);

                                    List<Map<String,String>> teamListDataCell = new ArrayList<Map<String, String>>();

                                    if(i==0){
                                        teamListDataCell = teamList;
                                    }

                                    teamListData.add(teamListDataCell);

                                    TeamAdapter adapter = new TeamAdapter(getApplicationContext(),teamListDataCell);

                                    teamListAdapters.add(adapter);




                                }



                            }


                            // Notified before the adapter is set again below, since the page count
                            // may have changed.
                            teamPagerAdapter.notifyDataSetChanged();



                            teamViewPager = (ViewPager)findViewById(R.id.teamViewPager);

                            // Sized for page 0, which is shown first; e.g. 3 teams give 10 + 84×3
                            // = 262 dp.
                            setTeamPagerHeight(teamList.size());


                            teamViewPager.setAdapter(teamPagerAdapter);

                            teamViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {

                                }

                                @Override
                                public void onPageSelected(int position) {

                                    setSelectTeamTab(position);

                                    // An empty page triggers a load, which resizes the pager when
                                    // it returns; a filled page is resized at once to its own row
                                    // count.
                                    if(teamListData.get(position).size()==0){

                                        String teamKey = resultTeamTitle2Key;

                                        if(position==2){
                                            teamKey = resultTeamTitle3Key;
                                        }



                                        loadHotTeam(teamKey,position);



                                    }else{

                                        setTeamPagerHeight(teamListData.get(position).size());
                                    }


                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });

                        }else{


                            if(lTeam.getVisibility() == View.VISIBLE){
                                lTeam.setVisibility(View.GONE);
                            }
                        }


                        /**
                         * 推荐动态
                         */
                        JSONArray recommendDynamics = data.getJSONArray("recommendDynamics");


                        // Cleared and refilled in place because recommendAdapter holds this same
                        // list object.
                        recommendList.clear();

                        recommendList.addAll(JsonUtils.jsonArrayToMapList(recommendDynamics));

                        recommendAdapter.notifyDataSetChanged();


                        if(recommendList.size()>0){
                            lRecommend.setVisibility(View.VISIBLE);

                            // getString throws if recommendDynamicMore is absent, which ends the
                            // parse before the dynamics are appended.
                            String recommendDynamicMore = data.getString("recommendDynamicMore");

                            if(TextUtils.equals(recommendDynamicMore, "1")){
                                lDynamicRecommendMore.setVisibility(View.VISIBLE);

                            }else{
                                lDynamicRecommendMore.setVisibility(View.GONE);
                            }
                        }else{
                            lRecommend.setVisibility(View.GONE);
                        }

                        /**
                         * 动态
                         */
                        dynamicList.clear();


                        // The dynamics heading reuses the first user-tab title.
                        tvDynamicTitle.setText(resultUserTitle1+ "动态");

                    }


                    // Runs on every page: page 1 has just cleared dynamicList, so later pages
                    // extend it; addFilteredDynamics decides which entries are added.
                    JSONArray dynamics = data.getJSONArray("dynamics");

                    DynamicListAdapter.addFilteredDynamics(dynamics, dynamicList);



                    dynamicListView.notifyChange();

                    // The section stays visible as long as any dynamics have been collected across
                    // pages.
                    if(dynamicList.size()>0){
                        lDynamic.setVisibility(View.VISIBLE);
                    }else{
                        lDynamic.setVisibility(View.GONE);
                    }


                } else {
                    showLongToast(message);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the stored province and city, the role, pageNo and pageSize 10. The city is blanked
     * for the default region and for the four names listed, which are the same names the popup
     * treats as city-less.
     */
    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();

        params.put("province", AppPreferenceStore.getProvince());
        params.put("city", AppPreferenceStore.getCity());
        params.put("role", role);
        if (TextUtils.equals(AppPreferenceStore.getProvince().toString(), "全国")
                || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "北京市")
                || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "上海市")
                || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "天津市")
                || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "重庆市")) {
            params.put("city", "");
        }


        params.put("pageNo",pageNo);

        params.put("pageSize",pageSize);



        BaseRequest postRequest = OkGo.post(MyApplication.baseUrl + "searchScheduleData.do").params(params);

        // A page-1 load while a load-more is pending hides the footer, cancels any earlier request
        // tagged with httpLoadKey and clears isLoad so scrolling can page again.
        if (pageNo==1&&isLoad) {
            lLoadMore.setVisibility(View.INVISIBLE);
            OkGo.getInstance().cancelTag(httpLoadKey);
            isLoad = false;
            postRequest.tag(httpLoadKey);
        } else {

            postRequest.tag(this);
        }
        postRequest.execute(new JsonCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                }

                @Override
                public void onSuccess(int result, String message, JSONObject data, String response) throws Exception {


                    // Any success, whatever its page or result code, overwrites the stored copy
                    // that parseData(null) falls back to.
                    AppPreferenceStore.setSearchScheduleData(response);

                    parseData(response);



                }


                @Override
                public void onError(String error) {
                    super.onError(error);

                    // On failure the stored response is rendered instead, so the screen keeps
                    // showing the last known data. A failed load-more steps back so the page
                    // is requested again on the next scroll.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    } else {
                        parseData(null);
                    }
                }


                // onAfter runs after both success and error, so the flags, the progress dialog,
                // the refresh spinner and the footer are always reset here.
                @Override
                public void onAfter(String s, Exception e) {
                    super.onAfter(s, e);

                    isLoad = false;

                    closeProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);

                    if(lLoadMore.getVisibility()== View.VISIBLE){
                        lLoadMore.setVisibility(View.INVISIBLE);
                    }


                }
            });

    }



    /**
     * 101 is the request code used when opening TodayUpTaskActivity from lSortUp; on RESULT_OK the
     * task count is fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 101:

                    loadTodayTask();

                    break;



            }
        }
    }

    /**
     * Dispatches by view id; the tab ids only switch pages, while the "more" ids pass the stored
     * region and the current role on to their screens.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.lArea){


            // Opens the popup when it is absent or hidden, otherwise closes it. On opening, the
            // temporary indices are reset to the committed ones, so a province browsed without
            // picking a city is forgotten.
            if (popupwindow == null || !popupwindow.isShowing()) {

                if (popupwindow == null) {
                    initmPopupWindowView();
                }

                tempSelectProvince = selectProvince;
                tempSelectCity = selectCity;
                cityList.clear();
                // The range and null checks cover index 0, the default entry, which has no
                // cityList, and a province list left empty by a failed asset read.
                if (selectProvince >= 0 && selectProvince < provinceList.size()
                        && provinceList.get(selectProvince).get("cityList") != null) {
                    cityList.addAll((List<Map<String, String>>) provinceList.get(selectProvince).get("cityList"));
                }

                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();

                // Drops down below the area view with a 5 px vertical offset.
                popupwindow.showAsDropDown(view, 0, 5); //设置弹出效果
            } else {
                popupwindow.dismiss();
            }
        }else if(view.getId() == R.id.lSearchSchedule){
            startIntent(PlannerSearchScheduleActivity.class);
        }else if(view.getId() == R.id.lSearch){
            startIntent(HunyuCycleSearchActivity.class);
        }else if(view.getId() == R.id.ivTop){
            scrollBottomScrollView.smoothScrollTo(0,0);
        }else if(view.getId() == R.id.lUserTitle1){
            setSelectUserTab(0);
        }else if(view.getId() == R.id.lUserTitle2){
            setSelectUserTab(1);
        }else if(view.getId() == R.id.lUserTitle3){
            setSelectUserTab(2);
        }else if(view.getId() == R.id.lUserMore) {


            Map<String, Object> intentParams = new HashMap<String, Object>();


            intentParams.put("province",AppPreferenceStore.getProvince());
            intentParams.put("city",AppPreferenceStore.getCity());
            intentParams.put("role",role);
            startIntent(PlannerHomeHotMoreActivity.class, intentParams);
        }else if(view.getId() == R.id.lTeamTitle1){
            setSelectTeamTab(0);
        }else if(view.getId() == R.id.lTeamTitle2){
            setSelectTeamTab(1);
        }else if(view.getId() == R.id.lTeamTitle3){
            setSelectTeamTab(2);
        }else if(view.getId() == R.id.lTeamMore) {


            Map<String, Object> intentParams = new HashMap<String, Object>();
            intentParams.put("province",AppPreferenceStore.getProvince());
            intentParams.put("city",AppPreferenceStore.getCity());
            intentParams.put("role",role);
            startIntent(PlannerTeamMoreActivity.class, intentParams);
        }else if(view.getId() == R.id.lDynamicRecommendMore){

            Map<String, Object> intentParams = new HashMap<String, Object>();
            intentParams.put("province",AppPreferenceStore.getProvince());
            intentParams.put("city",AppPreferenceStore.getCity());
            intentParams.put("role",role);
            startIntent(SearchScheduleRecommendDynamicMoreActivity.class,intentParams);
        }else if(view.getId() == R.id.lSortUp){

            // Request code 101 is matched in onActivityResult to refresh the task count.
            startIntentForResult(TodayUpTaskActivity.class,101);
        }

    }

    /**
     * initView needs the content view set first, because it looks up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_schedule);
        initView();
    }

    /**
     * Role pages reuse the views in roleViewList; each instantiation attaches a new
     * RoleItemAdapter over that page's ten roles, and destroyItem removes the same view so it can
     * be added again later.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        /**
         * 初始化Item
         *
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(roleViewList.get(position));

            GridView roleGridView = roleViewList.get(position).findViewById(R.id.gridView);

            List<Map<String, Object>> currentRoleData = roleList.get(position);


            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(SearchScheduleActivity_backup.this,currentRoleData);


            roleGridView.setAdapter(roleItemAdapter);

            return roleViewList.get(position);
        }

        /**
         * 销毁Item
         *
         * @param container
         * @param position
         * @param object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(roleViewList.get(position));
        }

        /**
         * item的个数
         *
         * @return
         */
        @Override
        public int getCount() {
            return roleViewList.size();
        }

        /**
         * 判断是否由对象生成界面
         *
         * @param arg0
         * @param arg1
         * @return
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };



    /**
     * Pages come from userGridViews, which parseData rebuilds; the size check in destroyItem
     * covers the pager removing a position that the rebuilt list no longer has, e.g. after going
     * from 3 tabs to 1.
     */
    PagerAdapter userPagerAdapter = new PagerAdapter() {
        /**
         * 初始化Item
         *
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(userGridViews.get(position));
            GridView gridView = userGridViews.get(position).findViewById(R.id.gridView);
            // The grid is bound to the tab's adapter, whose list loadHotUser fills in place.
            gridView.setAdapter(userGridAdapters.get(position));


            return userGridViews.get(position);
        }

        /**
         * 销毁Item
         *
         * @param container
         * @param position
         * @param object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (userGridViews.size() > position) {
                container.removeView(userGridViews.get(position));
            }

        }

        /**
         * item的个数
         *
         * @return
         */
        @Override
        public int getCount() {
            return userGridViews.size();
        }

        /**
         * 判断是否由对象生成界面
         *
         * @param arg0
         * @param arg1
         * @return
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };


    /**
     * Team pages come from teamListViews; the click listener captures the adapter's own list,
     * which loadHotTeam updates in place, so clicks see the rows loaded later.
     */
    PagerAdapter teamPagerAdapter = new PagerAdapter() {
        /**
         * 初始化Item
         *
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(teamListViews.get(position));


            LinearListView teamListView = (LinearListView)teamListViews.get(position).findViewById(R.id.teamListView);
            teamListView.setDivider(-1);
            teamListView.setAdapter(teamListAdapters.get(position));

            final List<Map<String, String>> teamList = teamListAdapters.get(position).getData();
            teamListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                    Map<String, Object> intentParams = new HashMap<String, Object>();

                    intentParams.put("teamId", teamList.get(position).get("teamId"));
                    intentParams.put("name", teamList.get(position).get("name"));
                    startIntent(TeamHomeActivity.class, intentParams);
                }
            });

            return teamListViews.get(position);
        }

        /**
         * 销毁Item
         *
         * @param container
         * @param position
         * @param object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (teamListViews.size() > position) {
                container.removeView(teamListViews.get(position));
            }

        }

        /**
         * item的个数
         *
         * @return
         */
        @Override
        public int getCount() {
            return teamListViews.size();
        }

        /**
         * 判断是否由对象生成界面
         *
         * @param arg0
         * @param arg1
         * @return
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };
    /**
     * Height is 10 dp plus 84 dp per team, e.g. 0 teams give 10 dp and 4 give 346 dp.
     * teamViewPager must already have been looked up by parseData, which happens before any team
     * page can be selected.
     */
    private void setTeamPagerHeight(int size) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)teamViewPager.getLayoutParams();

        layoutParams.height = DensityUtil.dp2px(getApplicationContext(), 10+42*2 * size);



        teamViewPager.setLayoutParams(layoutParams);
    }

    /**
     * Resets all three user tabs to black with the indicator hidden, highlights the chosen one,
     * then moves the pager. It is called both from tab clicks and from the pager's own page
     * listener.
     */
    private void setSelectUserTab(int position){


        tvUserTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivUserTitle1.setVisibility(View.INVISIBLE);
        tvUserTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivUserTitle2.setVisibility(View.INVISIBLE);
        tvUserTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivUserTitle3.setVisibility(View.INVISIBLE);
        if(position==0){
            tvUserTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
            ivUserTitle1.setVisibility(View.VISIBLE);
        }else if(position==1){
            tvUserTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
            ivUserTitle2.setVisibility(View.VISIBLE);
        }else if(position==2){
            tvUserTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
            ivUserTitle3.setVisibility(View.VISIBLE);
        }


        userViewPager.setCurrentItem(position);



    }

    /**
     * Same highlighting for the team tabs; moving the pager lets the page listener load or resize
     * the newly shown tab.
     */
    private void setSelectTeamTab(int position){



        tvTeamTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTeamTitle1.setVisibility(View.INVISIBLE);

        tvTeamTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTeamTitle2.setVisibility(View.INVISIBLE);


        tvTeamTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        ivTeamTitle3.setVisibility(View.INVISIBLE);
        if(position==0){
            tvTeamTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
            ivTeamTitle1.setVisibility(View.VISIBLE);
        }else if(position==1){
            tvTeamTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
            ivTeamTitle2.setVisibility(View.VISIBLE);
        }else if(position==2){
            tvTeamTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.md_red));
            ivTeamTitle3.setVisibility(View.VISIBLE);
        }


        teamViewPager.setCurrentItem(position);



    }



    /**
     * Grid cells for hot users over a list held by reference, so in-place changes appear after
     * notifyDataSetChanged; getItem returns the position, not the row.
     */
    class UserAdapter extends BaseAdapter {
        private Context _context;

        private List<Map<String,String>> userList;

        public UserAdapter(Context context, List<Map<String,String>> userList) {
            _context = context;
            this.userList = userList;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new UserAdapter.ViewHolder();
                convertView = LayoutInflater.from(_context).inflate(
                        R.layout.search_schedule_hot_user_item, null);
                holder.view = convertView.findViewById(R.id.view);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.imageView);
                holder.textView = (TextView) convertView
                        .findViewById(com.aliyun.vodplayer.R.id.textView);

                convertView.setTag(holder);
            } else {
                holder = (UserAdapter.ViewHolder) convertView.getTag();
            }



            final Map<String,String> item = userList.get(position);

            // Each cell opens the user's home with that user's accessToken and role.
            holder.textView.setText(item.get("name").toString());

            ImageLoader2.loadThumbnail38(item.get("avatar"), holder.imageView);


            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,item.get("accessToken"), item.get("role"));


                }
            });



            return convertView;
        }

        class ViewHolder {
            View view;
            ImageView imageView;
            TextView textView;
        }
    }

    /**
     * Rows for hot teams over a list held by reference; getData exposes that list so the pager's
     * click listener reads the same rows.
     */
    class TeamAdapter extends BaseAdapter {
        private Context _context;

        private List<Map<String,String>> teamList;

        public TeamAdapter(Context context, List<Map<String,String>> teamList) {
            _context = context;
            this.teamList = teamList;
        }

        @Override
        public int getCount() {
            return teamList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        private List<Map<String,String>> getData(){
            return teamList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeamAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new TeamAdapter.ViewHolder();
                convertView = LayoutInflater.from(_context).inflate(
                        R.layout.search_schedule_team_item, null);
                holder.view = convertView.findViewById(R.id.view);
                holder.ivTeamLogo = (ImageView) convertView
                        .findViewById(R.id.ivTeamLogo);
                holder.tvTeamName = (TextView) convertView
                        .findViewById(R.id.tvTeamName);

                holder.ivUserAavtar1 = (VipImageView) convertView
                        .findViewById(R.id.ivUserAavtar1);
                holder.ivUserAavtar2 = (VipImageView) convertView
                        .findViewById(R.id.ivUserAavtar2);
                holder.ivUserAavtar3 = (VipImageView) convertView
                        .findViewById(R.id.ivUserAavtar3);
                holder.ivUserAavtar4 = (VipImageView) convertView
                        .findViewById(R.id.ivUserAavtar4);
                holder.ivUserAavtar5 = (VipImageView) convertView
                        .findViewById(R.id.ivUserAavtar5);

                convertView.setTag(holder);
            } else {
                holder = (TeamAdapter.ViewHolder) convertView.getTag();
            }



            final Map<String,String> item = teamList.get(position);

            ImageLoader2.loadThumbnail38(item.get("logo"), holder.ivTeamLogo);
            holder.tvTeamName.setText(item.get("name").toString());

            // teamUsers is a JSON array string. All five avatars are hidden first because recycled
            // rows keep earlier state; e.g. 2 users show avatars 1 and 2 and leave 3–5 hidden, and
            // users beyond the fifth are not shown.
            String teamUsers = item.get("teamUsers");

            holder.ivUserAavtar1.setVisibility(View.INVISIBLE);
            holder.ivUserAavtar2.setVisibility(View.INVISIBLE);
            holder.ivUserAavtar3.setVisibility(View.INVISIBLE);
            holder.ivUserAavtar4.setVisibility(View.INVISIBLE);
            holder.ivUserAavtar5.setVisibility(View.INVISIBLE);

            // A parse error stops at the failing user: avatars already set stay visible and the
            // rest stay hidden.
            if(!TextUtils.isEmpty(teamUsers)){
                try {
                    JSONArray users = new JSONArray(teamUsers);

                    if(users.length()>0){
                        final JSONObject user = users.getJSONObject(0);
                        holder.ivUserAavtar1.setVisibility(View.VISIBLE);
                        holder.ivUserAavtar1.setImage(user.getString("avatar"), 32);
                        holder.ivUserAavtar1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,user.getString("accessToken"), user.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if(users.length()>1){
                        final JSONObject user = users.getJSONObject(1);
                        holder.ivUserAavtar2.setVisibility(View.VISIBLE);
                        holder.ivUserAavtar2.setImage(user.getString("avatar"), 32);
                        holder.ivUserAavtar2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,user.getString("accessToken"), user.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    if(users.length()>2){
                        final JSONObject user = users.getJSONObject(2);
                        holder.ivUserAavtar3.setVisibility(View.VISIBLE);
                        holder.ivUserAavtar3.setImage(user.getString("avatar"), 32);
                        holder.ivUserAavtar3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,user.getString("accessToken"), user.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    if(users.length()>3){
                        final JSONObject user = users.getJSONObject(3);
                        holder.ivUserAavtar4.setVisibility(View.VISIBLE);
                        holder.ivUserAavtar4.setImage(user.getString("avatar"), 32);
                        holder.ivUserAavtar4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,user.getString("accessToken"), user.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    if(users.length()>4){
                        final JSONObject user = users.getJSONObject(4);
                        holder.ivUserAavtar5.setVisibility(View.VISIBLE);
                        holder.ivUserAavtar5.setImage(user.getString("avatar"), 32);
                        holder.ivUserAavtar5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,user.getString("accessToken"), user.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }





            return convertView;
        }

        class ViewHolder {
            View view;
            ImageView ivTeamLogo;
            TextView tvTeamName;
            VipImageView ivUserAavtar1;
            VipImageView ivUserAavtar2;
            VipImageView ivUserAavtar3;
            VipImageView ivUserAavtar4;
            VipImageView ivUserAavtar5;
        }
    }

    /**
     * Grid cells for role choices; a tap switches the screen's role field, resets to page 1 and
     * reloads with a progress dialog.
     */
    class RoleItemAdapter extends BaseAdapter {
        private Context _context;

        private List<Map<String, Object>> roleList;

        public RoleItemAdapter(Context context, List<Map<String, Object>> roleList) {
            _context = context;
            this.roleList = roleList;
        }

        @Override
        public int getCount() {
            return roleList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleItemAdapter.RoleViewHolder holder;
            if (convertView == null) {
                holder = new RoleViewHolder();
                convertView = LayoutInflater.from(_context).inflate(
                        R.layout.ui_grid_item, null);
                holder.view = convertView.findViewById(R.id.view);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.imageView);
                holder.textView = (TextView) convertView
                        .findViewById(com.aliyun.vodplayer.R.id.textView);

                convertView.setTag(holder);
            } else {
                holder = (RoleItemAdapter.RoleViewHolder) convertView.getTag();
            }



            final Map<String, Object> item = roleList.get(position);

            holder.textView.setText(item.get("roleName").toString());
            // The drawable id was stored as an Integer; it is read back through its string form.
            holder.imageView.setImageResource(Integer.parseInt(item.get("roleImage").toString()));


            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    role = Integer.parseInt(item.get("role").toString());
                    pageNo = 1;
                    showProgressDialog("获取数据");
                    loadData();

                }
            });

            return convertView;
        }

        class RoleViewHolder {
            View view;
            ImageView imageView;
            TextView textView;
        }
    }


    /**
     * Grid cells for recommended dynamics: type "2" shows the video layout, and any other type
     * shows the image-and-title layout.
     */
    class RecommendAdapter extends BaseAdapter {
        private Context _context;

        private List<Map<String,String>> recommendList;

        public RecommendAdapter(Context context, List<Map<String,String>> recommendList) {
            _context = context;
            this.recommendList = recommendList;
        }

        @Override
        public int getCount() {
            return recommendList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(_context).inflate(
                        R.layout.search_schedule_recommend_item, null);

                holder.view = convertView.findViewById(R.id.view);


                holder.lVideo = convertView.findViewById(R.id.lVideo);

                holder.ivVideoImage  = (ImageView) convertView
                        .findViewById(R.id.ivVideoImage);


                holder.lTeletext = convertView.findViewById(R.id.lTeletext);

                holder.ivTeletextImage  = (ImageView) convertView
                        .findViewById(R.id.ivTeletextImage);


                holder.tvTeletextTitle = (TextView) convertView
                        .findViewById(R.id.tvTeletextTitle);






                holder.lUser = convertView.findViewById(R.id.lUser);

                holder.ivAvatar = (VipImageView) convertView.findViewById(R.id.ivAvatar);

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }



            final Map<String,String> item = recommendList.get(position);



            if(TextUtils.equals(item.get("type"), "2")){
                holder.lVideo.setVisibility(View.VISIBLE);
                holder.lTeletext.setVisibility(View.GONE);

                ImageLoader2.loadImageNoCache(item.get("images"), holder.ivVideoImage);
            }else{
                holder.lVideo.setVisibility(View.GONE);
                holder.lTeletext.setVisibility(View.VISIBLE);
                ImageLoader2.loadImageNoCache(item.get("images"), holder.ivTeletextImage);
                holder.tvTeletextTitle.setText(item.get("title"));

            }


            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row's string map is copied into an Object map because launchWithParams
                    // takes Map<String, Object>.
                    Map<String,Object> map = new HashMap<String, Object>();

                    for(Map.Entry<String,String> entry : item.entrySet()){
                        map.put(entry.getKey(),entry.getValue());
                    }
                    ActivityNavigator.launchWithParams(SearchScheduleActivity_backup.this,
                            HunYuCycleDynamicDetailActivity.class, map);
                }
            });





            holder.ivAvatar.setImage(item.get("avatar"), 24);
            // The caption is the role name for the row's role code, then a space, then the user
            // name.
            holder.tvName.setText(RoleNames.getRoleNameByCode(item.get("role"))+" "+item.get("name"));

            holder.lUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startUserHome(SearchScheduleActivity_backup.this,item.get("accessToken"), item.get("role"));

                }
            });



            return convertView;
        }

        class ViewHolder {
            View view;

            View lVideo;
            ImageView ivVideoImage;

            View lTeletext;
            TextView tvTeletextTitle;
            ImageView ivTeletextImage;



            View lUser;


            VipImageView ivAvatar;
            TextView tvName;
        }
    }

    /**
     * Banner image objects are the advert maps from bannerList, so each is cast back and its
     * "image" URL loaded.
     */
    class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            Map<String, String> item = (Map<String, String>) path;

            String url = item.get("image");
            ImageLoader2.loadImageNoCache(url, imageView);
        }
    }
    /**
     * Builds the region popup: reads provinces from the area.json asset with the default region at
     * index 0, computes selectProvince/selectCity from the current province and city, fills
     * cityList for the current province, and creates both adapters whose taps commit a region and
     * reload page 1.
     */
    public void initmPopupWindowView() {
        View customView = getLayoutInflater().inflate(R.layout.area_popuwindow_main, null, false);


        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupwindow.setOutsideTouchable(true);//设置外部点击关闭
        popupwindow.setBackgroundDrawable(new BitmapDrawable());//设置背景才能点击外部关闭
        // Any touch reaching the root view dismisses the popup and nulls the field, so the next
        // area click rebuilds it and re-reads the asset; returning false lets the event continue.
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        ListView provinceListView = (ListView) customView.findViewById(R.id.provinceListView);
        ListView cityListView = (ListView) customView.findViewById(R.id.cityListView);




        try {
            InputStream is = getResources().getAssets().open("area.json");
            // Reads the whole asset in a single read into a buffer sized by available().
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            String json = new String(buffer, "utf-8");
            //解析data数据
            JSONObject jo = new JSONObject(json);
            int result = jo.getInt("result"); // 请求状态
            String message = jo.getString("message");  // 状态说明
            // Only result 1 fills the lists; for any other result they keep whatever they held
            // before.
            if (result == 1) {//成功


                JSONObject data = jo.getJSONObject("data");

                JSONArray pointList = data.getJSONArray("provinces");



                provinceList.clear();
                cityList.clear();

                // The default region comes first with no cityList, which is why matched asset
                // provinces are stored as index i+1.
                Map<String, Object> map0 = new HashMap<String, Object>();
                map0.put("name", "全国");
                provinceList.add(map0);


                for (int i = 0; i < pointList.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();



                    JSONObject jso = pointList.getJSONObject(i);



                    String provinceName = jso.getString("name");


                    map.put("name", jso.getString("name"));

                    boolean isProvince = false;
                    if (TextUtils.equals(province, jso.getString("name"))) {
                        isProvince = true;
                        selectProvince = i+1;
                    }

                    List<Map<String, String>> citys = new ArrayList<Map<String, String>>();

                    // For these four names no cities are read and an empty city list is stored,
                    // matching the popup's immediate commit for them.
                    if (!TextUtils.equals("北京市", provinceName)
                            && !TextUtils.equals("上海市", provinceName)
                            && !TextUtils.equals("天津市", provinceName)
                            && !TextUtils.equals("重庆市", provinceName)) {

                        JSONArray list = jso.getJSONArray("citys");


                        for (int j = 0; j < list.length(); j++) {

                            JSONObject getCity = list.getJSONObject(j);


                            Map<String, String> cityMap = new HashMap<String, String>();

                            cityMap.put("name", getCity.getString("name"));
                            citys.add(cityMap);
                            if (isProvince) {
                                if (TextUtils.equals(city, getCity.getString("name"))) {
                                    // A matching city inside the current province sets selectCity
                                    // to its index j.
                                    selectCity = j;

                                }
                            }

                        }

                        if (isProvince) {
                            cityList.addAll(citys);


                        }

                    }


                    map.put("cityList", citys);


                    provinceList.add(map);


                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Cities are highlighted by tempSelectCity. A tap commits the temporary province and this
        // city, stores both with the area-alert flag, updates the header, scrolls to the top and
        // reloads page 1 with a progress dialog.
        cityAdapter = new MapListAdapter(getApplicationContext(), cityList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(final MapListAdapter.ViewHolder viewHolder, Map<String, String> rowItem, final int position) {

                viewHolder.textViews.get(0).setText(rowItem.get("name").toString());

                int color = Color.BLACK;


                if (position == tempSelectCity) {


                     color = getResources().getColor(R.color.md_red);
                }

                viewHolder.textViews.get(0).setTextColor(color);


                viewHolder.views.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        selectCity = position;
                        cityAdapter.notifyDataSetChanged();
                        selectProvince = tempSelectProvince;


                        // Dismissed without nulling the field, so the same popup is reused on the
                        // next area click.
                        popupwindow.dismiss();

                        province = provinceList.get(selectProvince).get("name").toString();
                        city = cityList.get(selectCity).get("name");



                        AppPreferenceStore.setProvince(province);
                        AppPreferenceStore.setCity(city);



                        AppPreferenceStore.setAreaAlert(true);


                        setArea(province,city);
                        scrollBottomScrollView.smoothScrollTo(0, 0);
                        pageNo = 1;
                        showProgressDialog("获取数据");
                        loadData();

                    }
                });
            }
        }, R.layout.area_cell_main);


        // Provinces are highlighted by tempSelectProvince. The default region and the four names
        // commit at once with an empty city and selectCity -1; any other province only lists its
        // cities and moves the temporary highlight.
        provinceAdapter = new ProvinceListAdapter(getApplicationContext(), provinceList, new ProvinceListAdapter.ProvinceItemHandler() {
            @Override
            public void handle(final ProvinceListAdapter.ProvinceViewHolder viewHolder, Map<String, Object> rowItem, final int position) {

                viewHolder.textViews.get(0).setText(rowItem.get("name").toString());

                int color = Color.BLACK;


                if (position == tempSelectProvince) {
                    color = getResources().getColor(R.color.md_red);
                }

                viewHolder.textViews.get(0).setTextColor(color);


                viewHolder.views.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Map<String, Object> map = provinceList.get(position);

                        if (TextUtils.equals(map.get("name").toString(), "全国")
                                || TextUtils.equals(map.get("name").toString(), "北京市")
                                || TextUtils.equals(map.get("name").toString(), "上海市")
                                || TextUtils.equals(map.get("name").toString(), "天津市")
                                || TextUtils.equals(map.get("name").toString(), "重庆市")) {


                            selectProvince = position;
                            selectCity = -1;

                            popupwindow.dismiss();

                            province = provinceList.get(selectProvince).get("name").toString();
                            city = "";

                            AppPreferenceStore.setProvince(province);
                            AppPreferenceStore.setCity(city);


                            AppPreferenceStore.setAreaAlert(true);



                            setArea(province,city);
                            scrollBottomScrollView.smoothScrollTo(0, 0);
                            pageNo = 1;
                            showProgressDialog("获取数据");
                            loadData();

                            // The city list is emptied because a city-less region has no cities to
                            // show.
                            cityList.clear();

                            cityAdapter.notifyDataSetChanged();
                        } else {


                            cityList.clear();
                            cityList.addAll((List<Map<String, String>>) map.get("cityList"));


                            cityAdapter.notifyDataSetChanged();

                            tempSelectProvince = position;
                            // Moving to a province other than the committed one clears the city
                            // highlight; returning to the committed province keeps its committed
                            // city highlighted.
                            if (selectProvince != tempSelectProvince) {
                                tempSelectCity = -1;
                            }


                            provinceAdapter.notifyDataSetChanged();
                        }

                    }

                });


            }
        }, R.layout.area_cell_main);




        cityListView.setAdapter(cityAdapter);
        provinceListView.setAdapter(provinceAdapter);


    }
    /**
     * Shows the city by default, and the province instead for the default region and the four
     * names, whose city is empty.
     */
    private void setArea(String province,String city){

        tvArea.setText(city);

        if (TextUtils.equals(province, "北京市")
                || TextUtils.equals(province, "天津市")
                || TextUtils.equals(province, "上海市")
                | TextUtils.equals(province, "重庆市")
                || TextUtils.equals(province, "全国")) {
            tvArea.setText(province);
        }
    }

}
