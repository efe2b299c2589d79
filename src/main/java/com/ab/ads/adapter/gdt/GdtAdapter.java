/*
 * Adapts the GDT ad SDK to the app's internal ad factory, so that each request for a banner,
 * interstitial, full-screen video, native, native express, reward video or splash ad becomes an
 * SDK object plus a wrapper that the caller receives through its load listener. Each load method
 * reads the GDT placement id from the slot, stores it and the platform id in shared fields, builds
 * an SDK listener and starts the request. SDK callbacks forward events to the wrapper's
 * interaction listener and send reports. Clicks go straight to the report helper and reportState.
 * Exposures attach a state report to the AdExtra and go through the event facade, which answers
 * through response. Audio and linkage requests fail at once without reaching the SDK.
 */
package com.ab.ads.adapter.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import codec.StringDecoder;

import com.ab.ads.AdConstants;
import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABFullScreenVideoListener;
import com.ab.ads.abadinterface.listener.adlistener.ABNativeExpressAdInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.abadinterface.listener.loader.AudioAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.BannerAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.DrawExpressVideoLoadListener;
import com.ab.ads.abadinterface.listener.loader.FullScreenVideoLoadListener;
import com.ab.ads.abadinterface.listener.loader.InterstitialAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.NativeAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.NativeExpressAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.RewardVideoAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.SplashAdLoadListener;
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.gdt.ReportHelperHolder;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.google.gson.ab.Gson;
import com.google.gson.ab.GsonBuilder;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the factory, platform and result-listener roles in one object, so the event facade built
 * in the constructor calls back into response and fail on this same instance. Each SDK object
 * (banner view, interstitial, reward video, splash, native loader, express loader) lives in a
 * single field, so a new load of the same kind replaces the reference held from the previous one.
 */
public class GdtAdapter implements ABAdInternalFactory, ABFactoryPlatformInterface, ResultListener {
    private static final String LOG_TAG= StringDecoder.decode(new byte[]{}, "");
    /**
     * Shared by loadFullScreenVideoAd and loadInterstitialAd, so it holds whichever of the two ran
     * last; destroyInterstitialAd and the full-screen media listener both act on that object.
     */
    private UnifiedInterstitialAD interstitialAd;//插屏
    /**
     * Kept across banner loads so that the previous view can be detached from the container and
     * destroyed before a new one is created.
     */
    private UnifiedBannerView bannerView;

    /**
     * Application id given at construction; it is copied into every wrapper, every report call
     * and, through reportState, every state report.
     */
    private String appId;
    /**
     * Context given at construction. Native and native express loads use it; every other ad kind
     * uses the slot's own context, which must be an Activity.
     */
    private Context context;

    /**
     * This field and abPlatformId are overwritten by every load call. The SDK callbacks read them
     * when they fire rather than when the load began, so a report carries the ids of the most
     * recent load made on this adapter.
     */
    private String unionPlacementId;
    private String abPlatformId;


    /**
     * Reward-video SDK object from the latest reward load; it is also handed to that load's
     * wrapper.
     */
    private   RewardVideoAD rewardVideoAd; ///激励
    /**
     * Scratch report rebuilt from scratch in each exposure, click, reward and completion callback
     * before it is attached or sent.
     */
    private ABAdStateReport stateReport;

    /**
     * Report helper fetched from the holder once at construction; used for click event details.
     */
    private final AdReporter adReporter;
    /**
     * Receives exposure reports together with the AdExtra that carries the state report; built
     * with this adapter as its result listener.
     */
    private AdEventFacade exposureTracker;
    private NativeUnifiedAD nativeUnifiedAd;//原生

    private SplashAD splashAd; //开屏
    private NativeExpressAD nativeExpressAd;//信息流
    /**
     * Registry of every express wrapper created by toNativeExpressAds. The express callbacks scan
     * it to find the wrapper whose view equals the SDK view they were given. Nothing in this class
     * removes entries, so it spans all express loads made on this adapter.
     */
    private List<ABNativeExpressAd> nativeExpressAds = new ArrayList<ABNativeExpressAd>();
    /**
     * Read once from preferences when the adapter is built.
     */
    private String clientId;
    /**
     * Load listener from the latest full-screen load; it is stored only after the size check
     * passes.
     */
    private ABFullScreenVideoListener fullScreenVideoListener;
    /**
     * Optional hook told that the banner is destroyed when the SDK reports the banner closed;
     * checked for null before use.
     */
    private BannerDestroyInterface bannerDestroyListener;

    /**
     * Builds the adapter without making any SDK call. The report helper is taken from the holder
     * once here, and the facade is bound to this instance so its answers arrive in response and
     * fail.
     */
    public GdtAdapter(Context context, String appId,BannerDestroyInterface bannerDestroyListener) {
        this.context = context;
        this.appId = appId;

        this.bannerDestroyListener=bannerDestroyListener;
        clientId= PrefsUtils.getString2(StringConfig.Keys.clientIdKey);
        adReporter = ReportHelperHolder.getInstance().getReportHelper();
        this.exposureTracker = new AdEventFacade(this);
    }

