/*
 * Shows a paged list of reported posts in one of two modes chosen by the "index" argument: mode 0
 * has a content-type filter popup and four sort buttons, mode 1 has a module filter popup, three
 * view buttons and an unread badge. loadReportList posts pageNo and pageSize to the report-list
 * endpoint and either replaces reportList (refresh) or appends to it (load more), skipping
 * repeats. ReportAdapter draws each row map as a course, live, GIF, photo-grid or album card. The
 * refreshing and loadingMore flags are shared by the list callbacks, filter handlers and request
 * callbacks. Two receivers registered in onCreateView and removed in onDestroyView trigger the
 * first load and scroll-to-top.
 */
package com.welvolio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.ads.R;
import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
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
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.CollapsibleTextView;
import com.welvolio.view.RefreshAndLoadMoreListView;
import com.welvolio.view.VipImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Build instances through newInstance so that getArguments carries "index". Without it, pageIndex
 * stays 0 and the fragment runs in type-filter mode with the type preference restored.
 */
public class HunyuCycleReportFragment extends BaseFragment {
    /**
     * 0 selects the type-filter bar and type preference, and 1 selects the module-filter bar and
     * module preference. Any other value builds neither item list and leaves currentType at -4.
     * The value is also appended to both broadcast action names, so each page instance only hears
     * broadcasts aimed at its own index.
     */
    private int pageIndex = 0;

    private View typeLoadingLayout;
    private View typeFilterView;
    private TextView typeText;

    private View moduleLoadingLayout;
    private View moduleFilterView;
    private TextView moduleText;
    private TextView unreadBadge;

    /**
     * Sort buttons for mode 0. Clicks map them to selectedTab 0 (default), 1 (time), 2 (hot) and 3
     * (subtype). The subtype button is visible only while currentType is 2.
     */
    private Button sortDefaultButton;
    private Button sortTimeButton;
    private Button sortHotButton;
    private Button sortSubtypeButton;

    /**
     * View buttons for mode 1. They reuse selectedTab values 0 (all), 1 (notify) and 2 (unread),
     * so the same integer means a different button depending on pageIndex.
     */
    private Button modulesAllButton;
    private Button notifyButton;
    private Button unreadButton;

    private RefreshAndLoadMoreListView listView;
    private ReportAdapter reportAdapter;

    /**
     * Positive values 1 to 28 are the codes passed to RoleNames.getRoleNameByCode when the popup
     * lists are built. Selecting one stores it through AppPreferenceStore, so the next fragment
     * restores it in onCreate.
     */
    private int currentType = -4;// -4:全部，-3：视频，-2图文，-1图片
    /**
     * Index of the checked sort or view button. A click on the button that is already checked
     * scrolls to the top but returns before reloading. Only a change of button resets paging and
     * fetches again.
     */
    private int selectedTab = 0;
    /**
     * Created and registered in every onCreateView and unregistered in onDestroyView. The field
     * must hold the current instance, or unregistering would target a stale receiver.
     */
    RefreshReceiver refreshReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;
    /**
     * Last page number that has been loaded. A refresh resets it to 1 before the request is sent.
     * A load-more asks for pageNumber + 1 and only advances it when the server returns a non-empty
     * array. Example: after a refresh it is 1, so load-more requests page 2. If three rows arrive
     * it becomes 2. If none arrive it stays 1, and the next scroll asks for page 2 again.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Lets RefreshReceiver start a load only on the first broadcast it receives. Nothing sets it
     * back to true, so later broadcasts to this instance are ignored.
     */
    private boolean firstLoad = true;

    /**
     * 是否为下拉刷新（否则为加载更多）
     */
    private boolean refreshing = true;

    /**
     * Rows shown by ReportAdapter, each a flat string map made by JsonUtils.jsonToMap. Click
     * handlers, onActivityResult, the follow callback and the report callbacks read and change it
     * by index, so list indexes must stay equal to adapter positions.
     */
    private List<Map<String, String>> reportList = new ArrayList<Map<String, String>>();
    /**
     * Stops onLoadMore from starting a second request while one is running. onAfter clears it
     * whether the request succeeded or failed.
     */
    private boolean loadingMore = false;

    // 屏幕高度
    int screenHeight;
    // 屏幕宽度
    int screenWidth;

    /**
     * A single listener instance is shared by both filter views and all seven buttons, and it
     * dispatches on the clicked view's id.
     */
    TabClickListener tabClickListener = new TabClickListener();
    /**
     * Built lazily on the first tap of the type filter and reused afterwards. typeList and
     * typeItems belong to it.
     */
    PopupWindow typePopup;
    ListView typeList;
    private List<Map<String, String>> typeItems = new ArrayList<Map<String, String>>();
    /**
     * Built lazily on the first tap of the module filter. moduleItems is filled in onCreateView
     * only when pageIndex is 1.
     */
    PopupWindow modulePopup;
    ListView moduleList;
    private List<Map<String, String>> moduleItems = new ArrayList<Map<String, String>>();

