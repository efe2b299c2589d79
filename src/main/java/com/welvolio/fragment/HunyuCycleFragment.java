/*
 * Shows a paged, pull-to-refresh list of dynamics fetched by POST from hunyuCycleDynamic.do and
 * filtered by four fields: cycleType (from the "index" argument), roleType, a tab-driven
 * clickType, and year. Tab clicks, dropdown picks and swipe gestures update those fields, set
 * reloadFirstPage and call loadDynamics. Its callbacks fill the shared dynamics list that backs
 * the adapter, and onAfter resets the paging flags. Two broadcast receivers are registered in
 * onCreateView under action names ending in cycleType and unregistered in onDestroyView; they let
 * other code trigger a reload or a scroll to top. The chosen roleType is saved in
 * AppPreferenceStore under a separate key for cycleType 0 and cycleType 1.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HunyuCycleFragment extends BaseFragment {

    /**
     * Set from the "index" argument in onCreate. Value 0 builds the type dropdown, value 1 builds
     * the role dropdown, and value 2 turns off the first-page cache in loadDynamics.
     */
    private int cycleType = 0;
    private int roleType = -4; //-1:图片 -2:图文 -3:视频 -4:全部 1:策划
    /**
     * Sent as the "clickType" request parameter. Tabs set it as follows: latest and all use 0, hot
     * and attention use 1, photo and sweet use 2, video uses 3, and year uses 4.
     */
    private int clickType = 0;
    /**
     * New receiver instances are created and registered on every onCreateView, and onDestroyView
     * unregisters them.
     */
    RefreshReceiver refreshReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;
    /**
     * The next page to request. It is reset to 1 on a reload and advanced only when a response
     * actually adds items.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Stays true only until the first loadDynamics call. It decides whether onCreateView shows the
     * spinner and whether RefreshReceiver loads at all.
     */
    private boolean autoRefresh = true;
    /**
     * When true, the next load restarts at page 1 and replaces the list. onAfter clears it, so
     * later load-more calls append until a tab, dropdown or pull-to-refresh sets it again.
     */
    private boolean reloadFirstPage = true;
    private SwipeRefreshView swipeRefresh;

    private ListView listView;
    private boolean loading;
    private DynamicListAdapter adapter;
    /**
     * The single list the adapter renders. Both the network callback and the cache callback change
     * it in place, and each then notifies the adapter.
     */
    private List<Map<String, String>> dynamics = new ArrayList<>();

    TabClickListener clickListener = new TabClickListener();

    private TextView tabFirst;
    private TextView tabSecond;
    private View yearTab;
    private TextView yearLabel;
    private ImageView arrowIcon;
    private TextView tabFourth;
    private TextView tabFifth;
    private TextView tabSixth;
    private TextView tabSeventh;
    private TextView tabEighth;
    private TextView typeLabel, roleLabel;
    private View subFilterRow, typeRow, roleRow;
    private int screenHeight;
    private int screenWidth;
    PopupWindow typePopup;
    ListView typeList;
    /**
     * Entries for the cycleType 0 dropdown. The four content types -4 to -1 come first, then role
     * codes 1 to 28. Each entry's "type" is parsed as an int and compared with roleType.
     */
    private List<Map<String, String>> typeItems = new ArrayList<>();
    private View typeAnchor;
    PopupWindow rolePopup;
    ListView roleList;
    /**
     * Entries for the cycleType 1 dropdown. It uses the same four content types, a fixed entry for
     * code 1, then codes 2 to 28.
     */
    private List<Map<String, String>> roleItems = new ArrayList<>();
    private View roleAnchor;

    private TextView countBadge;
    PopupWindow yearPopup;
    ListView yearList;
    /**
     * Filled lazily the first time the year popup is built.
     */
    private List<Map<String, String>> yearItems = new ArrayList<>();
    /**
     * Starts as the device clock's current year. It is sent as "year" and is part of the
     * first-page cache key.
     */
    private Integer year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends one request built from the current filter fields. autoRefresh is cleared first, so
     * RefreshReceiver ignores every broadcast from then on. On the first-page path, load-more is
     * switched back on because an earlier empty page may have switched it off. Example: page 3
     * comes back empty, so load-more is disabled. A later pull-to-refresh resets pageNo to 1 and
     * enables load-more again. swipeRefresh is null-checked because cycleType 0 calls this from
     * onCreate, before the view exists.
     */
    private void loadDynamics() {
        autoRefresh = false;
        HttpParams httpParams = new HttpParams();
        if(reloadFirstPage){
            pageNo = 1;
            if(swipeRefresh != null)
                this.swipeRefresh.setLoadMore(true);
            httpParams.put("pageNo", pageNo);
        }else{
            httpParams.put("pageNo", pageNo);
            // The analytics event is recorded only for pages after the first.
            StatisticsUtil.onEvent("4hunyucycle_1_15_page");
        }
        // pageSize is normally 10. A debug long-press can raise it to 50 for every later request.
        httpParams.put("pageSize", pageSize);
        httpParams.put("cycleType", cycleType);
        httpParams.put("roleType", roleType);
        httpParams.put("clickType", clickType);
        httpParams.put("year", year.intValue());
        PostRequest postRequest = OkGo.post(MyApplication.baseUrl + "hunyuCycleDynamic.do").tag(this).params(httpParams);
        // Only the first page is cached, and never for cycleType 2. The key covers user,
        // cycleType, roleType, clickType and year but not pageSize.
        if(pageNo == 1 && cycleType != 2) {
            postRequest.cacheKey("cacheKey_userId" + AppPreferenceStore.getUserId() + "_cycleType" + cycleType + "_roleType" + roleType + "_clickType" + clickType + "_year" + year);
            // 1000 * 60 * 60 * 24 ms is 86,400,000 ms, one day. In OkGo's FIRST_CACHE_THEN_REQUEST
            // mode, a stored copy is delivered to onCacheSuccess and then the network result to
            // onSuccess.
            postRequest.cacheTime(1000 * 60 * 60 * 24);
            postRequest.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        }
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int resultCode, String message, JSONObject responseData, String notify) throws Exception {
                // Only resultCode 1 updates the list. Any other code just shows the server's
                // message.
                if(resultCode == 1) {
                    JSONArray jsonArray = responseData.getJSONArray("dynamics");

                    // On a reload the list is emptied first, so page 1 replaces whatever was
                    // shown, including cached rows from onCacheSuccess.
                    if(reloadFirstPage)
                        dynamics.clear();
                    // addFilteredDynamics appends into dynamics. The count it returns drives
                    // paging: zero turns off load-more and shows a "no more data" toast.
                    int itemDisplayed = DynamicListAdapter.addFilteredDynamics(jsonArray, dynamics);
                    if(itemDisplayed == 0){
                        if(swipeRefresh != null){
                            swipeRefresh.setLoadMore(false);
                        }
                        ToastUtil.showShort("无更多数据");
                    }
                    // pageNo advances only for a non-empty result, so an empty page leaves it
                    // pointing at the same page.
                    if(itemDisplayed > 0) pageNo++;
                    // A reload is redrawn even when it added nothing, so the cleared list appears
                    // empty rather than stale.
                    if(itemDisplayed > 0 || reloadFirstPage){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if(reloadFirstPage) {
                }
            }

            @Override
            public void onCacheSuccess(int resultCode, String message, JSONObject responseData, String notify)  throws Exception {
                super.onCacheSuccess(resultCode, message, responseData, notify);
                if(resultCode == 1) {
                    JSONArray jsonArray = responseData.getJSONArray("dynamics");
                    dynamics.clear();
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String,String> dynamicMap = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
                            if(!dynamicMap.containsKey("userAccessToken"))
                                continue;
                            boolean addable = true;
                            if(!TextUtils.equals(dynamicMap.get("type"),"0")){  //去重
                                // Type "0" entries skip this check. Because && binds tighter than
                                // ||, a candidate is rejected if it shares a dynamicId with an
                                // earlier entry. It is also rejected on its second earlier match
                                // from the same userAccessToken where DateUtil.minutesBetween is
                                // under 15.
                                int findCount  = 0 ;
                                for (int j = 0; j < dynamics.size ();j++)
                                {
                                    // Example: the same user has entries at minute 0, 5 and 10.
                                    // Minute 0 is added. Minute 5 gets one match, so findCount is
                                    // 1 and it is added. Minute 10 matches minute 0 (findCount 1)
                                    // and then minute 5 (findCount 2), so it is rejected.
                                    if(TextUtils.equals(dynamicMap.get("dynamicId") , dynamics.get(j).get("dynamicId"))
                                            || TextUtils.equals(dynamicMap.get("userAccessToken") ,dynamics.get(j).get("userAccessToken")) && DateUtil.minutesBetween(Long.parseLong(dynamics.get(j).get("time")),Long.parseLong(dynamicMap.get("time"))) < 15 && ++findCount > 1) {
                                        addable = false;
                                        break;
                                    }
                                }
                            }
                            if(addable)
                                dynamics.add(dynamicMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                loading = false;
                reloadFirstPage = false;
                if(swipeRefresh != null) {
                    swipeRefresh.setLoading(false);
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * The index passed here becomes cycleType when onCreate runs.
     */
    public static HunyuCycleFragment newInstance(int index) {
        HunyuCycleFragment fragment = new HunyuCycleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cycleType = bundle.getInt("index", 0);
        }
        // Restores the role type last saved for this cycle type. Any other cycleType keeps the
        // default -4.
        if(cycleType == 0) {
            roleType = AppPreferenceStore.getHunyuCycleRecommendRoleType();
        }else if(cycleType == 1) {
            roleType = AppPreferenceStore.getHunyuCycleSquareRoleType();
        }

        // Only cycleType 0 starts loading this early. Because that call clears autoRefresh,
        // onCreateView then skips the initial spinner for this cycle type.
        if(cycleType == 0) {
            loadDynamics();
        }
    }

    /**
     * Starts a 1000 ms smooth scroll to row 0, then setSelection(0) places the first row at the
     * top directly.
     */
    private void scrollToTop(){
        listView.smoothScrollToPositionFromTop(0, 0, 1000);
        listView.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Suffixing the action with cycleType means each instance reacts only to its own
        // broadcasts. For example, an instance with cycleType 1 listens for "hunyuCycleFragment1".
        intentFilter.addAction("hunyuCycleFragment" + cycleType);
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        scrollTopReceiver = new ScrollTopReceiver();
        IntentFilter intentFilter4ScrollTop = new IntentFilter();
        intentFilter4ScrollTop.addAction("hunyuCycleScrollTopFragment" + cycleType);
        getActivity().registerReceiver(scrollTopReceiver, intentFilter4ScrollTop);
        // screenHeight is clamped to the shorter side of the display. For example, a 1080 by 2340
        // portrait display gives screenHeight 1080.
        screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenHeight > screenWidth) {
            screenHeight = screenWidth;
        }

        View view = inflater.inflate(R.layout.view_hunyu_cycle_fragment,null);
        typeRow = view.findViewById(R.id.type_row);
        roleRow = view.findViewById(R.id.role_row);
        subFilterRow = view.findViewById(R.id.sub_filter_row);
        typeAnchor = view.findViewById(R.id.type_tab);
        typeAnchor.setOnClickListener(clickListener);
        typeLabel = (TextView) view.findViewById(R.id.type_label);
        roleAnchor = view.findViewById(R.id.role_tab);
        roleAnchor.setOnClickListener(clickListener);
        roleLabel = (TextView) view.findViewById(R.id.role_label);
        countBadge = (TextView) view.findViewById(R.id.count_badge);
        tabFirst = (TextView) view.findViewById(R.id.latest_hunyu);
        tabFirst.setOnClickListener(clickListener);
        tabSecond = (TextView) view.findViewById(R.id.hot_hunyu);
        tabSecond.setOnClickListener(clickListener);
        yearTab = view.findViewById(R.id.year_tab);
        yearLabel = (TextView) view.findViewById(R.id.year_label);
        yearTab.setOnClickListener(clickListener);
        arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
        tabFourth = (TextView) view.findViewById(R.id.photo_hunyu);
        tabFourth.setOnClickListener(clickListener);
        tabFifth = (TextView) view.findViewById(R.id.video_hunyu);
        tabFifth.setOnClickListener(clickListener);
        tabSixth = (TextView) view.findViewById(R.id.all_hunyu);
        tabSixth.setOnClickListener(clickListener);
        tabSeventh = (TextView) view.findViewById(R.id.attention_hunyu);
        tabSeventh.setOnClickListener(clickListener);
        tabEighth = (TextView) view.findViewById(R.id.sweet_hunyu);
        tabEighth.setOnClickListener(clickListener);
        // cycleType 0 shows the type row. Its dropdown mixes content types and role codes, and
        // both kinds are stored in roleType.
        if(cycleType == 0) {
            Map<String, String> typeAll = new HashMap<>();
            typeAll.put("text", "全部");
            typeAll.put("type", "-4");
            typeItems.clear();
            typeItems.add(typeAll);
            Map<String, String> typeVideo = new HashMap<>();
            typeVideo.put("text", "视频");
            typeVideo.put("type", "-3");
            typeItems.add(typeVideo);
            Map<String, String> typeWedding = new HashMap<>();
            typeWedding.put("text", "图文");
            typeWedding.put("type", "-2");
            typeItems.add(typeWedding);
            Map<String, String> typePhoto = new HashMap<>();
            typePhoto.put("text", "图片");
            typePhoto.put("type", "-1");
            typeItems.add(typePhoto);
            // Role labels come from RoleNames for codes 1 to 28, with every "师" and "人" character
            // removed.
            for (int i = 1; i <= 28; i++) {
                Map<String, String> mapRoleName = new HashMap<>();
                mapRoleName.put("text", RoleNames.getRoleNameByCode(String.valueOf(i)).replace("师", "").replace("人", ""));
                mapRoleName.put("type", String.valueOf(i));
                typeItems.add(mapRoleName);
            }
            typeRow.setVisibility(View.VISIBLE);
            // The label shows the entry whose type equals the restored roleType. If none matches,
            // the label keeps its layout text.
            for (int i = 0; i < typeItems.size(); i++) {
                if (roleType == Integer.parseInt(typeItems.get(i).get("type"))) {
                    typeLabel.setText(typeItems.get(i).get("text"));
                    break;
                }
            }
            // The sub-filter row is shown only for roleType 1 or 2. The tab handlers and the type
            // dropdown repeat this rule.
            if (roleType == 2 || roleType == 1) {
                subFilterRow.setVisibility(View.VISIBLE);
            } else {
                subFilterRow.setVisibility(View.GONE);
            }
        }else if(cycleType == 1){
            // In debug builds only, a long-press on the "all" tab sets pageSize to 50 for the
            // requests that follow.
            if(MyApplication.isDebug()){
                tabSixth.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        pageSize = 50;
                        ToastUtil.show("设置页数成功！");
                        return true;
                    }
                });
            }
            Map<String, String> typeAll = new HashMap<>();
            typeAll.put("text", "全部");
            typeAll.put("type", "-4");
            roleItems.clear();
            roleItems.add(typeAll);
            Map<String, String> typeVideo = new HashMap<>();
            typeVideo.put("text", "视频");
            typeVideo.put("type", "-3");
            roleItems.add(typeVideo);
            Map<String, String> typeWedding = new HashMap<>();
            typeWedding.put("text", "图文");
            typeWedding.put("type", "-2");
            roleItems.add(typeWedding);
            Map<String, String> typePhoto = new HashMap<>();
            typePhoto.put("text", "图片");
            typePhoto.put("type", "-1");
            roleItems.add(typePhoto);
            // Code 1 gets a fixed label here, so the loop below starts at 2.
            Map<String, String> map1 = new HashMap<>();
            map1.put("text", "策划");
            map1.put("type", "1");
            roleItems.add(map1);
            for (int i = 2; i <= 28; i++) {
                Map<String, String> mapRoleName = new HashMap<>();
                mapRoleName.put("text", RoleNames.getRoleNameByCode(String.valueOf(i)).replace("师", "").replace("人", ""));
                mapRoleName.put("type", String.valueOf(i));
                roleItems.add(mapRoleName);
            }
            roleRow.setVisibility(View.VISIBLE);
            for (int i = 0; i < roleItems.size(); i++) {
                if (roleType == Integer.parseInt(roleItems.get(i).get("type"))) {
                    roleLabel.setText(roleItems.get(i).get("text"));
                    break;
                }
            }
            // The stored unread count is shown on the badge only when it is positive. The
            // attention tab clears it.
            int unreadResponsesCount = AppPreferenceStore.getAttentionDynamicCount();
            if(unreadResponsesCount > 0) {
                countBadge.setText(String.valueOf(unreadResponsesCount));
                countBadge.setVisibility(View.VISIBLE);
            }
        }

        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new DynamicListAdapter(getActivity(), this.dynamics);
        // Reporting is enabled only in the cycleType 1 list.
        if(cycleType == 1) adapter.enableReport(true);
        adapter.setAutoAdEnabled(true);
        listView.setAdapter(adapter);
        Drawable divider = ContextCompat.getDrawable(this.getActivity().getApplicationContext(), R.drawable.item_list_divider_long_slim);
        listView.setDivider(divider);

        // Configure the refreshing colors
        this.swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        this.swipeRefresh.setColorSchemeResources(R.color.finalcolor,
                android.R.color.holo_blue_bright, R.color.black, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        this.swipeRefresh.setItemCount(3);
        this.swipeRefresh.measure(0, 0);

        // The spinner is shown only if no load has happened yet, which is the case for every
        // cycleType except 0.
        if (autoRefresh) {
            this.swipeRefresh.setRefreshing(true);
        }
        // Pull-to-refresh reloads from page 1, while load-more requests the current pageNo and
        // appends. reloadFirstPage must be set before loadDynamics runs, because the request
        // parameters are read there.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage = true;
                loadDynamics();
            }
        });
        this.swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reloadFirstPage = false;
                loadDynamics();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(scrollTopReceiver);
    }

    /**
     * Reloads only while autoRefresh is still true, meaning before any load has run. After that,
     * this broadcast does nothing.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(autoRefresh)
                loadDynamics();
        }
    }

    /**
     * Scrolls the list to the top on each matching broadcast.
     */
    class ScrollTopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollToTop();
        }
    }

    /**
     * The type and role tabs only open their dropdowns. Every other tab recolors its group and
     * scrolls to the top. It then returns early if clickType already has that tab's value;
     * otherwise it stores the new value and reloads page 1. Tabs that share a value do not reload
     * each other. For example, going from photo (2) to sweet (2) sends no request.
     */
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.type_tab) {
                showTypePopup();
                return;
            }
            if(v.getId() == R.id.role_tab) {
                showRolePopup();
                return;
            }
            if(v.getId() == R.id.latest_hunyu){
                tabFirst.setTextColor(getResources().getColor(R.color.finalcolor));
                tabSecond.setTextColor(getResources().getColor(R.color.black));
                yearLabel.setTextColor(getResources().getColor(R.color.black));
                arrowIcon.setImageResource(R.drawable.arrow_normal);
                tabFourth.setTextColor(getResources().getColor(R.color.black));
                tabFifth.setTextColor(getResources().getColor(R.color.black));
                // The latest, hot, year and photo tabs keep the sub-filter row tied to roleType 1
                // or 2.
                if(roleType == 2 || roleType == 1) {
                    subFilterRow.setVisibility(View.VISIBLE);
                }
                else {
                    subFilterRow.setVisibility(View.GONE);
                }
                scrollToTop();
                if(clickType == 0) return;
                clickType = 0;
            }  else if (v.getId() == R.id.hot_hunyu) {
                tabFirst.setTextColor(getResources().getColor(R.color.black));
                tabSecond.setTextColor(getResources().getColor(R.color.finalcolor));
                yearLabel.setTextColor(getResources().getColor(R.color.black));
                arrowIcon.setImageResource(R.drawable.arrow_normal);
                tabFourth.setTextColor(getResources().getColor(R.color.black));
                tabFifth.setTextColor(getResources().getColor(R.color.black));
                if(roleType == 2 || roleType == 1) {
                    subFilterRow.setVisibility(View.VISIBLE);
                }
                else {
                    subFilterRow.setVisibility(View.GONE);
                }
                scrollToTop();
                if(clickType == 1) return;
                clickType = 1;
            }  else if (v.getId() == R.id.attention_hunyu) {
                tabSixth.setTextColor(getResources().getColor(R.color.black));
                tabSeventh.setTextColor(getResources().getColor(R.color.finalcolor));
                tabEighth.setTextColor(getResources().getColor(R.color.black));
                // The badge is cleared and the viewed time is stored as "yyyy-MM-dd HH:mm:ss"
                // before the clickType check, so this happens even on repeat taps.
                countBadge.setVisibility(View.INVISIBLE);
                AppPreferenceStore.setAttentionDynamicCount(0);
                AppPreferenceStore.setAttentionDynamicTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                scrollToTop();
                if(clickType == 1) return;
                clickType = 1;
            } else if (v.getId() == R.id.sweet_hunyu) {
                tabSixth.setTextColor(getResources().getColor(R.color.black));
                tabSeventh.setTextColor(getResources().getColor(R.color.black));
                tabEighth.setTextColor(getResources().getColor(R.color.finalcolor));
                scrollToTop();
                if(clickType == 2) return;
                clickType = 2;
            } else if (v.getId() == R.id.year_tab) { //年榜，再次点击弹出年份选择
                tabFirst.setTextColor(getResources().getColor(R.color.black));
                tabSecond.setTextColor(getResources().getColor(R.color.black));
                yearLabel.setTextColor(getResources().getColor(R.color.finalcolor));
                arrowIcon.setImageResource(R.drawable.arrow_down);
                tabFourth.setTextColor(getResources().getColor(R.color.black));
                tabFifth.setTextColor(getResources().getColor(R.color.black));
                if(roleType == 2 || roleType == 1) {
                    subFilterRow.setVisibility(View.VISIBLE);
                }
                else {
                    subFilterRow.setVisibility(View.GONE);
                }
                scrollToTop();
                // The first tap selects clickType 4 and reloads. A tap while clickType is already
                // 4 opens the year popup and sends no request.
                if(clickType == 4) {
                    showYearPopup();
                    return;
                }
                clickType = 4;
            }  else if (v.getId() == R.id.photo_hunyu) {
                tabFirst.setTextColor(getResources().getColor(R.color.black));
                tabSecond.setTextColor(getResources().getColor(R.color.black));
                yearLabel.setTextColor(getResources().getColor(R.color.black));
                arrowIcon.setImageResource(R.drawable.arrow_normal);
                tabFourth.setTextColor(getResources().getColor(R.color.finalcolor));
                tabFifth.setTextColor(getResources().getColor(R.color.black));
                if(roleType == 2 || roleType == 1) {
                    subFilterRow.setVisibility(View.VISIBLE);
                }
                else {
                    subFilterRow.setVisibility(View.GONE);
                }
                scrollToTop();
                if(clickType == 2) return;
                clickType = 2;
            } else if (v.getId() == R.id.video_hunyu) {
                tabFirst.setTextColor(getResources().getColor(R.color.black));
                tabSecond.setTextColor(getResources().getColor(R.color.black));
                yearLabel.setTextColor(getResources().getColor(R.color.black));
                arrowIcon.setImageResource(R.drawable.arrow_normal);
                tabFourth.setTextColor(getResources().getColor(R.color.black));
                tabFifth.setTextColor(getResources().getColor(R.color.finalcolor));
                // The video tab shows the sub-filter row whatever roleType is.
                subFilterRow.setVisibility(View.VISIBLE);
                scrollToTop();
                if(clickType == 3) return;
                clickType = 3;
            } else if (v.getId() == R.id.all_hunyu) {
                tabSixth.setTextColor(getResources().getColor(R.color.finalcolor));
                tabSeventh.setTextColor(getResources().getColor(R.color.black));
                tabEighth.setTextColor(getResources().getColor(R.color.black));
                scrollToTop();
                if(clickType == 0 ) return;
                clickType = 0;
            } else {
                // Views not handled here return without loading.
                return;
            }
            // Reached only when clickType actually changed.
            reloadFirstPage = true;
            loadDynamics();
        }
    }

    /**
     * The popup is built once on the first call, with its width fixed to the anchor's width at
     * that moment. Later calls toggle it between shown and dismissed.
     */
    private void showTypePopup() {
        if (typePopup == null) {
            View typePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_role_list, null);
            int typePopupWidth = typeAnchor.getWidth();
            typePopup = new PopupWindow(typePopupView, typePopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            typePopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.class_select_bg));
            typePopup.setFocusable(true);
            typePopup.setOutsideTouchable(true);
            typePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // An outside touch is swallowed only while the popup is not focusable.
                    // Otherwise returning false lets the default outside-touch handling run.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (!typePopup.isFocusable())
                            return true;
                    }
                    return false;
                }
            });
            typeList = (ListView) typePopupView.findViewById(R.id.list_view);

            MapListAdapter typeListAdapter = new MapListAdapter(getActivity(), typeItems, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                    // Each bind compares the row's type with the current roleType, so the selected
                    // entry is highlighted in the accent color.
                    if (roleType == Integer.parseInt(typeItems.get(position).get("type"))) {
                        holder.textViews.get(0).setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.finalcolor));
                    } else {
                        holder.textViews.get(0).setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.black));
                    }
                    holder.textViews.get(0).setText(item.get("text"));
                }
            }, R.layout.list_item_local_class);
            Drawable divider = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.item_list_divider_center_space_vertical_5);
            typeList.setDivider(divider);
            typeList.setAdapter(typeListAdapter);
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    typePopup.dismiss();
                    typeLabel.setText(typeItems.get(position).get("text"));
                    // The picked type becomes roleType and is saved under the cycleType 0 key.
                    // When the sub-filter row is hidden, a clickType of 3 (video) falls back to 0
                    // before the page-1 reload.
                    roleType = Integer.parseInt(typeItems.get(position).get("type"));
                    if (roleType == 2 || roleType == 1) {
                        subFilterRow.setVisibility(View.VISIBLE);
                    } else {
                        subFilterRow.setVisibility(View.GONE);
                        if(clickType == 3) clickType = 0;
                    }
                    AppPreferenceStore.setHunyuCycleRecommendRoleType(roleType);
                    reloadFirstPage = true;
                    scrollToTop();
                    loadDynamics();
                }
            });
        }

        if (!typePopup.isShowing()) {
            typePopup.showAsDropDown(typeAnchor);
        } else {
            typePopup.dismiss();
        }
    }

    /**
     * The popup is built on first use, and later calls toggle it. The year list is created only if
     * it is still empty.
     */
    private void showYearPopup() {
        if (yearPopup == null) {
            if(yearItems.isEmpty()) {
                // This local variable shadows the year field and is used only to build the list.
                Integer year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
                // Years are listed from the clock's current year down to 2016, newest first.
                // Labels subtract 2000, so 2016 gets the text "16年榜".
                while (year >= 2016) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("year", String.valueOf(year));
                    item.put("text", String.valueOf(year - 2000) + "年榜");
                    yearItems.add(item);
                    year--;
                }
            }

            View yearPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_role_list, null);
            int yearPopupWidth = yearTab.getWidth();
            yearPopup = new PopupWindow(yearPopupView, yearPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            yearPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.class_select_bg));
            yearPopup.setFocusable(true);
            yearPopup.setOutsideTouchable(true);
            yearPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (!yearPopup.isFocusable())
                            return true;
                    }
                    return false;
                }
            });
            yearList = (ListView) yearPopupView.findViewById(R.id.list_view);

            MapListAdapter yearListAdapter = new MapListAdapter(getActivity(), yearItems, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                    // Rows show the bare year, while a pick puts the "text" label on the tab.
                    holder.textViews.get(0).setText(yearItems.get(position).get("year"));
                }
            }, R.layout.list_item_local_class);
            Drawable divider = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.item_list_divider_center_space_vertical_5);
            yearList.setDivider(divider);
            yearList.setAdapter(yearListAdapter);
            yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopup.dismiss();
                    // The label becomes the picked entry's "text", for example "16年榜" for 2016.
                    yearLabel.setText(yearItems.get(position).get("text"));
                    // The chosen year feeds the next request and its page-1 cache key.
                    year = Integer.parseInt(yearItems.get(position).get("year"));
                    reloadFirstPage = true;
                    scrollToTop();
                    loadDynamics();
                }
            });
        }

        if (!yearPopup.isShowing()) {
            yearPopup.showAsDropDown(yearTab);
        } else {
            yearPopup.dismiss();
        }
    }

    /**
     * The popup is built once on the first call, and later calls toggle it. A pick resets the
     * second tab group to "all" (clickType 0), saves roleType under the cycleType 1 key, and
     * reloads page 1.
     */
    private void showRolePopup() {
        if (rolePopup == null) {
            View rolePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_role_list, null);
            int rolePopupWidth = roleAnchor.getWidth();
            rolePopup = new PopupWindow(rolePopupView, rolePopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            rolePopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.class_select_bg));
            rolePopup.setFocusable(true);
            rolePopup.setOutsideTouchable(true);
            rolePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (!rolePopup.isFocusable())
                            return true;
                    }
                    return false;
                }
            });
            roleList = (ListView) rolePopupView.findViewById(R.id.list_view);

            MapListAdapter roleListAdapter = new MapListAdapter(getActivity(), roleItems, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                    // Each bind highlights the row whose type equals the current roleType.
                    if (roleType == Integer.parseInt(roleItems.get(position).get("type"))) {
                        holder.textViews.get(0).setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.finalcolor));
                    } else {
                        holder.textViews.get(0).setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.black));
                    }
                    holder.textViews.get(0).setText(item.get("text"));
                }
            }, R.layout.list_item_local_class);
            Drawable divider = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.item_list_divider_center_space_vertical_5);
            roleList.setDivider(divider);
            roleList.setAdapter(roleListAdapter);
            roleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    rolePopup.dismiss();
                    tabSixth.setTextColor(getResources().getColor(R.color.finalcolor));
                    tabSeventh.setTextColor(getResources().getColor(R.color.black));
                    tabEighth.setTextColor(getResources().getColor(R.color.black));
                    roleLabel.setText(roleItems.get(position).get("text"));
                    clickType = 0;
                    roleType = Integer.parseInt(roleItems.get(position).get("type"));
                    AppPreferenceStore.setHunyuCycleSquareRoleType(roleType);
                    reloadFirstPage = true;
                    scrollToTop();
                    loadDynamics();
                }
            });
        }

        if (!rolePopup.isShowing()) {
            rolePopup.showAsDropDown(roleAnchor);
        } else {
            rolePopup.dismiss();
        }
    }
}