    /**
     * Audio ads are not supported here. The listener gets loadFailed with the CODE_10009 constant
     * and TEXT_9 on every call, and no SDK request is made.
     */
    @Override
    public void loadAudioAd(final ABAdSlot adSlot,final AdExtra adExtra, final AudioAdLoadListener audioAdLoadListener) {
        //暂无音乐功能
        audioAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9,adExtra);
    }

    /**
     * Loads a banner into the slot's container. The slot's context must be an Activity, otherwise
     * loadFailed fires and the method returns before any field changes. Success is signalled on
     * onADReceive, which comes before exposure.
     */
    @Override
    public void loadBannerAd(final ABAdSlot adSlot,final AdExtra adExtra, final BannerAdLoadListener bannerAdLoadListener) {
        LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);

        Context context = adSlot.getContext();
        if (!(context instanceof Activity)){//GDT 必须是 Activity
            bannerAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);
            return ;
        }
        // Takes the GDT entry of the slot's placement map; a missing entry yields null, and that
        // null is passed on to the SDK as is.
        Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();
        final ViewGroup container = adSlot.getContainer();
        String abPlatformId = adSlot.getAbPlatformId();
        String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
        this.abPlatformId=abPlatformId;
        this.unionPlacementId=unionPlacementId;

        // The old view is removed from the container of the current slot and then destroyed, so
        // repeated loads into the same container do not stack banner views.
        if (bannerView != null){
            container.removeView(bannerView);
            bannerView.destroy();
        }
        // The wrapper is built before the SDK view so that the anonymous listener can forward
        // events to it. Its interaction listener may still be null when a callback fires, hence
        // the null checks in each callback.
        final GdtBannerAd bannerAd = new GdtBannerAd(abPlatformId, appId,unionPlacementId,adExtra);
        bannerView = new UnifiedBannerView((Activity) context,unionPlacementId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.warn(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
                bannerAdLoadListener.loadFailed(adError.getErrorCode(), adError.getErrorMsg(),adExtra);
            }

            @Override
            public void onADReceive() {
                bannerAdLoadListener.loadSucceeded(bannerAd, adExtra);
            }

            // Exposure notifies the wrapper, then attaches an EXPOSURE state report to adExtra and
            // hands it to the facade. When the facade answers with code 109, response reads that
            // stored report back and sends it.
            @Override
            public void onADExposure() {
                if (bannerAd.getInteractionListener() != null) {
                    bannerAd.getInteractionListener().onAdShow(container, AdInteractType.kWeb);
                }
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                exposureTracker.reportError(GdtAdapter.this.abPlatformId, GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId,
                        AdPlatformType.GDT.getPlatformType(), AdType.BANNER_AD.getAdType(),adExtra);
            }

            // Closing notifies the wrapper and flags the banner as destroyed through the optional
            // hook. The SDK view itself is not destroyed here, and the bannerView field keeps it.
            @Override
            public void onADClosed() {
                if (bannerAd.getInteractionListener() != null) {
                    bannerAd.getInteractionListener().onClose();
                }
                LogUtils.warn(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
                if (bannerDestroyListener!=null){
                    bannerDestroyListener.setIsDestroy(true);
                }

            }

            @Override
            public void onADLeftApplication() {

            }

            // A click is reported twice: once as event detail through adReporter and once as a
            // CLICK state report through reportState. The wrapper receives an empty
            // ABAdNativeData.
            @Override
            public void onADClicked() {
                if (bannerAd.getInteractionListener() != null) {
                    bannerAd.getInteractionListener().onAdClicked(container, AdInteractType.kWeb,new ABAdNativeData());
                }
                adReporter.reportEventDetail(GdtAdapter.this.abPlatformId,
                        GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId, AdPlatformType.GDT.getPlatformType(), AdType.BANNER_AD.getAdType(),adExtra);
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);
            }
        });
        // The requested size comes straight from the slot and is handed to the wrapper together
        // with the view, container and Activity before loading starts.
        ABAdSize abAdSize = new ABAdSize();
        abAdSize.setWidth(adSlot.getWidth());
        abAdSize.setHeight(adSlot.getHeight());

        bannerAd.bindViews(bannerView,container,(Activity) context,  abAdSize);
        bannerView.loadAD();
        bannerView.setRefresh(0);

    }


    @Override
    public void loadDrawExpressAd(final ABAdSlot adSlot,final AdExtra adExtra, final DrawExpressVideoLoadListener drawExpressVideoLoadListener) {
    }

    /**
     * Loads a full-screen video through the unified interstitial SDK object. Width and height must
     * both be nonzero and the context must be an Activity; either failure calls loadFailed and
     * returns. The size check runs before any field is written, while the Activity check runs
     * after the ids and listener are stored.
     */
    @Override
    public void loadFullScreenVideoAd(final ABAdSlot adSlot,final AdExtra adExtra, final FullScreenVideoLoadListener fullScreenVideoLoadListener) {
        Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();
        final String abPlatformId = adSlot.getAbPlatformId();
        ABFullScreenInfo fullScreenInfo=new ABFullScreenInfo();
        fullScreenInfo.setOrientation(adSlot.getOrientation());
        fullScreenInfo.setWidth(adSlot.getWidth());
        fullScreenInfo.setHeight(adSlot.getHeight());
        // Rejects the slot when either side is 0. For example, width 1080 with height 0 fails
        // here, while 1080 by 1920 passes on to the Activity check.
        if (!(fullScreenInfo.getWidth()!=0&&fullScreenInfo.getHeight()!=0)){
            fullScreenVideoLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9+ StringDecoder.decode(new byte[]{}, ""),adExtra);
            return;
        }
        String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
        this.abPlatformId=abPlatformId;
        this.unionPlacementId=unionPlacementId;
        this.fullScreenVideoListener=fullScreenVideoLoadListener;

        if (!(adSlot.getContext() instanceof Activity)){
            fullScreenVideoLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9+StringDecoder.decode(new byte[]{}, ""),adExtra);
            return;
        }
        // The wrapper gets the Activity and ids. Its interaction listener is read afresh in each
        // callback and may be null.
        final GdtFullScreenVideoInterstitialAd fullScreenAd = new GdtFullScreenVideoInterstitialAd((Activity)adSlot.getContext(),
                abPlatformId, appId,unionPlacementId, adExtra);
        UnifiedInterstitialADListener interstitialAdListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {//广告加载成功
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""), true);
            }

            @Override
            public void onVideoCached() {
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
            }

            @Override
            public void onNoAD(AdError adError) {//广告失败
                fullScreenVideoLoadListener.loadFailed(adError.getErrorCode(),adError.getErrorMsg(),adExtra);
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""),
                        adError.getErrorCode(), adError.getErrorMsg()), true);
            }

            // Success is signalled on render rather than on receive, so the caller only gets an ad
            // that has rendered. The media listener is then attached to the object that the
            // interstitialAd field holds at that moment, and only completion and errors are
            // forwarded.
            @Override
            public void onRenderSuccess() {//视频渲染成功
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""), true);
                fullScreenVideoLoadListener.loadSucceeded(fullScreenAd, adExtra);
                interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoReady(long l) {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoComplete() {
                        if (fullScreenAd.getInteractionListener()!=null){
                            fullScreenAd.getInteractionListener().onVideoComplete();

                        }
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        if (fullScreenAd.getInteractionListener() != null) {
                            fullScreenAd.getInteractionListener().onVideoError(adError.getErrorCode(),adError.getErrorMsg());
                        }
                    }

                    @Override
                    public void onVideoPageOpen() {

                    }

                    @Override
                    public void onVideoPageClose() {

                    }
                });



            }

            @Override
            public void onRenderFail() {//视频渲染失败
            }

            // Same exposure path as the banner: notify the wrapper, attach an EXPOSURE report to
            // adExtra, then pass it to the facade, typed as FULLSCREEN_VIDEO_AD.
            @Override
            public void onADExposure() {//广告曝光
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
                if (fullScreenAd.getInteractionListener()!=null){
                    fullScreenAd.getInteractionListener().onAdShow();

                }
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                exposureTracker.reportError(GdtAdapter.this.abPlatformId, GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId,
                        AdPlatformType.GDT.getPlatformType(), AdType.FULLSCREEN_VIDEO_AD.getAdType(),adExtra);
            }

            // Click reporting mirrors the banner: event detail through adReporter, then a CLICK
            // state report through reportState.
            @Override
            public void onADClicked() {//广告点击
                if (fullScreenAd.getInteractionListener()!=null){
                    fullScreenAd.getInteractionListener().onAdClick(new ABAdNativeData());
                }
                adReporter.reportEventDetail(GdtAdapter.this.abPlatformId,
                        GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId, AdPlatformType.GDT.getPlatformType(), AdType.FULLSCREEN_VIDEO_AD.getAdType(),adExtra);
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);
            }

            @Override
            public void onADLeftApplication() {//广告离开应用

            }

            @Override
            public void onADOpened() {//广告点开

                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);

            }

            // Closing only notifies the wrapper; no report is sent and the SDK object is not
            // destroyed.
            @Override
            public void onADClosed() {//广告关闭
                if (fullScreenAd.getInteractionListener()!=null){
                    fullScreenAd.getInteractionListener().onAdClose();
                }

            }
        };
        interstitialAd =new UnifiedInterstitialAD((Activity) adSlot.getContext(),unionPlacementId,interstitialAdListener);
        // According to the builder comments, autoplay runs with sound on and only on Wi-Fi. The
        // option is set on the SDK object before loadFullScreenAD is called.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)    // 是否在自动播放视频时静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)   // 设置自动播放视频的网络条件
                .build();
        interstitialAd.setVideoOption(videoOption);
        // The wrapper receives the SDK object before the request starts.
        fullScreenAd.setInterstitialAd(interstitialAd);
        interstitialAd.loadFullScreenAD(); // 调用该方式请求广告时，广告素材将被加载为全屏视频

    }

    /**
     * Loads a standard interstitial. It needs an Activity context and a non-null container; the
     * container is used only as the view passed to the interaction listener on show and click.
     * Success fires on onRenderSuccess. The SDK object goes into the interstitialAd field, which
     * full-screen loads also use.
     */
    @Override
    public void loadInterstitialAd(final ABAdSlot adSlot,final AdExtra adExtra, final InterstitialAdLoadListener interstitialAdLoadListener) {
        Context context = adSlot.getContext();
        if (!(context instanceof Activity)){
            interstitialAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);
            return;
        }
        final ViewGroup container = adSlot.getContainer();
        if (container ==null){
            interstitialAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);
            return;
        }

        Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();
        String abPlatformId = adSlot.getAbPlatformId();
        String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
        this.abPlatformId=abPlatformId;
        this.unionPlacementId=unionPlacementId;
        final GdtInterstitialAd gdtAd=new GdtInterstitialAd(abPlatformId, appId, unionPlacementId, adExtra );

        UnifiedInterstitialADListener interstitialAdListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {//广告加载成功
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
            }

            @Override
            public void onVideoCached() {
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
            }

            @Override
            public void onNoAD(AdError adError) {//广告失败
                interstitialAdLoadListener.loadFailed(adError.getErrorCode(),adError.getErrorMsg(),adExtra);
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""),
                        adError.getErrorCode(), adError.getErrorMsg()), true);
            }

            @Override
            public void onRenderSuccess() {//视频渲染成功
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);

                interstitialAdLoadListener.loadSucceeded(gdtAd, adExtra);
            }

            @Override
            public void onRenderFail() {//视频渲染失败
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
            }

            @Override
            public void onADExposure() {//广告曝光
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);

                if (gdtAd.getInteractionListener()!=null){
                    gdtAd.getInteractionListener().onAdShow(container, AdInteractType.kWeb);
                }
                // Exposure follows the same facade path as the other kinds, typed as INTERSTITIAL.
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                exposureTracker.reportError(GdtAdapter.this.abPlatformId, GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId,
                        AdPlatformType.GDT.getPlatformType(), AdType.INTERSTITIAL.getAdType(),adExtra);
            }

            @Override
            public void onADClicked() {//广告点击
                if (gdtAd.getInteractionListener()!=null){
                    gdtAd.getInteractionListener().onAdClicked(container, AdInteractType.kWeb,new ABAdNativeData());
                }
                // The click is sent as event detail and then as a CLICK state report, as for the
                // other kinds.
                adReporter.reportEventDetail(GdtAdapter.this.abPlatformId,
                        GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId, AdPlatformType.GDT.getPlatformType(),AdType.INTERSTITIAL.getAdType(),adExtra);
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);


            }

            @Override
            public void onADLeftApplication() {//广告离开应用

            }

            @Override
            public void onADOpened() {//广告点开

                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);

            }

            @Override
            public void onADClosed() {//广告关闭
                if (gdtAd.getInteractionListener()!=null){
                    gdtAd.getInteractionListener().onAdClose();
                }

            }
        };
        // Built with the placement id field that was stored just above; the wrapper gets the
        // object before loadAD is called.
        interstitialAd=new UnifiedInterstitialAD((Activity) context,this.unionPlacementId,interstitialAdListener);

        gdtAd.setInterstitialAd(interstitialAd);
        interstitialAd.loadAD();
    }

    /**
     * Linkage ads are not supported. loadFailed fires at once, no request is made, and the id list
     * is ignored.
     */
    @Override
    public void loadLinkageAd(List<String> list, final ABAdSlot adSlot,final AdExtra adExtra, NativeAdLoadListener nativeAdLoadListener) {
        nativeAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);

    }

    /**
     * Loads self-rendered native ads through the constructor context, so no Activity check
     * applies. It asks for getNeedCount items. On success, toNativeAds wraps each SDK item, and a
     * null list reaches the caller as null. On failure, the SDK code and message go to loadFailed.
     */
    @Override
    public void loadNativeAd(final ABAdSlot adSlot,final AdExtra adExtra, final NativeAdLoadListener nativeAdLoadListener) {
        Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();

        String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
        String abPlacementId = adSlot.getAbPlatformId();
        this.abPlatformId=abPlacementId;
        nativeUnifiedAd = new NativeUnifiedAD(context, unionPlacementId, new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtils.warn( StringDecoder.decode(new byte[]{},""), adError.getErrorMsg(), true);

                nativeAdLoadListener.loadFailed(adError.getErrorCode(), adError.getErrorMsg(),adExtra);

            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                nativeAdLoadListener.loadSucceeded(toNativeAds(list,adSlot,adExtra), adExtra);

            }
        });
        nativeUnifiedAd.loadData(adSlot.getNeedCount());
        this.unionPlacementId=unionPlacementId;

    }

    /**
     * 信息流
     */
    @Override
    public void loadNativeExpressAd(final ABAdSlot adSlot,final AdExtra adExtra, final NativeExpressAdLoadListener nativeExpressAdLoadListener) {

         // Loads template ads. A nonzero slot width asks for that many dp with automatic height,
         // and a width of 0 asks for the full screen width. Delivered views are wrapped and added
         // to the nativeExpressAds registry, which the later callbacks search.
         Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();

         String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
         String abPlatformId = adSlot.getAbPlatformId();
        this.abPlatformId=abPlatformId;
        this.unionPlacementId=unionPlacementId;
        ADSize adSize =null;
        // The width is cast to int, so a slot width of 320.7 requests 320 dp.
        if (adSlot.getWidth()!=0){
            adSize=new ADSize((int) adSlot.getWidth(), ADSize.AUTO_HEIGHT);// 单位dp
        }else {
            adSize=new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);// 占满屏幕宽度
        }

        nativeExpressAd=new NativeExpressAD(this.context,adSize,unionPlacementId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The list is cut to the need count. For example, 5 views returned with a need
                // count of 3 keeps indices 0 to 2. The extra views are never wrapped or
                // registered, so their later callbacks find no wrapper.
                if (list.size()>adSlot.getNeedCount()){ //超出需求数量时截取
                    nativeExpressAdLoadListener.loadSucceeded(toNativeExpressAds(list.subList(0,adSlot.getNeedCount()),adSlot,adExtra), adExtra);
                }else {
                    nativeExpressAdLoadListener.loadSucceeded(toNativeExpressAds(list,adSlot,adExtra), adExtra);
                }

            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);

            }

            // The wrapper is found by equality between its view and the SDK view, and the first
            // match wins. If none matches, the listener step is skipped but the exposure report is
            // still built and sent.
            @Override
            public void onADExposure(NativeExpressADView adView) {
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                GdtNativeExpressAd successfulAd =null ;
                for (int i = 0; i < nativeExpressAds.size(); i++) {
                    LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "")+ nativeExpressAds.get(i).getABNativeExpressView(), true);
                    LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "")+ adView, true);
                    if (nativeExpressAds.get(i).getABNativeExpressView().equals(adView)){
                        successfulAd =(GdtNativeExpressAd) nativeExpressAds.get(i) ;
                        break;
                    }
                }
                if (successfulAd ==null){
                    LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                }
                if (successfulAd !=null){
                    ABNativeExpressAdInteractionListener listener =successfulAd.getListener();
                    if (listener!=null){
                        listener.onADShow(successfulAd);
                    }
                }

                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                // The exposure report for express ads is typed as NATIVE_AD, the same type used
                // for their clicks.
                exposureTracker.reportError(GdtAdapter.this.abPlatformId, GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId,
                        AdPlatformType.GDT.getPlatformType(), AdType.NATIVE_AD.getAdType(),adExtra);
            }

            // Uses the same registry lookup as exposure. The click is reported even when no
            // wrapper matched.
            @Override
            public void onADClicked(NativeExpressADView adView) {
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                GdtNativeExpressAd successfulAd =null ;
                for (int i = 0; i < nativeExpressAds.size(); i++) {
                    if (nativeExpressAds.get(i).getABNativeExpressView().equals(adView)){
                        successfulAd =(GdtNativeExpressAd) nativeExpressAds.get(i) ;
                        break;
                    }
                }
                if (successfulAd !=null){
                    ABNativeExpressAdInteractionListener listener =successfulAd.getListener();
                    if (listener!=null){
                        listener.onADClicked(successfulAd,new ABAdNativeData());
                    }
                }
                adReporter.reportEventDetail(GdtAdapter.this.abPlatformId,
                        GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId, AdPlatformType.GDT.getPlatformType(),AdType.NATIVE_AD.getAdType(),adExtra);
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);



            }

            // Close only notifies the matched wrapper. It sends no report and leaves the wrapper
            // in the registry.
            @Override
            public void onADClosed(NativeExpressADView adView) {
                GdtNativeExpressAd successfulAd =null ;
                for (int i = 0; i < nativeExpressAds.size(); i++) {
                    if (nativeExpressAds.get(i).getABNativeExpressView().equals(adView)){
                        successfulAd =(GdtNativeExpressAd) nativeExpressAds.get(i) ;
                        break;
                    }
                }
                if (successfulAd !=null){
                    ABNativeExpressAdInteractionListener listener =successfulAd.getListener();
                    if (listener!=null){
                        listener.onADClosed(successfulAd);
                    }
                }

            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }


            @Override
            public void onNoAD(AdError adError) {
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""),
                        adError.getErrorCode(), adError.getErrorMsg()), true);
                nativeExpressAdLoadListener.loadFailed(adError.getErrorCode(),adError.getErrorMsg(),adExtra);

            }
        });
         // Requests getNeedCount views; the same count also bounds the truncation in onADLoaded.
         nativeExpressAd.loadAD(adSlot.getNeedCount());

    }

    /*
     *
     *  激励视频
     * */
    @Override
    public void loadRewardVideoAd(final ABAdSlot adSlot,final AdExtra adExtra, final RewardVideoAdLoadListener rewardVideoAdLoadListener) {

        // Loads a reward video with server-side verification. It needs an Activity context and a
        // reward info on the slot, otherwise loadFailed fires before any field changes. Success
        // fires on onADLoad, and caching is reported separately through onAdRewardVideoCached.
        Context context = adSlot.getContext();
        if (!(context instanceof Activity)){
            rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);
            return;
        }

        final ABRewardInfo rewardInfo = adSlot.getRewardInfo();
        if (rewardInfo==null){
            rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);
            return;
        }

        Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();

        final String abPlatformId = adSlot.getAbPlatformId();

        String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
        this.abPlatformId=abPlatformId;
        this.unionPlacementId=unionPlacementId;
        // The wrapper is built from the fields just set, along with the Activity and the slot.
        final GdtRewardVideoAd rewardAd=new GdtRewardVideoAd(this.abPlatformId, this.appId, this.unionPlacementId, (Activity) context, adSlot, adExtra);

        RewardVideoADListener interstitialAdListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {

                rewardVideoAdLoadListener.loadSucceeded(rewardAd, adExtra);

            }

            @Override
            public void onVideoCached() {//视频资源缓存成功.
                rewardVideoAdLoadListener.onAdRewardVideoCached();
            }

            @Override
            public void onADShow() {//广告页面曝光

            }

            // The exposure report also carries the slot's reward info. It goes through the facade
            // like the other kinds, typed as REWARD_VIDEO_AD.
            @Override
            public void onADExpose() {//广告曝光

                if (rewardAd.getListener()!=null){
                    rewardAd.getListener().onAdShow();
                }
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(abPlatformId);
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setRewardInfo(rewardInfo);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                exposureTracker.reportError(GdtAdapter.this.abPlatformId, GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId,
                        AdPlatformType.GDT.getPlatformType(), AdType.REWARD_VIDEO_AD.getAdType(),adExtra);
            }

            // The reward is passed on and reported only when the wrapper has an interaction
            // listener; otherwise this callback does nothing. The transaction id taken from the
            // SDK map is written both to the shared rewardInfo object and to the report.
            @Override
            public void onReward(Map<String, Object> map) {//激励广告奖励的发放
                if (rewardAd.getListener()!=null){
                    rewardInfo.setTransId(map.get(StringDecoder.decode(new byte[]{}, "")));
                    rewardAd.getListener().onRewardVerify(true,rewardInfo);
                    stateReport = new ABAdStateReport();
                    stateReport.setAbPlatformId(abPlatformId);
                    stateReport.setUnique_id(adSlot.getUniqueId());
                    stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                    stateReport.setRewardInfo(rewardInfo);
                    stateReport.setAbReportType(ABAdReportType.REWARD.getReportType());
                    stateReport.setGdt_trans_id(map.get(StringDecoder.decode(new byte[]{}, "")));
                    reportState(stateReport,adExtra);

                }
            }

            @Override
            public void onADClick() {//广告点击
                if (rewardAd.getListener()!=null){
                    rewardAd.getListener().onAdClick(new ABAdNativeData());
                }
                adReporter.reportEventDetail(GdtAdapter.this.abPlatformId,
                        GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId, AdPlatformType.GDT.getPlatformType(), AdType.REWARD_VIDEO_AD.getAdType(),adExtra);

                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(abPlatformId);
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setRewardInfo(rewardInfo);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);
            }

            // Completion is likewise forwarded and reported as VIDEO_COMPLETE only when a listener
            // is present.
            @Override
            public void onVideoComplete() {//视频播放结束
                if (rewardAd.getListener()!=null){
                    rewardAd.getListener().onVideoComplete();
                    stateReport = new ABAdStateReport();
                    stateReport.setAbPlatformId(abPlatformId);
                    stateReport.setUnique_id(adSlot.getUniqueId());
                    stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                    stateReport.setRewardInfo(rewardInfo);
                    stateReport.setAbReportType(ABAdReportType.VIDEO_COMPLETE.getReportType());
                    reportState(stateReport,adExtra);

                }
            }

            @Override
            public void onADClose() {//广告流程结束，关闭弹窗
                if (rewardAd.getListener()!=null){
                    rewardAd.getListener().onAdClose();
                }


            }

            // A single callback covers both load and playback errors. Both the load listener and,
            // if present, the wrapper's listener receive the code and message.
            @Override
            public void onError(AdError adError) {
                rewardVideoAdLoadListener.loadFailed(adError.getErrorCode(),adError.getErrorMsg(),adExtra);
                LogUtils.warn( StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""),
                        adError.getErrorCode(), adError.getErrorMsg()), true);
                if (rewardAd.getListener()!=null){
                    rewardAd.getListener().onVideoError(adError.getErrorCode(),adError.getErrorMsg());
                }
            }
        };

        // 服务端验证参数
        Gson gson = new GsonBuilder().create();

        // The verification user id prefers the slot's unique id and falls back to the reward's
        // user id only when the unique id is null; an empty unique id is still used.
        String userId = adSlot.getUniqueId() != null ? adSlot.getUniqueId() : rewardInfo.getRewardUserId();
        // The custom data is the slot's JSON parameter when it is not null; otherwise it is the
        // reward info serialized by Gson.
        String customData = adSlot.getJsonParam()!=null?adSlot.getJsonParam():gson.toJson(rewardInfo);
        //自定义参数准备
        Map extraInfo = new HashMap<>();
        // Six entries are collected: flow id, impression id, platform id, app id, placement id and
        // the custom data. They are serialized into one JSON string, which becomes the SDK's
        // custom data for server-side verification.
        extraInfo.put(StringDecoder.decode(new byte[]{}, ""), adExtra.getFlowUniqueId());
        extraInfo.put(StringDecoder.decode(new byte[]{}, ""), adExtra.getImpId());
        extraInfo.put(StringDecoder.decode(new byte[]{}, ""), abPlatformId);
        extraInfo.put(StringDecoder.decode(new byte[]{}, ""), appId);
        extraInfo.put(StringDecoder.decode(new byte[]{}, ""), unionPlacementId);
        extraInfo.put(StringDecoder.decode(new byte[]{}, ""), customData);

        String jsonExtInfo = gson.toJson(extraInfo);

        LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "")+ jsonExtInfo, true);

        // The SDK object is built with the placement id field set above. Its verification options
        // are applied before loadAD is called.
        rewardVideoAd= new RewardVideoAD(context, this.unionPlacementId, interstitialAdListener);

        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                .setCustomData(jsonExtInfo)
                .setUserId(userId).build();
        rewardVideoAd.setServerSideVerificationOptions(options);

        rewardVideoAd.loadAD();
        // The wrapper receives the SDK object only after loadAD has been called.
        rewardAd.setRewardVideoAd(rewardVideoAd);

    }
    /*
     *
     * 开屏
     */

    @Override
    public void loadSplashAd(final ABAdSlot adSlot,final AdExtra adExtra, final SplashAdLoadListener splashAdLoadListener) {
        // Fetches a splash ad without displaying it. An Activity context is required. When the
        // slot has no container, a new FrameLayout that fills its parent is used instead. The
        // wrapper gets a separate child FrameLayout at construction and the container later.
        // Success fires on onADLoaded.
        Context context = adSlot.getContext();
        if (!(context instanceof Activity)){//GDT 必须是 Activity
            splashAdLoadListener.loadFailed(AdConstants.CODE_10009,AdConstants.TEXT_9,adExtra);
            return ;
        }
        Map<AdPlatform, String> unionPlacementMap = adSlot.getUnionPlacementMap();
        String abPlatformId = adSlot.getAbPlatformId();
        final ViewGroup container ;
        if (adSlot.getContainer() == null) {
            container = new FrameLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container = adSlot.getContainer();
        }

        String unionPlacementId = unionPlacementMap.get(AdPlatform.kGDTPlatform);
        this.abPlatformId=abPlatformId;
        this.unionPlacementId=unionPlacementId;
        final FrameLayout subContainer  = new  FrameLayout(context);
        final GdtSplashAd gdtSplashAd = new GdtSplashAd(subContainer, abPlatformId,appId, unionPlacementId, adExtra);

        // The timeout comes from the slot's GDT timeout. fetchAdOnly requests the ad without
        // showing it, and the wrapper receives the SDK object and the container right after.
        splashAd = new SplashAD((Activity)context, unionPlacementId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                ABSplashInteractionListener listener =gdtSplashAd.getListener();
                if (listener!=null){

                    LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
                    listener.onAdDismiss();

                }

            }
            @Override
            public void onNoAD(AdError adError) {//广告失败
                splashAdLoadListener.loadFailed(adError.getErrorCode(),adError.getErrorMsg(),adExtra);
            }

            @Override
            public void onADPresent() {//广告加载展示
                LogUtils.error(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), true);
                ABSplashInteractionListener listener =gdtSplashAd.getListener();
                if (listener!=null){
                    listener.onAdShow();
                }

            }
            @Override
            public void onADLoaded(long l) {//广告加载成功
                LogUtils.error(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), true);
                splashAdLoadListener.loadSucceeded(gdtSplashAd, adExtra);

            }
            @Override
            public void onADTick(long l) {
            }
            // Exposure notifies the wrapper through onAdExposure, separately from onAdShow, which
            // fires on onADPresent. It then follows the facade path, typed as SPLASH_AD.
            @Override
            public void onADExposure() {//广告曝光
                LogUtils.error(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), true);
                if (gdtSplashAd.getListener()!=null){
                    gdtSplashAd.getListener().onAdExposure();
                }
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                exposureTracker.reportError(GdtAdapter.this.abPlatformId, GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId,
                        AdPlatformType.GDT.getPlatformType(), AdType.SPLASH_AD.getAdType(),adExtra);

            }

            // The click passes the chosen container to the listener and is then reported as event
            // detail and as a CLICK state report.
            @Override
            public void onADClicked() {//广告点击

                ABSplashInteractionListener listener =gdtSplashAd.getListener();
                if (listener!=null){
                    LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
                    listener.onAdClicked(container,new ABAdNativeData());
                }
                adReporter.reportEventDetail(GdtAdapter.this.abPlatformId,
                        GdtAdapter.this.appId, GdtAdapter.this.unionPlacementId, AdPlatformType.GDT.getPlatformType(), AdType.SPLASH_AD.getAdType(),adExtra);
                stateReport = new ABAdStateReport();
                stateReport.setAbPlatformId(adSlot.getAbPlatformId());
                stateReport.setUnique_id(adSlot.getUniqueId());
                stateReport.setUnion_place_id(GdtAdapter.this.unionPlacementId);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(stateReport,adExtra);
            }

        }, adSlot.getGDTTimeout()).fetchAdOnly();
        gdtSplashAd.setSplashAd(splashAd,container);


    }

    @Override
    public String getAppId() {
        return appId;
    }


    /**
     * Callback from the event facade. Only code 109 with an AdExtra payload has an effect: it
     * sends the state report that an exposure callback stored on that AdExtra. Any other code, or
     * any other payload type, is ignored.
     */
    @Override
    public void response(int code, Object requestData ,String requestId,Object reportData) {
        switch (code){
            case 109:
                if (reportData instanceof AdExtra){
                    AdExtra adExtra = (AdExtra) reportData;
                    ABAdStateReport stateReport = adExtra.getABAdStateReport();
                    reportState(stateReport,adExtra);
                    LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Facade failures are only logged; no report is retried.
     */
    @Override
    public void fail(int code,String requestData , int requestId, Object reportData, Exception e) {
        LogUtils.errorCaller(code+ StringDecoder.decode(new byte[]{}, "")+requestData, true);
    }



    @Override
    public AdPlatformType getPlatform() {
        return AdPlatformType.GDT;
    }

    /*
     *
     * 状态上报
     * */
    private void reportState(ABAdStateReport stateReport,AdExtra adExtra) {
        // Fills the two fields shared by every report, the app id and the platform type turned
        // into a string, and then sends through the holder's current report helper. That helper is
        // fetched on each call rather than taken from adReporter.
        stateReport.setUnion_app_id(appId);
        stateReport.setUnion_type(AdPlatformType.GDT.getPlatformType()+"");
        ReportHelperHolder.getInstance().getReportHelper().reportAdState(stateReport,adExtra);
    }



    /*
     *  封装原生转适配
     *
     * */
    private   List<ABNativeAd> toNativeAds(List<NativeUnifiedADData> nativeUnifiedAdList,final ABAdSlot adSlot,final AdExtra adExtra) {

        // Wraps each native item with the ids currently held in the fields. A null input returns
        // null, and an empty list returns an empty list.
        if (nativeUnifiedAdList == null) {
            return null;
        }
        List<ABNativeAd> nativeAdList = new ArrayList<>();
        for (NativeUnifiedADData nativeUnifiedAd : nativeUnifiedAdList) {
            nativeAdList.add(new GdtNativeAd(nativeUnifiedAd,abPlatformId, appId, unionPlacementId, adSlot,adExtra));
        }
        return nativeAdList;
    }
    /*
     *  封装信息流转适配
     * */
    private   List<ABNativeExpressAd> toNativeExpressAds(List<NativeExpressADView> nativeUnifiedAdList,final ABAdSlot adSlot,final AdExtra adExtra) {

        // Works like toNativeAds for express views, but each wrapper also gets its view set and is
        // added to the registry so that express callbacks can match it later. A null input returns
        // null and registers nothing.
        if (nativeUnifiedAdList == null) {
            return null;
        }
        List<ABNativeExpressAd> nativeAdList = new ArrayList<>();

        for (NativeExpressADView nativeUnifiedAd : nativeUnifiedAdList) {
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "")+nativeUnifiedAd, true);
            GdtNativeExpressAd gdtNativeExpressAd =new GdtNativeExpressAd(nativeUnifiedAd,abPlatformId, appId, unionPlacementId, adSlot,adExtra);

            gdtNativeExpressAd.setNativeView(nativeUnifiedAd);



            nativeExpressAds.add(gdtNativeExpressAd);
            nativeAdList.add(gdtNativeExpressAd);


        }
        return nativeAdList;
    }

    /**
     * Destroys the current banner view if there is one. The field is not cleared, so it still
     * holds the destroyed view.
     */
    @Override
    public void destroyBannerAd() {
        if (bannerView!=null){
            bannerView.destroy();
        }
    }

    /**
     * Destroys whichever interstitial object the shared field holds, which may come from a
     * full-screen load. The field is not cleared.
     */
    @Override
    public void destroyInterstitialAd() {
        LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);

        if (interstitialAd!=null){
            LogUtils.warn( StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{},""), true);
            interstitialAd.destroy();
        }

    }
}