    /**
     * Reads the mode from the arguments, then restores the filter saved for that mode. Mode 0
     * sends its first request here, before any view exists. Mode 1 waits for the RefreshReceiver
     * broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            pageIndex = bundle.getInt("index", 0);
        }

        // Only modes 0 and 1 read a saved filter. Other modes keep the field default of -4.
        if (pageIndex == 0) {
            currentType = AppPreferenceStore.getTypeFilter();
        } else if (pageIndex == 1) {
            currentType = AppPreferenceStore.getModuleFilter();
        }

        if (pageIndex == 0)
            loadReportList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both action names end with pageIndex, e.g. "hunyuCycleFragment1" for mode 1. A sender
        // therefore has to address a specific page. Each call registers new receiver objects, so
        // onDestroyView must unregister them every time the view is destroyed.
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("hunyuCycleFragment" + pageIndex);
        getActivity().registerReceiver(refreshReceiver, filter);
        // 注册滚动到顶部广播
        scrollTopReceiver = new ScrollTopReceiver();
        IntentFilter scrollTopFilter = new IntentFilter();
        scrollTopFilter.addAction("hunyuCycleScrollTopFragment" + pageIndex);
        getActivity().registerReceiver(scrollTopReceiver, scrollTopFilter);

        // Reads the raw display size, then keeps the smaller side in screenHeight. On a 1080 x
        // 1920 portrait screen, screenHeight becomes 1080. The single-image sizing in getView
        // works from that value, whatever the orientation.
        screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // 取height与width的最小值
        screenHeight = (screenHeight < screenWidth) ? screenHeight : screenWidth;

        // Inflated without a parent, so the root's layout params come from the container the
        // fragment manager adds it to.
        View view = inflater.inflate(R.layout.home_fragment, null);
        // 顶部条件筛选控件区域
        typeLoadingLayout = view.findViewById(R.id.type_loading_layout);
        moduleLoadingLayout = view.findViewById(R.id.module_loading_layout);

        typeFilterView = view.findViewById(R.id.type_filter);
        typeFilterView.setOnClickListener(tabClickListener);
        typeText = (TextView) view.findViewById(R.id.type_text);

        moduleFilterView = view.findViewById(R.id.module_filter);
        moduleFilterView.setOnClickListener(tabClickListener);
        moduleText = (TextView) view.findViewById(R.id.module_text);
        unreadBadge = (TextView) view.findViewById(R.id.home_module_unread_badge);

        sortDefaultButton = (Button) view.findViewById(R.id.sort_default_button);
        sortDefaultButton.setOnClickListener(tabClickListener);

        sortTimeButton = (Button) view.findViewById(R.id.sort_time_button);
        sortTimeButton.setOnClickListener(tabClickListener);

        sortHotButton = (Button) view.findViewById(R.id.sort_hot_button);
        sortHotButton.setOnClickListener(tabClickListener);

        sortSubtypeButton = (Button) view.findViewById(R.id.sort_subtype_button);
        sortSubtypeButton.setOnClickListener(tabClickListener);

        modulesAllButton = (Button) view.findViewById(R.id.modules_all_button);
        modulesAllButton.setOnClickListener(tabClickListener);

        notifyButton = (Button) view.findViewById(R.id.notify_button);
        notifyButton.setOnClickListener(tabClickListener);

        unreadButton = (Button) view.findViewById(R.id.unread_button);
        unreadButton.setOnClickListener(tabClickListener);

        // Builds typeItems as four fixed media entries (-4 to -1) followed by one entry per code 1
        // to 28. Each role label has every "师" and "人" character removed to shorten it. The "type"
        // string of each entry is parsed back into currentType on selection.
        if (pageIndex == 0) {
            Map<String, String> allMap = new HashMap<String, String>();
            allMap.put("text", "全部");
            allMap.put("type", "-4");
            typeItems.add(allMap);

            Map<String, String> videoMap = new HashMap<String, String>();
            videoMap.put("text", "视频");
            videoMap.put("type", "-3");
            typeItems.add(videoMap);

            Map<String, String> textMap = new HashMap<String, String>();
            textMap.put("text", "图文");
            textMap.put("type", "-2");
            typeItems.add(textMap);

            Map<String, String> imageMap = new HashMap<String, String>();
            imageMap.put("text", "图片");
            imageMap.put("type", "-1");
            typeItems.add(imageMap);

            for (int i = 1; i <= 28; i++) {
                Map<String, String> m = new HashMap<String, String>();
                String roleName = RoleNames.getRoleNameByCode(String.valueOf(i));
                roleName = roleName.replace("师", "").replace("人", "");
                m.put("text", roleName);
                m.put("type", String.valueOf(i));
                typeItems.add(m);
            }

            typeLoadingLayout.setVisibility(View.VISIBLE);

            // Finds the entry whose code equals the restored currentType and puts its label on the
            // filter bar. If no entry matches, the loop ends without a match and the label keeps
            // the layout's text.
            for (int i = 0; i < typeItems.size(); i++) {
                int t = Integer.parseInt(typeItems.get(i).get("type"));
                if (currentType == t) {
                    typeText.setText(typeItems.get(i).get("text"));
                    break;
                }
            }

            // Only content type 2 gets the extra subtype sort button. The popup handler applies
            // the same rule after every selection.
            if (currentType == 2) {
                sortSubtypeButton.setVisibility(View.VISIBLE);
            } else {
                sortSubtypeButton.setVisibility(View.GONE);
            }
        } else if (pageIndex == 1) {
            Map<String, String> allMap = new HashMap<String, String>();
            allMap.put("text", "全部");
            allMap.put("type", "-4");
            moduleItems.add(allMap);

            Map<String, String> videoMap = new HashMap<String, String>();
            videoMap.put("text", "视频");
            videoMap.put("type", "-3");
            moduleItems.add(videoMap);

            Map<String, String> textMap = new HashMap<String, String>();
            textMap.put("text", "图文");
            textMap.put("type", "-2");
            moduleItems.add(textMap);

            Map<String, String> imageMap = new HashMap<String, String>();
            imageMap.put("text", "图片");
            imageMap.put("type", "-1");
            moduleItems.add(imageMap);

            Map<String, String> m1 = new HashMap<String, String>();
            m1.put("text", "策划");
            m1.put("type", "1");
            moduleItems.add(m1);

            for (int i = 2; i <= 28; i++) {
                Map<String, String> m = new HashMap<String, String>();
                String roleName = RoleNames.getRoleNameByCode(String.valueOf(i));
                roleName = roleName.replace("师", "").replace("人", "");
                m.put("text", roleName);
                m.put("type", String.valueOf(i));
                moduleItems.add(m);
            }

            moduleLoadingLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < moduleItems.size(); i++) {
                int t = Integer.parseInt(moduleItems.get(i).get("type"));
                if (currentType == t) {
                    moduleText.setText(moduleItems.get(i).get("text"));
                    break;
                }
            }

            // The badge is only filled and shown for a positive stored count. At zero or below it
            // keeps its layout visibility. The notify button later hides it and writes 0 back.
            int unreadCount = AppPreferenceStore.getUnreadCount();
            if (unreadCount > 0) {
                unreadBadge.setText(String.valueOf(unreadCount));
                unreadBadge.setVisibility(View.VISIBLE);
            }
        }

        // 顶部筛选条件都初始化完毕
        typeLoadingLayout.setVisibility(View.GONE);
        moduleLoadingLayout.setVisibility(View.GONE);

        listView = (RefreshAndLoadMoreListView) view.findViewById(R.id.listview);
        reportAdapter = new ReportAdapter();
        listView.setAdapter(reportAdapter);
        // Opens the detail screen for the tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头部的位置
                int realPosition = position > 0 ? position - 1 : position;
                // A tap past the data, such as on a footer row, maps to an index at or beyond
                // reportList.size() and is ignored.
                if (realPosition >= reportList.size()) {
                    return;
                }

                final Map<String, String> item = reportList.get(realPosition);
                // Copies the row into a Map of Object values because openActivityForResult takes
                // that type. Request code 100 is what onActivityResult checks before copying like
                // and comment counts back.
                Map<String, Object> map = new HashMap<String, Object>();
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }

                openActivityForResult(HunYuCycleDynamicDetailActivity.class, map, 100);
            }
        });

        // Every refresh site sets refreshing to true before calling loadReportList. onAfter leaves
        // it false after each request, so without this a pull would fetch the next page instead of
        // page 1.
        listView.setonRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadReportList();
            }

            @Override
            public void onLoadMore() {
                // With exactly two rows, load-more only closes both indicators and sends nothing.
                // Otherwise a request starts only when none is already loading more.
                if (reportList.size() == 2) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                } else {
                    if (!loadingMore) {
                        LogUtils.logMessage("加载数据：" + loadingMore);
                        // Set before the call because loadReportList reads refreshing to pick the
                        // page number. onSuccess reads it again to choose between clearing and
                        // appending.
                        loadingMore = true;
                        refreshing = false;// 指定是加载更多还是下拉刷新
                        loadReportList();
                    }
                }
            }
        });

        // Shows the pull indicator while the first data is loaded. onAfter hides it through
        // onRefreshComplete.
        listView.showRefreshView();

        return view;
    }

    /**
     * Binds reportList rows to recycled item views by position. Every branch sets the visibility
     * of the course, live and post layouts, because a recycled view may still show another row's
     * card type.
     */
    class ReportAdapter extends BaseAdapter {
        final HunyuCycleReportFragment fragment = HunyuCycleReportFragment.this;

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are inflated and their views cached in a ReportViewHolder stored as the
            // view's tag. Recycled cells reuse that holder, so each bind must overwrite every
            // text, image, listener and visibility it depends on.
            ReportViewHolder holder;
            if (convertView == null) {
                holder = new ReportViewHolder();
                convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.home_fragment_item, null);

