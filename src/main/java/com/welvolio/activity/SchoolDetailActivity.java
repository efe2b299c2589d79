/*
 * Shows one school course: it loads the course details from the server, fills the header, the
 * detail list and the chapter list, and plays a chosen video in an AliyunVodPlayerView with a time
 * limit for users who have not paid. onCreate reads schoolCourseId, then init wires the player and
 * the adapters before loadData posts schoolCourseDetail.do. The success handler of that request
 * sets isBuy, courseType and schoolCourseLookId, and builds buyAlertDialog. The play button or a
 * tap on a video calls startPlayCourse, which fetches the video source and hands it to the player.
 * Once the player is prepared, StepRunnable checks the position every second and pauses the player
 * at shortSecond unless isBuy is set. Both purchase paths end in buySuccess, and the lifecycle
 * callbacks forward to the player and resize the video area to match the orientation.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;
import com.aliyun.utils.VcPlayerLog;
import com.aliyun.vodplayer.R;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放界面
 */

public class SchoolDetailActivity extends BasePayActivity {

    /**
     * Set in init and released and set to null in onDestroy, which is why the lifecycle, key and
     * layout methods check it for null first.
     */
    private AliyunVodPlayerView mAliyunVodPlayerView = null;

    private View lBack;
    private View lVideoLayout;
    private TextView tvVideoTitle;
    private TextView tvType;
    private TextView tvPersonCount;
    private ImageView ivCourseImage;
    private Button btnBuy;

    /**
     * Kept as a single instance so that removeCallbacks in onPrepared and onDestroy can cancel the
     * exact copy that was posted; once started, it posts itself again every second.
     */
    private StepRunnable stepRunnable = new StepRunnable();

    //可试看的秒数，由服务端返回
    private int shortSecond = -1;

    private MapListAdapter detailAdapter;
    private LinearListView detailListView;
    /**
     * Rows built from the "details" array; the binder in init reads "type" and "content" from each
     * map.
     */
    private List<Map<String, String>> detailListDatas = new ArrayList<>();

    private ChapterAdapter chapterAdapter;
    private LinearListView chapterListView;
    /**
     * One map per chapter with "name", "spread" ("1" expanded, "0" collapsed) and "videos", a list
     * of maps that each hold "schoolCourseVideoId", "name", "second" and "trySee".
     */
    private List<Map<String, Object>> chapterListDatas = new ArrayList<>();

    /**
     * Built in loadData's success handler only for VIP and paid courses; StepRunnable shows it
     * when the trial time runs out, and buySuccess dismisses it.
     */
    AlertDialog buyAlertDialog = null;
    /**
     * Set to true the first time StepRunnable shows the trial dialog, so the dialog appears at
     * most once; nothing in this class sets it back to false.
     */
    boolean isShowAlertDialg = false;

    /**
     * True when the detail response has "buy" equal to "1", or after buySuccess; while it is true,
     * StepRunnable never pauses playback.
     */
    private boolean isBuy = false;
    /**
     * Comes from the launching intent and is sent with the detail request, both order requests and
     * the VIP purchase screen.
     */
    private String schoolCourseId = null;
    /**
     * Filled from the detail response and sent with every schoolCourseVideoGetInfo.do request, so
     * it is empty until loadData succeeds.
     */
    private String schoolCourseLookId = "";

    public static final String TAG = "SchoolDetailActivity";

    //付费
    public static final int TYPE_PAY = 2;
    private static final int TYPE_VIP = 1;
    public static final int TYPE_FREE = 3;
    /**
     * courseType holds the server's integer "type": 1 for VIP, 2 for paid, 3 for free. It defaults
     * to TYPE_VIP until loadData overwrites it, so the buy button treats the course as VIP before
     * the details arrive.
     */
    private int courseType = TYPE_VIP;


    private View lUserInfo;
    private VipImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvAttention, tvUploadTime;


