/*
 * Builds a course-school screen with role tabs, an advert banner, four course grids, a "my open
 * word" list with a mini player bar, and an upload-course contact button. onCreate reads the
 * stored role, then initView wires adapters and listeners and binds OpenWordService, and loadData
 * posts the role to schoolInfo.do and fills every section from the reply. Tapping a role tab
 * changes currentRole and calls loadData again. Once the service connects, SchoolOpenWordCallBack
 * receives its playback events and slides the player bar in or out, refreshing the list highlight.
 * The open-word section is shown only while currentRole is 2.
 */
package com.welvolio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.SchoolCourseAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MusicUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.CircleProgressView;
import com.welvolio.view.ScrollGridView;
import com.welvolio.view.ScrollListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most visible state is set by loadData on each response; views that are not refilled keep their
 * previous content.
 */
public class SchoolActivity extends BaseActivity {
    private CircleProgressView cpOpenWordProgress;
    private HorizontalScrollView lHorizontalScrollView;
    private View tvLoadError, lContentView;
    private Banner advertCourseBanner;
    private View lAdvertCourse;
    private View lFreeCourse, lFreeCourseMore;
    private View lPayCourse, lPayCourseMore;
    private View lVipCourse, lVipCourseMore;
    private View lPayedCourse, lPayedCourseMore;
    private ScrollGridView payedCourseGridView, vipCourseGridView, payCourseGridView, freeCourseGridView;
    private SchoolCourseAdapter payedCourseAdapter, vipCourseAdapter, payCourseAdapter, freeCourseAdapter;
    //我的开口说
    private View lOpenWord;
    private ScrollListView openWordListView;
    private MapListAdapter openWordAdapter;
    private ImageView ivPlay;
    private TextView tvOpenWordAll;
    private TextView tvOpenWordTitle, tvOpenWordTime;
    private ImageView tvOpenWordPlay;
    private View lOpenWordPlay;
    private ImageView ivOpenWordDelete;
    private View lOpenWordTitle;
    //上传课程
    private View lUploadCourse, tvUploadCourse;

    //data
    private int currentRole = 2;
    private LinearLayout lRoleView;
    /**
     * Holds one inflated role tab, its label, its cursor view and the parsed role number it
     * selects.
     */
    class TitleRoleView {
        public View view;
        public TextView tvRole;
        public View ivCursor;
        public int role;
    }
    /**
     * Parallel to roleDatas: entry i here was built from entry i there, and the tab click handler
     * relies on that shared index.
     */
    private List<TitleRoleView> roleViews = new ArrayList<>();
    private List<Map<String, String>> roleDatas = new ArrayList<>();
    private List<Map<String, String>> advertCourses = new ArrayList<>();
    private List<Map<String, String>> payedCourseDatas = new ArrayList<>(), vipCourseDatas = new ArrayList<>();
    private List<Map<String, String>> payCourseDatas = new ArrayList<>(), freeCourseDatas = new ArrayList<>();
    private List<Map<String, String>> openWordListData = new ArrayList<>();
    /**
     * Set by onAllPlayCompletion and cleared by onStart; while true, the list binder highlights no
     * row even if OpenWordService.currentPlayOpenWord still names one.
     */
    private boolean isAllPlayFinish = false;

    /**
     * Passed as the "type" extra by moreCourse; the payed section has no type and opens its own
     * screen instead.
     */
    public static final int TYPE_VIP = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_FREE = 3;