                convertView.findViewById(R.id.item_root);
                convertView.findViewById(R.id.image_tag);
                holder.locationText = (TextView) convertView.findViewById(R.id.locations);
                holder.locationSeparator = convertView.findViewById(R.id.seperator);
                holder.viewsText = (TextView) convertView.findViewById(R.id.views);
                holder.commentCountText = (TextView) convertView.findViewById(R.id.comment_count);
                holder.zanCountText = (TextView) convertView.findViewById(R.id.zan_count);
                holder.attentionImage = (ImageView) convertView.findViewById(R.id.add_gzan);
                holder.teamNameText = (TextView) convertView.findViewById(R.id.team_name);
                holder.avatarImage = (VipImageView) convertView.findViewById(R.id.avatar_image);
                holder.profileText = (TextView) convertView.findViewById(R.id.profile);
                holder.submitTimeText = (TextView) convertView.findViewById(R.id.day);
                holder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_text_view);
                holder.albumLayout = convertView.findViewById(R.id.album_layout);
                holder.albumLogo = (ImageView) convertView.findViewById(R.id.album_logo);
                holder.albumTitle = (TextView) convertView.findViewById(R.id.album_title);
                holder.gifLayout = convertView.findViewById(R.id.gif_image_layout);
                holder.gifImage = (ImageView) convertView.findViewById(R.id.gif_image);
                convertView.findViewById(R.id.gif_play);
                holder.singleImage = (ImageView) convertView.findViewById(R.id.image);
                holder.multiImageLayout = convertView.findViewById(R.id.album);
                convertView.findViewById(R.id.album_images);
                holder.albumImage1 = (ImageView) convertView.findViewById(R.id.album_image1);
                holder.albumImage2 = (ImageView) convertView.findViewById(R.id.album_image2);
                holder.albumImage3 = (ImageView) convertView.findViewById(R.id.album_image3);
                holder.albumRow1 = convertView.findViewById(R.id.album_image_layout1);
                holder.albumImage4 = (ImageView) convertView.findViewById(R.id.album_image4);
                holder.albumImage5 = (ImageView) convertView.findViewById(R.id.album_image5);
                holder.albumImage6 = (ImageView) convertView.findViewById(R.id.album_image6);
                holder.albumRow2 = convertView.findViewById(R.id.album_image_layout2);
                holder.albumImage7 = (ImageView) convertView.findViewById(R.id.album_image7);
                holder.albumImage8 = (ImageView) convertView.findViewById(R.id.album_image8);
                holder.albumImage9 = (ImageView) convertView.findViewById(R.id.album_image9);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                holder.courseLayout = convertView.findViewById(R.id.ads_layout);
                holder.courseLogo = (ImageView) convertView.findViewById(R.id.ads_logo);
                holder.courseTitle = (TextView) convertView.findViewById(R.id.ads_title);
                holder.courseInfo = (TextView) convertView.findViewById(R.id.ads_info);
                holder.liveLayout = convertView.findViewById(R.id.live_layout);
                holder.liveLogo = (ImageView) convertView.findViewById(R.id.live_logo);
                holder.liveTitle = (TextView) convertView.findViewById(R.id.live_title);
                holder.liveDateTime = (TextView) convertView.findViewById(R.id.live_date_time);
                holder.livePrice = (TextView) convertView.findViewById(R.id.live_price);
                holder.liveStatus = (TextView) convertView.findViewById(R.id.live_status);
                holder.contextBar = (ImageView) convertView.findViewById(R.id.context_bar_view);

