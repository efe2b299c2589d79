/*
 * Plays a rewarded video ad full screen, then swaps the video for an end card that repeats the
 * ad's icon, title, description and action button. Callers first call the static setAdData to hand
 * over the listener, reward info, click reporter, slot and extras, then start the activity with
 * the ad object as an intent extra; onCreate finishes at once if that static state is missing.
 * Views are bound in initViews, and startVideo begins loading. A three-state close flow (confirm
 * dialog, end card, close) and the shared flags videoActive and closeState decide whether playback
 * may resume. Every tap on ad content goes through dispatchClick, which reports the click,
 * notifies the listener and, unless the slot handles URLs itself, opens a landing page or starts a
 * download.
 */
package com.ab.ads.abnativead;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import decoder.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.WebIntentData;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.LandingPageLauncher;
import com.ab.ads.service.DownloadService;
import com.ab.ads.view.ABRVDialog;
import com.ab.ads.view.ABRewardDialog;
import com.ab.ads.view.ABTextureVideoView;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.RateLimiter;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

/**
 * The Back key is swallowed, so the close control that calls onAdClose and finish is the way out
 * once playback starts.
 */
public class ABRewardAdVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * logTag, statValue and statKey are constants from StringDecoder2; logTag tags the click log
     * in dispatchClick, and statKey with statValue is passed to PrefsUtils in initViews.
     */
    private static final String logTag = StringDecoder2.decode(new byte[]{}, "");
    private static final String statValue = StringDecoder2.decode(new byte[]{}, "");
    private static final String statKey = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Loading indicator whose background is started as an AnimationDrawable in startVideo and
     * hidden when playback fails.
     */
    ImageView bufferIcon;
    private RelativeLayout playLayout;
    ABTextureVideoView videoView;
    ImageView voiceIcon;
    private ImageView markIcon;
    /**
     * Set on the first startVideo call so that later calls only resume playback instead of setting
     * the video source again.
     */
    private boolean videoLoaded = false;
    /**
     * Holds the volume to apply on the next tap of the voice icon, not the current state: playback
     * starts with setVolume(true) while this is false, so the first tap applies false.
     */
    private boolean volumeOn = false;
    /**
     * Cleared for good by showEndCard; onResume and the dialog's continue action restart the video
     * only while this is true.
     */
    boolean videoActive = true;
    private TextView dislikeText;
    TextView progressText;
    /**
     * Built in onCreate for the current orientation and applied to bottomLayout in initViews.
     */
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private ABRVDialog rvDialog;
    private ABRewardDialog rewardDialog;
    RelativeLayout bottomLayout;
    Bitmap coverBitmap;
    //底部布局相关组件
    private ImageView bottomImage;
    private TextView bottomTitle;
    private TextView bottomDescription;
    private Button bottomDownload;

    /**
     * Playback position saved whenever the video is paused, by onPause or by the close-confirm
     * dialog.
     */
    private int pausedPosition;

    //activity 关闭按钮相关控件
    private ImageView closeVideoBg;
    private ImageView closeVideoIcon;
    private RelativeLayout closeDialogLayout;
    private ImageView closeDialogIcon;
    private TextView closeDialogTitle;
    private TextView closeDialogDesc;
    private Button closeDialogButton;
    // 关闭按钮状态：0 弹出确认框，1 进入结束页，2 关闭广告
    int closeState = 0;
    boolean resumeAllowed = false;
    LinearLayout startLayout;
    LinearLayout endLayout;

    private RelativeLayout videoViewLayout;
    private TextView adText;
    private View adView;
    private ABAdDataInfo adDataInfo;
    private View voiceView;

    // 点击上报相关
    private int viewWidth;
    private int viewHeight;
    /**
     * Raw screen coordinates of the latest touch down and up on a view that has the listener from
     * dispatchClick; they are kept between calls and cast to int when reported.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;
    /**
     * Built new on each reported click and handed to the listener's onAdClick.
     */
    private ABAdNativeData nativeData;

    /**
     * Builds the state report for one event from the static reward info and slot plus this ad's
     * creative id; the union type is a StringDecoder2 constant. adSlot and adDataInfo must already
     * be set.
     */
    private ABAdStateReport createStateReport(int event) {
        ABAdStateReport stateReport = new ABAdStateReport();
        stateReport.setRewardInfo(rewardInfo);
        stateReport.setAbPlatformId(ABRewardAdVideoActivity.adSlot.getAbPlatformId());
        stateReport.setUnique_id(ABRewardAdVideoActivity.adSlot.getUniqueId());
        stateReport.setAbReportType(event);
        stateReport.setCreative_uid(adDataInfo.getCreative_uid());
        stateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        return stateReport;
    }

    /**
     * Static bridge that returns createStateReport's result for the given activity and event.
     */
    static ABAdStateReport access$9100(ABRewardAdVideoActivity activity, int event) {
        return activity.createStateReport(event);
    }

    /**
     * Builds the same report as createStateReport and sends it through the global report helper
     * together with the static adExtra.
     */
    private void reportAdState(int event) {

        ABAdStateReport stateReport = new ABAdStateReport();
        stateReport.setRewardInfo(rewardInfo);
        stateReport.setAbPlatformId(ABRewardAdVideoActivity.adSlot.getAbPlatformId());
        stateReport.setUnique_id(ABRewardAdVideoActivity.adSlot.getUniqueId());
        stateReport.setAbReportType(event);
        stateReport.setCreative_uid(adDataInfo.getCreative_uid());
        stateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        BellalorGlobals.getInstance().getReportHelper().report(stateReport, ABRewardAdVideoActivity.adExtra);
    }

    /**
     * Static bridge that makes the given activity send a state report for the event.
     */
    static void access$9600(ABRewardAdVideoActivity activity, int event) {
        activity.reportAdState(event);
    }

    /**
     * Chooses the action for a click from the ad's interact type. Type 0 opens the landing page;
     * type 1 opens a landing page that carries the app details, or else starts a download; any
     * other type, such as 2, does nothing here.
     */
    private void handleInteraction(View v) {
        // For a type 0 ad only the landing and click URLs are filled in.
        if (adDataInfo.getInteract_type() == 0) {
            WebIntentData data = new WebIntentData();
            data.SetLandingUrl(adDataInfo.getLanding_url());
            data.SetClickUrl(clickReporter.getClickUrl(adNative.getPlacementId()));

            // URLs that start with either StringDecoder2 prefix go to LandingPageLauncher with the
            // full WebIntentData; any other URL is handed to DeviceRequestInfo.openUrl, which gets
            // the raw landing URL and not the click URL.
            if (adDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))
                    || adDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                LandingPageLauncher.launchLandingPage(v.getContext(), data);
            } else {
                DeviceRequestInfo.openUrl(v.getContext(), adDataInfo.getLanding_url());
            }
        }
        else if (adDataInfo.getInteract_type() == 1) {
            // A non-null landing URL without the StringDecoder2 suffix is treated as a page, so it
            // gets the landing flow; a null URL or one with that suffix falls through to the
            // download branch.
            if (adDataInfo.getLanding_url() != null && !adDataInfo.getLanding_url().endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                WebIntentData data = new WebIntentData();
                data.SetLandingUrl(adDataInfo.getLanding_url());
                data.SetClickUrl(clickReporter.getClickUrl(adNative.getPlacementId()));

                data.SetDownloadUrl(adDataInfo.getApp_download_url());
                data.SetIconUrl(adDataInfo.getIcon_url());
                data.SetTitle(adDataInfo.getTitle());
                data.SetDesc(adDataInfo.getDescription());
                data.SetAppName(adDataInfo.getApp_name());
                data.SetPkgName(adDataInfo.getApp_pkg());
                // The same prefix test as for type 0 chooses between the landing page launcher and
                // a plain URL open.
                if (adDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))
                        || adDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                    LandingPageLauncher.launchLandingPage(v.getContext(), data);
                } else {
                    DeviceRequestInfo.openUrl(v.getContext(), adDataInfo.getLanding_url());
                }
            } else {
                // download dialog
                if (adSlot.isDownLoadDialog()) {
                    // When the slot asks for a download dialog, the download starts only from the
                    // positive button; the negative button has no listener and only closes the
                    // dialog.
                    AlertDialog dialog  = new AlertDialog(v.getContext()).build();
                    dialog.reset()
                            .setTitle(StringDecoder2.decode(new byte[]{}, ""))
                            .setMessage(StringDecoder2.decode(new byte[]{}, ""))
                            .setNegativeButton(StringDecoder2.decode(new byte[]{}, ""), null)
                            .setPositiveButton(StringDecoder2.decode(new byte[]{}, ""), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 判断是否有权限
                                    if (!PermissionUtils.hasLocationPermission(ABRewardAdVideoActivity.this)) {
                                        // Without location permission the positive button logs a
                                        // warning and returns, and no download service is started.
                                        Logger.warn(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);
                                        return;
                                    }

                                    // The intent is built from the clicked view's context, so the
                                    // service starts in that context.
                                    Intent service = createDownloadIntent(v);
                                    v.getContext().startService(service);
                                }
                            });
                    dialog.show();
                } else {
                    // When the slot does not ask for a dialog, the download starts straight away.
                    Intent service = createDownloadIntent(v);
                    v.getContext().startService(service);
                }
            }
        }
    }




    /**
     * Central path for every tap on ad content. It reports the click with size and touch
     * coordinates, notifies onAdClick, sends a CLICK state report and then, unless the slot
     * handles URLs itself, runs handleInteraction. clickType decides which flag is reported.
     */
    private void dispatchClick(View view, ClickType clickType) {
        // Returns early when RateLimiter.checkThrottle(1000L) is true; such a tap sends no report,
        // no callback and no navigation.
        if (RateLimiter.checkThrottle(1000L)) {
            return;
        }
        // The map holds one entry, so the loop below runs once for the clicked view.
        Map<ClickType, View> viewMap = new HashMap<>();
        viewMap.put(clickType, view);
        for (Map.Entry<ClickType, View> entry : viewMap.entrySet()) {
            View clickView = entry.getValue();
            if (clickReporter != null) {
                // Everything happens only when a click reporter was supplied through setAdData;
                // with none, the tap is silently ignored.
                clickView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each branch returns false so the touch stays unconsumed and the view
                        // still receives its normal click.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawX(), true);
                            Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawY(), true);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            touchUpX = event.getRawX();
                            touchUpY = event.getRawY();
                            Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawX(), true);
                            Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawY(), true);
                            return false;
                        }
                        return false;
                    }
                });

                // Measured size is read at click time, so it reflects the view's last layout pass.
                viewWidth = clickView.getMeasuredWidth();
                viewHeight = clickView.getMeasuredHeight();
                Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + clickView.getMeasuredWidth(), true);
                Logger.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + clickView.getMeasuredHeight(), true);
                // Coordinates are truncated to int for the report, for example a raw X of 123.7 is
                // sent as 123.
                clickReporter.reportClick(adNative.getPlacementId(), adExtra, entry.getKey().getFlag(), viewWidth, viewHeight, (int)touchDownX, (int)touchDownY,(int)touchUpX, (int)touchUpY);
                Logger.error(ABRewardAdVideoActivity.logTag, StringDecoder2.decode(new byte[]{}, ""), true);
                // The data given to the listener carries only the landing URL, download URL and
                // interact type.
                nativeData = new ABAdNativeData();
                nativeData.setLandingUrl(adDataInfo.getLanding_url());
                nativeData.setDownloadUrl(adDataInfo.getApp_download_url());
                nativeData.setInteractType(adDataInfo.getInteract_type());
                // The listener is notified before the state report is sent and before any
                // navigation starts.
                interactionListener.onAdClick(nativeData);
                reportAdState(ABAdReportType.CLICK.getReportType());
                // 开发者自行处理跳转时，此处不执行跳转及下载逻辑
                if (!adSlot.isHandleUrl()){
                    handleInteraction(clickView);
                }
            }
        }
    }

    /**
     * Static fields shared by all instances; setAdData must fill them before the activity starts,
     * and onCreate finishes at once when rewardInfo is null.
     */
    static ABRewardInfo rewardInfo;
    static ABRewardVideoInteractionListener interactionListener;
    static NativeAdLoader clickReporter;
    private static ABAdSlot adSlot;
    static AdExtra adExtra;
    ABAdNative adNative;

    /**
     * Stores the ad's collaborators in the static fields; each call replaces the values from any
     * earlier ad.
     */
    public static void setAdData(ABRewardVideoInteractionListener interactionListener, ABRewardInfo rewardInfo, NativeAdLoader clickReporter, ABAdSlot adSlot, AdExtra adExtra) {
        ABRewardAdVideoActivity.interactionListener = interactionListener;
        ABRewardAdVideoActivity.rewardInfo = rewardInfo;
        ABRewardAdVideoActivity.clickReporter = clickReporter;
        ABRewardAdVideoActivity.adSlot = adSlot;
        ABRewardAdVideoActivity.adExtra = adExtra;
    }

    /**
     * Sets orientation, the bottom bar size and window styling before inflating the layout, then
     * binds views and starts playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without reward info the activity cannot build reports, so it closes before touching any
        // view.
        if (rewardInfo == null) {
            finish();
            return;
        }

        // An orientation of 2 gives landscape with a bottom bar as wide as the screen; any other
        // value gives portrait with a full-width bar. The height is 230 pixels in both cases.
        if (rewardInfo.getOrientation() != 2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            bottomLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 230);
        }
        else if (rewardInfo.getOrientation() == 2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            bottomLayoutParams = new RelativeLayout.LayoutParams(
                    DensityUtils.getScreenWidth(ABRewardAdVideoActivity.this), 230);
        }
        // Margins are raw pixels: 20 on the left and right and 30 at the bottom.
        bottomLayoutParams.setMargins(20, 0, 20, 30);
        // On Lollipop and later the content is laid out behind a transparent status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 0);
        }

        // The layout must be set before initViews, because that method looks up every view by id.
        setContentView(R.layout.ab_activity_abreward_video_ad);
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back key events are consumed and never reach the default handler, so Back cannot close the
     * ad; other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    ABAdNativeVideoPolicy videoPolicy;
    /**
     * Reads the ad from the intent, binds every view and click listener, and starts the video. The
     * ad mark, bottom bar text and icon, and action button come from the ad data.
     */
    private void initViews() {
        rvDialog = new ABRVDialog(this);
        rewardDialog = new ABRewardDialog(this);
        // The ad object arrives as a parcelable extra under a StringDecoder2 key; when it is
        // present, the ad data and video URL are taken from it.
        adNative = (ABAdNative) getIntent().getParcelableExtra(StringDecoder2.decode(new byte[]{}, ""));
        if (adNative != null) {
            adDataInfo = adNative.getABAdDataInfo();
            videoUrl = adDataInfo.getVideo_url();
            Logger.errorCaller(StringDecoder2.decode(new byte[]{}, "") + adDataInfo.getLanding_url(), true);
            Logger.errorCaller(StringDecoder2.decode(new byte[]{}, "") + videoUrl, true);
        }
        videoPolicy = new ABAdNativeVideoPolicy();

        videoView = (ABTextureVideoView) findViewById(R.id.ab_reward_video_view);
        bufferIcon = (ImageView) findViewById(R.id.reward_video_buffer);
        playLayout = (RelativeLayout) findViewById(R.id.reward_video_play);
        voiceIcon = (ImageView) findViewById(R.id.reward_video_voice);
        voiceIcon.setOnClickListener(this);
        dislikeText = (TextView) findViewById(R.id.reward_dislike);
        dislikeText.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.reward_progress_text);
        closeVideoBg = (ImageView) findViewById(R.id.ab_activity_close_video_bg);
        closeVideoIcon = (ImageView) findViewById(R.id.ab_activity_close_video_iv);
        closeDialogLayout = (RelativeLayout) findViewById(R.id.ab_rl_close_dialog);
        closeDialogLayout.setOnClickListener(this);
        closeDialogIcon = (ImageView) findViewById(R.id.ab_close_dialog_icon);
        closeDialogIcon.setOnClickListener(this);
        closeDialogTitle = (TextView) findViewById(R.id.ab_close_dialog_title);
        closeDialogTitle.setOnClickListener(this);
        closeDialogDesc = (TextView) findViewById(R.id.ab_close_dialog_desc);
        closeDialogDesc.setOnClickListener(this);
        closeDialogButton = (Button) findViewById(R.id.ab_close_dialog_btn);
        closeDialogButton.setOnClickListener(this);
        videoViewLayout = (RelativeLayout) findViewById(R.id.reward_video_view_layout);
        startLayout = (LinearLayout) findViewById(R.id.ab_ll_start);
        endLayout = (LinearLayout) findViewById(R.id.ab_ll_end);
        adText = (TextView) findViewById(R.id.reward_ad_text);
        adView = findViewById(R.id.reward_ad_view);
        voiceView = findViewById(R.id.reward_video_voice_view);
        // The ad mark label and its view are shown only when the ad data has the mark flag set.
        if (!adDataInfo.isIs_ad_mark()) {
            adText.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        } else {
            adText.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
        // Playback is started before the bottom bar views are looked up; setVolume(true) right
        // after matches the first voice-icon tap, which applies volumeOn as false.
        startVideo();
        videoView.setVolume(true);

        bottomImage = (ImageView) findViewById(R.id.ab_reward_video_img);
        bottomImage.setOnClickListener(this);
        bottomTitle = (TextView) findViewById(R.id.ab_reward_video_bottom_title);
        bottomTitle.setOnClickListener(this);
        bottomDescription = (TextView) findViewById(R.id.ab_reward_video_bottom_description);
        bottomDescription.setOnClickListener(this);
        bottomDownload = (Button) findViewById(R.id.ab_reward_video_bottom_download);
        bottomDownload.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.ab_reward_video_bottom_layout);
        markIcon = (ImageView) findViewById(R.id.reward_video_mark_icon);

        bottomTitle.setText(adDataInfo.getTitle());
        bottomDescription.setText(adDataInfo.getDescription());
        ImageLoader2.getInstance().displayImage(this,
                adDataInfo.getIcon_url(), bottomImage);
        // The action button text is one of two StringDecoder2 constants, chosen by whether the
        // interact type maps to kDownloadApp.
        bottomDownload.setText(AdInteractType.getInstance(adDataInfo.getInteract_type()) == AdInteractType.kDownloadApp ? StringDecoder2.decode(new byte[]{}, "") : StringDecoder2.decode(new byte[]{}, ""));
        // addRule changes the params object that bottomLayout already holds, aligning the bar to
        // the bottom right of its parent.
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        PrefsUtils.getStringWithDefault(statKey, statValue);

        // if interactType is 2 disable the button
        if (adDataInfo.getInteract_type() == 2) {
            // For interact type 2 both action buttons, on the bottom bar and on the end card, are
            // hidden.
            closeDialogButton.setVisibility(View.GONE);
            bottomDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a DownloadService intent with the app's download URL, package and app name as extras
     * under StringDecoder2 keys.
     */
    @NonNull
    private Intent createDownloadIntent(View view) {
        Intent service = new Intent(view.getContext(), DownloadService.class);
        service.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_download_url());
        service.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_pkg());
        service.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_name());
        return service;
    }

    /**
     * The first call sets the video source and MD5, shows the buffer animation and installs the
     * error and prepared listeners; each later call only resumes playback.
     */
    private void startVideo() {
        if (videoLoaded) {
            videoView.start();
            return;
        }
        videoLoaded = true;
        videoView.setVideo(videoUrl, adDataInfo.getVideo_md5(), this);
        videoView.requestFocus();
        bufferIcon.setVisibility(View.VISIBLE);
        // The buffer icon's background must be an AnimationDrawable; the same drawable is handed
        // to the prepared listener.
        final AnimationDrawable mAnimationDrawable = (AnimationDrawable) bufferIcon.getBackground();
        mAnimationDrawable.start();

        // On a playback error the listener is told the error, the end layout and end card replace
        // the video, and the buffer icon is hidden.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                interactionListener.onVideoError(what, StringDecoder2.decode(new byte[]{}, "") + extra);
                endLayout.setVisibility(View.VISIBLE);
                showEndCard();
                bufferIcon.setVisibility(View.GONE);
                // The log lines only describe the error; the first switch sorts what into unknown,
                // server died or other, and the second sorts extra into unsupported, malformed,
                // IO, timed out or other.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    default:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + what);
                        break;
                }
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    default:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + extra);
                        break;
                }
                return false;
            }
        });
        // Preparation is handled by ABRewardAdVideoActivityClosure3, which gets this activity and
        // the running buffer animation.
        videoView.setOnPreparedListener(new ABRewardAdVideoActivityClosure3(this, mAnimationDrawable));
    }

    /**
     * Slides the bottom bar up from one full bar height below its place to its resting position
     * over 400 ms.
     */
    final void showBottomAnimation() {
        TranslateAnimation animation = new TranslateAnimation(  Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400L);
        // The bar is made visible and animated only after a 500 ms delay posted on the bar itself.
        bottomLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(animation);
            }
        }, 500L);
    }

    /**
     * Video URL read from the ad data in initViews and passed to setVideo on the first startVideo
     * call.
     */
    String videoUrl;
    /**
     * Routes taps: the close label follows closeState, the voice icon toggles volume, and every
     * other bound view reports a click through dispatchClick with a ClickType matched to the view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reward_dislike) {
            // With closeState 1 the end card is shown, which moves closeState to 2, so the next
            // tap on the close label closes the ad.
            if (closeState == 1) {
                showEndCard();
            } else if (closeState == 2) {
                interactionListener.onAdClose();
                videoView.stopPlayback();
                finish();
            } else if (closeState == 0) {
                // State 0 pauses the video, saving its position, and shows a confirm dialog that
                // cannot be dismissed by Back or an outside touch, so the user must pick continue
                // or close.
                pausedPosition = videoView.getCurrentPosition();
                videoView.pause();
                rewardDialog.setCancelable(false);
                rewardDialog.setCanceledOnTouchOutside(false);
                rewardDialog.setActionListener(new ABRewardDialog.ActionListener() {
                    @Override
                    public void onContinue() {
                        rewardDialog.dismiss();
                        // Continue restarts playback only if the end card has not been shown since
                        // the dialog opened.
                        if (videoActive) {
                            videoView.start();
                        }
                    }

                    @Override
                    public void onClose() {
                        interactionListener.onAdClose();
                        rewardDialog.dismiss();
                        videoView.stopPlayback();
                        finish();
                    }
                }).show();
            }
        }
        else if (v.getId() == R.id.reward_video_voice) {
            // Example: volumeOn false applies mute and sets the closed icon, then becomes true;
            // the next tap applies sound and the on icon and sets it back to false.
            videoView.setVolume(volumeOn);
            voiceIcon.setImageResource(volumeOn ? R.drawable.ab_img_voice_on : R.drawable.ab_img_voice_close);
            volumeOn = !volumeOn;
        }
        else if (v.getId() == R.id.ab_reward_video_img) {
            dispatchClick(v, ClickType.ICON);
        }
        else if (v.getId() == R.id.ab_reward_video_bottom_title) {
            dispatchClick(v, ClickType.TITLE);
        }
        else if (v.getId() == R.id.ab_reward_video_bottom_description) {
            dispatchClick(v, ClickType.DESCRIPTION);
        }
        else if (v.getId() == R.id.ab_reward_video_bottom_download || v.getId() == R.id.ab_close_dialog_btn) {
            // The bottom bar's action button and the end card's action button report the same
            // DOWNLOAD click.
            dispatchClick(v, ClickType.DOWNLOAD);
        }
        else if (v.getId() == R.id.ab_close_dialog_desc) {
            dispatchClick(v, ClickType.DESCRIPTION);
        }
        else if (v.getId() == R.id.ab_close_dialog_title) {
            dispatchClick(v, ClickType.TITLE);
        }
        else if (v.getId() == R.id.ab_close_dialog_icon) {
            dispatchClick(v, ClickType.ICON);
        }
        else if (v.getId() == R.id.ab_rl_close_dialog) {
            // A tap anywhere else on the end card reports an ITEM click.
            dispatchClick(v, ClickType.ITEM);
        }
    }

    // 结束页面展示需要关闭视频
    final void showEndCard(){
        // Clearing videoActive keeps onResume and the dialog from restarting the stopped video,
        // and closeState 2 makes the next close tap finish the activity.
        videoActive = false;
        closeState = 2;
        videoView.stopPlayback();

        // The button text follows the same kDownloadApp test as the bottom bar's action button.
        String btnText = (AdInteractType.getInstance(adDataInfo.getInteract_type()) == AdInteractType.kDownloadApp) ? StringDecoder2.decode(new byte[]{}, "") : StringDecoder2.decode(new byte[]{}, "");
        bottomLayout.setVisibility(View.GONE);
        voiceView.setVisibility(View.GONE);
        voiceIcon.setVisibility(View.GONE);
        // The video area, bottom bar and voice controls are hidden so that only the end card is
        // left on screen.
        videoViewLayout.setVisibility(View.GONE);
        closeDialogLayout.setVisibility(View.VISIBLE);
        closeDialogTitle.setText(adDataInfo.getTitle());
        closeDialogDesc.setText(adDataInfo.getDescription());
        closeDialogButton.setText(btnText);

        closeVideoBg.setVisibility(View.VISIBLE);
        closeVideoIcon.setVisibility(View.VISIBLE);

        // The ad icon is loaded twice: as the end card's icon and as the background image behind
        // it.
        ImageLoader2.getInstance().displayImage(ABRewardAdVideoActivity.this,
                adDataInfo.getIcon_url(), closeDialogIcon);
        ImageLoader2.getInstance().displayBackground(ABRewardAdVideoActivity.this,
                adDataInfo.getIcon_url(), closeVideoBg);
    }

    /**
     * Saves the position and pauses whenever the activity leaves the foreground, including after
     * the end card, when playback is already stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Playback resumes only while videoActive is true; it stays stopped once the end card is
     * shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoActive) {
            videoView.start();
        }
    }

    /**
     * Dismisses rvDialog before super.onDestroy so its window does not outlive the activity; the
     * null check covers the case where onCreate finished before initViews created the dialog.
     */
    @Override
    protected void onDestroy() {
        if (rvDialog != null)
            rvDialog.dismiss();
        super.onDestroy();
    }




}