    private View lRootView;
    private View lCourseCover;
    private ImageView ivPlay;
    private View lDetail;
    private View lChapter;
    private View ivDetailLine;
    private View ivChapterLine;
    private TextView tvDetail;
    private TextView tvChapter;
    /**
     * onActivityResult treats RESULT_OK with this request code as a completed VIP purchase.
     */
    private final static int REQUEST_CODE_BUY_VIP = 0x7b;
    private View lCenterView;
    private View lDetailView;
    private View lChapterView;
    /**
     * Holds the detail and chapter tabs; loadData hides it when the course has at most one video.
     */
    private View lOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view2);

        // The course id from the intent drives every request this screen makes; a null id is sent
        // as is.
        schoolCourseId = getIntent().getStringExtra("schoolCourseId");
        isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
        // On Wi-Fi the intent's auto-play flag is overridden to true, whatever the caller passed.
        if (NetworkUtil.isWifiConnected(getApplicationContext())) {
            isAutoPlay = true;
        }
        // init must run before loadData because the success handler writes into the adapters and
        // list views that init sets up.
        init();
        loadData();
    }

    boolean isAutoPlay = false;


    TextView tvDownloadCourseResource;

    /**
     * Registers the back listener, configures the player and its error and prepared listeners, and
     * attaches the detail and chapter adapters. It always returns true.
     */
    private boolean init() {
        lBack.setOnClickListener(this);

        mAliyunVodPlayerView = (AliyunVodPlayerView) findViewById(R.id.video_view);

        // 保持屏幕的常亮
        mAliyunVodPlayerView.setKeepScreenOn(true);
        // With auto-play on, the player starts on its own once startPlayCourse gives it a source;
        // onStop turns this off and onResume turns it back on.
        mAliyunVodPlayerView.setAutoPlay(true);

        mAliyunVodPlayerView.enableNativeLog();

        //播放出错时提示
        mAliyunVodPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.e(TAG, "播放器失败：errorInfo.code.name=" + errorInfo.getCode().name());
                Log.e(TAG, "播放器失败：errorInfo.code.value=" + errorInfo.getCode().getValue());
                Log.e(TAG, "播放器失败：errorInfo.msg=" + errorInfo.getMsg());
                Log.e(TAG, "播放器失败：errorInfo.extra=" + errorInfo.getExtra());
                // Closes the progress dialog that startPlayCourse opened in onBefore, so a failed
                // load does not leave it on screen.
                closeProgressDialog();
                // An expired-token code gets its own message; any other code is shown by its enum
                // name, e.g. "...errorCode=SOME_CODE".
                if (null != errorInfo && null != errorInfo.getCode()) {
                    String errorCode = errorInfo.getCode().name();
                    if (TextUtils.equals(errorCode, "ERROR_SERVER_POP_TOKEN_EXPIRED")) {
                        showAlertDialog("视频播放授权过期，请关闭课程页面重新打开再试");
                    } else {
                        showAlertDialog("视频播放失败，请关闭课程页面重新打开再试 errorCode=" + errorCode);
                    }
                }
            }
        });

        // Fires once a source is ready: it hides the cover image and arms the trial check.
        mAliyunVodPlayerView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Log.e(TAG, "准备成功事件");
                closeProgressDialog();
                lCourseCover.setVisibility(View.GONE);
                // Removing before posting keeps a single pending StepRunnable even when a new
                // video is prepared while the old loop is still running.
                baseHandler.removeCallbacks(stepRunnable);
                baseHandler.postDelayed(stepRunnable, 1 * 1000);
            }
        });

        detailAdapter = new MapListAdapter(getApplicationContext(), detailListDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> stringStringMap, int i) {
                // A row of type "1" is an image whose URL is in "content", loaded without cache;
                // any other type treats "content" as HTML and renders it in the text view.
                if (TextUtils.equals(stringStringMap.get("type"), "1")) {
                    viewHolder.imageViews.get(0).setVisibility(View.VISIBLE);
                    viewHolder.textViews.get(0).setVisibility(View.GONE);
                    ImageLoader2.loadNoCache(stringStringMap.get("content"), viewHolder.imageViews.get(0));
                } else {
                    viewHolder.imageViews.get(0).setVisibility(View.GONE);
                    viewHolder.textViews.get(0).setVisibility(View.VISIBLE);
                    viewHolder.textViews.get(0).setText(Html.fromHtml(stringStringMap.get("content")));
                }
            }
        }, R.layout.adapter_school_detail_item);
        detailListView.setDivider(-1);
        detailListView.setAdapter(detailAdapter);

        chapterAdapter = new ChapterAdapter();
        chapterListView.setDivider(-1);
        chapterListView.setAdapter(chapterAdapter);

        return true;
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams httpParams = new HttpParams();
        httpParams.put("schoolCourseId", schoolCourseId);
        // The detail request; ProgressJsonCallback shows a progress dialog labelled "获取数据" while
        // it runs.
        OkGo.<String>post(MyApplication.apiRootUrl + "schoolCourseDetail.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onError(String resultMessage) {
                        super.onError(resultMessage);
                        showAlertDialog(resultMessage);
                    }

                    @Override
                    public void onSuccess(int resultCode, String resultMessage, JSONObject resultData, String callData) throws Exception {
                        // Only resultCode 1 fills the page; any other code just shows the server
                        // message, and lRootView stays as it was.
                        if (resultCode == 1) {
                            lRootView.setVisibility(View.VISIBLE);
                            tvVideoTitle.setText(resultData.getString("name"));
                            ImageLoader2.loadImageNoCache(resultData.getString("courseImage"), ivCourseImage);
                            schoolCourseLookId = resultData.getString("schoolCourseLookId");
                            // Only the exact string "1" counts as bought; any other value,
                            // including a missing one, leaves isBuy false.
                            if (TextUtils.equals(resultData.getString("buy"), "1")) {
                                isBuy = true;
                            } else {
                                isBuy = false;
                            }
                            // Hidden first so that it only becomes visible for an unbought VIP or
                            // paid course; a free course never shows it.
                            btnBuy.setVisibility(View.GONE);
                            courseType = resultData.getInt("type");
                            // The VIP branch labels the course, shows the view count, offers
                            // membership when the user has not bought, and builds the trial-ended
                            // dialog that leads to entryVipBuy.
                            if (courseType == TYPE_VIP) {
                                tvType.setText("会员课程");
                                tvPersonCount.setText(resultData.getString("lookCount"));
                                if (!isBuy) {
                                    btnBuy.setVisibility(View.VISIBLE);
                                    btnBuy.setText("开通会员观看完整视频");
                                }
                                // The dialog cannot be cancelled, so the user has to press one of
                                // its two buttons, and both of them return a landscape screen to
                                // portrait.
                                buyAlertDialog = new AlertDialog(SchoolDetailActivity.this).builder()
                                        .setTitle("试看结束")
                                        .setMsg("开通婚语会员观看完整视频！")
                                        .setCancelable(false)
                                        .setPositiveButton("开通", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The VIP purchase screen opens only when
                                                // LoginChecker.checkLogin returns true; if isBuy is
                                                // already set, only a toast is shown.
                                                if (LoginChecker.checkLogin(SchoolDetailActivity.this)) {
                                                    if (isBuy) {
                                                        ToastUtil.showToast("已开通会员");
                                                    } else {
                                                        int screenOrientation = getRequestedOrientation();
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                            //切换竖屏后显示状态栏
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        }
                                                        entryVipBuy();
                                                    }
                                                }
                                            }
                                        }).setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int screenOrientation = getRequestedOrientation();
                                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                    //切换竖屏后显示状态栏
                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                }
                                            }
                                        });
                            } else if (courseType == TYPE_PAY) {
                                // The price is shown with a yuan sign in front, e.g. price "99"
                                // becomes "¥99".
                                tvType.setText("¥" + resultData.getString("price"));
                                tvPersonCount.setText(resultData.getString("lookCount"));
                                if (!isBuy) {
                                    btnBuy.setVisibility(View.VISIBLE);
                                    btnBuy.setText("购买课程");
                                }
                                // Same dialog as the VIP branch, but its positive button opens the
                                // payment sheet in buyCourse.
                                buyAlertDialog = new AlertDialog(SchoolDetailActivity.this).builder()
                                        .setTitle("试看结束")
                                        .setMsg("购买课程后观看完整视频！")
                                        .setCancelable(false)
                                        .setPositiveButton("购买", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (isBuy) {
                                                    ToastUtil.showToast("已购买课程");
                                                } else {
                                                    int screenOrientation = getRequestedOrientation();
                                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                        //切换竖屏后显示状态栏
                                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                    }
                                                    buyCourse();
                                                }
                                            }
                                        }).setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int screenOrientation = getRequestedOrientation();
                                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                    //切换竖屏后显示状态栏
                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                }
                                            }
                                        });
                            } else if (courseType == TYPE_FREE) {
                                // A free course gets no dialog and no buy button.
                                tvType.setText("免费课程");
                                tvPersonCount.setText(resultData.getString("lookCount"));
                            }

                            // An empty token hides the author block with INVISIBLE rather than
                            // GONE, so the layout keeps its space.
                            String userAccessToken = resultData.getString("userAccessToken");
                            if (TextUtils.isEmpty(userAccessToken)) {
                                lUserInfo.setVisibility(View.INVISIBLE);
                            } else {
                                lUserInfo.setVisibility(View.VISIBLE);
                                tvUserName.setText(RoleNames.getRoleNameByCode(resultData.getString("userRole")) + " " + resultData.getString("userName"));
                                ivUserAvatar.setImage(resultData.getString("userAvatar"), 32);

                                //跳转到对方的主页
                                final String role = resultData.getString("userRole");
                                // The token and role are captured here so that a tap opens that
                                // user's home page.
                                lUserInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityNavigator.startUserHome(SchoolDetailActivity.this, userAccessToken, role);
                                    }
                                });
                            }

                            //不是游客，允许关注
                            if (!LoginChecker.checkVisitor(SchoolDetailActivity.this)) {
                                // Only non-visitors get the attention button; once the bind call
                                // reports a result, the click listener is removed so the button
                                // cannot be pressed a second time.
                                Map<String, String> userMap = new HashMap<>();
                                userMap.put("attention", resultData.getString("userAttention"));
                                userMap.put("accessToken", resultData.getString("userAccessToken"));
                                DynamicListAdapter.bindAttentionButton(SchoolDetailActivity.this, tvAttention, userMap, new DynamicListAdapter.OnResultCallback() {
                                    @Override
                                    public void callBack(String resultData) {
                                        tvAttention.setOnClickListener(null);
                                    }
                                });
                            } else {
                                tvAttention.setVisibility(View.GONE);
                            }

                            // The chapters array is read twice: first to count the videos, then to
                            // build the chapter rows.
                            JSONArray chapters = resultData.getJSONArray("chapters");

                            // The total counts videos across all chapters; e.g. chapters with 2
                            // and 3 videos give 5.
                            int videoCount = 0;
                            for (int i = 0; i < chapters.length(); i++) {
                                videoCount += chapters.getJSONObject(i).getJSONArray("videos").length();
                            }

                            lDetailView.setVisibility(View.VISIBLE);
                            lChapterView.setVisibility(View.GONE);

                            // With zero or one video there is nothing to pick between, so the tab
                            // bar is hidden and the detail view stays shown.
                            if (videoCount <= 1) {
                                lOperation.setVisibility(View.GONE);
                            } else {
                                lOperation.setVisibility(View.VISIBLE);
                            }

                            // When "detail" is "0" and there are several videos, the page opens on
                            // the chapter tab instead; e.g. detail "0" with 5 videos selects the
                            // chapter tab and colours it red.
                            if (TextUtils.equals(resultData.getString("detail"), "0") && videoCount > 1) {
                                ivDetailLine.setVisibility(View.GONE);
                                ivChapterLine.setVisibility(View.VISIBLE);
                                lDetailView.setVisibility(View.GONE);
                                lChapterView.setVisibility(View.VISIBLE);
                                tvDetail.setTextColor(getResources().getColor(R.color.gray_666666));
                                tvChapter.setTextColor(getResources().getColor(R.color.color_common_red));
                            }

                            // The two tab listeners mirror each other: the chosen tab gets the
                            // visible underline, the red text and its content view, and the other
                            // tab gets gray text.
                            lDetail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ivDetailLine.setVisibility(View.VISIBLE);
                                    ivChapterLine.setVisibility(View.GONE);
                                    lDetailView.setVisibility(View.VISIBLE);
                                    lChapterView.setVisibility(View.GONE);
                                    tvDetail.setTextColor(getResources().getColor(R.color.color_common_red));
                                    tvChapter.setTextColor(getResources().getColor(R.color.gray_666666));
                                }
                            });
                            lChapter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ivDetailLine.setVisibility(View.GONE);
                                    ivChapterLine.setVisibility(View.VISIBLE);
                                    lDetailView.setVisibility(View.GONE);
                                    lChapterView.setVisibility(View.VISIBLE);
                                    tvDetail.setTextColor(getResources().getColor(R.color.gray_666666));
                                    tvChapter.setTextColor(getResources().getColor(R.color.color_common_red));
                                }
                            });

                            JSONArray details = resultData.getJSONArray("details");
                            // Clearing first means a repeated load replaces the rows instead of
                            // adding to them.
                            detailListDatas.clear();
                            detailListDatas.addAll(JsonUtils.jsonArrayToMapList(details));
                            detailListView.notifyChange();


                            chapterListDatas.clear();
                            for (int i = 0; i < chapters.length(); i++) {
                                JSONObject chapterJsonObject = chapters.getJSONObject(i);
                                Map<String, Object> chapterMap = new LinkedHashMap<>();
                                chapterMap.put("name", chapterJsonObject.getString("name"));
                                // Every chapter starts expanded; ChapterAdapter flips this flag
                                // when the chapter header is tapped.
                                chapterMap.put("spread", "1");
                                chapterMap.put("videos", JsonUtils.jsonArrayToMapList(chapterJsonObject.getJSONArray("videos")));
                                chapterListDatas.add(chapterMap);
                            }
                            chapterListView.notifyChange();

                            // The play button is wired only after the details arrive, so
                            // startPlayCourse always has schoolCourseLookId and the chapter data
                            // to pick a default video from.
                            ivPlay.setOnClickListener(SchoolDetailActivity.this);

                            // A non-empty material link shows the download entry; tapping it
                            // copies the link to the clipboard and explains how to open it on a
                            // computer.
                            final String material = resultData.getString("material");
                            if (!TextUtils.isEmpty(material)) {
                                tvDownloadCourseResource.setVisibility(View.VISIBLE);
                                tvDownloadCourseResource.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.copyToClipboard(getApplicationContext(), material);
                                        showAlertDialog("已复制下载链接到剪切板，请将下载链接发送到电脑浏览器打开下载。");
                                    }
                                });
                            } else {
                                tvDownloadCourseResource.setVisibility(View.GONE);
                            }

                        } else {
                            showAlertDialog(resultMessage);
                        }
                    }
                });
    }

    /**
     * Opens MusicVipActivity with enterType 14 and the course id; the result comes back through
     * onActivityResult with REQUEST_CODE_BUY_VIP.
     */
    private void entryVipBuy() {
        Map<String, Object> map = new HashMap<>();
        map.put("enterType", 14);
        map.put("schoolCourseId", schoolCourseId);
        //进入会员购买界面
        startIntentForResult(MusicVipActivity.class, map, REQUEST_CODE_BUY_VIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled purchase, or any other request code, changes nothing here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BUY_VIP) {
            buySuccess();
        }
    }

    /**
     * Shows a cancelable sheet with the two payment choices, each posting an order request;
     * completion comes back through paySuccess.
     */
    private void buyCourse() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        actionSheetDialog.addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        generateAlipayOrder();
                    }
                });

        actionSheetDialog.addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        generateWeixinOrder();
                    }
                });
        actionSheetDialog.show();
    }

    @Override
    public void paySuccess() {
        ToastUtil.showToast("购买课程成功！");
        buySuccess();
    }

    /**
     * Lifts the trial limit: StepRunnable reads isBuy on every tick, so playback is no longer
     * paused, and both the buy button and the dialog go away.
     */
    private void buySuccess() {
        isBuy = true;
        btnBuy.setVisibility(View.GONE);
        buyAlertDialog.dismiss();
    }

    /**
     * Posts schoolCourseId to the order endpoint and passes the whole resultData to callAliPay,
     * which comes from BasePayActivity.
     */
    private void generateAlipayOrder() {
        //获取数据
        HttpParams httpParams = new HttpParams();
        httpParams.put("schoolCourseId", schoolCourseId);
        OkGo.<String>post(MyApplication.apiRootUrl + "schoolCoursePayAlipay.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int resultCode, String resultMessage, JSONObject resultData, String callData) throws Exception {
                        callAliPay(resultData);
                    }
                });
    }

    /**
     * Same flow as generateAlipayOrder, using a different endpoint and handing the response to
     * callWeiXinPay.
     */
    private void generateWeixinOrder() {
        //获取数据
        HttpParams httpParams = new HttpParams();
        httpParams.put("schoolCourseId", schoolCourseId);
        OkGo.<String>post(MyApplication.apiRootUrl + "schoolCoursePayWeixin.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int resultCode, String resultMessage, JSONObject resultData, String callData) throws Exception {
                        callWeiXinPay(resultData);
                    }
                });
    }


    //播放此视频VID
    private String currentSchoolCourseVideoId = null;

    /**
     * One row per chapter, each holding a nested LinearListView of its videos. getItem returns
     * null and getItemId returns 0, so callers read chapterListDatas directly.
     */
    class ChapterAdapter extends BaseAdapter {
        class ViewHolder {
            ImageView ivSpread;
            TextView tvName;
            LinearListView videoListView;
            View lRootView;
        }

        @Override
        public int getCount() {
            return chapterListDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            // A new row inflates its views and keeps them in a ViewHolder tag; a recycled row
            // reuses the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_school_chapter_item, null);
                holder.lRootView = view.findViewById(R.id.l_root_view);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.ivSpread = (ImageView) view.findViewById(R.id.iv_spread);
                holder.videoListView = (LinearListView) view.findViewById(R.id.video_listview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final Map<String, Object> chapterMap = chapterListDatas.get(position);
            // The chapter number is zero-padded to two digits: position 0 shows "01", position 9
            // shows "10", and position 11 shows "12".
            String order = "";
            if (position + 1 < 10) {
                order = "0" + (position + 1);
            } else {
                order = "" + (position + 1);
            }
            holder.tvName.setText(order + " " + String.valueOf(chapterMap.get("name")));
            final List<Map<String, String>> videoList = (List<Map<String, String>>) chapterMap.get("videos");
            holder.videoListView.setDivider(-1);
            // A new video adapter is built on each bind, so chapterListView.notifyChange redraws
            // the video rows and updates the red highlight of the current video.
            holder.videoListView.setAdapter(new SchoolChapterVideoAdapter(videoList));
            holder.videoListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                    // Tapping the video that is already current does nothing; any other id becomes
                    // current, and startPlayCourse loads it.
                    String videoId = videoList.get(position).get("schoolCourseVideoId");
                    if (!TextUtils.equals(videoId, currentSchoolCourseVideoId)) {
                        currentSchoolCourseVideoId = videoId;
                        startPlayCourse();
                    }
                }
            });

            // The expanded state lives in the chapter map rather than in the view, so a rebind
            // restores it.
            if (TextUtils.equals(chapterMap.get("spread").toString(), "1")) {
                holder.ivSpread.setImageResource(R.drawable.chapter_open);
                holder.videoListView.setVisibility(View.VISIBLE);
            } else {
                holder.ivSpread.setImageResource(R.drawable.chapter_close);
                holder.videoListView.setVisibility(View.GONE);
            }

            // The tap flips the "spread" flag and updates this row's views directly, without
            // asking the whole list to rebind.
            holder.lRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(chapterMap.get("spread").toString(), "1")) {
                        chapterMap.put("spread", "0");
                        holder.ivSpread.setImageResource(R.drawable.chapter_close);
                        holder.videoListView.setVisibility(View.GONE);
                    } else {
                        chapterMap.put("spread", "1");
                        holder.ivSpread.setImageResource(R.drawable.chapter_open);
                        holder.videoListView.setVisibility(View.VISIBLE);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Shows the videos of one chapter from the list that is stored under that chapter's "videos"
     * key, which the constructor takes without copying.
     */
    class SchoolChapterVideoAdapter extends BaseAdapter {
        class ViewHolder {
            TextView tvName;
            TextView tvSecond;
            TextView tvTrySee;
        }

        private List<Map<String, String>> videoListDatas = new ArrayList<>();

        public SchoolChapterVideoAdapter(List<Map<String, String>> videoListDatas) {
            this.videoListDatas = videoListDatas;
        }

        @Override
        public int getCount() {
            return videoListDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_school_chapter_video_item, null);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.tvSecond = (TextView) view.findViewById(R.id.tv_second);
                holder.tvTrySee = (TextView) view.findViewById(R.id.tv_try_see);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> videoMap = videoListDatas.get(position);
            holder.tvName.setText(videoMap.get("name"));
            holder.tvSecond.setText(videoMap.get("second"));
            // The video matching currentSchoolCourseVideoId is drawn in red; every other row uses
            // black and gray.
            if (TextUtils.equals(currentSchoolCourseVideoId, videoMap.get("schoolCourseVideoId"))) {
                holder.tvName.setTextColor(getResources().getColor(R.color.color_common_red));
                holder.tvSecond.setTextColor(getResources().getColor(R.color.color_common_red));
            } else {
                holder.tvName.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
                holder.tvSecond.setTextColor(getResources().getColor(R.color.gray_666666));
            }
            // "trySee" equal to "1" shows the trial badge.
            if (TextUtils.equals(videoMap.get("trySee"), "1")) {
                holder.tvTrySee.setVisibility(View.VISIBLE);
            } else {
                holder.tvTrySee.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Picks a default video when none is current: the loop sets the id from the first chapter that
     * has videos, and once the id is set, later chapters are skipped. E.g. chapters with 0 and 2
     * videos pick the first video of the second chapter.
     */
    private void startPlayCourse() {

        for (int i = 0; i < chapterListDatas.size(); i++) {
            List<Map<String, String>> videoListDatas = (List<Map<String, String>>) chapterListDatas.get(i).get("videos");
            if (TextUtils.isEmpty(currentSchoolCourseVideoId) && videoListDatas.size() > 0) {
                currentSchoolCourseVideoId = videoListDatas.get(0).get("schoolCourseVideoId");
            }
        }

        //获取数据
        HttpParams httpParams = new HttpParams();
        // If every chapter is empty, the id stays null and is sent that way.
        httpParams.put("schoolCourseLookId", schoolCourseLookId);
        httpParams.put("schoolCourseVideoId", currentSchoolCourseVideoId);
        OkGo.<String>post(MyApplication.apiRootUrl + "schoolCourseVideoGetInfo.do")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The dialog opened here is closed by onError below, or by the player's
                        // onPrepared or onError listener.
                        showProgressDialog("正在加载视频，请稍后");
                    }

                    @Override
                    public void onError(String s) {
                        super.onError(s);
                        closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(int resultCode, String resultMessage, JSONObject resultData, String callData) throws Exception {
                        if (resultCode == 1) {
                            // Redraws the chapter list so the newly current video turns red.
                            chapterListView.notifyChange();

                            // The server sets the trial length for each video; StepRunnable
                            // compares the playback position against it.
                            shortSecond = resultData.getInt("trySeeSecond");
                            // Sends OpenWordService's pause broadcast before the new source is
                            // given to the player.
                            OpenWordService.sendPauseBroadcast(SchoolDetailActivity.this);

                            String videoVid = resultData.getString("videoVid");
                            // A non-empty videoVid means playing through VidSts, using the access
                            // key, token and region from the same response; otherwise the plain
                            // "videoUrl" is set as the source.
                            if (!TextUtils.isEmpty(videoVid)) {
                                //阿里云VID+STS方式播放
                                VidSts vidSts = new VidSts();
                                vidSts.setVid(videoVid);
                                vidSts.setAccessKeyId(resultData.getString("videoAccessKeyId"));
                                vidSts.setAccessKeySecret(resultData.getString("videoAccessKeySecret"));
                                vidSts.setSecurityToken(resultData.getString("videoSecurityToken"));
                                vidSts.setRegion(resultData.getString("videoRegion"));
                                mAliyunVodPlayerView.setVidSts(vidSts);
                            } else {
                                //直接使用url播放
                                UrlSource urlSource = new UrlSource();
                                urlSource.setUri(resultData.getString("videoUrl"));
                                mAliyunVodPlayerView.setLocalSource(urlSource);
                            }
                        } else {
                            showAlertDialog(resultMessage);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_buy) {
            if (LoginChecker.checkLogin(SchoolDetailActivity.this)) {
                if (!isBuy) {
                    if (courseType == TYPE_VIP) {
                        entryVipBuy();
                    } else if (courseType == TYPE_PAY) {
                        buyCourse();
                    }
                }
            }
        } else if (v.getId() == R.id.iv_play) {
            startPlayCourse();
        } else if (v.getId() == R.id.l_back) {
            finish();
        }
    }

    /**
     * Once posted from onPrepared, it runs every second on baseHandler until onDestroy removes it,
     * enforcing the trial limit.
     */
    class StepRunnable implements Runnable {

        @Override
        public void run() {
            if (mAliyunVodPlayerView != null) {
                // The position in milliseconds is truncated to whole seconds; e.g. 59999 ms gives
                // 59, which does not yet reach a shortSecond of 60.
                int nowSecond = (int) mAliyunVodPlayerView.getCurrentPostion() / 1000;
                Log.e("TestActivity", "currentSecond=" + nowSecond);
                // With a trial of 60 seconds and isBuy false, the first tick at 60 seconds or
                // later pauses playback; a purchase skips this check entirely.
                if (nowSecond >= shortSecond && !isBuy) {
                    // The player is paused only while it is playing, so once it is paused the
                    // later ticks do nothing until the user resumes playback.
                    if (mAliyunVodPlayerView.isPlaying()) {
                        mAliyunVodPlayerView.pause();
                        if (!isShowAlertDialg) {
                            isShowAlertDialg = true;
                            buyAlertDialog.show();
                        }
                    }
                }
            }
            // It posts itself again even when the player view is gone, so the loop only stops
            // through removeCallbacks.
            baseHandler.postDelayed(this, 1 * 1000);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is refreshed before the player resumes, in case the orientation changed while
        // the activity was in the background.
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            // Auto-play is turned off while stopped so the player does not start again on its own
            // before onResume.
            mAliyunVodPlayerView.setAutoPlay(false);
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released and set to null so that the callbacks which check it skip their
        // work, and the trial loop is cancelled before the superclass teardown.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        baseHandler.removeCallbacks(stepRunnable);
        super.onDestroy();
    }

    /**
     * 当播放器配置发生变化时(屏幕方向变化引起的全屏和非全屏的变化)调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updatePlayerViewMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //调用AliyunVodPlayerView的OnkeyDown
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新播放器的显示模式：竖屏时按16:9显示，横屏时全屏显示
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            //竖屏
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait leaves fullscreen and sizes the video area to a 16:9 strip across the
                // screen width.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lVideoLayout.getLayoutParams();
                // Height is width × 9 / 16, truncated; e.g. a width of 1080 gives 607.
                layoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
                layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
                //横屏
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On the listed devices the fullscreen window flag and the immersive UI flags are
                // skipped, and only the video area grows to fill the screen.
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lVideoLayout.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Returns true when Build.DEVICE matches, ignoring case, one of five fixed names, or one of
     * two names whose Build.MANUFACTURER also matches a set value. The result is logged on every
     * call.
     */
    protected boolean isStrangePhone() {
        String DEVICE = android.os.Build.DEVICE;
        boolean isStrangePhone = false;
        if ("mx5".equalsIgnoreCase(DEVICE)
                || "Redmi Note2".equalsIgnoreCase(DEVICE)
                || "Z00A_1".equalsIgnoreCase(DEVICE)
                || "hwH60-L02".equalsIgnoreCase(DEVICE)
                || "hermes".equalsIgnoreCase(DEVICE)
                || ("V4".equalsIgnoreCase(DEVICE) && "Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(DEVICE) && "Meizu".equalsIgnoreCase(android.os.Build.MANUFACTURER))) {
            isStrangePhone = true;
        }
        VcPlayerLog.e(TAG, " Build.Device = " + DEVICE + " , isStrange = " + isStrangePhone);
        return isStrangePhone;
    }
}