                // Outside mode 1, the follow icon gets an 8 dp right margin. This is done only
                // when the cell is first inflated, so recycled cells keep it.
                if (pageIndex != 1) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.attentionImage.getLayoutParams();
                    p.rightMargin = DensityUtil.dpToPx(getActivity(), 8);
                    holder.attentionImage.setLayoutParams(p);
                }

                holder.reportButton = (TextView) convertView.findViewById(R.id.report_bar_view);

                // Adds a red, full-width TextView as the first child of each new cell to show the
                // row's "reportContent". The cast assumes the inflated root is a LinearLayout and
                // would throw ClassCastException otherwise.
                TextView tv = new TextView(getActivity());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(-1, -2);
                l.setMargins(DensityUtil.dpToPx(getActivity(), 10), 0, DensityUtil.dpToPx(getActivity(), 10), 0);
                tv.setLayoutParams(l);
                tv.setTextColor(Color.RED);
                ((LinearLayout) convertView).addView(tv, 0);
                holder.reportContentText = tv;

                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }

            // The row is captured as a final local so the click listeners below act on the row
            // this cell was bound to.
            final Map<String, String> item = reportList.get(position);
            // Set on every bind, including course and live cards, so a recycled cell never keeps
            // the previous row's report text.
            holder.reportContentText.setText(item.get("reportContent"));

            // 举报按钮
            holder.reportButton.setVisibility(View.VISIBLE);
            // The report button is shown for every row type. Its listener gets the adapter, the
            // bind position and the row map.
            holder.reportButton.setOnClickListener(new ReportSheetOpenListener(this, position, item));

            // In mode 1 the context bar opens the bottom options sheet for this row's dynamicId
            // and bind position. In other modes the bar is hidden.
            if (pageIndex == 1) {
                holder.contextBar.setVisibility(View.VISIBLE);
                holder.contextBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportOptionsPopup popup = new ReportOptionsPopup(getActivity(), getActivity(), position,
                                item.get("dynamicId"));
                        popup.show(getActivity());
                    }
                });
            } else {
                holder.contextBar.setVisibility(View.GONE);
            }

            // Chooses the card by "type": "0" is a course, "-1" is a live entry, and anything
            // else, including a missing type, is a normal post. Within normal posts, "2" is a GIF,
            // "1" is photos and "3" is an album. Other values show only the text part.
            final String type = item.get("type");
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "0")) {
                // 展示课程
                holder.courseLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                holder.liveLayout.setVisibility(View.GONE);

                ImageLoader2.loadImageNoCache(item.get("logo"), holder.courseLogo);
                holder.courseTitle.setText(item.get("title"));
                holder.courseInfo.setText(item.get("word"));

                // Copies a fixed set of course fields into the extras for SchoolActivity and logs
                // a statistics event. Any exception while building or starting is printed and the
                // tap does nothing more.
                holder.courseLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("videoId", item.get("videoId"));
                            params.put("name", item.get("name"));
                            params.put("avatar", item.get("avatar"));
                            params.put("role", item.get("role"));
                            params.put("accessToken", item.get("accessToken"));
                            params.put("teamName", item.get("teamName"));
                            params.put("vid", item.get("vid"));
                            params.put("logo", item.get("logo"));
                            params.put("title", item.get("title"));
                            params.put("price", item.get("price"));
                            params.put("second", item.get("second"));
                            params.put("shortSecond", item.get("shortSecond"));
                            params.put("word", item.get("word"));
                            openActivityWithExtras(SchoolActivity.class, params);
                            StatisticsUtil.onEvent("4hunyucycle_1_07_itemschool");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "-1")) {
                // 显示直播
                holder.courseLayout.setVisibility(View.GONE);
                holder.liveLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);

                ImageLoader2.loadImageNoCache(item.get("logo"), holder.liveLogo);
                holder.liveTitle.setText(item.get("title"));
                holder.liveDateTime.setText(item.get("time"));

                String priceText = item.get("priceText");
                // INVISIBLE rather than GONE keeps the space of an empty price or status, so the
                // other live fields stay where they are.
                if (TextUtils.isEmpty(priceText)) {
                    holder.livePrice.setVisibility(View.INVISIBLE);
                } else {
                    holder.livePrice.setVisibility(View.VISIBLE);
                    holder.livePrice.setText(priceText);
                }

                String liveState = item.get("liveState");
                if (TextUtils.isEmpty(liveState)) {
                    holder.liveStatus.setVisibility(View.INVISIBLE);
                } else {
                    holder.liveStatus.setVisibility(View.VISIBLE);
                    holder.liveStatus.setText(liveState);
                }

                // Hands the row's "url" to AppUtils.startUriActivity. A failure in parsing or
                // starting is caught and printed.
                holder.liveLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(item.get("url"));
                            AppUtils.startUriActivity(getActivity(), uri);
                            StatisticsUtil.onEvent("4hunyucycle_1_16_live");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {// 显示其他
                holder.courseLayout.setVisibility(View.GONE);
                holder.liveLayout.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);

                // The separator is hidden only when both province and city are empty. One present
                // value is enough to show it. The location text is set either way.
                String province = item.get("province");
                String city = item.get("city");
                String loc = province + " " + city;

                if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city))
                    holder.locationSeparator.setVisibility(View.GONE);
                else
                    holder.locationSeparator.setVisibility(View.VISIBLE);

                holder.locationText.setText(loc);
                holder.viewsText.setText("浏览 " + item.get("pvCount"));
                holder.commentCountText.setText("评论 " + item.get("commentCount"));
                holder.zanCountText.setText("赞 " + item.get("zanCount"));

                // "0" means the viewer has not liked the post and shows a gray count. Any other
                // value, including a missing one, shows red.
                if (TextUtils.equals(item.get("zan"), "0")) {
                    holder.zanCountText.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    holder.zanCountText.setTextColor(getResources().getColor(R.color.red));
                }

                // Opens the same detail screen as a row tap, with request code 100, plus
                // "isComment" set to true.
                holder.commentCountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        for (Map.Entry<String, String> entry : item.entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                        map.put("isComment", true);
                        openActivityForResult(HunYuCycleDynamicDetailActivity.class, map, 100);
                        StatisticsUtil.onEvent("4hunyucycle_1_11_comment");
                    }
                });

                MyApplication.getInstance();
                holder.zanCountText.setOnClickListener(new ReportZanClickListener(this, item, holder));

                // 关注判断
                if (TextUtils.equals(item.get("accessToken"), AppPreferenceStore.getAccessToken())) {
                    holder.attentionImage.setVisibility(View.GONE);
                } else {
                    holder.attentionImage.setVisibility(View.VISIBLE);
                }

                // The listener is cleared for already-followed authors because a recycled icon may
                // still hold the follow listener of a previous row.
                if (TextUtils.equals("1", item.get("attention"))) {
                    holder.attentionImage.setOnClickListener(null);
                    holder.attentionImage.setImageResource(R.drawable.ic_already_gzan);
                } else {
                    holder.attentionImage.setImageResource(R.drawable.ic_add_gzan);
                    holder.attentionImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtil.onEvent("4hunyucycle_1_10_attention");
                            // On code 1, every row with the same accessToken is marked "attention"
                            // = "1" before the adapter is notified, so all of that author's posts
                            // switch to the followed icon together. Other codes only show the
                            // server message.
                            HttpParams params = new HttpParams();
                            params.put("attentionAccessToken", item.get("accessToken"));
                            OkGo.post(MyApplication.baseUrl + "attentionUser.do").tag(HunyuCycleReportFragment.this)
                                    .params(params).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject dataJson, String data) throws Exception {
                                    if (code != 1) {
                                        ToastUtil.showMessage(msg);
                                        return;
                                    }
                                    ToastUtil.showMessage("关注成功");

                                    for (int i = 0; i < reportList.size(); i++) {
                                        if (TextUtils.equals(item.get("accessToken"), reportList.get(i).get("accessToken"))) {
                                            reportList.get(i).put("attention", "1");
                                        }
                                    }

                                    reportAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }

                // 显示战队
                holder.teamNameText.setText(item.get("teamName"));
                // The team link is wired only when teamId is non-empty. The name sent to
                // TeamHomeActivity is read from the TextView when tapped, which holds the
                // "teamName" set just above.
                final String teamId = item.get("teamId");
                if (!TextUtils.isEmpty(teamId)) {
                    final ReportViewHolder teamHolder = holder;
                    holder.teamNameText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> extras = new HashMap<String, Object>();
                            extras.put("teamId", teamId);
                            extras.put("name", teamHolder.teamNameText.getText().toString());
                            openActivityWithExtras(TeamHomeActivity.class, extras);
                            StatisticsUtil.onEvent("4hunyucycle_1_09_team");
                        }
                    });
                }

                // Shows the role label for the "role" code, a space, then the user name.
                holder.profileText.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

                // 内容
                final String content = item.get("content");
                // Empty content hides the collapsible text and clears its description. Its flag is
                // then reset and a layout requested on every bind, because the view is recycled
                // between rows.
                if (TextUtils.isEmpty(content)) {
                    holder.contentText.setDesc("", TextView.BufferType.NORMAL);
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setDesc(content, TextView.BufferType.NORMAL);
                }
                holder.contentText.flag = false;
                holder.contentText.requestLayout();

                // 时间
                holder.submitTimeText.setText(item.get("submitTime"));

                // 设置头像
                holder.avatarImage.setImage(item.get("avatar"), 38);
                // Opens the author's home page with the row's accessToken and role and logs a
                // statistics event.
                holder.avatarImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startUserHome(getActivity(), item.get("accessToken"), item.get("role"));
                        StatisticsUtil.onEvent("4hunyucycle_1_08_avatar");
                    }
                });

                // 图片的URL地址
                String images = item.get("images");

                // 设置图片显示
                if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "2")) { // gif图
                    holder.gifLayout.setVisibility(View.VISIBLE);
                    holder.singleImage.setVisibility(View.GONE);
                    holder.multiImageLayout.setVisibility(View.GONE);
                    holder.albumLayout.setVisibility(View.GONE);
                    ImageLoader2.loadImageNoCache(images, holder.gifImage);
                    // The click reads reportList.get(position) when tapped rather than the
                    // captured item. It then opens the detail screen with "isAutoPlay" true,
                    // through launchWithParams rather than with request code 100.
                    holder.gifImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> item = reportList.get(position);
                            Map<String, Object> params = new HashMap<String, Object>();
                            for (Map.Entry<String, String> entry : item.entrySet()) {
                                params.put(entry.getKey(), entry.getValue());
                            }
                            params.put("isAutoPlay", true);
                            ActivityNavigator.launchWithParams(getActivity(), HunYuCycleDynamicDetailActivity.class, params);
                        }
                    });
                } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "1")) {// 图片
                    holder.gifLayout.setVisibility(View.GONE);
                    holder.albumLayout.setVisibility(View.GONE);

                    // A photo row with no image data hides both image areas and returns early,
                    // skipping everything below in this branch.
                    if (TextUtils.isEmpty(images)) {
                        holder.singleImage.setVisibility(View.GONE);
                        holder.multiImageLayout.setVisibility(View.GONE);
                        return convertView;
                    }

                    // Joins the thumbnail URLs and the large URLs into two comma-separated strings
                    // in the same order, so one index picks matching entries. Example: entries
                    // {u1,b1} and {u2,b2} give "u1,u2" and "b1,b2". PhotoClickListener passes both
                    // strings plus the tapped index to the viewer.
                    com.alibaba.fastjson.JSONArray imgarr = JSON.parseArray(images);
                    String imgurls = "";
                    String bigImgUrls = "";
                    for (int i = 0; i < imgarr.size(); i++) {
                        imgurls += imgarr.getJSONObject(i).getString("image");
                        bigImgUrls += imgarr.getJSONObject(i).getString("bigImage");
                        if (i != imgarr.size() - 1) {
                            imgurls += ",";
                            bigImgUrls += ",";
                        }
                    }

                    // 只有1张
                    if (imgarr.size() == 1) {
                        holder.singleImage.setVisibility(View.VISIBLE);
                        holder.multiImageLayout.setVisibility(View.GONE);

                        com.alibaba.fastjson.JSONObject image0 = imgarr.getJSONObject(0);
                        int imgwidth = image0.getIntValue("width");
                        int imgheight = image0.getIntValue("height");

                        // Portrait images get width screenHeight * 0.6 and height screenHeight * h
                        // / w * 0.6, where the division is integer division done before
                        // multiplying by 0.6. Example: screenHeight 1080 and a 600 x 900 image
                        // give 1080 * 900 / 600 = 1620, so the height is 972 and the width 648.
                        // Square images get 0.7 * 1080 = 756 on both sides. Landscape images fill
                        // the width and wrap their height.
                        if (imgwidth < imgheight) { // 纵图
                            int h = (int) (screenHeight * imgheight / imgwidth * 0.6);
                            holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams((int) (screenHeight * 0.6), h));
                        } else if (imgwidth == imgheight) { // 方图
                            int h = (int) (screenHeight * 0.7);
                            holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(h, h));
                        } else { // 横图
                            holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        }

                        ImageLoader2.loadNoCache(image0.getString("image"), holder.singleImage);

                        final String imgs = imgurls;
                        final String bigImgs = bigImgUrls;
                        // Opens the viewer at index 0 with both URL lists. The lists hold one
                        // entry each here.
                        holder.singleImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("position", 0);
                                params.put("dynamic", true);
                                params.put("images", imgs);
                                params.put("bigImages", bigImgs);
                                // 请求打开查看大图
                                ActivityNavigator.launchWithParams(getActivity(), HomePhotoActivity.class, params);
                            }
                        });

                        // Returns right away because the grid handling below applies only to two
                        // or more images.
                        return convertView;
                    } else {
                        // 查看多张图片
                        holder.singleImage.setVisibility(View.GONE);
                        holder.multiImageLayout.setVisibility(View.VISIBLE);

                        // The grid has nine slots. The first three are always in the visible part,
                        // albumRow1 is shown from four images up, and albumRow2 from seven images
                        // up. Example: five images show albumRow1 and hide albumRow2.
                        if (imgarr.size() <= 3) {
                            holder.albumRow1.setVisibility(View.GONE);
                            holder.albumRow2.setVisibility(View.GONE);
                        } else if (imgarr.size() > 6) {
                            holder.albumRow1.setVisibility(View.VISIBLE);
                            holder.albumRow2.setVisibility(View.VISIBLE);
                        } else {
                            holder.albumRow1.setVisibility(View.VISIBLE);
                            holder.albumRow2.setVisibility(View.GONE);
                        }

                        // Each slot either loads the matching thumbnail with a viewer listener at
                        // its index, or clears its bitmap and opens the detail screen. Clearing
                        // matters because a recycled cell may still show a previous row's picture.
                        if (imgarr.size() > 0) {
                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(0).getString("image"), holder.albumImage1);
                            holder.albumImage1.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 0));
                        } else {
                            holder.albumImage1.setImageBitmap(null);
                            holder.albumImage1.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                        }

                        if (imgarr.size() > 1) {
                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(1).getString("image"), holder.albumImage2);
                            holder.albumImage2.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 1));
                        } else {
                            holder.albumImage2.setImageBitmap(null);
                            holder.albumImage2.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                        }

                        // With exactly four images, slot 3 gets a placeholder and links to the
                        // detail screen. Images 2 and 3 go to slots 4 and 5, so the pictures sit
                        // in two rows of two. Slot 6 is then cleared by the size > 5 check below.
                        if (imgarr.size() == 4) {
                            ImageLoader2.loadPlaceholder(holder.albumImage3);
                            holder.albumImage3.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));

                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(2).getString("image"), holder.albumImage4);
                            holder.albumImage4.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 2));

                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(3).getString("image"), holder.albumImage5);
                            holder.albumImage5.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 3));
                        } else {
                            if (imgarr.size() > 2) {
                                ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(2).getString("image"), holder.albumImage3);
                                holder.albumImage3.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 2));
                            } else {
                                holder.albumImage3.setImageBitmap(null);
                                holder.albumImage3.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                            }

                            if (imgarr.size() > 3) {
                                ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(3).getString("image"), holder.albumImage4);
                                holder.albumImage4.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 3));
                            } else {
                                holder.albumImage4.setImageBitmap(null);
                                holder.albumImage4.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                            }

                            if (imgarr.size() > 4) {
                                ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(4).getString("image"), holder.albumImage5);
                                holder.albumImage5.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 4));
                            } else {
                                holder.albumImage5.setImageBitmap(null);
                                holder.albumImage5.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                            }
                        }

                        // Slots 6 to 9 follow the same rule for every size, using image indexes 5
                        // to 8. Only the first nine images of a longer array get a slot, but the
                        // joined URL strings still hold them all.
                        if (imgarr.size() > 5) {
                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(5).getString("image"), holder.albumImage6);
                            holder.albumImage6.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 5));
                        } else {
                            holder.albumImage6.setImageBitmap(null);
                            holder.albumImage6.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                        }

                        if (imgarr.size() > 6) {
                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(6).getString("image"), holder.albumImage7);
                            holder.albumImage7.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 6));
                        } else {
                            holder.albumImage7.setImageBitmap(null);
                            holder.albumImage7.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                        }

                        if (imgarr.size() > 7) {
                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(7).getString("image"), holder.albumImage8);
                            holder.albumImage8.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 7));
                        } else {
                            holder.albumImage8.setImageBitmap(null);
                            holder.albumImage8.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                        }

                        if (imgarr.size() > 8) {
                            ImageLoader2.loadThumbnail100NoCache(imgarr.getJSONObject(8).getString("image"), holder.albumImage9);
                            holder.albumImage9.setOnClickListener(new PhotoClickListener(imgurls, bigImgUrls, 8));
                        } else {
                            holder.albumImage9.setImageBitmap(null);
                            holder.albumImage9.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                        }
                    }
                } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "3")) {// 专辑
                    holder.contentText.setVisibility(View.GONE);
                    holder.albumLayout.setVisibility(View.VISIBLE);
                    holder.singleImage.setVisibility(View.GONE);
                    holder.multiImageLayout.setVisibility(View.GONE);
                    holder.gifLayout.setVisibility(View.GONE);

                    ImageLoader2.loadImageNoCache(item.get("images"), holder.albumLogo);
                    holder.albumTitle.setText(item.get("title"));

                    try {
                        String desc = item.get("content");
                        if (TextUtils.isEmpty(desc)) {
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setDesc("发布图集", TextView.BufferType.NORMAL);
                            holder.contentText.flag = false;
                        } else {
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setDesc(desc, TextView.BufferType.NORMAL);
                            holder.contentText.flag = false;
                        }
                        holder.contentText.requestLayout();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    holder.albumLayout.setOnClickListener(new DetailClickListener(getActivity(), reportList.get(position)));
                }
            }

            return convertView;
        }

        /**
         * Caches the view lookups done once per inflated cell. reportContentText is the TextView
         * added in code, not one found in the layout.
         */
        class ReportViewHolder {
            TextView locationText; // 地点
            View locationSeparator;
            TextView viewsText; // 浏览
            TextView commentCountText;// 评论
            TextView zanCountText;// 赞
            ImageView attentionImage;// 关注
            TextView teamNameText; // 所属战队
            VipImageView avatarImage; // 当前用户头像
            TextView profileText;// 用户身份+用户名
            TextView submitTimeText;// 发布时间
            CollapsibleTextView contentText;// 照片描述
            View albumLayout;// 专辑整体
            ImageView albumLogo;// 专辑Logo
            TextView albumTitle;// 专辑标题
            View gifLayout;// gif
            ImageView gifImage;
            ImageView singleImage;
            View multiImageLayout;// 照片专辑图片
            ImageView albumImage1;// 专辑图片1
            ImageView albumImage2;// 专辑图片2
            ImageView albumImage3;// 专辑图片3
            View albumRow1;// 专辑图片第一行
            ImageView albumImage4;// 专辑图片4
            ImageView albumImage5;// 专辑图片5
            ImageView albumImage6;// 专辑图片6
            View albumRow2;// 专辑图片第二行
            ImageView albumImage7;// 专辑图片7
            ImageView albumImage8;// 专辑图片8
            ImageView albumImage9;// 专辑图片9
            View itemLayout;// 其他的item
            View courseLayout;// 课程
            ImageView courseLogo;// Logo
            TextView courseTitle;// 标题
            TextView courseInfo;// 信息
            View liveLayout;// 直播
            ImageView liveLogo;// Logo
            TextView liveTitle;// 标题
            TextView liveDateTime;// 日期
            TextView livePrice;// 价格
            TextView liveStatus;// 状态
            ImageView contextBar;// contextbar
            TextView reportContentText;// Report content view
            TextView reportButton;// 举报按钮
        }
    }

    /**
     * Handles request code 100 from the row and comment taps. It copies "zan", "zanCount" and
     * "commentCount" from the result into the first row with the same dynamicId, then redraws. If
     * no row matches, nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String dynamicId = data.getStringExtra("dynamicId");
                String zan = data.getStringExtra("zan");
                String zanCount = data.getStringExtra("zanCount");
                String commentCount = data.getStringExtra("commentCount");
                for (int i = 0; i < reportList.size(); i++) {
                    if (TextUtils.equals(reportList.get(i).get("dynamicId"), dynamicId)) {
                        reportList.get(i).put("zan", zan);
                        reportList.get(i).put("zanCount", zanCount);
                        reportList.get(i).put("commentCount", commentCount);
                        break;
                    }
                }

                reportAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The only way shown here to set pageIndex. The index is stored under "index" in the
     * arguments, where onCreate reads it.
     */
    public static HunyuCycleReportFragment newInstance(int index) {
        HunyuCycleReportFragment f = new HunyuCycleReportFragment();
        Bundle data = new Bundle();
        data.putInt("index", index);
        f.setArguments(data);
        return f;
    }

    /**
     * Static, so it takes the Activity explicitly instead of calling getActivity. It keeps the row
     * map itself, so the map is copied into Object values only at click time and reflects later
     * changes to the row.
     */
    public static class DetailClickListener implements View.OnClickListener {
        public Map<String, String> dynamicData;
        public Activity activity;

        public DetailClickListener(Activity activity, Map<String, String> dynamicData) {
            this.dynamicData = dynamicData;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, String> entry : dynamicData.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            ActivityNavigator.launchWithParams(activity, HunYuCycleDynamicDetailActivity.class, map);
        }
    }

    /**
     * Inner rather than static because it calls the fragment's getActivity. position is the index
     * into the comma-separated URL lists where the viewer should start.
     */
    class PhotoClickListener implements View.OnClickListener {
        public String images;
        public String bigImages;
        private int position = 0;

        public PhotoClickListener(String images, String bigImages, int position) {
            this.images = images;
            this.bigImages = bigImages;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("position", position);
            params.put("dynamic", true);
            params.put("images", images);
            params.put("bigImages", bigImages);
            // 请求打开查看大图
            ActivityNavigator.launchWithParams(getActivity(), HomePhotoActivity.class, params);
        }
    }

    // 筛选弹窗和排序按钮点击
    class TabClickListener implements View.OnClickListener {
        /**
         * Filter views open their popup. Each button restyles its group, scrolls to the top and,
         * only if it was not already selected, stores its index and falls through to a fresh
         * page-1 load. Unknown ids return without reloading.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.type_filter) {
                showTypePopup();
            } else if (v.getId() == R.id.module_filter) {
                showModulePopup();
            } else if (v.getId() == R.id.sort_default_button) {
                sortDefaultButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                sortDefaultButton.setTextColor(getResources().getColor(R.color.white));
                sortTimeButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortTimeButton.setTextColor(getResources().getColor(R.color.gray));
                sortHotButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortHotButton.setTextColor(getResources().getColor(R.color.gray));
                sortSubtypeButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortSubtypeButton.setTextColor(getResources().getColor(R.color.gray));

                scrollToTop();

                if (selectedTab == 0) {
                    return;
                } else {
                    selectedTab = 0;
                }
            } else if (v.getId() == R.id.sort_time_button) {
                sortDefaultButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortDefaultButton.setTextColor(getResources().getColor(R.color.gray));
                sortTimeButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                sortTimeButton.setTextColor(getResources().getColor(R.color.white));
                sortHotButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortHotButton.setTextColor(getResources().getColor(R.color.gray));
                sortSubtypeButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortSubtypeButton.setTextColor(getResources().getColor(R.color.gray));

                scrollToTop();

                if (selectedTab == 1) {
                    return;
                } else {
                    selectedTab = 1;
                }
            } else if (v.getId() == R.id.sort_hot_button) {
                sortDefaultButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortDefaultButton.setTextColor(getResources().getColor(R.color.gray));
                sortTimeButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortTimeButton.setTextColor(getResources().getColor(R.color.gray));
                sortHotButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                sortHotButton.setTextColor(getResources().getColor(R.color.white));
                sortSubtypeButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortSubtypeButton.setTextColor(getResources().getColor(R.color.gray));

                scrollToTop();

                if (selectedTab == 2) {
                    return;
                } else {
                    selectedTab = 2;
                }
            } else if (v.getId() == R.id.sort_subtype_button) {
                sortDefaultButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortDefaultButton.setTextColor(getResources().getColor(R.color.gray));
                sortTimeButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortTimeButton.setTextColor(getResources().getColor(R.color.gray));
                sortHotButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                sortHotButton.setTextColor(getResources().getColor(R.color.gray));
                sortSubtypeButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                sortSubtypeButton.setTextColor(getResources().getColor(R.color.white));

                scrollToTop();

                if (selectedTab == 3) {
                    return;
                } else {
                    selectedTab = 3;
                }
            } else if (v.getId() == R.id.modules_all_button) {
                modulesAllButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                modulesAllButton.setTextColor(getResources().getColor(R.color.white));
                notifyButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                notifyButton.setTextColor(getResources().getColor(R.color.gray));
                unreadButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                unreadButton.setTextColor(getResources().getColor(R.color.gray));

                scrollToTop();

                if (selectedTab == 0) {
                    return;
                } else {
                    selectedTab = 0;
                }
            } else if (v.getId() == R.id.notify_button) {
                modulesAllButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                modulesAllButton.setTextColor(getResources().getColor(R.color.gray));
                notifyButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                notifyButton.setTextColor(getResources().getColor(R.color.white));
                unreadButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                unreadButton.setTextColor(getResources().getColor(R.color.gray));

                // The unread reset runs before the already-selected check, so every tap on notify
                // hides the badge, stores 0 and writes the current time as "yyyy-MM-dd HH:mm:ss"
                // for the last read time.
                unreadBadge.setVisibility(View.INVISIBLE);
                AppPreferenceStore.setUnreadCount(0);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                AppPreferenceStore.setLastReadTime(format.format(new Date()));

                scrollToTop();

                if (selectedTab == 1) {
                    return;
                } else {
                    selectedTab = 1;
                }
            } else if (v.getId() == R.id.unread_button) {
                modulesAllButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                modulesAllButton.setTextColor(getResources().getColor(R.color.gray));
                notifyButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                notifyButton.setTextColor(getResources().getColor(R.color.gray));
                unreadButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                unreadButton.setTextColor(getResources().getColor(R.color.white));

                scrollToTop();

                if (selectedTab == 2) {
                    return;
                } else {
                    selectedTab = 2;
                }
            } else {
                return;
            }

            // 重置列表并刷新
            refreshing = true;
            loadReportList();
        }
    }

    // 置顶
    private void scrollToTop() {
        // Starts a 1000 ms smooth scroll to the first row and then calls setSelection(0) on the
        // same row.
        listView.smoothScrollToPositionFromTop(0, 0, 1000);
        listView.setSelection(0);
    }

    /**
     * Builds the popup on its first use, taking its width from typeFilterView at that moment so it
     * matches the filter bar once laid out. Later calls toggle between showing it below the bar
     * and dismissing it.
     */
    private void showTypePopup() {
        if (typePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_popup_items, null);

            typePopup = new PopupWindow(view, typeFilterView.getWidth(), -2, false);
            typePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg_black));
            typePopup.setFocusable(true);
            typePopup.setOutsideTouchable(true);

            typePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The popup is made focusable just above, so an ACTION_OUTSIDE touch returns
                    // false. The event is not consumed here and is left to the popup's own
                    // outside-touch handling.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return typePopup.isFocusable() ? false : true;
                    }
                    return false;
                }
            });

            typeList = (ListView) view.findViewById(R.id.listview);

            MapListAdapter listViewAdapter = new MapListAdapter(getActivity(), typeItems, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                    holder.textViews.get(0).setText(data.get("text"));
                }
            }, R.layout.menu_popup_item);

            typeList.setAdapter(listViewAdapter);
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A choice updates the label and currentType, persists the type, then scrolls
                    // up and reloads page 1. Leaving type 2 while the subtype tab (3) is selected
                    // resets selectedTab to 0 because that button is being hidden.
                    typePopup.dismiss();

                    typeText.setText(typeItems.get(position).get("text"));

                    currentType = Integer.parseInt(typeItems.get(position).get("type"));

                    if (currentType == 2) {
                        sortSubtypeButton.setVisibility(View.VISIBLE);
                    } else {
                        sortSubtypeButton.setVisibility(View.GONE);

                        if (selectedTab == 3) {
                            selectedTab = 0;
                        }
                    }
                    AppPreferenceStore.setTypeFilter(currentType);

                    // 重置列表并刷新
                    refreshing = true;
                    scrollToTop();
                    loadReportList();
                }
            });
        }

        if (!typePopup.isShowing()) {
            typePopup.showAsDropDown(typeFilterView);
        } else {
            typePopup.dismiss();
        }
    }

    /**
     * Same lazy build and toggle as the type popup, anchored on moduleFilterView and backed by
     * moduleItems.
     */
    private void showModulePopup() {
        if (modulePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_popup_items, null);

            modulePopup = new PopupWindow(view, moduleFilterView.getWidth(), -2, false);
            modulePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg_black));
            modulePopup.setFocusable(true);
            modulePopup.setOutsideTouchable(true);

            modulePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return modulePopup.isFocusable() ? false : true;
                    }
                    return false;
                }
            });

            moduleList = (ListView) view.findViewById(R.id.listview);

            MapListAdapter listViewAdapter = new MapListAdapter(getActivity(), moduleItems, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                    holder.textViews.get(0).setText(data.get("text"));
                }
            }, R.layout.menu_popup_item);

            moduleList.setAdapter(listViewAdapter);
            moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    modulePopup.dismiss();

                    // 将模块按钮选中状态变为全部
                    modulesAllButton.setBackgroundResource(R.drawable.button_hunyu_checked_class);
                    modulesAllButton.setTextColor(getResources().getColor(R.color.white));
                    notifyButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                    notifyButton.setTextColor(getResources().getColor(R.color.gray));
                    unreadButton.setBackgroundResource(R.drawable.button_hunyu_unchecked_class);
                    unreadButton.setTextColor(getResources().getColor(R.color.gray));

                    moduleText.setText(moduleItems.get(position).get("text"));

                    currentType = Integer.parseInt(moduleItems.get(position).get("type"));
                    AppPreferenceStore.setModuleFilter(currentType);

                    // 重置列表并刷新
                    refreshing = true;
                    scrollToTop();
                    loadReportList();
                }
            });
        }

        if (!modulePopup.isShowing()) {
            modulePopup.showAsDropDown(moduleFilterView);
        } else {
            modulePopup.dismiss();
        }
    }

    // 首次加载
    class RefreshReceiver extends BroadcastReceiver {
        /**
         * Answers broadcasts named "hunyuCycleFragment" plus pageIndex. Only the first one starts
         * a load, and it uses whatever refreshing currently holds.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (firstLoad) {
                firstLoad = false;
                loadReportList();
            }
        }
    }

    // 滚动到顶部
    class ScrollTopReceiver extends BroadcastReceiver {
        /**
         * Answers "hunyuCycleScrollTopFragment" plus pageIndex on every broadcast, with no
         * first-time guard.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollToTop();
        }
    }

    // 加载列表
    private void loadReportList() {
        // A refresh resets pageNumber to 1 at once and asks for page 1. A load-more asks for
        // pageNumber + 1 and logs a paging event, but leaves pageNumber alone until onSuccess sees
        // a non-empty array.
        HttpParams params = new HttpParams();
        if (refreshing) {
            pageNumber = 1;
            params.put("pageNo", 1);
        } else {
            params.put("pageNo", pageNumber + 1);
            StatisticsUtil.onEvent("4hunyucycle_1_15_page");
        }
        params.put("pageSize", pageSize);

        final int idx = pageIndex;
        // The request is tagged with this fragment, and the body carries only pageNo and pageSize.
        OkGo.post(MyApplication.baseUrl + "hunyuCycleDynamicReportList.do").tag(this).params(params)
                .execute(new JsonCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        boolean isRefreshing = refreshing;
                    }

                    @Override
                    public void onCacheSuccess(int code, String msg, JSONObject dataJson, String data) throws Exception {
                        super.onCacheSuccess(code, msg, dataJson, data);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastUtil.showMessage(error);
                    }

                    // Clears both request flags and stops both list indicators. Because refreshing
                    // ends up false, any caller that wants page 1 must set it back to true before
                    // calling again.
                    @Override
                    public void onAfter(String data, Exception e) {
                        super.onAfter(data, e);
                        loadingMore = false;
                        refreshing = false;
                        listView.onRefreshComplete();
                        listView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int code, String msg, JSONObject dataJson, String data) throws Exception {
                        // Only code 1 changes the list. A refresh clears the old rows before
                        // adding, so even an empty answer empties the list. A load-more keeps the
                        // rows and advances pageNumber only for a non-empty array.
                        if (code == 1) {
                            JSONArray arr = dataJson.getJSONArray("dynamics");

                            if (refreshing) {
                                reportList.clear();
                            } else {
                                if (arr.length() > 0)
                                    pageNumber = pageNumber + 1;
                            }

                            // c counts rows actually added after skipping repeats. If it stays 0,
                            // the "无更多数据" tip shows. That also happens when a refresh or a page
                            // returns only repeated posts.
                            int c = 0;
                            try {
                                int c0 = 0;
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    Map<String, String> map = JsonUtils.jsonToMap(obj);

                                    boolean flag = true;

                                    // 非课程数据判断重复：同一动态直接跳过，同一用户15以内的第二条起跳过
                                    if (!TextUtils.equals(map.get("type"), "0")) {
                                        // c0 restarts for each incoming row, so the close-in-time
                                        // count applies to that candidate only.
                                        c0 = 0;
                                        for (int j = 0; j < reportList.size(); j++) {
                                            // A new item is dropped if its dynamicId is already in
                                            // the list. It is also dropped if the same accessToken
                                            // already has more than one listed post whose time
                                            // differs from the new one by less than 15 (as
                                            // DateUtil.getTimeDiff measures it). c0 only increases
                                            // when the token matches and the time check passes,
                                            // because && stops early. So the first close post by
                                            // an author is allowed and the second one blocks the
                                            // new item. Example: if the list already holds posts
                                            // A1 and A2 by the same author, both within 15 of the
                                            // new post A3, then A1 makes c0 = 1 and A2 makes c0 =
                                            // 2 > 1, so A3 is skipped. A missing or non-numeric
                                            // "time" on either side counts as not close.
                                            if (TextUtils.equals(map.get("dynamicId"), reportList.get(j).get("dynamicId"))
                                                    || (TextUtils.equals(map.get("accessToken"), reportList.get(j).get("accessToken"))
                                                            && isTimeClose(reportList.get(j).get("time"), map.get("time"))
                                                            && ++c0 > 1)) {
                                                flag = false;
                                                break;
                                            }
                                        }
                                    }

                                    // Rows that pass are appended in server order. Course rows
                                    // ("type" "0") always pass because they skip the repeat check.
                                    if (flag) {
                                        c += 1;
                                        reportList.add(map);
                                    }
                                }

                                if (c == 0) {
                                    ToastUtil.showTip("无更多数据");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            reportAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMessage(msg);
                        }
                    }
                });
    }

    /**
     * Used only by the repeat check in loadReportList, which passes the listed row's time first
     * and the new row's time second.
     */
    private static boolean isTimeClose(String listedTime, String newTime) {
        try {
            return DateUtil.getTimeDiff(Long.parseLong(listedTime), Long.parseLong(newTime)) < 15;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Unregisters the two receivers registered in onCreateView, keeping one registration per
     * created view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(scrollTopReceiver);
    }

    /**
     * Bottom sheet with four report choices that call submitReport with type 0 to 3 for the stored
     * dynamicId and position. A fifth control only dismisses the sheet.
     */
    class ReportOptionsPopup extends BottomPushPopupWindow<Void> {
        private int position;
        private String dynamicId;

        /**
         * The position and dynamicId come from the row bound when the context bar was tapped. No
         * data object is passed to the base class.
         */
        public ReportOptionsPopup(Context mContext, Activity activity, int position, String dynamicId) {
            super(mContext, null);
            this.position = position;
            this.dynamicId = dynamicId;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected View generateCustomView(Void data) {
            View view = View.inflate(context, R.layout.report_options, null);
            view.findViewById(R.id.report_item_first).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    submitReport(position, dynamicId, 0);
                }
            });

            view.findViewById(R.id.report_item_second).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    submitReport(position, dynamicId, 1);
                }
            });

            view.findViewById(R.id.report_item_third).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    submitReport(position, dynamicId, 2);
                }
            });

            view.findViewById(R.id.report_item_fourth).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    submitReport(position, dynamicId, 3);
                }
            });

            view.findViewById(R.id.choices_dismiss).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return view;
        }
    }

    // 提交举报
    private void submitReport(final int position, final String dynamicId, final Integer type) {
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId);
        params.put("type", type.intValue());

        OkGo.post(MyApplication.baseUrl + "dynamicReport.do").tag(getActivity()).params(params)
                .execute(new ProgressJsonCallback(getActivity(), "提交数据") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject dataJson, String data) throws Exception {
                        if (type == 0) {
                            reportList.remove(position);
                            reportAdapter.notifyDataSetChanged();
                        }
                        showAlert(msg);
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showMessage(message);
                    }
                });
    }

    // 处理举报
    final void handleReport(final int position, final String dynamicId, final int cmd) {
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId);
        params.put("cmd", cmd);

        OkGo.post(MyApplication.baseUrl + "handleReportDynamic.do").tag(getActivity()).params(params)
                .execute(new ProgressJsonCallback(getActivity(), "提交数据") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject dataJson, String data) throws Exception {
                        if (code == 1) {
                            reportList.remove(position);
                            reportAdapter.notifyDataSetChanged();

                            new AlertDialog(getActivity()).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            ToastUtil.showMessage(msg);
                        }
                    }
                });
    }
}