    /**
     * Inflates one tab per roleDatas entry into lRoleView and registers it in roleViews, so it
     * must run only once; loadData guarantees this by calling it only while roleDatas is empty.
     * The first tab gets the visible cursor, and the others start in black text.
     */
    private void initRoleView() {
        for (int i = 0; i < roleDatas.size(); i++) {
            Map<String, String> roleData = roleDatas.get(i);
            // Integer.parseInt throws NumberFormatException if "role" is missing or not a number,
            // which stops the tab build partway.
            final int role = Integer.parseInt(roleData.get("role"));
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_item_title_role , null);
            TitleRoleView titleRoleView = new TitleRoleView();
            titleRoleView.view = view;
            titleRoleView.tvRole = (TextView) view.findViewById(R.id.tv_role);
            titleRoleView.ivCursor = (View) view.findViewById(R.id.iv_cursor);
            titleRoleView.role = role;
            titleRoleView.tvRole.setText(roleData.get("name"));
            if (i == 0) {
                titleRoleView.ivCursor.setVisibility(View.VISIBLE);
            } else {
                titleRoleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recolours every tab: the tapped role gets main_color and its cursor, and all
                    // others turn black with the cursor gone. Tabs are compared by role number, so
                    // two tabs sharing a role would both light up.
                    for (int i = 0; i < roleViews.size(); i++) {
                        Map<String, String> roleData = roleDatas.get(i);
                        int itemRole = Integer.parseInt(roleData.get("role"));
                        TitleRoleView titleRoleView1 = roleViews.get(i);
                        if (itemRole != role) {
                            titleRoleView1.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                            titleRoleView1.ivCursor.setVisibility(View.GONE);
                        } else {
                            titleRoleView1.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_color));
                            titleRoleView1.ivCursor.setVisibility(View.VISIBLE);
                        }
                    }
                    // The new role must be stored before loadData, since loadData reads
                    // currentRole when building its request.
                    currentRole = role;
                    loadData();
                }
            });
            roleViews.add(titleRoleView);
            lRoleView.addView(view);
        }
    }

    /**
     * Must run before loadData, because the success callback calls setItems and
     * notifyDataSetChanged on the adapters created here, and showPlayLayout uses the views wired
     * here.
     */
    private void initView() {
        advertCourseBanner.setImageLoader(new ImageLoader() {

            @Override
            public void displayImage(Context context, Object o, ImageView imageView) {
                // The cast holds because loadData hands the banner the advertCourses list of maps
                // as its images, so each image object is one advert map.
                Map<String, String> courseData = (Map<String, String>) o;
                String imageUrl = courseData.get("advertImage");
                ImageLoader2.loadImageNoCache(imageUrl, imageView);
            }
        });
        advertCourseBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // The banner index lines up with advertCourses because the same list object was
                // passed to setImages in the last successful load.
                final Map<String, String> advert = advertCourses.get(i);
                Uri uri = Uri.parse(advert.get("clickUrl"));
                Intent intent = AppUtils.buildIntentFromUri(SchoolActivity.this, uri);
                startActivity(intent);
            }
        });
        payedCourseAdapter = new SchoolCourseAdapter(this);
        payedCourseGridView.setAdapter(payedCourseAdapter);
        vipCourseAdapter = new SchoolCourseAdapter(this);
        vipCourseGridView.setAdapter(vipCourseAdapter);
        payCourseAdapter = new SchoolCourseAdapter(this);
        payCourseGridView.setAdapter(payCourseAdapter);
        freeCourseAdapter = new SchoolCourseAdapter(this);
        freeCourseGridView.setAdapter(freeCourseAdapter);

        lVipCourseMore.setOnClickListener(this);
        lPayCourseMore.setOnClickListener(this);
        lFreeCourseMore.setOnClickListener(this);
        lPayedCourseMore.setOnClickListener(this);

        // Looks up the search icon inside the title bar view and forces it to a 22dp square,
        // converted to pixels for this screen's density.
        ImageView ivSearch = findViewById(androidx.media.R.id.title).findViewById(R.id.iv_search);
        int dp22 = DensityUtil.dp2px(getApplicationContext(), 22.0F);
        ivSearch.setLayoutParams(new LinearLayout.LayoutParams(dp22, dp22));
        setTitleButton(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivityByClass(SchoolActivity.this, SchoolSearchActivity.class);
            }
        });

        // The same intent is both bound and started; as a started service it keeps running after
        // unbindService in onDestroy, so playback can outlive this screen.
        Intent intent = new Intent();
        intent.setClass(SchoolActivity.this, OpenWordService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        startService(intent);

        openWordAdapter = new MapListAdapter(getApplicationContext(), openWordListData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder vh, Map<String, String> data, int position) {
                vh.textViews.get(0).setText(data.get("name") + "：" +data.get("title"));
                // A row is drawn as playing only when playback has not fully finished and its
                // openWordId equals the id in the service's static currentPlayOpenWord; every
                // other row gets the grey text and grey play icon.
                if (!isAllPlayFinish && OpenWordService.currentPlayOpenWord != null
                        && TextUtils.equals(OpenWordService.currentPlayOpenWord.get("openWordId"), data.get("openWordId"))) {
                    vh.textViews.get(0).setTextColor(getResources().getColor(R.color.main_color));
                    vh.imageViews.get(0).setImageResource(R.drawable.app_player_loading_01);
                } else {
                    vh.textViews.get(0).setTextColor(Color.parseColor("#636363"));
                    vh.imageViews.get(0).setImageResource(R.drawable.app_icon_word_play_gray);
                }
            }
        }, R.layout.item_my_open_word);
        openWordListView.setAdapter(openWordAdapter);
        openWordListView.setDivider(null);
        openWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps do nothing until onServiceConnected has set openWordService; once bound,
                // the whole list and the tapped position are handed over and the player screen
                // opens.
                if (openWordService != null) {
                    openWordService.playOpenWord(openWordListData, i);
                    Intent intent = new Intent();
                    intent.setClass(SchoolActivity.this, OpenWordPlayActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvOpenWordAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startIntent(OpenWordListActivity.class);
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when bound and not already playing, so a second tap during playback is
                // ignored.
                if (openWordService != null && !openWordService.isPlaying()) {
                    Map<String, String> data = openWordService.getCurrentOpenWord();
                    if (data == null) {
                        openWordService.playOpenWord(openWordListData, 0);
                    } else {
                        // index of the last entry matching the current open word, 0 if none
                        int index = 0;
                        for (int i = 0; i < openWordListData.size(); i++) {
                            if (TextUtils.equals(openWordListData.get(i).get("openWordId"), openWordService.getCurrentOpenWord().get("openWordId"))) {
                                index = i;
                            }
                        }
                        openWordService.playOpenWord(openWordListData, index);
                    }
                    Intent intent = new Intent();
                    intent.setClass(SchoolActivity.this, OpenWordPlayActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Clears the circular progress so the bar starts empty until onProgress reports a value.
        cpOpenWordProgress.setProgress(0);
    }

    /**
     * Null until the binding completes; handlers that check it ignore taps before then, and
     * onDestroy sets it back to null when nothing is playing.
     */
    private OpenWordService openWordService = null;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Registers the callback right away so player events reach this screen from the moment
            // of binding.
            openWordService = ((OpenWordService.OpenWordBinder) iBinder).getService();
            openWordService.setSchoolOpenWordCallBack(new SchoolOpenWordCallBack());
            if (openWordService != null && openWordService.getCurrentOpenWord() != null) {
                // Opens the player screen at connect time only when the launching intent asked for
                // it and the service already has a current open word.
                boolean isAutoJumpPlay = getIntent().getBooleanExtra("isAutoJumpPlay", false);
                if (isAutoJumpPlay) {
                    Intent intent = new Intent();
                    intent.setClass(SchoolActivity.this, OpenWordPlayActivity.class);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Receives OpenWordService events and mirrors them on the mini player bar and the list
     * highlight; it touches openWordAdapter and the bar views, so it relies on initView having run
     * first.
     */
    class SchoolOpenWordCallBack implements OpenWordService.OpenWordCallBack {
        @Override
        public void onStart() {
            isAllPlayFinish = false;
            showPlayLayout();
            // Redraws the list so the binder's highlight moves to the newly started open word.
            openWordAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPause() {
            // While paused the delete icon is offered and the play image is shown in place of the
            // loading image set by showPlayLayout.
            ivOpenWordDelete.setVisibility(View.VISIBLE);
            tvOpenWordPlay.setImageResource(R.drawable.play_bottom_bar);
        }

        @Override
        public void onStop() {
            // Slides the bar down by 100% of its own height (toY 1.0 relative to self) over 500 ms
            // before hiding it.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(500);
            lOpenWordPlay.startAnimation(animation);
            lOpenWordPlay.setVisibility(View.GONE);
            openWordAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onAllPlayCompletion() {
            // Setting this before the refresh makes the binder draw every row grey, even though
            // the service may still name a current open word.
            isAllPlayFinish = true;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(500);
            lOpenWordPlay.startAnimation(animation);
            lOpenWordPlay.setVisibility(View.GONE);
            openWordAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress(int i, int i1, int i2) {
            // Only the first progress value is used; the other two arguments are ignored.
            cpOpenWordProgress.setProgress(i);
        }

        @Override
        public void onBufferingUpdate(int i) {

        }
    }
    /**
     * The type goes as an Integer in the params map, e.g. tapping the VIP "More" link sends type
     * 1.
     */
    private void moreCourse(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        ActivityNavigator.launchWithParams(SchoolActivity.this, SchoolCourseMoreActivity.class, params);
    }

    /**
     * Reads the playing open word from MusicUtil rather than from the service; if there is none,
     * the bar and its listeners stay as they were.
     */
    private void showPlayLayout() {
        Map<String, String> data = MusicUtil.getPlayingOpenWord();
        if (data != null) {
            // Slides the bar up from one bar height below (fromY 1.0 to 0) only when it is
            // currently gone, so repeated starts do not replay the entrance.
            if (lOpenWordPlay.getVisibility() == View.GONE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(500);
                lOpenWordPlay.startAnimation(animation);
                lOpenWordPlay.setVisibility(View.VISIBLE);
            }
            tvOpenWordTitle.setText(data.get("name") + "：" +data.get("title"));
            tvOpenWordTime.setText(MusicUtil.formatMusicTime(data.get("musicSecond")));
            // The delete icon is hidden first and shown again at the end only when the service is
            // not playing, so it can be tapped to stop playback only while idle.
            ivOpenWordDelete.setVisibility(View.GONE);
            // These listeners are set again on each call, each replacing the one set before.
            ivOpenWordDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWordService.stop();
                }
            });
            tvOpenWordPlay.setImageResource(R.drawable.play_loading);
            cpOpenWordProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The progress circle doubles as a play/pause toggle based on the service's
                    // current state.
                    if (openWordService.isPlaying()) {
                        openWordService.pause();
                    } else {
                        openWordService.start();
                    }
                }
            });
            lOpenWordTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(SchoolActivity.this, OpenWordPlayActivity.class);
                    startActivity(intent);
                }
            });
            if (!openWordService.isPlaying()) {
                ivOpenWordDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void loadData() {
        // Sends the current role as the only parameter; the response must carry every key read
        // below, since org.json getJSONArray and getString throw on a missing key and would abort
        // the rest of the update.
        HttpParams params = new HttpParams();
        params.put("role", currentRole);
        OkGo.<String>post(MyApplication.baseUrl + "schoolInfo.do")
            .tag(this)
            .params(params)
            .execute(new ProgressJsonCallback(this, "获取数据") {
                @Override
                public void onError(String msg) {
                    // On failure only the error view is shown; content from an earlier successful
                    // load stays as it was.
                    super.onError(msg);
                    tvLoadError.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int code, String msg, JSONObject jsonObject, String string) throws Exception {
                    if (code == 1) {
                        tvLoadError.setVisibility(View.GONE);
                        lContentView.setVisibility(View.VISIBLE);
                        // Tabs come from the first successful response only; later loads for other
                        // roles ignore the "roles" array.
                        if (roleDatas.isEmpty()) {
                            JSONArray jsonArray = jsonObject.getJSONArray("roles");
                            roleDatas.addAll(JsonUtils.jsonArrayToMapList(jsonArray));
                            //初始化
                            initRoleView();
                        }
                        // Each course section is hidden when its array is empty, and its "More"
                        // link shows only when the matching flag string is exactly "1",
                        // independent of whether the section itself has items.
                        advertCourses = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("advertCourses"));
                        if (advertCourses.size() > 0) {
                            lAdvertCourse.setVisibility(View.VISIBLE);
                            advertCourseBanner.setImages(advertCourses); //轮播图片加载
                            advertCourseBanner.start();
                        } else {
                            lAdvertCourse.setVisibility(View.GONE);
                        }
                        payedCourseDatas = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("payedCourses"));
                        if (payedCourseDatas.size() > 0) {
                            lPayedCourse.setVisibility(View.VISIBLE);
                            payedCourseAdapter.setItems(payedCourseDatas);
                        } else {
                            lPayedCourse.setVisibility(View.GONE);
                        }
                        if (TextUtils.equals(jsonObject.getString("payedCourseMore"), "1")) {
                            lPayedCourseMore.setVisibility(View.VISIBLE);
                        } else {
                            lPayedCourseMore.setVisibility(View.GONE);
                        }
                        vipCourseDatas = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("vipCourses"));
                        if (vipCourseDatas.size() > 0) {
                            lVipCourse.setVisibility(View.VISIBLE);
                            vipCourseAdapter.setItems(vipCourseDatas);
                        } else {
                            lVipCourse.setVisibility(View.GONE);
                        }
                        if (TextUtils.equals(jsonObject.getString("vipCourseMore"), "1")) {
                            lVipCourseMore.setVisibility(View.VISIBLE);
                        } else {
                            lVipCourseMore.setVisibility(View.GONE);
                        }
                        payCourseDatas = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("payCourses"));
                        if (payCourseDatas.size() > 0) {
                            lPayCourse.setVisibility(View.VISIBLE);
                            payCourseAdapter.setItems(payCourseDatas);
                        } else {
                            lPayCourse.setVisibility(View.GONE);
                        }
                        if (TextUtils.equals(jsonObject.getString("payCourseMore"), "1")) {
                            lPayCourseMore.setVisibility(View.VISIBLE);
                        } else {
                            lPayCourseMore.setVisibility(View.GONE);
                        }
                        freeCourseDatas = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("freeCourses"));
                        if (freeCourseDatas.size() > 0) {
                            lFreeCourse.setVisibility(View.VISIBLE);
                            freeCourseAdapter.setItems(freeCourseDatas);
                        } else {
                            lFreeCourse.setVisibility(View.GONE);
                        }
                        if (TextUtils.equals(jsonObject.getString("freeCourseMore"), "1")) {
                            lFreeCourseMore.setVisibility(View.VISIBLE);
                        } else {
                            lFreeCourseMore.setVisibility(View.GONE);
                        }
                        //我的开口说设置
                        if (currentRole == 2) {
                            lOpenWord.setVisibility(View.VISIBLE);
                            JSONArray openWords = jsonObject.getJSONArray("openWords");
                            // The list is cleared and refilled in place instead of being replaced,
                            // so it stays the same object that was handed to the MapListAdapter
                            // constructor and that item taps and ivPlay pass to the service.
                            openWordListData.clear();
                            for (int i = 0; i < openWords.length(); i++) {
                                JSONObject jData = openWords.getJSONObject(i);
                                Map<String, String> openWordMap = JsonUtils.jsonToMap(jData);
                                openWordListData.add(openWordMap);
                            }
                            // Shows the bar if something is already playing, e.g. playback started
                            // before this screen opened.
                            showPlayLayout();
                            openWordAdapter.notifyDataSetChanged();
                        } else {
                            lOpenWord.setVisibility(View.GONE);
                        }
                        //上传课程运营按钮
                        String uploadCourseOpen = jsonObject.getString("uploadCourseOpen");
                        String uploadCourseOpenWeixin = jsonObject.getString("uploadCourseOpenWeixin");
                        if (TextUtils.equals(uploadCourseOpen, "1")) {
                            lUploadCourse.setVisibility(View.VISIBLE);
                            tvUploadCourse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //显示提示语
                                    AlertDialog alertDialog = new AlertDialog(SchoolActivity.this).builder();
                                    alertDialog.setTitle("提示");
                                    // The dialog shows the contact ID from uploadCourseOpenWeixin,
                                    // and its positive button copies that same string to the
                                    // clipboard.
                                    alertDialog.setMsg("详情请加客服微信："+uploadCourseOpenWeixin);
                                    alertDialog.setPositiveButton(
                                            "复制微信号", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AppUtils.copyToClipboard(getApplicationContext(), uploadCourseOpenWeixin);
                                                    ToastUtil.showToast("复制微信号成功");
                                                }
                                            });
                                    alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            });
                                    alertDialog.show();
                                }
                            });
                        } else {
                            lUploadCourse.setVisibility(View.GONE);
                        }
                    } else {
                        // Any code other than 1 shows the server message in a dialog and leaves
                        // the current sections untouched.
                        showAlertDialog(msg);
                    }
                }
            });
    }

    @Override
    public void onClick(View view) {
        // Dispatches the four "More" links registered in initView; any other view id is ignored.
        if (view.getId() == R.id.l_vip_course_more) {
            moreCourse(TYPE_VIP);
        } else if (view.getId() == R.id.l_pay_course_more) {
            moreCourse(TYPE_PAY);
        } else if (view.getId() == R.id.l_free_course_more) {
            moreCourse(TYPE_FREE);
        } else if (view.getId() == R.id.l_payed_course_more) {
            // The payed "More" link opens its own screen with an empty parameter map rather than a
            // course type.
            ActivityNavigator.launchWithParams(SchoolActivity.this, SchoolCoursePayedActivity.class, new HashMap<>());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        setBackButton();
        setTitleMessage("婚语学院");

        // Read before initView and loadData so the first request already uses the stored role.
        currentRole = AppPreferenceStore.getRole();

        initView();
        loadData();
        // A non-empty clickAction extra is parsed as a URI and forwarded right after the first
        // load is started, so that screen opens on top of this one.
        String clickAction = getIntent().getStringExtra("clickAction");
        if (! TextUtils.isEmpty(clickAction)) {
            AppUtils.startUriActivity(SchoolActivity.this, Uri.parse(clickAction));
        }
    }

    @Override
    protected void onDestroy() {
        // The binding is always released, but the callbacks are cleared and the reference dropped
        // only when nothing is playing; during playback they stay registered and the started
        // service keeps playing.
        unbindService(conn);
        if (openWordService != null && !openWordService.isPlaying()) {
            openWordService.setSchoolOpenWordCallBack(null);
            openWordService.setPlayOpenWordCallBack(null);
            openWordService = null;
        }
        super.onDestroy();
    }

}
