/*
 * Shows a full-screen video ad, then an end card, and turns taps on its views into click reports
 * and landing-page or download actions. A caller must first call setupAd, which stores the ad,
 * slot, listener and extras in static fields and builds the state report; onCreate reads those
 * fields at once, so launching the activity without setupAd fails. onCreate fixes the orientation
 * and bottom-bar size, binds views, and setupContent starts playback through startVideo, whose
 * player listeners drive the buffering spinner, the progress text and the switch to the end card.
 * onClick handles skip/close and mute taps itself and maps every other known view to a ClickType
 * for dispatchClick, which reports the click and, unless the slot handles URLs itself, calls
 * handleLanding.
 */
package com.ab.ads.abnativead;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import strings.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.LandingPageLauncher;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.WebIntentData;
import com.ab.ads.service.DownloadService;
import com.ab.ads.view.ABRVDialog;
import com.ab.ads.view.ABTextureVideoView;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.RateLimiter;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener: bindViews registers this activity on every clickable view, so
 * onClick is the single entry point for taps.
 */
public class ABFullscreenVideoAdActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout startLayout;
    LinearLayout endLayout;
    private RelativeLayout videoViewLayout;
    ABTextureVideoView videoView;
    private RelativeLayout playLayout;
    TextView dislikeView;
    ImageView voiceButton;
    private View voiceView;
    private TextView rewardAdText;
    private View rewardAdView;
    ImageView bufferView;
    TextView progressText;
    private ImageView videoImage;
    private TextView bottomTitle;
    private TextView bottomDescription;
    private Button bottomDownloadButton;
    private ImageView markIcon;
    RelativeLayout bottomLayout;
    String videoUrl;
    ABAdNativeVideoPolicy videoPolicy;
    private ABRVDialog rvDialog;
    Bitmap coverBitmap;
    boolean isVideoLoaded;
    private static final String logTag = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Set as soon as the source is first given to the player, not when preparation finishes, so
     * later startVideo calls only resume playback.
     */
    private boolean isPrepared = false;
    /**
     * Tracks the mute state shown by voiceButton; onPrepared starts it at true and each voice tap
     * flips it.
     */
    private boolean isMuted = false;
    boolean isSkipped = false;
    /**
     * 0 while the video is showing, 1 once showCloseDialog has run; the dislike button skips in
     * state 0 and closes the activity in state 1.
     */
    private int endState = 0;
    /**
     * Static fields shared between setupAd and the activity instance, so only one ad can be set up
     * at a time; a second setupAd call replaces the first ad's data.
     */
    private static ABAdDataInfo adDataInfo;
    private static ABAdSlot adSlot;
    static ABAdNative adNative;
    private static ABFullScreenInfo fullScreenInfo;
    static ABAdStateReport adStateReport;
    static ABFullScreenVideoInteractionListener interactionListener;
    static NativeAdLoader clickTracker;
    static AdExtra adExtra;
    private static final String progressTag = StringDecoder2.decode(new byte[]{}, "");
    private static final String progressKey = StringDecoder2.decode(new byte[]{}, "");
    private ABAdNativeData nativeData;
    private TextView closeDialogTitle;
    private TextView closeDialogDesc;
    private Button closeDialogButton;
    private ImageView closeVideoBg;
    private ImageView closeVideoIcon;
    private RelativeLayout closeDialogLayout;
    private ImageView closeDialogIcon;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Measured size of the tapped view and the last down/up raw screen coordinates, sent together
     * in the click report.
     */
    private int measuredWidth;
    private int measuredHeight;
    private float downRawX;
    private float downRawY;
    private float upRawX;
    private float upRawY;

    /**
     * 处理当前关键信息以及额外信息
     */
    public static void setupAd(ABAdNative ad, ABFullScreenInfo abFullScreenInfo, ABAdSlot slot,
                               ABFullScreenVideoInteractionListener listener, AdExtra extra) {
        // ad, slot and extra must be non-null, since their methods are called here without checks.
        adNative = ad;
        interactionListener = listener;
        fullScreenInfo = abFullScreenInfo;
        // May yield null; dispatchClick then skips all click handling for this ad.
        clickTracker = adNative.getAbAdNativeUnit();
        adDataInfo = adNative.getABAdDataInfo();
        adSlot = slot;
        adExtra = extra;
        // A fresh report per setup, attached to the extras below so click reporting later sends
        // this same object.
        adStateReport = new ABAdStateReport();
        adStateReport.setUnique_id(slot.getUniqueId());
        adStateReport.setAbPlatformId(slot.getAbPlatformId());
        adStateReport.setCreative_uid(ad.getABAdDataInfo().getCreative_uid());
        adStateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        adExtra.setABAdStateReport(adStateReport);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation value 2 selects landscape; any other value, including 0, falls into
        // portrait.
        if (fullScreenInfo.getOrientation() != 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Height 230 is in raw pixels, not dp, so the bar's physical height varies with screen
            // density.
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 230);
        } else if (fullScreenInfo.getOrientation() == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutParams = new RelativeLayout.LayoutParams(
                    DensityUtils.getScreenWidth(this), 230);
        }
        // Margins are also raw pixels: 20 left and right, 30 at the bottom.
        layoutParams.setMargins(20, 0, 20, 30);
        // The orientation is requested before super.onCreate so the activity starts in that
        // orientation.
        super.onCreate(savedInstanceState);

        // On Lollipop and later the content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    0);
        }

        setContentView(R.layout.ab_activity_fullscreen_video_ad);

        bindViews();
        setupContent();
    }

    private void bindViews() {
        videoView = findViewById(R.id.ab_fullscreen_video_view);
        bufferView = findViewById(R.id.ab_fullscreen_video_buffer);
        playLayout = findViewById(R.id.ab_fullscreen_video_play);
        playLayout.setOnClickListener(this);
        videoViewLayout = findViewById(R.id.ab_fullscreen_video_view_layout);
        dislikeView = findViewById(R.id.ab_fullscreen_dislike);
        dislikeView.setOnClickListener(this);
        voiceButton = findViewById(R.id.ab_fullscreen_video_voice);
        voiceButton.setOnClickListener(this);
        progressText = findViewById(R.id.ab_fullscreen_progress_text);
        videoImage = findViewById(R.id.ab_fullscreen_video_img);
        videoImage.setOnClickListener(this);
        bottomTitle = findViewById(R.id.ab_fullscreen_video_bottom_title);
        bottomTitle.setOnClickListener(this);
        bottomDescription = findViewById(R.id.ab_fullscreen_video_bottom_description);
        bottomDescription.setOnClickListener(this);
        bottomDownloadButton = findViewById(R.id.ab_fullscreen_video_bottom_download);
        bottomDownloadButton.setOnClickListener(this);
        markIcon = findViewById(R.id.ab_fullscreen_video_mark_icon);
        bottomLayout = findViewById(R.id.ab_fullscreen_video_bottom_layout);
        bottomLayout.setOnClickListener(this);

        // close dialog
        closeVideoBg = findViewById(R.id.ab_activity_close_video_bg);
        closeVideoIcon = findViewById(R.id.ab_activity_close_video_iv);
        closeDialogLayout = findViewById(R.id.ab_rl_close_dialog);
        closeDialogLayout.setOnClickListener(this);
        closeDialogIcon = findViewById(R.id.ab_close_dialog_icon);
        closeDialogIcon.setOnClickListener(this);
        closeDialogTitle = findViewById(R.id.ab_close_dialog_title);
        closeDialogTitle.setOnClickListener(this);
        closeDialogDesc = findViewById(R.id.ab_close_dialog_desc);
        closeDialogDesc.setOnClickListener(this);
        closeDialogButton = findViewById(R.id.ab_close_dialog_btn);
        closeDialogButton.setOnClickListener(this);

        startLayout = findViewById(R.id.ab_ll_start);
        endLayout = findViewById(R.id.ab_ll_end);
        rewardAdText = findViewById(R.id.reward_ad_text);
        rewardAdView = findViewById(R.id.reward_ad_view);
        voiceView = findViewById(R.id.ab_fullscreen_video_voice_view);
        // The reward-ad label and its view are shown only for ads flagged with an ad mark.
        if (!adDataInfo.isIs_ad_mark()) {
            rewardAdText.setVisibility(View.GONE);
            rewardAdView.setVisibility(View.GONE);
        } else {
            rewardAdText.setVisibility(View.VISIBLE);
            rewardAdView.setVisibility(View.VISIBLE);
        }
        // Interact type 2 hides both action buttons, so their DOWNLOAD clicks cannot come from
        // this ad.
        if (adDataInfo.getInteract_type() == 2) {
            closeDialogButton.setVisibility(View.GONE);
            bottomDownloadButton.setVisibility(View.GONE);
        }
    }

    private void setupContent() {
        rvDialog = new ABRVDialog(this);
        videoPolicy = new ABAdNativeVideoPolicy();

        // With no video URL the method returns early, leaving title, icon, button text and
        // bottom-bar layout unset; the dialog and policy objects are already created by then.
        videoUrl = adDataInfo.getVideo_url();
        if (StringUtils.isNullOrEmpty(videoUrl)) {
            return;
        }
        startVideo();
        // Called before preparation finishes; onPrepared later calls setVolume(false) and marks
        // the player muted.
        videoView.setVolume(true);

        bottomTitle.setText(adDataInfo.getTitle());
        bottomDescription.setText(adDataInfo.getDescription());
        ImageLoader2.getInstance().loadImage(this, adDataInfo.getIcon_url(), videoImage);
        if (AdInteractType.getInstance(adDataInfo.getInteract_type()) == AdInteractType.kDownloadApp) {
            bottomDownloadButton.setText(StringDecoder2.decode(new byte[]{}, ""));
        } else {
            bottomDownloadButton.setText(StringDecoder2.decode(new byte[]{}, ""));
        }
        // The view keeps this same params object, so the alignment rules added just after are
        // still in it when layout next runs.
        bottomLayout.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        PrefsUtils.getStringWithDefault(progressKey, progressTag);
    }

    private void startVideo() {
        // On a second call the source is already set, so playback just resumes.
        if (isPrepared) {
            videoView.start();
            return;
        }
        // Marked before preparation so a repeated call cannot set the source again.
        isPrepared = true;
        videoView.setVideoSource(videoUrl, adDataInfo.getVideo_md5(), this);
        videoView.requestFocus();
        bufferView.setVisibility(View.VISIBLE);
        // Assumes the buffer view's background is an AnimationDrawable; any other drawable makes
        // this cast throw.
        final AnimationDrawable animationDrawable = (AnimationDrawable) bufferView.getBackground();
        animationDrawable.start();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Reports the error codes to the listener, then switches to the end card and hides
                // the spinner; the switches below only log.
                interactionListener.onVideoError(what, StringDecoder2.decode(new byte[]{}, "") + extra);
                showCloseDialog();
                bufferView.setVisibility(View.GONE);
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    default:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + what);
                }
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""));
                        break;
                    default:
                        Log.e(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + extra);
                        break;
                }
                // Returns false, so by the MediaPlayer contract the error is not marked as
                // handled.
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Preparation done: hide the play overlay and spinner and begin muted before
                // telling the listener playback began.
                playLayout.setVisibility(View.GONE);
                // The standalone voice button is shown only for ads without an ad mark.
                if (!adDataInfo.isIs_ad_mark()) {
                    voiceButton.setVisibility(View.VISIBLE);
                    voiceView.setVisibility(View.GONE);
                }
                bufferView.setVisibility(View.GONE);
                animationDrawable.stop();
                // The closed-voice icon, setVolume(false) and isMuted = true are set together so
                // the first voice tap unmutes.
                voiceButton.setImageResource(R.drawable.ab_img_voice_close);
                videoView.setVolume(false);
                isMuted = true;
                interactionListener.onPlayBegin();
                // Shows and animates the spinner between buffering start and end; returning true
                // marks these info events as handled.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            bufferView.setVisibility(View.VISIBLE);
                            animationDrawable.start();
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            bufferView.setVisibility(View.GONE);
                            animationDrawable.stop();
                        }
                        return true;
                    }
                });
                videoView.setTimeUpdateListener(new ABTextureVideoView.OnTimeUpdateListener() {
                    @Override
                    public void onTimeUpdate(int time) {
                        // Forwards each time update to the listener; for marked ads the progress
                        // text shows whole seconds, e.g. 15500 gives 15 by integer division.
                        interactionListener.onVideoTimeUpdate(time);
                        if (adDataInfo.isIs_ad_mark()) {
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText(String.format(StringDecoder2.decode(new byte[]{}, ""),
                                    time / 1000));
                        }
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Rewinds to the start before switching to the end card, then reports
                        // completion.
                        mp.seekTo(0);
                        showCloseDialog();
                        interactionListener.onPlayComplete();
                    }
                });
            }
        });
    }

    final void showBottomLayout() {
        // Slides the bar up from one full height of itself below its place to its place.
        final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400L);
        // Waits 500 ms before showing the bar, then animates for 400 ms.
        bottomLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(animation);
            }
        }, 500L);
    }

    final void showCloseDialog() {
        // Moves to the end state so the next dislike tap closes the activity instead of skipping.
        endState = 1;
        String actionButton;
        // The action text depends on whether the ad is a download-app type.
        if (AdInteractType.getInstance(adDataInfo.getInteract_type())
                == AdInteractType.kDownloadApp) {
            actionButton = StringDecoder2.decode(new byte[]{}, "");
        } else {
            actionButton = StringDecoder2.decode(new byte[]{}, "");
        }
        // Hides the whole video area and shows the end card with the ad's title, description and
        // icon.
        videoViewLayout.setVisibility(View.GONE);
        closeDialogLayout.setVisibility(View.VISIBLE);
        closeDialogTitle.setText(adDataInfo.getTitle());
        closeDialogDesc.setText(adDataInfo.getDescription());
        closeDialogButton.setText(actionButton);

        closeVideoBg.setVisibility(View.VISIBLE);
        closeVideoIcon.setVisibility(View.VISIBLE);

        // The same icon URL fills both the small icon and the full background image.
        ImageLoader2.getInstance().loadImage(this, adDataInfo.getIcon_url(), closeDialogIcon);
        ImageLoader2.getInstance().loadBackgroundImage(this, adDataInfo.getIcon_url(), closeVideoBg);

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.ab_fullscreen_dislike) {
            // First press while the video is showing: skip to the end card.
            if (endState == 0) {
                // Hides the controls that belong to the chosen layout: the start bar for unmarked
                // ads, the progress and reward views for marked ones.
                if (!adDataInfo.isIs_ad_mark()) {
                    startLayout.setVisibility(View.GONE);
                } else {
                    progressText.setVisibility(View.GONE);
                    rewardAdView.setVisibility(View.GONE);
                }
                voiceButton.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                // Rewinds, then stops playback so the video does not keep playing behind the end
                // card.
                videoView.seekTo(0);
                bottomLayout.setVisibility(View.GONE);
                videoView.stopPlayback();
                showCloseDialog();
                if (interactionListener != null) {
                    interactionListener.onSkippedVideo();
                }
            } else if (endState == 1) {
                finish();
                if (interactionListener != null) {
                    interactionListener.onAdClose();
                }
            }
        } else if (viewId == R.id.ab_fullscreen_video_voice) {
            // Trace: while muted, isMuted is true, so setVolume(true) is called, the voice-on icon
            // is shown and isMuted becomes false; the next tap reverses this.
            videoView.setVolume(isMuted);
            voiceButton.setImageResource(isMuted ? R.drawable.ab_img_voice_on : R.drawable.ab_img_voice_close);
            isMuted = !isMuted;
        } else {
            // Bottom-bar and end-card views map to the same click types. Views with a listener but
            // no mapping here, such as the play overlay and the end-card description, reach the
            // return and do nothing.
            ClickType clickType;
            if (viewId == R.id.ab_fullscreen_video_bottom_title) {
                clickType = ClickType.TITLE;
            } else if (viewId == R.id.ab_fullscreen_video_bottom_description) {
                clickType = ClickType.DESCRIPTION;
            } else if (viewId == R.id.ab_fullscreen_video_bottom_download) {
                clickType = ClickType.DOWNLOAD;
            } else if (viewId == R.id.ab_fullscreen_video_img) {
                clickType = ClickType.ICON;
            } else if (viewId == R.id.ab_fullscreen_video_bottom_layout) {
                clickType = ClickType.ITEM;
            } else {
                if (v.getId() == R.id.ab_close_dialog_btn) {
                    clickType = ClickType.DOWNLOAD;
                } else if (v.getId() == R.id.ab_close_dialog_title) {
                    clickType = ClickType.TITLE;
                } else if (v.getId() == R.id.ab_close_dialog_icon) {
                    clickType = ClickType.ICON;
                } else if (v.getId() == R.id.ab_rl_close_dialog) {
                    clickType = ClickType.ITEM;
                } else {
                    return;
                }
            }
            dispatchClick(v, clickType);
        }
    }

    private void dispatchClick(View v, ClickType clickType) {
        // ads 处于冷却中不能处理onClick逻辑
        if (RateLimiter.checkThrottle(1000L)) {
            return;
        }
        // The map holds one entry, so the loop runs once with the same click type and view.
        Map<ClickType, View> map = new HashMap<>();
        map.put(clickType, v);
        for (Map.Entry<ClickType, View> entry : map.entrySet()) {
            clickType = entry.getKey();
            v = entry.getValue();
            // Without a click tracker nothing happens at all: no report, no listener call and no
            // landing.
            if (clickTracker != null) {
                // Installs a touch listener on the tapped view that records down and up raw screen
                // positions into the fields; it returns false so the touch is not consumed and
                // clicks still fire.
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawX(), true);
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawY(), true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            upRawX = event.getRawX();
                            upRawY = event.getRawY();
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawX(), true);
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + event.getRawY(), true);
                        } else {
                            return false;
                        }
                        return false;
                    }
                });
                // Sends the view's measured size and the stored touch positions; the casts
                // truncate, e.g. 540.7 becomes 540, and positions not yet recorded are 0.
                measuredWidth = v.getMeasuredWidth();
                measuredHeight = v.getMeasuredHeight();
                LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + v.getMeasuredWidth(), true);
                LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + v.getMeasuredHeight(), true);
                clickTracker.reportClick(adNative.getAdData(), adExtra, clickType.getFlag(),
                        measuredWidth, measuredHeight, (int)downRawX, (int)downRawY,
                        (int)upRawX, (int)upRawY);

                LogUtils.error(logTag, StringDecoder2.decode(new byte[]{}, ""), true);
                // Gives the listener a fresh data object holding the landing URL, download URL and
                // interact type.
                nativeData = new ABAdNativeData();
                nativeData.setLandingUrl(adDataInfo.getLanding_url());
                nativeData.setDownloadUrl(adDataInfo.getApp_download_url());
                nativeData.setInteractType(adDataInfo.getInteract_type());
                interactionListener.onAdClick(nativeData);

                // Marks the shared state report as a click before sending it with the extras.
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                BellalorGlobals.getInstance().getReportHelper().report(adStateReport, adExtra);

                // 非对接模式，处理打开落地页逻辑
                if (!adSlot.isHandleUrl()) {
                    // Opens the landing page or starts a download according to the interact type.
                    handleLanding(v);
                }
            }
        }
    }

    private void handleLanding(final View v) {
        // Type 0 opens a landing page; type 1 downloads or opens a page; other types do nothing
        // here.
        if (adDataInfo.getInteract_type() == 0) {
            WebIntentData webIntentData = new WebIntentData();
            webIntentData.SetLandingUrl(adDataInfo.getLanding_url());
            // Passes the tracker's click URL along with the landing URL to the landing page.
            webIntentData.SetClickUrl(clickTracker.getClickUrl(adNative.getAdData()));
            String landingUrl = adDataInfo.getLanding_url();
            // URLs with either prefix open in the SDK's own landing page; others go to openUrl.
            // The landing URL must be non-null here.
            if (landingUrl.startsWith(StringDecoder2.decode(new byte[]{}, "")) || landingUrl.startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                LandingPageLauncher.launchLandingPage(v.getContext(), webIntentData);
            } else {
                DeviceRequestInfo.openUrl(v.getContext(), landingUrl);
            }
        } else if (adDataInfo.getInteract_type() == 1) {
            // A null landing URL or one with the matching suffix means there is no page to show,
            // so the app is downloaded directly.
            if (adDataInfo.getLanding_url() == null || adDataInfo.getLanding_url().endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                // 没有落地页的广告，进行下载
                if (adSlot.isDownLoadDialog()) {
                    // Asks the user first when the slot requests a download confirmation dialog.
                    AlertDialog alertDialog = new AlertDialog(v.getContext()).build();
                    alertDialog.reset()
                            .setTitle(StringDecoder2.decode(new byte[]{}, ""))
                            .setMessage(StringDecoder2.decode(new byte[]{}, ""))
                            .setNegativeButton(StringDecoder2.decode(new byte[]{}, ""), null)
                            .setPositiveButton(StringDecoder2.decode(new byte[]{}, ""), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Without location permission only a warning is logged and no
                                    // download starts.
                                    if (!PermissionUtils.hasLocationPermission(ABFullscreenVideoAdActivity.this)) {
                                        LogUtils.warn(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);

                                    } else {
                                        // Hands the download URL, package name and app name to
                                        // DownloadService.
                                        Intent intent = new Intent(v.getContext(), DownloadService.class);
                                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_download_url());
                                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_pkg());
                                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_name());
                                        v.getContext().startService(intent);
                                    }
                                }
                            });
                    alertDialog.show();
                } else {
                    // Without the confirmation dialog, the download service starts at once with no
                    // permission check.
                    Intent intent = new Intent(v.getContext(), DownloadService.class);
                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_download_url());
                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_pkg());
                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adDataInfo.getApp_name());
                    v.getContext().startService(intent);
                }
                // Returns so the landing-page flow below does not also run.
                return;
            }
            // Fills in the download and app details as well, so the landing page has the full app
            // information.
            WebIntentData webIntentData = new WebIntentData();
            webIntentData.SetLandingUrl(adDataInfo.getLanding_url());
            webIntentData.SetClickUrl(clickTracker.getClickUrl(adNative.getAdData()));
            webIntentData.SetDownloadUrl(adDataInfo.getApp_download_url());
            webIntentData.SetIconUrl(adDataInfo.getIcon_url());
            webIntentData.SetTitle(adDataInfo.getTitle());
            webIntentData.SetDesc(adDataInfo.getDescription());
            webIntentData.SetAppName(adDataInfo.getApp_name());
            webIntentData.SetPkgName(adDataInfo.getApp_pkg());
            String landingUrl = adDataInfo.getLanding_url();
            // Same prefix test as type 0: SDK landing page for matching URLs, openUrl for the
            // rest.
            if (landingUrl.startsWith(StringDecoder2.decode(new byte[]{}, "")) || landingUrl.startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                LandingPageLauncher.launchLandingPage(v.getContext(), webIntentData);
            } else {
                DeviceRequestInfo.openUrl(v.getContext(), landingUrl);
            }
        }
    }
}
