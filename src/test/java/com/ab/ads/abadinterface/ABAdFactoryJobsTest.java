/*
 * Drives full ad loads the way the app does, through the factory from TestSdk, and then acts as
 * the user. It finds views tagged "ad" and "close" in the container or the latest dialog, clicks
 * them, and checks the order of the listener callbacks recorded in events. With the AB platform
 * answering no ad, each load moves on to the TT placement id given in the slot, or fails when none
 * is given. The last tests skip the factory and build the AB platform's show adapters around an
 * ABAdNative, opening the activities they start, to check orientation, sound, touch reporting and
 * images without a size.
 */
package com.ab.ads.abadinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.ads.AdConstants;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABBannerAdListener;
import com.ab.ads.abadinterface.listener.ABDrawExpressVideoListener;
import com.ab.ads.abadinterface.listener.ABFullScreenVideoListener;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.abadinterface.listener.ABNativeExpressAdListener;
import com.ab.ads.abadinterface.listener.ABRewardVideoAdListener;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.abadinterface.listener.loader.DrawExpressVideoLoadListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.abnativead.ABFullscreenVideoAdActivity;
import com.ab.ads.abnativead.ABRewardAdVideoActivity;
import com.ab.ads.abnativead.NativeAdLoader;
import com.ab.ads.adapter.adbrightadapter.ABBrightRewardVideoAdapter;
import com.ab.ads.adapter.adbrightadapter.BrightBannerAdapter;
import com.ab.ads.adapter.adbrightadapter.BrightDrawExpressAdapter;
import com.ab.ads.adapter.adbrightadapter.BrightFullScreenAdapter;
import com.ab.ads.adapter.adbrightadapter.BrightInterstitialAdapter;
import com.ab.ads.bellalor.AdapterMaker;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.ab.ads.view.ABTextureVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad loads through ABAdSDK.createAdFactory as the app calls it. The AB platform comes first and
 * has no ad here (its server is not reachable through hidden paths), so the waterfall goes on to
 * the TT/CSJ stand-in, whose ad the user sees, taps and closes. The AB platform's own video pages
 * open here through its show adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ABAdFactoryJobsTest {
    /**
     * A fresh activity for each test; the show adapters and video activities below are started
     * from it.
     */
    private Activity activity;
    private FrameLayout container;
    /**
     * Each callback adds one string, so the exact-list asserts also catch repeated or extra
     * callbacks.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The container becomes the activity's content, so splash views added to it sit in the
        // attached view hierarchy that the tests search by tag.
        activity.setContentView(container);
    }

    /**
     * A null ttId leaves the union map empty, so no union placement id comes from the slot. The
     * timeout is fixed at 5000 ms.
     */
    private ABAdSlot slot(String abId, String ttId) {
        Map<AdPlatform, String> ids = new HashMap<>();
        if (ttId != null) ids.put(AdPlatform.kTTPlatform, ttId);
        return new ABAdSlot.Builder().setTimeout(5000).setAbPlatformId(abId).setContext(activity)
                .setContainer(container).setUnionPlacementMap(ids).build();
    }

    /**
     * On success the listener records "loaded", attaches its interaction listener and shows the ad
     * at once, so "show" can only follow "loaded". onAdExposure records nothing and so does not
     * appear in the expected lists.
     */
    private ABSplashAdListener splashListener() {
        return new ABSplashAdListener() {
            @Override
            public void onAdLoadSucceeded(ABSplashAd ad, AdExtraVo extraVo) {
                events.add("loaded");
                ad.setInteractionListener(new ABSplashInteractionListener() {
                    public void onAdShow() { events.add("show"); }
                    public void onAdClicked(View view, ABAdNativeData data) { events.add("click"); }
                    public void onAdExposure() { }
                    public void onAdDismiss() { events.add("dismiss"); }
                });
                ad.showAd();
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                events.add("failed " + code);
            }
        };
    }

    @Test
    public void splash_waterfallToTT_showsAndIsDismissedByTheUser() throws Exception {
        TestSdk.factory(activity).loadSplashAd(slot("ab-splash", "887001"), splashListener());
        // Waits until the ad is on screen before the clicks, since the tagged views exist only
        // after showAd.
        TestSdk.waitFor(() -> events.contains("show"));

        // The ad is tapped first and the close view second, which gives click before dismiss in
        // the recorded order.
        container.findViewWithTag("ad").performClick();
        container.findViewWithTag("close").performClick();

        assertEquals(Arrays.asList("loaded", "show", "click", "dismiss"), events);
    }

    @Test
    public void splash_noPlatformHasAnAd_failsOnce() throws Exception {
        // Without a TT id nothing can fill the slot. After the first failure the test sleeps 100
        // ms and runs the looper, so a second failure callback would show up in the list.
        TestSdk.factory(activity).loadSplashAd(slot("ab-splash", null), splashListener());
        TestSdk.waitFor(() -> !events.isEmpty());
        Thread.sleep(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // A single CODE_FAIL means the listener hears about the failure once, not once per
        // platform tried.
        assertEquals(Arrays.asList("failed " + AdConstants.CODE_FAIL), events);
    }

    @Test
    public void splash_emptyPlacementId_getsItsOwnError() throws Exception {
        // The AB id is empty while a TT id is present; the expected error is CODE_10005 rather
        // than a TT ad, so the TT id does not rescue the load.
        TestSdk.factory(activity).loadSplashAd(slot("", "887001"), splashListener());
        TestSdk.waitFor(() -> !events.isEmpty());

        assertEquals(Arrays.asList("failed " + AdConstants.CODE_10005), events);
    }

    @Test
    public void interstitial_waterfallToTT_showsClickAndClose() throws Exception {
        // The interstitial shows in a dialog, so the tagged views are looked up in the latest
        // dialog's decor view rather than in the container.
        TestSdk.factory(activity).loadInterstitialAd(slot("ab-inter", "952361817"), new ABInterstitialAdListener() {
            @Override
            public void onAdLoadSucceeded(ABInterstitialAd ad, AdExtraVo extraVo) {
                ad.setInteractionListener(new ABInterstitialInteractionListener() {
                    public void onAdShow(View view, AdInteractType type) { events.add("show"); }
                    public void onAdClose() { events.add("close"); }
                    public void onAdClicked(View view, AdInteractType type, ABAdNativeData data) { events.add("click"); }
                });
                ad.showView();
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                events.add("failed " + code);
            }
        });
        TestSdk.waitFor(() -> events.contains("show"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag("ad").performClick();
        dialog.getWindow().getDecorView().findViewWithTag("close").performClick();

        // show, click, close is the only order expected; a second show or close would lengthen the
        // list.
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void rewardVideo_waterfallToTT_rewardsBeforeTheClose() throws Exception {
        ABAdSlot slot = slot("ab-reward", "945000001");
        ABRewardInfo reward = new ABRewardInfo();
        reward.setRewardAmount(8);
        reward.setRewardName("签到积分翻倍");
        reward.setRewardUserId("u1");
        // The reward info travels on the slot, so the reward amount reaches the platform through
        // the load request.
        slot.setRewardInfo(reward);
        // A one-element array lets the anonymous listener hand the ad back to the test method.
        final ABRewardVideoAd[] loaded = new ABRewardVideoAd[1];
        TestSdk.factory(activity).loadRewardVideoAd(slot, new ABRewardVideoAdListener() {
            @Override
            public void onAdLoadSucceeded(ABRewardVideoAd ad, AdExtraVo extraVo) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                events.add("failed " + code);
            }

            @Override
            public void onAdRewardVideoCached() {
            }
        });
        // Waits for either outcome. The empty-events assert fails with the load error before
        // loaded[0] is dereferenced.
        TestSdk.waitFor(() -> loaded[0] != null || !events.isEmpty());
        assertEquals(new ArrayList<String>(), events);
        loaded[0].setInteractionListener(new ABRewardVideoInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClose() { events.add("close"); }
            public void onAdClick(ABAdNativeData data) { events.add("click"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError(int code, String msg) { events.add("error"); }
            public void onRewardVerify(boolean verify, ABRewardInfo info) { events.add("reward " + verify); }
        });
        loaded[0].showRewardVideoAd();
        // Showing opens a dialog; tapping its close view ends the video.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();

        assertTrue(loaded[0].hasShown());
        // complete and reward true are recorded before close, so the reward is granted before the
        // close callback.
        assertEquals(Arrays.asList("show", "complete", "reward true", "close"), events);
    }

    @Test
    public void otherFormats_eachLoadsFromTheTTStandIn() throws Exception {
        ABAdFactory factory = TestSdk.factory(activity);
        ABAdSlot slot = slot("ab-feed", "946000001");
        // A 600 by 300 size is set because banner and express formats use the slot's width and
        // height.
        slot.setWidth(600);
        slot.setHeight(300);
        factory.loadBannerAd(slot, new ABBannerAdListener() {
            public void onAdLoadSucceeded(ABBannerAd ad, AdExtraVo extraVo) { events.add("banner"); }
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) { events.add("banner failed " + code); }
        });
        factory.loadFullScreenVideoAd(slot, new ABFullScreenVideoListener() {
            public void onAdLoadSucceeded(ABFullScreenVideoAd ad, AdExtraVo extraVo) { events.add("full-screen"); }
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) { events.add("full-screen failed " + code); }
        });
        factory.loadNativeAd(slot, new ABNativeAdListener() {
            public void onAdLoadSucceeded(List<ABNativeAd> ads, AdExtraVo extraVo) { events.add("native"); }
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) { events.add("native failed " + code); }
        });
        factory.loadNativeExpressAd(slot, new ABNativeExpressAdListener() {
            public void onAdLoadSucceeded(List<ABNativeExpressAd> ads, AdExtraVo extraVo) { events.add("native express"); }
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) { events.add("native express failed " + code); }
        });
        factory.loadDrawExpressAd(slot, new ABDrawExpressVideoListener() {
            public void onAdLoadSucceeded(List<ABDrawExpressVideoAd> ads, AdExtraVo extraVo) { events.add("draw"); }
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) { events.add("draw failed " + code); }
        });
        // Five loads run at once and finish in no fixed order, so the list is sorted before
        // comparing. Every entry lacks "failed", so each format succeeded.
        TestSdk.waitFor(() -> events.size() == 5);
        java.util.Collections.sort(events);

        assertEquals(Arrays.asList("banner", "draw", "full-screen", "native", "native express"), events);
    }

    /** the AB platform's own video ad, as BellaLorAdFactoryAdapter hands it to its show adapters */
    private ABAdNative ownVideoAd() {
        ABAdDataInfo data = new ABAdDataInfo();
        data.setVideo_url(TestSdk.DOMAIN + "ad.mp4");
        ABAdNative ad = new ABAdNative();
        ad.setABAdDataInfo(data);
        return ad;
    }

    /**
     * The AdExtra carries an empty ABAdReqLinkData object rather than none.
     */
    private AdExtra extra() {
        AdExtra extra = new AdExtra();
        extra.setABAdReqLinkData(new ABAdReqLinkData());
        return extra;
    }

    /**
     * Shared by the full-screen tests; each callback records its own name.
     */
    private final ABFullScreenVideoInteractionListener fullScreenListener = new ABFullScreenVideoInteractionListener() {
        public void onAdShow() { events.add("show"); }
        public void onAdClose() { events.add("close"); }
        public void onAdClick(ABAdNativeData data) { events.add("click"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onSkippedVideo() { events.add("skipped"); }
        public void onVideoError(int code, String msg) { events.add("error"); }
    };

    @Test
    public void fullScreenVideo_ownPlatform_opensWithoutAnOrientationAndOneVoiceTapTurnsTheSoundOn() {
        BrightFullScreenAdapter ad = new BrightFullScreenAdapter(activity, ownVideoAd(), new ABFullScreenInfo(),
                new ABAdSlot(), extra());
        ad.setInteractionListener(fullScreenListener);
        ad.showFullScreenVideoAd();
        // showFullScreenVideoAd starts an activity. Robolectric takes that intent from the shadow
        // and builds the screen with it, so the screen sees the extras the adapter put in.
        ABFullscreenVideoAdActivity screen = Robolectric.buildActivity(ABFullscreenVideoAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        MediaPlayer player = new MediaPlayer();
        ABTextureVideoView video = screen.findViewById(com.ab.ads.R.id.ab_fullscreen_video_view);
        // onPrepared is called by hand with a new MediaPlayer, because the video view never
        // prepares a real stream here.
        shadowOf(video).getOnPreparedListener().onPrepared(player); // ready: it plays muted
        screen.findViewById(com.ab.ads.R.id.ab_fullscreen_video_voice).performClick();

        // The screen's requested orientation must be portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // The single tap on the voice view must set the left volume to exactly 1.
        assertEquals(1f, ((ShadowMediaPlayer) shadowOf(player)).getLeftVolume(), 0f);
    }

    @Test
    public void rewardVideo_ownPlatform_opensWithoutAnOrientation() {
        ABRewardInfo reward = new ABRewardInfo();
        reward.setRewardAmount(8);
        // The reward adapter is shown directly, and the activity it starts is built from the
        // recorded intent as in the full-screen test.
        new ABBrightRewardVideoAdapter(ownVideoAd(), activity, reward, new ABAdSlot(), extra()).showRewardVideoAd();
        ABRewardAdVideoActivity screen = Robolectric.buildActivity(ABRewardAdVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void drawExpress_contextGone_failsOnceWithTheContextError() throws Exception {
        TestSdk.factory(activity);
        // The adapter is made with a null context. The listener implements both the loader-level
        // and the Vo-level callbacks with the same strings, so whichever set is called is
        // recorded.
        new AdapterMaker().createAdapter(null, "ab-app", null, null).loadDrawExpressAd(slot("ab-draw", null),
                new AdExtra(), new DrawExpressVideoLoadListener() {
            public void loadSucceeded(List<ABDrawExpressVideoAd> ads, AdExtra extra) { events.add("draw"); }
            public void loadFailed(int code, String message, AdExtra extra) { events.add("failed " + code); }
            public void onAdLoadSucceeded(List<ABDrawExpressVideoAd> ads, AdExtraVo extraVo) { events.add("draw"); }
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) { events.add("failed " + code); }
        });
        // Waits 300 ms and runs the looper, so a late or second callback would be caught.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("failed " + AdConstants.CODE_CONTEXT_NULL), events);
    }

    /** the AB platform's own draw ad; its loader's click report is taken as it is sent */
    @Test
    public void drawExpress_ownPlatform_firstTapReportsWhereItWasTouched() throws Exception {
        TestSdk.factory(activity);
        ABAdNative ad = ownVideoAd();
        // reportClick is overridden so the test records the coordinates the loader receives
        // instead of whatever the real method would do with them.
        ad.setAbAdNativeUnit(new NativeAdLoader(activity, Arrays.asList("ab-draw"), true, null) {
            @Override
            public void reportClick(String placementId, AdExtra adExtra, int type, int width, int height,
                                    int downX, int downY, int upX, int upY) {
                events.add(downX + "," + downY + " " + upX + "," + upY);
            }
        });
        ABAdSlot slot = slot("ab-draw", null);
        slot.setHandleUrl(true);
        BrightDrawExpressAdapter draw = new BrightDrawExpressAdapter(ad, activity, new ABAdSize(320, 480), slot, extra());
        draw.setInteractionListener(new ABDrawExpressAdInteractionListener() {
            public void onADClicked(ABDrawExpressVideoAd view, ABAdNativeData data) { events.add("click"); }
            public void onADShow(ABDrawExpressVideoAd view) { }
            public void onRenderSuccess(ABDrawExpressVideoAd view, float width, float height) { }
            public void onRenderFail(ABDrawExpressVideoAd view, String msg, int code) { }
        });
        // The adapter's view is added to the container so the title can be found by id and given
        // touch events.
        container.addView(draw.getView());
        View title = container.findViewById(com.ab.ads.R.id.ab_draw_express_title);
        // Down at 40,50 and up at 42,52, 10 ms apart, form one tap on the title.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 42, 52, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // The report carries the down and up points exactly as touched, and it is recorded before
        // the click callback.
        assertEquals(Arrays.asList("40,50 42,52", "click"), events);
    }

    /** an AB ad, as the AB platform's loader hands it on, whose image came without its size */
    @Test
    public void abBannerAndInterstitial_imageWithoutSize_areBuiltAndShown() throws Exception {
        TestSdk.factory(activity);
        ABAdDataInfo data = new ABAdDataInfo();
        Image image = new Image();
        image.setUrl("http://127.0.0.1:9/ad.png");
        // The image has a URL and no size, the case these two adapters must handle.
        data.setImages(Arrays.asList(image));
        ABAdNative ad = new ABAdNative();
        ad.setABAdDataInfo(data);
        ABAdSlot slot = slot("ab-banner", null);
        // Only the width is set on the slot; the height is left as the builder gives it.
        slot.setWidth(320);

        new BrightBannerAdapter(ad, activity, container, slot, null, extra()).showView();
        new BrightInterstitialAdapter(ad, activity, container, slot, extra()).showView();

        // Three children in the container and a showing dialog show that both adapters built and
        // showed their views despite the missing image size.
        assertEquals(3, container.getChildCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
