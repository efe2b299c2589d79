/*
 * Plays a GDT native unified ad full screen and then shows an end card. A caller stores the ad,
 * listener, slot and ids in static fields through setAdData before starting the activity, and
 * onCreate then builds the layout and binds the ad. Video ads play in the MediaView while
 * VideoHandler polls playback every 500 ms to update the circular countdown and slide in the
 * bottom bar. Non-video ads show a poster image instead. Exposure and click events are forwarded
 * to the listener and reported through ReportHelperHolder; completion or skipping switches to the
 * end card.
 */
package com.ab.ads.abnativead;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import decoder.StringDecoder;

import com.ab.ads.R;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.gdt.ReportHelperHolder;
import com.ab.ads.view.ABRVDialog;
import com.ab.ads.view.CircularProgressView;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** 广点通全屏视频激励视频页面 */
public class ABGdtFullscreenVideoAdActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ABGdtFullscreenVideoAdActivity.class.getSimpleName();
    private ABRVDialog dialog;
    private MediaView mediaView;
    private ImageView posterImage;
    private NativeAdContainer adContainer;
    private Button bottomDownload;
    private TextView bottomDescription;
    private TextView bottomTitle;
    private RelativeLayout bottomLayout;
    private ImageView bottomImage;
    private Button jumpButton;
    private CircularProgressView progressView;
    private TextView progressText;
    private RelativeLayout progressLayout;
    private ImageView voiceButton;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Drives the poster-to-video switch (what 1) and the repeating progress tick (what 2); all
     * messages run on the main thread.
     */
    private VideoHandler handler = new VideoHandler();
    /**
     * Static so setAdData can fill it before the activity exists; it is shared by every instance,
     * and a later setAdData call replaces it.
     */
    private static NativeUnifiedADData nativeAd;
    private static ABFullScreenInfo fullScreenInfo;
    /**
     * Set in onVideoStart and read by each progress tick to compute the remaining seconds.
     */
    private long videoDuration;
    private ABAdNativeVideoPolicy videoPolicy;
    /**
     * Set once the end card shows; it stops the bottom bar from appearing and makes onResume keep
     * the video paused.
     */
    private boolean finished = false;
    /**
     * Flipped after each tap on the voice button, so the value passed to setVideoMute is the one
     * from before the tap.
     */
    private boolean muted = false;
    private ImageView closeButton;
    /**
     * Read without null checks in most callbacks, so setAdData must have supplied a listener
     * before launch.
     */
    private static ABFullScreenVideoInteractionListener listener;
    private static String unionAdId;
    private static String unionAppId;
    private static String unionPlaceId;
    private Button rewardDownload;
    private TextView rewardDescription;
    private TextView rewardTitle;
    private ImageView rewardIcon;
    private LinearLayout rewardDialogItem;
    private FrameLayout rewardDialog;
    private AdReporter adReporter;
    private ABAdStateReport stateReport;
    private static ABAdSlot adSlot;
    private static AdExtra adExtra;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private LinearLayout native3imgLayout;
    private TextView native3imgTitle;
    private LinearLayout native3imgContainer;
    private TextView native3imgDesc;

    /**
     * A non-app ad always gets one fixed label. For app ads the label depends on getAppStatus, and
     * status 4 prefixes ad.getProgress() to its text. Called at bind time and again on every
     * onADStatusChanged.
     */
    public static void updateButtonText(Button button, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            //广告为非下载类广告时
            button.setText(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        switch (ad.getAppStatus()) {
            case 0:
                button.setText(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 1:
                button.setText(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 2:
                button.setText(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 4:
                button.setText(ad.getProgress() + StringDecoder.decode(new byte[]{}, ""));
                break;
            case 8:
                button.setText(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 16:
                button.setText(StringDecoder.decode(new byte[]{}, ""));
                break;
            default:
                button.setText(StringDecoder.decode(new byte[]{}, ""));
                break;
        }
    }

    /**
     * Must run before the activity starts, because onCreate binds whatever these static fields
     * hold when it runs.
     */
    public static void setAdData(ABFullScreenVideoInteractionListener listener, NativeUnifiedADData nativeAds,
                                 ABFullScreenInfo info,
                                 String unionAdId, String unionAppId, String unionPlaceId,ABAdSlot adSlot,AdExtra adExtra) {
        nativeAd = nativeAds;
        fullScreenInfo = info;
        ABGdtFullscreenVideoAdActivity.listener = listener;
        ABGdtFullscreenVideoAdActivity.unionAdId = unionAdId;
        ABGdtFullscreenVideoAdActivity.unionAppId = unionAppId;
        ABGdtFullscreenVideoAdActivity.unionPlaceId = unionPlaceId;
        ABGdtFullscreenVideoAdActivity.adSlot = adSlot;
        ABGdtFullscreenVideoAdActivity.adExtra = adExtra;
    }

    /**
     * Fills in the union app id and the platform type as a decimal string. It then passes the
     * report and extras to the shared report helper.
     */
    private void reportState(ABAdStateReport stateReport, AdExtra adExtra){
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_type(AdPlatformType.GDT.getPlatformType()+"");
        ReportHelperHolder.getInstance().getReportHelper().reportAdState(stateReport, adExtra);
    }

    /**
     * Fills the text and images, registers the download button and both text/icon groups as click
     * targets, and attaches event listeners. It then either binds video playback or shows the
     * poster image. Relies on bindViews having already set every view and videoPolicy.
     */
    private void bindAd(final NativeUnifiedADData ad) {
        fillContent(ad);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(bottomDownload);
        clickableViews.add(bottomTitle);
        clickableViews.add(bottomDescription);
        clickableViews.add(bottomLayout);
        clickableViews.add(bottomImage);
        clickableViews.add(rewardIcon);
        clickableViews.add(rewardTitle);
        clickableViews.add(rewardDescription);
        clickableViews.add(rewardDownload);
        // The container plus this list decide which taps count as ad clicks; views not in the list
        // do not report clicks.
        ad.bindAdToView(this, adContainer, null, clickableViews);
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                listener.onAdShow();
                // A new report object is built for each event, so exposure and click reports never
                // share state.
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(unionPlaceId);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                reportState(stateReport,adExtra);
            }

            @Override
            public void onADClicked() {
                listener.onAdClick(new ABAdNativeData());
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(unionPlaceId);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);
            }

            @Override
            public void onADError(AdError adError) {

            }

            @Override
            public void onADStatusChanged() {
                // Both the bottom bar and the end-card download button show the same status, so
                // both are refreshed.
                updateButtonText(bottomDownload, ad);
                updateButtonText(rewardDownload, ad);
            }
        });

        // pattern type 2 is a video ad
        if (ad.getAdPatternType() == 2) {
            // Swaps the poster for the MediaView before playback begins.
            handler.sendEmptyMessage(1);
            // Forced off so the SDK's own progress bar does not appear next to the circular
            // countdown this activity draws.
            videoPolicy.progressViewEnable = false;
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(videoPolicy.autoPlayPolicy.ordinal());
            builder.setAutoPlayMuted(videoPolicy.videoMuted);
            builder.setNeedCoverImage(videoPolicy.coverImageEnable);
            builder.setNeedProgressBar(videoPolicy.progressViewEnable);
            builder.setEnableUserControl(videoPolicy.userControlEnable);
            VideoOption videoOption = builder.build();
            ad.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                }

                @Override
                public void onVideoStart() {
                    videoDuration = ad.getVideoDuration();
                    // Integer division happens before Math.floor, so 15800 ms shows as 15.
                    long currentSecond = (long) Math.floor(videoDuration / 1000);
                    progressText.setText(currentSecond + "");
                    progressView.setProgress(nativeAd.getProgress());
                    progressView.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    jumpButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.VISIBLE);
                    // Starts the 500 ms polling loop. Pause, stop, error and completion cancel it,
                    // and resume restarts it.
                    Message message = handler.obtainMessage(2, ad);
                    handler.sendMessageDelayed(message, 500);
                }

                @Override
                public void onVideoPause() {
                    handler.removeMessages(2);
                }

                @Override
                public void onVideoResume() {
                    LogUtils.error(TAG, StringDecoder.decode(new byte[]{}, ""), true);
                    Message message = handler.obtainMessage(2, ad);
                    // Zero delay refreshes the countdown at once after resuming, instead of
                    // waiting half a second.
                    handler.sendMessageDelayed(message, 0);
                }

                @Override
                public void onVideoCompleted() {
                    listener.onVideoComplete();
                    removeProgressMessage();
                    // Completion goes straight to the end card. Skipping reaches the same place
                    // through onClick.
                    showEndCard();
                }

                @Override
                public void onVideoError(AdError adError) {
                    listener.onVideoError(adError.getErrorCode(), adError.getErrorMsg());
                    removeProgressMessage();
                }

                @Override
                public void onVideoStop() {
                    removeProgressMessage();
                }

                private void removeProgressMessage() {
                    handler.removeMessages(2);
                }

                @Override
                public void onVideoClicked() {
                    listener.onAdClick(new ABAdNativeData());
                    stateReport = new ABAdStateReport();
                    stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                    stateReport.setUnique_id(adSlot.getUniqueId());
                    stateReport.setUnion_place_id(unionPlaceId);
                    stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    reportState(stateReport,adExtra);
                }
            });
        } else {
            // The poster is loaded only when the ad supplies an image URL. The bottom bar still
            // becomes visible either way.
            if (ad.getImgUrl() != null) {
                ImageLoader2.getInstance().displayImage(this, ad.getImgUrl(), posterImage);
            }
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Sets the initial labels; later changes arrive through onADStatusChanged.
        updateButtonText(bottomDownload, ad);
        updateButtonText(rewardDownload, ad);
    }

    /**
     * Pattern types 1 and 2 fill both the bottom bar and the end card from the title, description
     * and icon. Type 3 fills the three-image layout. Type 4 puts the main image into the bottom
     * icon. Any other type leaves the views untouched.
     */
    private void fillContent(NativeUnifiedADData ad) {
        switch (ad.getAdPatternType()) {
            case 1:
            case 2:
                bottomTitle.setText(ad.getTitle());
                bottomDescription.setText(ad.getDesc());
                ImageLoader2.getInstance().displayImage(this, ad.getIconUrl(), bottomImage);
                rewardTitle.setText(ad.getTitle());
                rewardDescription.setText(ad.getDesc());
                ImageLoader2.getInstance().displayImage(this,ad.getIconUrl(),rewardIcon);
                break;
            case 3:
                // Indexes 0 to 2 are read directly, so a type-3 ad must carry at least three
                // images.
                ImageLoader2.getInstance().displayImage(this, ad.getImgList().get(0), image1);
                ImageLoader2.getInstance().displayImage(this, ad.getImgList().get(1), image2);
                ImageLoader2.getInstance().displayImage(this, ad.getImgList().get(2), image3);
                native3imgTitle.setText(ad.getTitle());
                native3imgDesc.setText(ad.getDesc());
                break;
            case 4:
                ImageLoader2.getInstance().displayImage(this, ad.getImgUrl(), bottomImage);
                rewardTitle.setText(ad.getTitle());
                rewardDescription.setText(ad.getDesc());
                break;

        }
    }

    /**
     * Builds the dialog and binds the static ad; called only after bindViews.
     */
    private void setupDialog() {
        dialog = new ABRVDialog(this);
        bindAd(nativeAd);
    }

    private void bindViews() {
        // Created fresh for each activity, with default settings that bindAd reads and partly
        // overrides.
        videoPolicy = new ABAdNativeVideoPolicy();
        mediaView = (MediaView) findViewById(R.id.gdt_media_view);
        posterImage = (ImageView) findViewById(R.id.img_poster);
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);
        jumpButton = (Button) findViewById(R.id.ab_jump_text);
        jumpButton.setOnClickListener(this);
        bottomTitle = (TextView) findViewById(R.id.ab_fullscreen_video_bottom_title);
        bottomDescription = (TextView) findViewById(R.id.ab_fullscreen_video_bottom_description);
        bottomDownload = (Button) findViewById(R.id.ab_fullscreen_video_bottom_download);
        bottomLayout = (RelativeLayout) findViewById(R.id.ab_fullscreen_video_bottom_layout);
        bottomImage = (ImageView) findViewById(R.id.ab_fullscreen_video_img);
        progressView = (CircularProgressView) findViewById(R.id.fullscreen_progress_view);
        progressText = (TextView) findViewById(R.id.fullscreen_progress_text);
        progressLayout = (RelativeLayout) findViewById(R.id.fullscreen_progressbar_layout);
        voiceButton = (ImageView) findViewById(R.id.ab_gdt_fullscreen_video_voice);
        voiceButton.setOnClickListener(this);

        // The rules are added after assignment. bottomLayout holds this same object, so they still
        // apply at the first layout pass.
        bottomLayout.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = (ImageView) findViewById(R.id.ab_reward_video_close);
        closeButton.setOnClickListener(this);
        rewardIcon = (ImageView) findViewById(R.id.ab_reward_video_icon);
        rewardTitle = (TextView) findViewById(R.id.ab_reward_video_title);
        rewardDescription = (TextView) findViewById(R.id.ab_reward_video_description);
        rewardDownload = (Button) findViewById(R.id.ab_reward_video_download);
        rewardDialogItem = (LinearLayout) findViewById(R.id.ab_reward_video_dialog_item);
        rewardDialog = (FrameLayout) findViewById(R.id.ab_reward_video_dialog);
        // The end-card item background comes from a decoded colour string passed to
        // Color.parseColor.
        rewardDialogItem.setBackgroundColor(Color.parseColor(StringDecoder.decode(new byte[]{}, "")));

        image1 = (ImageView) findViewById(R.id.img_1);
        image2 = (ImageView) findViewById(R.id.img_2);
        image3 = (ImageView) findViewById(R.id.img_3);
        native3imgLayout = (LinearLayout) findViewById(R.id.native_3img);
        native3imgTitle = (TextView) findViewById(R.id.native_3img_title);
        native3imgContainer = (LinearLayout) findViewById(R.id.native_3img_ad_container);
        native3imgDesc = (TextView) findViewById(R.id.native_3img_desc);

    }

    /**
     * Waits 500 ms, then slides the bottom bar up from one full height below its place over 400
     * ms. It does nothing once the end card is showing.
     */
    private void showBottomLayout() {
        if (finished) {
            return;
        }
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF, 0.f);
        translateAnimation.setDuration(400);
        bottomLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(translateAnimation);
            }
        }, 500);
    }

    /**
     * Pauses the video rather than destroying it. Hides the countdown, skip, voice and bottom bar,
     * then shows the reward dialog; setting finished also affects onResume and showBottomLayout.
     */
    private void showEndCard() {
        finished = true;
        nativeAd.pauseVideo();
        progressLayout.setVisibility(View.GONE);
        jumpButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        rewardDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The skip listener call is null-checked, but the end card is shown even when there is no
        // listener.
        if (v.getId() == R.id.ab_jump_text) {
            if (listener != null) {
                listener.onSkippedVideo();
            }
            showEndCard();
        } else if (v.getId() == R.id.ab_reward_video_close) {
            // Only the close button on the end card finishes the activity.
            listener.onAdClose();
            finish();
        } else if (v.getId() == R.id.ab_gdt_fullscreen_video_voice) {
            // Trace: muted starts false, so the first tap calls setVideoMute(false), shows
            // ab_img_voice_on and sets muted to true. The second tap calls setVideoMute(true) and
            // shows ab_img_voice_close.
            nativeAd.setVideoMute(muted);
            int image = muted ? R.drawable.ab_img_voice_close : R.drawable.ab_img_voice_on;
            voiceButton.setImageResource(image);
            muted = !muted;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置广告上报回调
        adReporter = ReportHelperHolder.getInstance().getReportHelper();
        // No info or any orientation other than 2 gives portrait with a full-width bar.
        // Orientation 2 gives landscape with the bar as wide as the screen. The bar height is
        // always 230 px.
        if (fullScreenInfo == null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 230);
        } else if (fullScreenInfo.getOrientation() != 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 230);
        } else if (fullScreenInfo.getOrientation() == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutParams = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth(this), 230);
        }
        // layoutParams must exist before bindViews, which applies it to bottomLayout. Each branch
        // above assigns it, so it is never null here.
        layoutParams.setMargins(20, 0, 20, 30);
        // This is used to make the status bar transparent on Lollipop devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The order matters: content view, then view lookup, then ad binding. bindAd needs the
        // views and videoPolicy set by bindViews.
        setContentView(R.layout.ab_activity_abgdt_fullscreen_video_ad);
        bindViews();
        setupDialog();
    }

    private class VideoHandler extends Handler {
        /**
         * Stays true until the bottom bar has been shown once, so later ticks in the same second
         * do not repeat the animation.
         */
        private boolean bottomShowPending = true;

        public VideoHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    posterImage.setVisibility(View.GONE);
                    mediaView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Overwrites the static ad with the instance carried by the message, which is
                    // the same ad that bindAd posted.
                    nativeAd = (NativeUnifiedADData) msg.obj;
                    // Example: duration 15000 ms and position 4200 ms give a countdown of 10,
                    // progress 4200*100/15000 = 28 and position second 4.
                    long videoFinalCountdown = (long) Math.floor(
                            (videoDuration - nativeAd.getVideoCurrentPosition()) / 1000);
                    int currentProgress = nativeAd.getVideoCurrentPosition() * 100 /
                            nativeAd.getVideoDuration();
                    progressView.setProgress(currentProgress);
                    progressText.setText(videoFinalCountdown + "");
                    int currentPositionSecond = nativeAd.getVideoCurrentPosition() / 1000;
                    // Only a tick that lands while the position is between 3000 and 3999 ms shows
                    // the bar.
                    if (bottomShowPending && currentPositionSecond == 3) {
                        showBottomLayout();
                        bottomShowPending = false;
                    }
                    // Each tick schedules the next, so the loop runs until removeMessages(2) is
                    // called.
                    Message message = handler.obtainMessage(2, nativeAd);
                    handler.sendMessageDelayed(message, 500);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the shared static ad and then cancels pending ticks so none runs after
        // teardown.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        handler.removeMessages(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.resume();
            // After resume() the video is paused again if the end card is up, so returning to the
            // app does not restart playback behind it.
            if (finished) {
                nativeAd.pauseVideo();
            }
        }
    }
}
