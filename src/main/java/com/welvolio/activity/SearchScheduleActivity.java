/*
 * Shows a schedule search page. A header holds an advert banner, paged role icons, hot-user and
 * hot-team tabs and recommended dynamics, and below it is a paged list of dynamics for the chosen
 * role and area. At startup it first draws from JSON cached in AppPreferenceStore (parseAdvert,
 * parseData(null)) and then asks the server for fresh data. Each successful page response is
 * cached again and handed to parseData, which rebuilds the header only while pageNo is 1. The
 * fields role, pageNo, province and city are shared state: role icons, the role broadcast,
 * pull-to-refresh, load-more and the area popup change them and then call loadData. The second and
 * third tab pages of the user and team sections stay empty until first selected, when loadHotUser
 * or loadHotTeam fills them.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.ProvinceListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityHelper;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.log.Log;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.SwipeRefreshView;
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

public class SearchScheduleActivity extends BaseActivity {

    private GridView recommendGridView;
    private View headView;

    private ListView listView;
    private DynamicListAdapter dynamicdapter;

    /**
     * Rows of the main list. DynamicListAdapter is built over this same list, so it is changed in
     * place and never replaced: it is cleared for page 1 and extended for later pages, and then
     * notifyDataSetChanged is called.
     */
    private List<Map<String, String>> dynamicList = new ArrayList<Map<String,String>>();
    /**
     * Role code sent with every request. It is 2 until initView restores the saved value, and is
     * later overwritten by a role icon tap or by the ACTION_SELECT_ROLE broadcast.
     */
    private int role = 2;
    private String province;
    private String city;

    /**
     * Area popup data. Index 0 is the nationwide entry, followed by one map per province from
     * area.json, each with its "cityList". cityList holds the cities currently shown in the
     * popup's second list and is refilled in place, because cityAdapter holds it.
     */
    List<Map<String,Object>> provinceList = new ArrayList<Map<String,Object>>();
    List<Map<String,String>> cityList = new ArrayList<Map<String,String>>();

    /**
     * pageNo is 1 for a fresh load and grows by one per load-more. parseData reads it to decide
     * whether to rebuild the header, so callers set it before calling loadData.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 10;

    private Banner banner; //广告
    /**
     * The banner is given this list itself. Each map needs "image" for BannerImageLoader and "url"
     * for the click handler, and positions in the banner match positions here.
     */
    private List<Map<String, String>> bannerList = new ArrayList<Map<String, String>>();

    private LinearLayout lRole_focus_indicator_container;
    private ViewPager mViewPager;

    private TextView tvHotRole;

    private View lTeam; //有团体
    private View lTeamMore; // 团体更多
    private View lTeamTitle1;
    private TextView tvTeamTitle1;
    private ImageView ivTeamTitle1;
    private View lTeamTitle2;
    private TextView tvTeamTitle2;
    private ImageView ivTeamTitle2;
    private View lTeamTitle3;
    private TextView tvTeamTitle3;
    private ImageView ivTeamTitle3;
    private ViewPager teamViewPager;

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
    private View lUserMore; // 人员更多

    private View lRecommend; // 推荐动态
    private View lDynamicRecommendMore; // 推荐动态更多
    private View lDynamic; // 有动态
    private TextView tvDynamicTitle;

    private SwipeRefreshView swipeRefreshView;

    private RecommendAdapter recommendAdapter;

    /**
     * Grid cells for recommended dynamics. A row whose "type" is "2" shows a video cover; any
     * other type shows an image with a title. Each cell also shows its author. Tapping the cell
     * opens the dynamic by "dynamicId", and tapping the author opens that user's home.
     */
    class RecommendAdapter extends BaseAdapter {

        private Context _context;
        private List<Map<String, String>> recommendList;

        public RecommendAdapter(Context context, List<Map<String, String>> recommendList)  {
            this._context = context;
            this.recommendList = recommendList;
        }

        @Override
        public int getCount() {
            return recommendList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the row map, so code needing the row reads
            // recommendList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, final View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            View view;
            // View recycling: a cell is inflated and its child views cached in a ViewHolder tag
            // only when no convertView is offered. Otherwise the cached holder is reused, so every
            // view below must be set again for each position.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(_context).inflate(R.layout.item_recommend_dynamic, null);
                viewHolder.view = view.findViewById(R.id.v);
                viewHolder.lVideo = view.findViewById(R.id.l_video);
                viewHolder.ivVideoImage = (ImageView)view.findViewById(R.id.iv_video_image);
                viewHolder.lTeletext = view.findViewById(R.id.l_teletext);
                viewHolder.ivTeletextImage = (ImageView)view.findViewById(R.id.iv_teletext_image);
                viewHolder.tvTeletextTitle = (TextView)view.findViewById(R.id.tv_teletext_title);
                viewHolder.lUser = view.findViewById(R.id.l_user);
                viewHolder.ivAvatar = (VipImageView)view.findViewById(R.id.iv_avatar);
                viewHolder.tvName = (TextView)view.findViewById(R.id.tv_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            final Map<String, String> item = recommendList.get(i);

            // Both branches set the visibility of both layouts, so a recycled cell that last
            // showed a video does not keep the video layout for a teletext row, and the reverse.
            if (TextUtils.equals(item.get("type"), "2")) {
                viewHolder.lVideo.setVisibility(View.VISIBLE);
                viewHolder.lTeletext.setVisibility(View.GONE);
                ImageLoader2.loadImageNoCache(item.get("image"), viewHolder.ivVideoImage);
            } else {
                viewHolder.lVideo.setVisibility(View.GONE);
                viewHolder.lTeletext.setVisibility(View.VISIBLE);
                ImageLoader2.loadImageNoCache(item.get("image"), viewHolder.ivTeletextImage);
                viewHolder.tvTeletextTitle.setText(item.get("title"));
            }
            // Listeners are attached again on every bind and capture this position's item, so a
            // recycled cell never opens the row it showed before.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("dynamicId", item.get("dynamicId"));
                    ActivityNavigator.launchWithParams(SearchScheduleActivity.this, HunYuCycleDynamicDetailActivity.class, data);
                }
            });

            viewHolder.ivAvatar.setImage(item.get("avatar"), 24);

            // The label is the role's display name looked up from the row's "role" code, then a
            // space, then the row's "name".
            viewHolder.tvName.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
            viewHolder.lUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, item.get("userAccessToken"), item.get("role"));
                }
            });
            return view;
        }

        class ViewHolder {
            View view;
            View lVideo;
            ImageView ivVideoImage;
            View lTeletext;
            ImageView ivTeletextImage;
            TextView tvTeletextTitle;
            View lUser;
            VipImageView ivAvatar;
            TextView tvName;
        }
    }


    /**
     * Grid cells for one hot-user tab page. Each cell shows an avatar and a name, and tapping it
     * opens the user's home with the row's "accessToken" and "role".
     */
    class UserAdapter extends BaseAdapter {

        private Context _context;
        private List<Map<String, String>> userList;

        public UserAdapter(Context context, List<Map<String, String>> userList)  {
            this._context = context;
            this.userList = userList;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, final View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(_context).inflate(R.layout.item_search_schedule_user, null);
                viewHolder.view = view.findViewById(R.id.v);
                viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
                viewHolder.textView = (TextView)view.findViewById(com.aliyun.vodplayer.R.id.textView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            final Map<String, String> item = userList.get(i);
            // Every row must carry "name"; a row without one makes toString throw while the grid
            // is drawn.
            viewHolder.textView.setText(item.get("name").toString());
            ImageLoader2.loadThumbnail38(item.get("avatar"), viewHolder.imageView);
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, item.get("accessToken"), item.get("role"));
                }
            });
            return view;
        }

        class ViewHolder {
            View view;
            ImageView imageView;
            TextView textView;
        }
    }

    /**
     * Parallel per-page lists for the role pager: page view, indicator dot, and up to ten role
     * maps. updateRoleView fills them once, guarded by isInitRoleView, and they are not rebuilt
     * for later responses.
     */
    private List<View> roleViewList = new ArrayList<View>();
    private List<List<Map<String, Object>>> roleList = new ArrayList<List<Map<String, Object>>>();
    private ArrayList<ImageView> portRoleImg = new ArrayList<ImageView>();
    private boolean isInitRoleView = true;

    /**
     * Tab labels for the hot-user section, taken from the last first-page response. The two Key
     * values are sent as the "province" parameter when tab 2 or tab 3 is loaded.
     */
    String resultUserTitle1 = "";
    String resultUserTitle2 = "";
    String resultUserTitle3 = "";
    String resultUserTitle2Key = "";
    String resultUserTitle3Key = "";

    /**
     * Parallel per-tab lists for the user pager. Index i in each holds tab i's page view, its rows
     * and the adapter over those same rows, and parseData clears and rebuilds all three together.
     */
    private List<View> userGridViews = new ArrayList<View>();
    private List<List<Map<String, String>>> userGridData = new ArrayList<List<Map<String, String>>>();
    private List<UserAdapter> userGridAdapters = new ArrayList<UserAdapter>();

    /**
     * Tab labels and load keys for the hot-team section; they work the same way as the user fields
     * above.
     */
    String resultTeamTitle1 = "";
    String resultTeamTitle2 = "";
    String resultTeamTitle3 = "";
    String resultTeamTitle2Key = "";
    String resultTeamTitle3Key = "";

    /**
     * Parallel per-tab lists for the team pager, with the same index rule as the user lists.
     */
    private List<View> teamListViews = new ArrayList<View>();
    private List<List<Map<String, String>>> teamListData = new ArrayList<List<Map<String, String>>>();
    private List<TeamAdapter> teamListAdapters = new ArrayList<TeamAdapter>();

    /**
     * Backing list of recommendAdapter. It is refreshed in place by parseData.
     */
    private List<Map<String, String>> recommendList = new ArrayList<Map<String, String>>();

    private View lSearchSchedule;
    /**
     * Rank-boost button. Only loadTodayTask makes it visible, and only when the server reports a
     * task count other than "-1".
     */
    @ID("l_today_rank")
    private View lSortUp;
    private TextView tvSortUp;
    private View lSearch;
    private View lArea;
    private TextView tvArea;
    private ImageView ivTop;
    /**
     * Tag used only for first-page searchScheduleData requests, so loadData can cancel an older
     * first-page request before sending a new one.
     */
    private String httpLoadKey = "httpLoadKey";


    /**
     * Rows for one hot-team tab page. Each row shows the logo, the name and up to five member
     * avatars parsed from the row's "teamUsers" JSON string. Tapping the row opens a team home
     * chosen by the row's "role".
     */
    class TeamAdapter extends BaseAdapter {

        private Context _context;
        private List<Map<String, String>> teamList;

        public TeamAdapter(Context context, List<Map<String, String>> teamList)  {
            this._context = context;
            this.teamList = teamList;
        }

        /**
         * Returns the same list object that teamListData holds at this tab's index.
         */
        private List<Map<String, String>> getData() {
            return teamList;
        }

        @Override
        public int getCount() {
            return teamList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(_context).inflate(R.layout.item_team, null);
                viewHolder.view = view.findViewById(R.id.v);
                viewHolder.ivTeamLogo = (ImageView)view.findViewById(R.id.iv_team_logo);
                viewHolder.tvTeamName = (TextView)view.findViewById(R.id.tv_team_name);
                viewHolder.ivUserAavtar1 = (VipImageView) view.findViewById(R.id.iv_user_aavtar_1);
                viewHolder.ivUserAavtar2 = (VipImageView) view.findViewById(R.id.iv_user_aavtar_2);
                viewHolder.ivUserAavtar3 = (VipImageView) view.findViewById(R.id.iv_user_aavtar_3);
                viewHolder.ivUserAavtar4 = (VipImageView) view.findViewById(R.id.iv_user_aavtar_4);
                viewHolder.ivUserAavtar5 = (VipImageView) view.findViewById(R.id.iv_user_aavtar_5);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            // Each row must carry "name"; "logo" and "teamUsers" may be missing, and a missing or
            // empty "teamUsers" leaves all five avatars hidden.
            Map<String, String> item = teamList.get(position);
            ImageLoader2.loadThumbnail38(item.get("logo"), viewHolder.ivTeamLogo);
            viewHolder.tvTeamName.setText(item.get("name").toString());
            String teamUsers = item.get("teamUsers");
            Log.debug("teamUsers" + position + " : " + teamUsers);
            // All five avatars are hidden first so a recycled row shows only as many as this
            // team's array fills. Members beyond the fifth are not shown.
            viewHolder.ivUserAavtar1.setVisibility(View.INVISIBLE);
            viewHolder.ivUserAavtar2.setVisibility(View.INVISIBLE);
            viewHolder.ivUserAavtar3.setVisibility(View.INVISIBLE);
            viewHolder.ivUserAavtar4.setVisibility(View.INVISIBLE);
            viewHolder.ivUserAavtar5.setVisibility(View.INVISIBLE);

            // teamUsers is a JSON array string. Each entry needs "avatar"; "accessToken" and
            // "role" are read only when that avatar is tapped. If parsing fails part way, the
            // avatars already filled stay shown, the rest stay hidden, and the row itself is still
            // drawn.
            if (!TextUtils.isEmpty(teamUsers)) {
                try {
                    final JSONArray teamUsersJsonArray = new JSONArray(teamUsers);
                    if (teamUsersJsonArray.length() > 0) {
                        // The five blocks differ only in array index and target view: index k
                        // fills avatar k+1. For example, an array of three users makes avatars 1
                        // to 3 visible, while 4 and 5 stay invisible.
                        final JSONObject teamUserObject = teamUsersJsonArray.getJSONObject(0);
                        viewHolder.ivUserAavtar1.setVisibility(View.VISIBLE);
                        viewHolder.ivUserAavtar1.setImage(teamUserObject.getString("avatar"), 32);
                        viewHolder.ivUserAavtar1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, teamUserObject.getString("accessToken"), teamUserObject.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (teamUsersJsonArray.length() > 1) {
                        final JSONObject teamUserObject = teamUsersJsonArray.getJSONObject(1);
                        viewHolder.ivUserAavtar2.setVisibility(View.VISIBLE);
                        viewHolder.ivUserAavtar2.setImage(teamUserObject.getString("avatar"), 32);
                        viewHolder.ivUserAavtar2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, teamUserObject.getString("accessToken"), teamUserObject.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (teamUsersJsonArray.length() > 2) {
                        final JSONObject teamUserObject = teamUsersJsonArray.getJSONObject(2);
                        viewHolder.ivUserAavtar3.setVisibility(View.VISIBLE);
                        viewHolder.ivUserAavtar3.setImage(teamUserObject.getString("avatar"), 32);
                        viewHolder.ivUserAavtar3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, teamUserObject.getString("accessToken"), teamUserObject.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (teamUsersJsonArray.length() > 3) {
                        final JSONObject teamUserObject = teamUsersJsonArray.getJSONObject(3);
                        viewHolder.ivUserAavtar4.setVisibility(View.VISIBLE);
                        viewHolder.ivUserAavtar4.setImage(teamUserObject.getString("avatar"), 32);
                        viewHolder.ivUserAavtar4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, teamUserObject.getString("accessToken"), teamUserObject.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (teamUsersJsonArray.length() > 4) {
                        final JSONObject teamUserObject = teamUsersJsonArray.getJSONObject(4);
                        viewHolder.ivUserAavtar5.setVisibility(View.VISIBLE);
                        viewHolder.ivUserAavtar5.setImage(teamUserObject.getString("avatar"), 32);
                        viewHolder.ivUserAavtar5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ActivityNavigator.startUserHome(SearchScheduleActivity.this, teamUserObject.getString("accessToken"), teamUserObject.getString("role"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The row is read again from teamList by position when tapped. A "role" of "1" opens
            // TeamHomePlannerVisitorActivity and any other value opens TeamHomeActivity; both
            // receive "teamId" and "name".
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("teamId", teamList.get(position).get("teamId"));
                    dataMap.put("name", teamList.get(position).get("name"));
                    if (TextUtils.equals(teamList.get(position).get("role"), String.valueOf(1))) {
                        startIntent(TeamHomePlannerVisitorActivity.class, dataMap);
                    } else {
                        startIntent(TeamHomeActivity.class, dataMap);
                    }

                }
            });
            return view;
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
     * Icons for one page of roles. Tapping one switches the role, returns to page 1 and reloads
     * the whole screen behind a progress dialog.
     */
    class RoleItemAdapter extends BaseAdapter {

        private Context _context;
        private List<Map<String, Object>> roleList;
        public RoleItemAdapter(Context context, List<Map<String, Object>> roleList)  {
            this._context = context;
            this.roleList = roleList;
        }

        @Override
        public int getCount() {
            return roleList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, final View convertView, ViewGroup viewGroup) {
            final RoleViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new RoleViewHolder();
                view = LayoutInflater.from(_context).inflate(R.layout.item_search_schedule_role, null);
                viewHolder.view = view.findViewById(R.id.v);
                viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
                viewHolder.textView = (TextView)view.findViewById(com.aliyun.vodplayer.R.id.textView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (RoleViewHolder)convertView.getTag();
                view = convertView;
            }
            final Map<String, Object> item = roleList.get(i);
            viewHolder.textView.setText(item.get("name").toString());
            // "name" and "icon" are read with toString, so every map must hold both;
            // updateRoleView always puts them.
            ImageLoader2.loadThumbnail38(item.get("icon").toString(), viewHolder.imageView);
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // updateRoleView stores the role as an Integer, and it is parsed back from its
                    // string form here. Resetting pageNo makes parseData rebuild the header for
                    // the new role.
                    role = Integer.parseInt(item.get("role").toString());
                    pageNo = 1;
                    showProgressDialog("获取数据");
                    loadData();
                }
            });
            return view;
        }

        class RoleViewHolder {
            View view;
            ImageView imageView;
            TextView textView;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(selectRoleBroadReceiver);
        super.onDestroy();
    }

    /**
     * Broadcast action for changing the role from outside this screen. The intent's int extra
     * "role" becomes the new role and defaults to 2 when absent.
     */
    public static final String ACTION_SELECT_ROLE = "com.welvolio.activity.SearchScheduleActivity.ACTION_SELECT_ROLE";
    SelectRoleBroadReceiver selectRoleBroadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_schedule);

        selectRoleBroadReceiver = new SelectRoleBroadReceiver();
        IntentFilter filter = new IntentFilter(ACTION_SELECT_ROLE);
        // From Android 13 (TIRAMISU) registerReceiver takes an export flag, and
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(selectRoleBroadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(selectRoleBroadReceiver, filter);
        }

        // initView uses fields such as listView, swipeRefreshView, lArea, tvArea, tvSortUp and
        // ivTop without looking them up itself, so they must already be bound when it runs. It
        // also starts the first network loads.
        initView();
        ActivityHelper.bindHandler(this, baseHandler);
    }

    class SelectRoleBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same reset as a role icon tap: the new role, back to page 1, a progress dialog, and
            // a full reload.
            role = intent.getIntExtra("role", 2);
            pageNo = 1;
            showProgressDialog("获取数据");
            loadData();
        }
    }

    /**
     * Asks the server which search screen to open. With result 1, a "type" of "2" opens
     * PlannerSearchScheduleActivity with the current role, and any other type opens
     * WeddingOrderPublishActivity. A result other than 1, a network error or a result error falls
     * back to searchSchedueJump, which decides from local state instead.
     */
    private void getSearchScheduleType() {
        HttpParams params = new HttpParams();
        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "getSearchScheduleType.do").tag(this).params(params);
        request.execute(new ProgressJsonCallback(this, "获取数据") {
            @Override
            public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
                if (result == 1) {
                    String type = jsonObject.getString("type");
                    if (TextUtils.equals(type, "2")) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("role", SearchScheduleActivity.this.role);
                        startIntent(PlannerSearchScheduleActivity.class, params);
                    } else {
                        ActivityNavigator.startActivityByClass(SearchScheduleActivity.this, WeddingOrderPublishActivity.class);
                    }
                } else {
                    searchSchedueJump();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                searchSchedueJump();
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                searchSchedueJump();
            }
        });
    }

    /**
     * Local fallback: a stored user role of 1 opens the order-publish screen. Any other stored
     * role opens the planner search with the role currently selected on this page.
     */
    private void searchSchedueJump() {
        if (AppPreferenceStore.getRole() == 1) {
            ActivityNavigator.startActivityByClass(SearchScheduleActivity.this, WeddingOrderPublishActivity.class);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role", role);
            startIntent(PlannerSearchScheduleActivity.class, params);
        }
    }

    private void initView() {
        // The header must be attached before setAdapter, because older Android versions reject
        // addHeaderView on a ListView that already has an adapter.
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_search_schedule_head, null);
        listView.addHeaderView(headView);
        dynamicdapter = new DynamicListAdapter(this, dynamicList);
        dynamicdapter.setShowFooter(true);
        listView.setAdapter(dynamicdapter);

        banner = (Banner) headView.findViewById(R.id.banner);
        mViewPager = (ViewPager)headView.findViewById(R.id.role_focus_pager);
        lRole_focus_indicator_container = (LinearLayout)headView.findViewById(R.id.role_focus_indicator_container);

        tvHotRole = (TextView)headView.findViewById(R.id.tv_hot_role);

        lUserTitle1 = headView.findViewById(R.id.l_user_title_1);
        lUserTitle2 = headView.findViewById(R.id.l_user_title_2);
        lUserTitle3 = headView.findViewById(R.id.l_user_title_3);
        tvUserTitle1 = (TextView) headView.findViewById(R.id.tv_user_title_1);
        ivUserTitle1 = (ImageView) headView.findViewById(R.id.iv_user_title_1);
        tvUserTitle2 = (TextView) headView.findViewById(R.id.tv_user_title_2);
        ivUserTitle2 = (ImageView) headView.findViewById(R.id.iv_user_title_2);
        tvUserTitle3 = (TextView) headView.findViewById(R.id.tv_user_title_3);
        ivUserTitle3 = (ImageView) headView.findViewById(R.id.iv_user_title_3);
        lUserMore = headView.findViewById(R.id.l_user_more);
        userViewPager = (ViewPager) headView.findViewById(R.id.user_vp);

        lTeam = headView.findViewById(R.id.l_team);
        lTeamTitle1 = headView.findViewById(R.id.l_team_title_1);
        tvTeamTitle1 = (TextView) headView.findViewById(R.id.tv_team_title_1);
        ivTeamTitle1 = (ImageView) headView.findViewById(R.id.iv_team_title_1);
        lTeamTitle2 = headView.findViewById(R.id.l_team_title_2);
        tvTeamTitle2 = (TextView) headView.findViewById(R.id.tv_team_title_2);
        ivTeamTitle2 = (ImageView) headView.findViewById(R.id.iv_team_title_2);
        lTeamTitle3 = headView.findViewById(R.id.l_team_title_3);
        tvTeamTitle3 = (TextView) headView.findViewById(R.id.tv_team_title_3);
        ivTeamTitle3 = (ImageView) headView.findViewById(R.id.iv_team_title_3);
        lTeamMore = headView.findViewById(R.id.l_team_more);
        teamViewPager = (ViewPager) headView.findViewById(R.id.team_vp);

        lRecommend = headView.findViewById(R.id.l_recommend);
        lDynamicRecommendMore = headView.findViewById(R.id.l_dynamic_recommend_more);
        recommendGridView = (GridView)headView.findViewById(R.id.recommendGirdView);
        lDynamic = headView.findViewById(R.id.l_dynamic);
        tvDynamicTitle = (TextView) headView.findViewById(R.id.tv_dynamic_title);

        // The refresh spinner cycles through the listed colors. The view is measured before
        // setRefreshing(true) so the spinner can be drawn during the first load, before normal
        // layout has run.
        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshView.setColorSchemeResources(R.color.color_app_logo, android.R.color.holo_blue_bright,
				R.color.black, android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		swipeRefreshView.setItemCount(pageSize);
		swipeRefreshView.measure(0, 0);
		swipeRefreshView.setRefreshing(true);

        lArea.setOnClickListener(this);
        lSearchSchedule.setOnClickListener(this);
        ivTop.setOnClickListener(this);
        lSearch.setOnClickListener(this);
        lUserMore.setOnClickListener(this);
        lTeamMore.setOnClickListener(this);
        lSortUp.setOnClickListener(this);

        // Ends with the smaller display dimension in screenWidth. For example, a 1080 by 2340
        // portrait display gives screenWidth 1080 whichever way the two calls report it.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        province = AppPreferenceStore.getProvince();
        city = AppPreferenceStore.getCity();
        // On first run with no stored area, the page defaults to the nationwide entry with an
        // empty city and stores both, so loadData finds a province on its first call.
        if (TextUtils.isEmpty(province)) {
            province = "全国";
            city = "";
            AppPreferenceStore.setProvince(province);
            AppPreferenceStore.setCity(city);
        }
        setArea(province, city);

        // The banner gets its image loader and click handler here, before parseAdvert calls
        // setImages and start on it.
        banner = (Banner) headView.findViewById(R.id.banner);
        banner.setImageLoader(new BannerImageLoader());
        //设置banner点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes bannerList, which parseAdvert filled in the same order as the
                // images handed to the banner. The click opens the advert's "url" in WebActivity
                // and records a statistics event.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("href", bannerList.get(position).get("url"));
                startIntent(WebActivity.class, data);
                StatisticsUtil.onEvent("2searchschedule_1_04_avert");
            }
        });

        lUserTitle1.setOnClickListener(this);
        lUserTitle2.setOnClickListener(this);
        lUserTitle3.setOnClickListener(this);

        lDynamicRecommendMore.setOnClickListener(this);

        lTeamTitle1.setOnClickListener(this);
        lTeamTitle2.setOnClickListener(this);
        lTeamTitle3.setOnClickListener(this);

        // The adapter holds recommendList itself, so parseData refreshes the grid by changing that
        // list and calling notifyDataSetChanged.
        recommendAdapter = new RecommendAdapter(getApplicationContext(), recommendList);
        recommendGridView = (GridView)headView.findViewById(R.id.recommendGirdView);
        recommendGridView.setAdapter(recommendAdapter);

        // A stored role of 0 or less means nothing was saved yet, and falls back to 2 to match the
        // field's default.
        int savedRole = AppPreferenceStore.getSearchScheduleRole();
        if (savedRole <= 0) {
            savedRole = 2;
        }
        role = savedRole;

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so parseData rebuilds the header and clears
                // the main list.
                pageNo = 1;
                loadData();
            }
        });

		swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
                // Load-more asks for the next page. If it fails, loadData's onError steps pageNo
                // back so the same page is requested again next time.
                pageNo = pageNo + 1;
                loadData();
			}
		});

        swipeRefreshView.setOnScollListener(new SwipeRefreshView.OnScollListener() {
            @Override
            public void scrollTop() {

            }

            @Override
            public void scroll(int scrollY, int DeltaX, int DeltaY) {
                // ivTop shows once the list has scrolled down and hides at the top. The early
                // returns skip setVisibility when the button is already in the wanted state.
                if(scrollY>0){
                    //出现
                    if(ivTop.getVisibility()!=View.GONE){
                        return;
                    }
                    ivTop.setVisibility(View.VISIBLE);
                }else{
                    //消失
                    if(ivTop.getVisibility()!=View.VISIBLE){
                        return;
                    }
                    ivTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void scrollBottom() {

            }
        });

        // Cached adverts appear at once and are replaced when listAdvert.do answers.
        parseAdvert();
        loadAdvert();

        // Same pattern for the page: cached data with pageNo 1 redraws the whole screen before the
        // network answers. loadTodayTask then updates the rank button for logged-in users.
        parseData(null);
		loadData();

		loadTodayTask();
    }
    int screenWidth;
    int screenHeight;

    /**
     * Only a result of 1 overwrites the stored advert JSON. parseAdvert runs either way, so a
     * failed refresh redraws the banner from the previous cached copy.
     */
    private void loadAdvert() {
		HttpParams params = new HttpParams();
		PostRequest request = OkGo.<String> post(MyApplication.baseUrl + "listAdvert.do").tag(this).params(params);
		request.execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
				if (result == 1) {
					AppPreferenceStore.setAdvert(data);
				}
				parseAdvert();
			}
		});

	}

	/**
	 * Fills team tab page position with teams for the given key, which is sent as "province"
	 * together with the current role. The page's list is replaced in place so its TeamAdapter,
	 * which holds the same list, sees the new rows. The pager height is then sized to the new
	 * count.
	 */
	private void loadHotTeam(String cityName, final int position) {
		HttpParams params = new HttpParams();
		params.put("province", cityName, new boolean[0]);
		params.put("role", this.role, new boolean[0]);
		PostRequest request = OkGo.<String> post(MyApplication.baseUrl + "searchScheduleHotTeam.do").tag(this).params(params);
		request.execute(new ProgressJsonCallback(this, "获取数据") {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {

				JSONArray teams = response.getJSONArray("teams");
				teamListData.get(position).clear();
				teamListData.get(position).addAll(JsonUtils.jsonArrayToMapList(teams));

                setTeamPagerHeight(teams.length());
                teamListAdapters.get(position).notifyDataSetChanged();
			}
		});
	}

    /**
     * Sets the team pager height from the row count: size * 84 + 10 dp, converted to pixels. For
     * example, 3 teams give 262 dp and no teams give 10 dp. It must be called again whenever the
     * shown tab's row count changes.
     */
    private void setTeamPagerHeight(int size) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)teamViewPager.getLayoutParams();
        layoutParams.height = DensityUtil.dp2px(getApplicationContext(), size * 84 + 10);
        teamViewPager.setLayoutParams(layoutParams);
    }

    /**
     * Fills user tab page position with hot users for the given key, sent as "province" with the
     * current role. The list is replaced in place so the tab's UserAdapter sees the rows without
     * being rebuilt.
     */
    private void loadHotUser(String cityName, final int position) {
		HttpParams params = new HttpParams();
		params.put("province", cityName, new boolean[0]);
		params.put("role", this.role, new boolean[0]);
		PostRequest request = OkGo.<String> post(MyApplication.baseUrl + "searchScheduleHotUser.do").tag(this).params(params);
		request.execute(new ProgressJsonCallback(this, "获取数据") {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				JSONArray hotUser = response.getJSONArray("hotUsers");
				userGridData.get(position).clear();
				userGridData.get(position).addAll(JsonUtils.jsonArrayToMapList(hotUser));

				userGridAdapters.get(position).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Runs only for a logged-in user. A null "taskCount" or a value of "-1" leaves the button as
	 * it was. "0" shows the plain label, and any other count is added to the label; for example,
	 * "5" yields "提升排名 ( 5 ) ".
	 */
	private void loadTodayTask() {
		if (LoginChecker.isLogin(this)) {
			HttpParams params = new HttpParams();
			PostRequest request = OkGo.<String> post(MyApplication.baseUrl + "todayTaskCount.do").tag(this).params(params);
			request.execute(new JsonCallback() {
				@Override
				public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
					if (result == 1) {
						if (jsonObject.isNull("taskCount")) {
							return;
						}
						String taskCount = jsonObject.getString("taskCount");
						if (TextUtils.equals(taskCount, "-1")) {
							return;
						} else {
							lSortUp.setVisibility(View.VISIBLE);
						}
						if (TextUtils.equals(taskCount, "0")) {
							tvSortUp.setText("提升排名");
						} else {
							tvSortUp.setText("提升排名 ( " + taskCount + " ) ");
						}
					}
				}
			});
		}
	}

	/**
	 * Requests one page of searchScheduleData.do for the stored province and city and the current
	 * role. It saves the role so initView restores it on the next launch.
	 */
	@Override
	protected void loadData() {
		super.loadData();

		HttpParams params = new HttpParams();
		params.put("province", AppPreferenceStore.getProvince(), new boolean[0]);
		params.put("city", AppPreferenceStore.getCity(), new boolean[0]);
		params.put("role", role, new boolean[0]);
        AppPreferenceStore.setSearchScheduleRole(role);
        // For the nationwide entry and the four municipalities, the city parameter is set again to
        // an empty string, matching the area popup, which offers no cities for these entries.
        if (TextUtils.equals(AppPreferenceStore.getProvince().toString(), "全国") || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "北京市") || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "上海市")
                || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "天津市") || TextUtils.equals(AppPreferenceStore.getProvince().toString(), "重庆市")) {
            params.put("city", "", new boolean[0]);
        }
		params.put("pageNo", pageNo, new boolean[0]);
		params.put("pageSize", pageSize, new boolean[0]);
		PostRequest request = OkGo.<String> post(MyApplication.baseUrl + "searchScheduleData.do").params(params);
        // A first-page load cancels any first-page request still running under httpLoadKey, so a
        // slow older response cannot overwrite a newer role or area. Later pages are tagged with
        // the activity instead and are not cancelled here.
        if (pageNo == 1) {
            OkGo.getInstance().cancelTag(httpLoadKey);
            request.tag(httpLoadKey);
        } else {
            request.tag(this);
        }
		request.execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // On a first-page error, the page is redrawn from the last cached data instead of
                // being left empty. A failed later page keeps the list and steps the page back.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                } else {
                    parseData(null);
                }
            }

            @Override
			public void onAfter(String body, Exception e) {
                // Runs after both success and error. It closes the progress dialog, ends the
                // load-more state and stops the refresh spinner, so none stays stuck after a
                // failure.
                super.onAfter(body, e);
                closeProgressDialog();
                if (swipeRefreshView != null) {
                    swipeRefreshView.setLoading(false);
                    if (swipeRefreshView.isRefreshing()) {
                        swipeRefreshView.setRefreshing(false);
                    }
                }
            }


            @Override
			public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
                // The raw data is stored before parsing, and parseData(null) reads this copy at
                // the next startup and after a failed first-page load.
                AppPreferenceStore.setSearchScheduleData(data);
                parseData(data);
			}
		});
	}

	/**
	 * Reads the stored listAdvert.do response. Only a result of 1 with a "data.adverts" array
	 * replaces bannerList and restarts the banner, and empty storage leaves the current banner
	 * unchanged.
	 */
	private synchronized void parseAdvert() {
        try {
            String advertJson = AppPreferenceStore.getAdvert();
            if (!TextUtils.isEmpty(advertJson)) {
                JSONObject jsonObject = new JSONObject(advertJson);
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray adverts = jsonObject.getJSONArray("adverts");
                    bannerList.clear();
                    for (int i = 0; i < adverts.length(); i++) {
                        Map<String, String> item = JsonUtils.jsonToMap(adverts.getJSONObject(i));
                        bannerList.add(item);
                    }
                    banner.setImages(bannerList);
                    banner.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * The banner is handed the advert maps themselves, so each path is one of those maps, and its
	 * "image" entry is loaded without caching.
	 */
	class BannerImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			ImageLoader2.loadImageNoCache(((Map<String, String>)path).get("image"), imageView);
		}
	}

	/**
	 * Takes a response body, or the cached one when given null; an empty string stops here. With
	 * result 1 and pageNo 1 it rebuilds roles, user and team tabs and recommended dynamics and
	 * clears the main list, and for every page it then adds that page's dynamics. An exception is
	 * printed and the rest of the parse skipped, so sections already updated keep their new state.
	 */
	private void parseData(String jsonData) {
        if (jsonData == null) {
            jsonData = AppPreferenceStore.getSearchScheduleData();
        }
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				int result = jsonObject.getInt("result");
				String message = jsonObject.getString("message");
				if (result == 1) { // 成功
					jsonObject = jsonObject.getJSONObject("data");
					if (pageNo == 1) { // 第一页
						// roles may be null. updateRoleView builds the role pager only once per
						// activity, so roles in later responses have no effect.
						if (!jsonObject.isNull("roles")) {
							JSONArray roles = jsonObject.getJSONArray("roles");
							updateRoleView(roles);
						}
                        resultUserTitle1 = jsonObject.getString("resultUserTitle1");
                        resultUserTitle2 = jsonObject.getString("resultUserTitle2");
                        resultUserTitle3 = jsonObject.getString("resultUserTitle3");
                        resultUserTitle2Key = jsonObject.getString("resultUserTitle2Key");
                        resultUserTitle3Key = jsonObject.getString("resultUserTitle3Key");
                        // A "hotUserMore" of "1" shows the more link. INVISIBLE rather than GONE
                        // keeps its space in the layout.
                        String hotUserMore = jsonObject.getString("hotUserMore");
                        if (TextUtils.equals(hotUserMore, "1")) {
                            lUserMore.setVisibility(View.VISIBLE);
                        } else {
                            lUserMore.setVisibility(View.INVISIBLE);
                        }
                        // The heading is 热门 followed by the display name of the current role code.
                        tvHotRole.setText("热门" + RoleNames.getRoleNameByCode(String.valueOf(role)));
						JSONArray hotUsers = jsonObject.getJSONArray("hotUsers");
						List<Map<String, String>> tempHotUsers = new ArrayList<Map<String, String>>();
						tempHotUsers.addAll(JsonUtils.jsonArrayToMapList(hotUsers));

                        lUserTitle1.setVisibility(View.GONE);
                        lUserTitle2.setVisibility(View.GONE);
                        lUserTitle3.setVisibility(View.GONE);
                        // Number of user tab pages. Empty hot users give 1. Otherwise both titles
                        // 2 and 3 set give 3 pages with three labels, only title 2 set gives 2
                        // pages with two labels, and neither set gives 1 page with no label shown.
                        int userTitleSize = 1;
                        if (tempHotUsers.size() > 0) {
						    if (!TextUtils.isEmpty(resultUserTitle3)) {
						        userTitleSize = 3;
						        lUserTitle3.setVisibility(View.VISIBLE);
						        tvUserTitle3.setText(resultUserTitle3);
                                tvUserTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                ivUserTitle3.setVisibility(View.GONE);
						    }
                            if (!TextUtils.isEmpty(resultUserTitle2)) {
                                if (userTitleSize < 2) {
                                    userTitleSize = 2;
                                }
                                lUserTitle2.setVisibility(View.VISIBLE);
                                tvUserTitle2.setText(resultUserTitle2);
                                tvUserTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                ivUserTitle2.setVisibility(View.GONE);

                                lUserTitle1.setVisibility(View.VISIBLE);
                                tvUserTitle1.setText(resultUserTitle1);
                                tvUserTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_logo));
                                ivUserTitle1.setVisibility(View.VISIBLE);
                            }
                        }

                        userGridViews.clear();
                        userGridData.clear();
                        userGridAdapters.clear();
                        // Only the first tab gets the rows from this response. The others start
                        // with empty lists, so onPageSelected loads them the first time they are
                        // shown.
                        for (int i = 0; i < userTitleSize; i++) {
						    View zhe = getLayoutInflater().inflate(R.layout.activity_search_schedule_zhe, null);
						    userGridViews.add(zhe);
						    List<Map<String, String>> listInit = new ArrayList<Map<String, String>>();
						    if (i == 0) {
                                listInit.addAll(tempHotUsers);
                            }
                            userGridData.add(listInit);

                            UserAdapter userAdapter = new UserAdapter(getApplicationContext(), listInit);
                            userGridAdapters.add(userAdapter);
                        }
                        // Setting the adapter again makes the pager drop its old pages and build
                        // new ones from the rebuilt lists.
                        userViewPager = (ViewPager) findViewById(R.id.user_vp);
                        userViewPager.setAdapter(userPagerAdapter);
                        userViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                                // 滚动时
                            }
                            @Override
                            public void onPageSelected(int i) {
                                // 当选中
                                setSelectUserTab(i);
                                // Index 2 (the third tab) loads with resultUserTitle3Key and any
                                // other index with resultUserTitle2Key. A tab that already has
                                // rows is not loaded again.
                                if (userGridData.get(i).isEmpty()) {
                                    loadHotUser(i == 2 ? resultUserTitle3Key : resultUserTitle2Key, i);
                                }
                            }
                            @Override
                            public void onPageScrollStateChanged(int i) {
                                // 滚动完毕时
                            }
                        });

						resultTeamTitle1 = jsonObject.getString("resultTeamTitle1");
                        resultTeamTitle2 = jsonObject.getString("resultTeamTitle2");
                        resultTeamTitle3 = jsonObject.getString("resultTeamTitle3");
                        resultTeamTitle2Key = jsonObject.getString("resultTeamTitle2Key");
                        resultTeamTitle3Key = jsonObject.getString("resultTeamTitle3Key");
						// 团体
						JSONArray teamJsonArray = jsonObject.getJSONArray("teams");
						// With no teams, the whole team section is hidden and its pager is left as
						// it was; with teams it is shown and rebuilt.
						if (teamJsonArray.length() > 0) {
						    if (lTeam.getVisibility() == View.GONE) {
                                lTeam.setVisibility(View.VISIBLE);
                            }
						    // "teamMore" of "1" shows the more link; otherwise it stays in the
						    // layout but invisible.
						    String teamMore = jsonObject.getString("teamMore");
						    if (TextUtils.equals(teamMore, "1")) {
                                lTeamMore.setVisibility(View.VISIBLE);
                            } else {
                                lTeamMore.setVisibility(View.INVISIBLE);
                            }
                            List<Map<String, String>> teams = new ArrayList<Map<String, String>>();
                            teams.addAll(JsonUtils.jsonArrayToMapList(teamJsonArray));

                            lTeamTitle1.setVisibility(View.GONE);
                            lTeamTitle2.setVisibility(View.GONE);
                            lTeamTitle3.setVisibility(View.GONE);
                            // Team tab count follows the same rule as the user tabs, and again
                            // only the first tab starts with this response's rows.
                            int teamTitleSize = 1;
                            if (teams.size() > 0) {
                                if (!TextUtils.isEmpty(resultTeamTitle3)) {
                                    teamTitleSize = 3;
                                    lTeamTitle3.setVisibility(View.VISIBLE);
                                    tvTeamTitle3.setText(resultTeamTitle3);
                                    tvTeamTitle3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                    ivTeamTitle3.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(resultTeamTitle2)) {
                                    if (teamTitleSize < 2) {
                                        teamTitleSize = 2;
                                    }
                                    lTeamTitle2.setVisibility(View.VISIBLE);
                                    tvTeamTitle2.setText(resultTeamTitle2);
                                    tvTeamTitle2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                                    ivTeamTitle2.setVisibility(View.GONE);

                                    lTeamTitle1.setVisibility(View.VISIBLE);
                                    tvTeamTitle1.setText(resultTeamTitle1);
                                    tvTeamTitle1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_app_logo));
                                    ivTeamTitle1.setVisibility(View.VISIBLE);
                                }

                                teamListViews.clear();
                                teamListData.clear();
                                teamListAdapters.clear();
                                for (int i = 0; i < teamTitleSize; i++) {
                                    View teamView = getLayoutInflater().inflate(R.layout.activity_search_schedule_team, null);
                                    teamListViews.add(teamView);
                                    List<Map<String, String>> listInit = new ArrayList<Map<String, String>>();
                                    if (i == 0) {
                                        listInit.addAll(teams);
                                    }
                                    teamListData.add(listInit);

                                    TeamAdapter teamAdapter = new TeamAdapter(getApplicationContext(), listInit);
                                    teamListAdapters.add(teamAdapter);
                                }
                            }
                            // notifyDataSetChanged before setAdapter tells a pager that already
                            // holds this adapter that its page count may have changed.
                            teamPagerAdapter.notifyDataSetChanged();
                            teamViewPager = (ViewPager) findViewById(R.id.team_vp);

                            // The pager starts out sized for the first tab, which holds every team
                            // in this response.
                            setTeamPagerHeight(teams.size());

                            teamViewPager.setAdapter(teamPagerAdapter);
                            teamViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i2) {
                                    // 滚动时
                                }
                                @Override
                                public void onPageSelected(int i) {
                                    // 当选中
                                    setSelectTeamTab(i);
                                    // An empty tab is loaded on first view, and its height is set
                                    // once the rows arrive. A tab that already has rows resizes
                                    // the pager at once, since tabs can differ in row count.
                                    if (teamListData.get(i).isEmpty()) {
                                        loadHotTeam(i == 2 ? resultTeamTitle3Key : resultTeamTitle2Key, i);
                                    } else {
                                        setTeamPagerHeight(teamListData.get(i).size());
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {
                                    // 滚动完毕时
                                }
                            });
                        } else if (lTeam.getVisibility() == View.VISIBLE) {
						    lTeam.setVisibility(View.GONE);
                        }
						// 推荐动态
						JSONArray recommendDynamics = jsonObject.getJSONArray("recommendDynamics");
						// Recommended dynamics are replaced on every first-page parse, and the
						// section hides when the list is empty. The more link depends on
						// "recommendDynamicMore" being "1".
						recommendList.clear();
						recommendList.addAll(JsonUtils.jsonArrayToMapList(recommendDynamics));
                        recommendAdapter.notifyDataSetChanged();

                        if (recommendList.size() > 0) {
                            lRecommend.setVisibility(View.VISIBLE);
                            String recommendDynamicMore = jsonObject.getString("recommendDynamicMore");
                            if (TextUtils.equals(recommendDynamicMore, "1")) {
                                lDynamicRecommendMore.setVisibility(View.VISIBLE);
                            } else {
                                lDynamicRecommendMore.setVisibility(View.GONE);
                            }
                        } else {
                            lRecommend.setVisibility(View.GONE);
                        }

						// The main list is cleared only for page 1, so later pages add to the rows
						// already shown.
						dynamicList.clear();

						// The section title is the first user tab label followed by 动态.
						tvDynamicTitle.setText(resultUserTitle1 + "动态");
					}
					// Every page's dynamics go to DynamicListAdapter.addFilteredDynamics together
					// with dynamicList, and the section is shown only when the list is not empty.
					JSONArray dynamics = jsonObject.getJSONArray("dynamics");
                    DynamicListAdapter.addFilteredDynamics(dynamics, dynamicList);
					dynamicdapter.notifyDataSetChanged();
					if (dynamicList.size() > 0) {
                        lDynamic.setVisibility(View.VISIBLE);
                    } else {
                        lDynamic.setVisibility(View.GONE);
                    }

				} else {
					// A response whose result is not 1 shows its "message" as a toast and changes
					// nothing.
					showLongToast(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Role pages. When a page is created, its grid gets a new RoleItemAdapter over that page's
	 * role maps. The page view itself is returned as the key object, which isViewFromObject
	 * compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(roleViewList.get(position));
		}

		@Override
		public int getCount() {
			return roleViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(roleViewList.get(position));
			GridView gv = (GridView) roleViewList.get(position).findViewById(R.id.gridView);
			List<Map<String, Object>> listTemp = roleList.get(position);
			RoleItemAdapter adapter = new RoleItemAdapter(SearchScheduleActivity.this, listTemp);
			gv.setAdapter(adapter);
			return roleViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

    PagerAdapter userPagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The size check covers pages the pager still holds after parseData has cleared or
            // shrunk userGridViews; such pages are not removed here.
            if (userGridViews.size() > position) {
                container.removeView(userGridViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return userGridViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The grid inside the page is bound to the adapter at the same index, which holds the
            // same list as userGridData at that index.
            container.addView(userGridViews.get(position));
            GridView gv = (GridView) userGridViews.get(position).findViewById(R.id.gridView);
            gv.setAdapter(userGridAdapters.get(position));
            return userGridViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    PagerAdapter teamPagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Same size check as the user pager, for team pages outstanding after teamListViews
            // was rebuilt.
            if (teamListViews.size() > position) {
                container.removeView(teamListViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return teamListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's team list view is bound to the adapter at the same index. The adapter and
            // teamListData share one list, so loadHotTeam updates show here.
            container.addView(teamListViews.get(position));
            ScrollListView listView = (ScrollListView) teamListViews.get(position).findViewById(R.id.teamListView);
            listView.setAdapter(teamListAdapters.get(position));
            teamListAdapters.get(position).getData();
            return teamListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

	/**
	 * Resets all three labels to plain, then highlights the chosen one; an index above 2 leaves
	 * every label plain. setCurrentItem to a different page fires onPageSelected, which calls back
	 * here with the same index and lazily loads the tab. ViewPager does not report selecting the
	 * page already shown, so the call does not repeat.
	 */
	private void setSelectUserTab(int position) {
        tvUserTitle1.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.black));
        ivUserTitle1.setVisibility(View.INVISIBLE);
        tvUserTitle2.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.black));
        ivUserTitle2.setVisibility(View.INVISIBLE);
        tvUserTitle3.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.black));
        ivUserTitle3.setVisibility(View.INVISIBLE);
        if (position == 0) {
            tvUserTitle1.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.color_app_logo));
            ivUserTitle1.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tvUserTitle2.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.color_app_logo));
            ivUserTitle2.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            tvUserTitle3.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.color_app_logo));
            ivUserTitle3.setVisibility(View.VISIBLE);
        }
        userViewPager.setCurrentItem(position);
    }

    /**
     * Team version of setSelectUserTab, with the same reset-then-highlight order and the same
     * callback through onPageSelected.
     */
    private void setSelectTeamTab(int position) {
        tvTeamTitle1.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.black));
        ivTeamTitle1.setVisibility(View.INVISIBLE);
        tvTeamTitle2.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.black));
        ivTeamTitle2.setVisibility(View.INVISIBLE);
        tvTeamTitle3.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.black));
        ivTeamTitle3.setVisibility(View.INVISIBLE);
        if (position == 0) {
            tvTeamTitle1.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.color_app_logo));
            ivTeamTitle1.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tvTeamTitle2.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.color_app_logo));
            ivTeamTitle2.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            tvTeamTitle3.setTextColor(ContextCompat.getColor(SearchScheduleActivity.this, R.color.color_app_logo));
            ivTeamTitle3.setVisibility(View.VISIBLE);
        }
        teamViewPager.setCurrentItem(position);
    }

	/**
	 * Builds the role pager once, the first time a non-empty roles array arrives. Roles are split
	 * into pages of ten, each page gets a grid view and an indicator dot, and the first dot starts
	 * focused.
	 */
	private synchronized void updateRoleView(JSONArray roles) {
		try {
            if (isInitRoleView && roles.length() > 0) {
                isInitRoleView = false;
                // 角色分页
                roleList.clear();
                List<Map<String, Object>> listTemp = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < roles.length(); i++) {
                    JSONObject roleObject = roles.getJSONObject(i);
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("role", roleObject.getInt("role"));
                    item.put("name", roleObject.getString("name"));
                    item.put("icon", roleObject.getString("icon"));

                    listTemp.add(item);

                    // 每10条添加到一个页面中
                    if (listTemp.size() >= 10 || i == roles.length() - 1) {
                        roleList.add(listTemp);
                        listTemp = new ArrayList<Map<String, Object>>();
                    }
                }

                // 绘制指示点和页面
                int distance = DensityUtil.dp2px(getApplicationContext(), 6.0F);
                for (int i = 0; i < roleList.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setId(i);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            DensityUtil.dp2px(getApplicationContext(), 5.0F),
                            DensityUtil.dp2px(getApplicationContext(), 5.0F));
                    layoutParams.setMargins(distance / 2, 0, distance / 2, 0);
                    imageView.setLayoutParams(layoutParams);
                    if (i == 0) {
                        imageView.setImageResource(R.drawable.point_focus);
                    } else {
                        imageView.setImageResource(R.drawable.point_blur);
                    }
                    portRoleImg.add(imageView);
                    lRole_focus_indicator_container.addView(imageView);

                    View view = getLayoutInflater().inflate(R.layout.activity_search_schedule_role_view, null);
                    roleViewList.add(view);
                }

                mViewPager.setAdapter(pagerAdapter);
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                        // 滚动时
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // 当选中
                        for (int j = 0; j < roleList.size(); j++) {
                            ImageView imgPort = portRoleImg.get(j);
                            if (i == j) {
                                imgPort.setImageResource(R.drawable.point_focus);
                            } else {
                                imgPort.setImageResource(R.drawable.point_blur);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // 滚动完毕时
                    }
                });
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id after the base class handles the click.
		super.onClick(view);
		if(view.getId()==R.id.l_area){
			//区域选择
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else {
				if (popupwindow == null) {
					initmPopupWindowView();
				}
                // The temp indices follow browsing in the popup and are copied from the committed
                // ones each time it opens. A province that is only browsed and never committed is
                // forgotten on the next open.
                tempSelectProvince = selectProvince;
                tempSelectCity = selectCity;
                cityList.clear();
                // Guards against an index outside provinceList, for example when area.json could
                // not be read and the list is empty.
                if (selectProvince >= 0 && selectProvince < provinceList.size()
                        && provinceList.get(selectProvince).get("cityList") != null) {
                    cityList.addAll((List<Map<String, String>>) provinceList.get(selectProvince).get("cityList"));
                }
				provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();
				// The popup opens below the area button, offset by 5 pixels.
				popupwindow.showAsDropDown(view, 0, 5);
			}
		}else if(view.getId()==R.id.l_search_schedule){
            getSearchScheduleType();
		}else if(view.getId()==R.id.l_search){
            startIntent(HunyuCycleSearchActivity.class);
		}else if(view.getId()==R.id.iv_top){
			//滚动到顶部
			scrollTop();
        } else if (view.getId() == R.id.l_user_title_1) {
            setSelectUserTab(0);
        } else if (view.getId() == R.id.l_user_title_2) {
            setSelectUserTab(1);
        } else if (view.getId() == R.id.l_user_title_3) {
            setSelectUserTab(2);
        } else  if (view.getId() == R.id.l_user_more) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("province", AppPreferenceStore.getProvince());
            params.put("city", AppPreferenceStore.getCity());
            params.put("role", role);
            startIntent(PlannerHomeHotMoreActivity.class, params);
        } else if (view.getId() == R.id.l_team_title_1) {
            setSelectTeamTab(0);
        } else if (view.getId() == R.id.l_team_title_2) {
            setSelectTeamTab(1);
        } else if (view.getId() == R.id.l_team_title_3) {
            setSelectTeamTab(2);
        } else if (view.getId() == R.id.l_team_more) {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("province", AppPreferenceStore.getProvince());
            params.put("city", AppPreferenceStore.getCity());
            params.put("role", role);
            startIntent(PlannerTeamMoreActivity.class, params);
        } else if (view.getId() == R.id.l_dynamic_recommend_more) {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("province", AppPreferenceStore.getProvince());
            params.put("city", AppPreferenceStore.getCity());
            params.put("role", role);
            startIntent(SearchScheduleRecommendDynamicMoreActivity.class, params);
        } else if (view.getId() == R.id.l_today_rank) {
            // Request code 101 matches onActivityResult, which refreshes the task count when the
            // sign-in screen returns RESULT_OK.
            startIntentForResult(SignInCenterActivity.class, 101);
		}
	}

	/**
	 * setSelection(0) jumps to the top of the list including the header, and
	 * smoothScrollToPosition(0) animates the scroll.
	 */
	private void scrollTop() {
		listView.setSelection(0);
		listView.setSelectionAfterHeaderView();
		listView.smoothScrollToPosition(0);
	}

	/**
	 * Shows the city, except for the nationwide entry and the four municipalities, whose city is
	 * empty, so the province name is shown instead.
	 */
	private void setArea(String province, String city) {
	    tvArea.setText(city);
        if (TextUtils.equals(province, "北京市") || TextUtils.equals(province, "天津市") || TextUtils.equals(province, "上海市")
                | TextUtils.equals(province, "重庆市") || TextUtils.equals(province, "全国")) {
            tvArea.setText(province);
        }
	}

	/**
	 * selectProvince and selectCity are the committed choice. tempSelectProvince and
	 * tempSelectCity mark what the popup highlights while browsing and only become committed when
	 * a choice is made.
	 */
	private PopupWindow popupwindow;
	ProvinceListAdapter provinceAdapter;
	MapListAdapter cityAdapter;
    private int selectProvince;
    private int selectCity;
    private int tempSelectProvince;
    private int tempSelectCity;

	/**
	 * Builds the area popup from the asset area.json. The province list starts with a nationwide
	 * entry, and the four municipalities have no city list. Nationwide and municipalities commit
	 * on tap, while other provinces commit only when a city is tapped. A commit stores the area,
	 * updates the label, scrolls to the top and reloads page 1.
	 */
	public void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.activity_search_schedule_area, null, false);

        // The popup is focusable. A background drawable is set so that touches outside it dismiss
        // it, which older Android versions require.
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Touching the backdrop dismisses the popup and sets the field to null, so the next area
		// click rebuilds it from area.json. Returning false still lets child views receive the
		// event.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

        TextView tvCancel = (TextView)customView.findViewById(R.id.tv_cancel);
        // Cancel closes without changing the committed area, and also drops the popup so it is
        // rebuilt next time.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
            }
        });

		ListView provinceListView = (ListView)customView.findViewById(R.id.province_list_view);
		ListView cityListView = (ListView)customView.findViewById(R.id.city_list_view);

        try {
            // The asset must hold "result", "message" and "data.provinces", and every province
            // except the municipalities must have a "citys" array of objects with "name". A read
            // or parse error leaves whatever was added so far.
            InputStream is = getResources().getAssets().open("area.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String jsonData = new String(buffer, "utf-8");
            JSONObject jsonObject = new JSONObject(jsonData);
            int result = jsonObject.getInt("result");
            jsonObject.getString("message");
            if (result == 1) { // 成功
                jsonObject = jsonObject.getJSONObject("data");
                JSONArray provinces = jsonObject.getJSONArray("provinces");
                // 弹窗重建时不重复添加
                provinceList.clear();
                cityList.clear();
                // The nationwide entry takes index 0, so the province at JSON index i lands at
                // list index i + 1, which is why selectProvince is set to i + 1.
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", "全国");
                provinceList.add(item);
                for (int i = 0; i < provinces.length(); i++) {
                    item = new HashMap<String, Object>();
                    JSONObject provinceJsonObject = provinces.getJSONObject(i);
                    String provinceName = provinceJsonObject.getString("name");
                    item.put("name", provinceJsonObject.getString("name"));

                    // Marks the stored province so the popup opens with it and its cities
                    // highlighted.
                    boolean isProvince = TextUtils.equals(province, provinceJsonObject.getString("name"));
                    if (isProvince) {
                        selectProvince = i + 1;
                    }

                    List<Map<String, String>> cityMap = new ArrayList<Map<String,String>>();
                    // The municipalities get an empty city list and commit directly when tapped.
                    if (!TextUtils.equals("北京市", provinceName) && !TextUtils.equals("上海市", provinceName)
                            && !TextUtils.equals("天津市", provinceName) && !TextUtils.equals("重庆市", provinceName)) {
                        JSONArray citys = provinceJsonObject.getJSONArray("citys");
                        for (int j = 0; j < citys.length(); j++) {
                            JSONObject cityJsonObject = citys.getJSONObject(j);
                            Map<String, String> cityTemp = new HashMap<String, String>();
                            cityTemp.put("name", cityJsonObject.getString("name"));
                            cityMap.add(cityTemp);
                            if (isProvince) {
                                if (TextUtils.equals(city, cityJsonObject.getString("name"))) {
                                    // selectCity is the city's index within its own province's
                                    // list, matching positions in cityList.
                                    selectCity = j;
                                }
                            }
                        }

                        // Only the stored province's cities are put in cityList, so the popup
                        // opens showing them.
                        if (isProvince) {
                            cityList.addAll(cityMap);
                        }
                    }
                    // Each province keeps its own city list under "cityList", and province taps
                    // copy it into cityList.
                    item.put("cityList", cityMap);
                    provinceList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        provinceAdapter = new ProvinceListAdapter(getApplicationContext(), provinceList, new ProvinceListAdapter.ProvinceItemHandler() {
            @Override
            public void handle(ProvinceListAdapter.ProvinceViewHolder viewHolder, final Map<String, Object> item, final int position) {
                viewHolder.textViews.get(0).setText(item.get("name").toString());
                // Highlights the browsed province rather than the committed one.
                viewHolder.textViews.get(0).setTextColor(position == tempSelectProvince ? getResources().getColor(R.color.color_app_logo) : Color.BLACK);
                viewHolder.itemViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The nationwide entry and the municipalities commit at once. The city is
                        // set to empty, the city list is cleared and page 1 is reloaded.
                        if (TextUtils.equals(item.get("name").toString(), "全国") || TextUtils.equals(item.get("name").toString(), "北京市") || TextUtils.equals(item.get("name").toString(), "上海市")
                                || TextUtils.equals(item.get("name").toString(), "天津市") || TextUtils.equals(item.get("name").toString(), "重庆市")) {
                            selectProvince = position;
                            selectCity = -1;
                            popupwindow.dismiss();
                            province = provinceList.get(selectProvince).get("name").toString();
                            city = "";
                            AppPreferenceStore.setProvince(province);
                            AppPreferenceStore.setCity(city);
                            AppPreferenceStore.setAreaAlert(true);

                            setArea(province, city);

                            scrollTop();
                            pageNo = 1;
                            showProgressDialog("获取数据");
                            loadData();
                            cityList.clear();
                            cityAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            // Any other province only shows its cities and becomes the browsed
                            // province; nothing is stored until a city is tapped.
                            cityList.clear();
                            cityList.addAll((List<Map<String, String>>)item.get("cityList"));
                            cityAdapter.notifyDataSetChanged();
                            tempSelectProvince = position;
                            // Switching to a province other than the committed one clears the city
                            // highlight, because the committed city index belongs to a different
                            // list.
                            if (selectProvince != tempSelectProvince) {
                                tempSelectCity = -1;
                            }
                        }
                        provinceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, R.layout.item_area);

        // City rows highlight the browsed city index. Tapping a city commits both the browsed
        // province and that city.
        cityAdapter = new MapListAdapter(getApplicationContext(), cityList, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder viewHolder, final Map<String, String> item, final int position) {
				viewHolder.textViews.get(0).setText(item.get("name").toString());
                viewHolder.textViews.get(0).setTextColor(position == tempSelectCity ? getResources().getColor(R.color.color_app_logo) : Color.BLACK);
				viewHolder.itemViews.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectCity = position;
						cityAdapter.notifyDataSetChanged();

                        // The browsed province becomes committed only here, together with the city
                        // at the tapped position in cityList.
                        selectProvince = tempSelectProvince;
                        popupwindow.dismiss();

                        province = provinceList.get(selectProvince).get("name").toString();
                        city = cityList.get(selectCity).get("name");
                        AppPreferenceStore.setProvince(province);
                        AppPreferenceStore.setCity(city);
                        AppPreferenceStore.setAreaAlert(true);

                        setArea(province, city);

                        scrollTop();
                        pageNo = 1;
                        showProgressDialog("获取数据");
                        loadData();
					}
				});
			}
		}, R.layout.item_area);

		cityListView.setAdapter(cityAdapter);
		provinceListView.setAdapter(provinceAdapter);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the sign-in screen started with code 101 triggers a new
        // task count request.
        if (resultCode == RESULT_OK && requestCode == 101) {
            loadTodayTask();
        }
    }
}
