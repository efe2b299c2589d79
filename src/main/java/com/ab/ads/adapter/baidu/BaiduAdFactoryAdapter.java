/*
 * Adapts the Baidu ad SDK to the shared loader interfaces for full-screen video, interstitial,
 * native feed, native express, reward video and splash ads. Each load method reads the Baidu
 * placement from the slot's union placement map and builds a wrapper object. It then creates the
 * SDK ad with an anonymous listener and hands the wrapper to the caller's load listener once the
 * SDK signals readiness. The SDK listeners forward show, click, close and video events to the
 * wrapper's interaction listener when one is set, and build ABAdStateReport objects. Exposure
 * reports are stored in the AdExtra and passed to AdEventFacade, which was created with this
 * object as its ResultListener. When response receives task 109 carrying an AdExtra, it sends that
 * extra's stored report on through reportState.
 */
package com.ab.ads.adapter.baidu;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ab.ads.AdConstants;
import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.loader.AudioAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.BannerAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.DrawExpressVideoLoadListener;
import com.ab.ads.abadinterface.listener.loader.FullScreenVideoLoadListener;
import com.ab.ads.abadinterface.listener.loader.InterstitialAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.NativeAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.NativeExpressAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.RewardVideoAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.SplashAdLoadListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.google.gson.ab.Gson;
import com.google.gson.ab.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges the Baidu SDK to the shared ad interfaces. It also reports exposures, clicks, rewards
 * and video completion, and receives the results of those reports through ResultListener.
 * abPlatformId and unionPlacementId are instance fields that every load call overwrites. Callbacks
 * other than full-screen video read them when they fire, not when the load started, so two overlapping loads on one instance
 * report with the values of the later load.
 */
public class BaiduAdFactoryAdapter implements ABAdInternalFactory, ABFactoryPlatformInterface, ResultListener {
    private String                abPlatformId;
    private String                unionPlacementId;
    /**
     * Created in the constructor with this adapter as its ResultListener, so the results of the
     * facade's calls come back through response and fail below.
     */
    private AdEventFacade         reportHelper;
    /**
     * Scratch reference that every reporting callback reassigns to a fresh ABAdStateReport, fills
     * and sends straight away; it holds nothing between callbacks that later code relies on.
     */
    private ABAdStateReport       adStateReport;

    private Context       context;
    private String        appId;
    private String        userAgent;
    /**
     * The four SDK fields below hold the most recent SDK object of their kind; each load call
     * replaces the previous one, and the same object is also handed to the wrapper it belongs to.
     */
    private RewardVideoAd rewardVideoAd;
    private BaiduNativeManager nativeManager;
    private ExpressInterstitialAd interstitialAd;
    private SplashAd              splashAd;

    private BannerDestroyInterface bannerDestroyCallback;

    /**
     * Keeps the context and Baidu app id that every load and every report uses; the user agent is
     * read once from saved preferences when the adapter is constructed.
     */
    public BaiduAdFactoryAdapter(Context context, String appId, BannerDestroyInterface bannerDestroyInterface) {
        this.context = context;
        this.appId = appId;
        this.bannerDestroyCallback = bannerDestroyInterface;
        userAgent = PrefsUtils.getSavedString(StringConfig.Keys.userAgent);
        reportHelper = new AdEventFacade(this);
    }

    /**
     * 构建listNative广告对象
     *
     * @param responses           百度返回的List<NativeResponse>
     */
    private List<ABNativeAd> buildNativeAds(List<NativeResponse> responses, ABAdSlot adParameter, AdExtra baiduRequestParams) {
        // A null SDK list yields null rather than an empty list, and loadNativeAd passes that null
        // straight to loadSucceeded.
        if (responses == null) {
            return null;
        }
        List<ABNativeAd> ads = new ArrayList();
        for (NativeResponse response : responses) {
            // Each wrapper gets the current field values of abPlatformId and unionPlacementId,
            // that is, those of the latest load on this instance at the moment the callback runs.
            BaiduNativeAd baiduNativeAd = new BaiduNativeAd(context, response, abPlatformId, unionPlacementId, appId, adParameter, baiduRequestParams);
            ads.add(baiduNativeAd);
        }
        return ads;
    }

    /**
     * Same mapping as buildNativeAds, for express responses; null in gives null out.
     */
    private List<ABNativeExpressAd> buildNativeExpressAds(List<ExpressResponse> responses, ABAdSlot adParameter, AdExtra baiduRequestParams) {
        if (responses == null) {
            return null;
        }
        List<ABNativeExpressAd> ads = new ArrayList();
        for (ExpressResponse response : responses) {
            BaiduNativeExpressAd baiduNativeExpressAd = new BaiduNativeExpressAd(response, abPlatformId, unionPlacementId, appId, adParameter, baiduRequestParams);
            ads.add(baiduNativeExpressAd);
        }
        return ads;
    }

    /**
     * Stamps the report in place with this adapter's app id and Baidu's platform type as a string
     * before the BDAdapterHolder adapter sends it, so callers need to set only the id, placement
     * and report type.
     */
    private void reportState(ABAdStateReport adStateReport, AdExtra requestParams) {
        adStateReport.setUnion_app_id(appId);
        adStateReport.setUnion_type(AdPlatformType.BD.getPlatformType() + "");
        BDAdapterHolder.getInstance().getAdapter().reportAdState(adStateReport, requestParams);
    }

    /**
     * Both destroy hooks return without doing anything.
     */
    @Override
    public void destroyBannerAd() {
    }

    @Override
    public void destroyInterstitialAd() {

    }

    @Override
    public void fail(int caller, String message, int taskId, Object tag, Exception e) {
        // Only logs the failure; nothing is retried and no listener is told.
        LogUtils.errorCaller(caller + "：上报百青藤曝光失败，错误信息：" + message, true);
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public AdPlatformType getPlatform() {
        return AdPlatformType.BD;
    }

    /**
     * Audio ads are not offered through Baidu here, so the load fails at once, synchronously, with
     * CODE_10009 and TEXT_9.
     */
    @Override
    public void loadAudioAd(ABAdSlot ABAdSlot, AdExtra adExtra, AudioAdLoadListener audioAdLoadListener) {
        audioAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
    }

    /**
     * Returns without touching the SDK or calling the listener.
     */
    @Override
    public void loadBannerAd(ABAdSlot mAdParameter, AdExtra requestParams, BannerAdLoadListener listener) {
    }

    @Override
    public void loadDrawExpressAd(ABAdSlot mAdParameter, AdExtra requestParams, DrawExpressVideoLoadListener
            listener) {
        // Draw-express video fails synchronously with the same CODE_10009 and TEXT_9 pair used for
        // other unsupported requests.
        listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, requestParams);
    }

    @Override
    public void loadFullScreenVideoAd(ABAdSlot adParameter, AdExtra adExtra, FullScreenVideoLoadListener
            fullScreenVideoLoadListener) {
        // The slot's context, not the adapter's field, is what the Activity check applies to and
        // what the SDK ad is created with; the wrapper is given the adapter's own context instead.
        Context context = adParameter.getContext();
        if (!(context instanceof Activity)) {
            fullScreenVideoLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }
        Map<AdPlatform, String> unionPlacementMap = adParameter.getUnionPlacementMap();
        // If the map has no Baidu entry this is null, and it is passed to the wrapper and the SDK
        // unchanged.
        String unionPlacemendId = unionPlacementMap.get(AdPlatform.kBDPlatform);
        // These fields are overwritten here; the callbacks below read the final local copies.
        final String abPlatformId = adParameter.getAbPlatformId();
        final String unionPlacementId = unionPlacemendId;
        this.abPlatformId = abPlatformId;
        this.unionPlacementId = unionPlacementId;
        // The wrapper is built before the SDK ad so that the anonymous listener can capture it and
        // route every event through its interaction listener.
        BaiduFullScreenVideoAd adapter = new BaiduFullScreenVideoAd(this.context, unionPlacemendId, this.appId, adExtra);
        FullScreenVideoAd fullScreenVideoAd = new FullScreenVideoAd(context, unionPlacemendId,
                new FullScreenVideoAd.FullScreenVideoAdListener() {
                    @Override
                    public void onAdClick() {
                        if (adapter.getInteractionListener() != null) {
                            adapter.getInteractionListener().onAdClick(new ABAdNativeData());
                        }
                        // A click produces two reports: a CLICK state report through reportState,
                        // then a separate reportClick call with the full-screen ad type.
                        adStateReport = new ABAdStateReport();
                        adStateReport.setAbPlatformId(abPlatformId);
                        adStateReport.setUnique_id(adParameter.getUniqueId());
                        adStateReport.setUnion_place_id(unionPlacementId);
                        adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                        reportState(adStateReport, adExtra);
                        BDAdapterHolder.getInstance().getAdapter().reportClick(abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(),
                                AdType.FULLSCREEN_VIDEO_AD.getAdType(), adExtra);
                    }

                    @Override
                    public void onAdClose(float v) {
                        if (adapter.getInteractionListener() != null) {
                            adapter.getInteractionListener().onAdClose();
                        }
                    }

                    @Override
                    public void onAdFailed(String message) {
                        // The SDK gives no code, so -1 is used; concatenating with an empty string
                        // turns a null message into the text "null".
                        fullScreenVideoLoadListener.loadFailed(-1, "" + message, adExtra);
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdShow() {
                        if (adapter.getInteractionListener() != null) {
                            adapter.getInteractionListener().onAdShow();
                        }
                        // The exposure report is stored in adExtra before the facade call, so that
                        // response can later read it back from the same AdExtra.
                        adStateReport = new ABAdStateReport();
                        adStateReport.setAbPlatformId(abPlatformId);
                        adStateReport.setUnique_id(adParameter.getUniqueId());
                        adStateReport.setUnion_place_id(unionPlacementId);
                        adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                        adExtra.setABAdStateReport(adStateReport);
                        reportHelper.reportError(abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(), AdType.FULLSCREEN_VIDEO_AD.getAdType(), adExtra);
                    }

                    @Override
                    public void onAdSkip(float v) {
                        if (adapter.getInteractionListener() != null) {
                            adapter.getInteractionListener().onSkippedVideo();
                        }
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        if (adapter.getInteractionListener() != null) {
                            adapter.getInteractionListener().onVideoError(-1, "bd视频下载失败");
                        }
                        // A download failure reaches both the interaction listener, if any, and
                        // the load listener, which then sees a failure after possibly nothing
                        // else.
                        fullScreenVideoLoadListener.loadFailed(-1, "bd视频下载失败", adExtra);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        // Load success is signalled only when the video has downloaded; onAdLoaded
                        // does nothing. A download failure calls loadFailed instead.
                        fullScreenVideoLoadListener.loadSucceeded(adapter, adExtra);
                    }

                    @Override
                    public void playCompletion() {
                        if (adapter.getInteractionListener() != null) {
                            adapter.getInteractionListener().onVideoComplete();
                        }
                    }
                }, false);
        // The SDK object is passed to the wrapper only after load() has been called on it.
        fullScreenVideoAd.load();
        adapter.setFullScreenVideoAd(fullScreenVideoAd);
    }

    @Override
    public void loadInterstitialAd(final ABAdSlot adParameter, final AdExtra requestParams, final InterstitialAdLoadListener listener) {
        Context context = adParameter.getContext();
        // The cast below requires the context to be an Activity, so any other context, including
        // null, fails the load here.
        if (!(context instanceof Activity)) {
            listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, requestParams);
            return;
        }
        // The container is required because the show and click callbacks pass it to the
        // interaction listener as the ad's view.
        final ViewGroup container = adParameter.getContainer();
        if (container == null) {
            listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, requestParams);
            return;
        }
        Activity activity = (Activity) context;
        Map<AdPlatform, String> unionPlacementMap = adParameter.getUnionPlacementMap();
        String unionPlacemendId = unionPlacementMap.get(AdPlatform.kBDPlatform);
        this.abPlatformId = adParameter.getAbPlatformId();
        this.unionPlacementId = unionPlacemendId;
        // Unlike the full-screen path, the interstitial wrapper receives the Activity itself.
        final BaiduInterstitialAd adapter = new BaiduInterstitialAd(activity, unionPlacemendId, this.appId, requestParams);

        // The interstitialAd field is replaced on every call, so only the newest interstitial
        // stays referenced by this adapter.
        interstitialAd = new ExpressInterstitialAd(context, unionPlacemendId);
        interstitialAd.setLoadListener(new ExpressInterstitialListener() {
            /**
             * 广告缓存成功回调
             */
            @Override
            public void onAdCacheSuccess() {
            }

            /**
             * 广告缓存失败回调
             */
            @Override
            public void onAdCacheFailed() {

            }

            /**
             * 广告曝光回调
             */
            @Override
            public void onADExposed() {
                if (adapter.getInteractionListener() != null) {
                    // Interstitial shows and clicks are always reported to the interaction
                    // listener with the kWeb interaction type.
                    adapter.getInteractionListener().onAdShow(container,AdInteractType.kWeb);
                }
                adStateReport = new ABAdStateReport();
                adStateReport.setAbPlatformId(abPlatformId);
                adStateReport.setUnique_id(adParameter.getUniqueId());
                adStateReport.setUnion_place_id(unionPlacementId);
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                requestParams.setABAdStateReport(adStateReport);
                // As in the other exposure paths, the report rides inside requestParams so
                // response can retrieve it after the facade call.
                reportHelper.reportError(abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(), AdType.INTERSTITIAL.getAdType(), requestParams);
            }

            /**
             * 曝光失败回调
             */
            @Override
            public void onADExposureFailed() {
            }

            /**
             * 广告点击回调
             */
            @Override
            public void onAdClick() {
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onAdClicked(container,AdInteractType.kWeb,new ABAdNativeData());
                }
                // Here the click goes to reportClick first and the CLICK state report is sent
                // second, the reverse of the full-screen order.
                BDAdapterHolder.getInstance().getAdapter().reportClick(abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(),
                        AdType.INTERSTITIAL.getAdType(),
                        requestParams
                );
                adStateReport = new ABAdStateReport();
                adStateReport.setAbPlatformId(abPlatformId);
                adStateReport.setUnique_id(adParameter.getUniqueId());
                adStateReport.setUnion_place_id(unionPlacementId);
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportState(adStateReport, requestParams);
            }

            /**
             * 广告关闭回调
             */
            @Override
            public void onAdClose() {
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onAdClose();
                }
            }

            /**
             * 视频下载成功回调
             */
            @Override
            @Deprecated
            public void onVideoDownloadSuccess() {
            }

            /**
             * 视频下载失败回调
             */
            @Override
            @Deprecated
            public void onVideoDownloadFailed () {
            }

            /**
             * 广告加载成功回调
             */
            @Override
            public void onADLoaded() {
                LogUtils.error("print", "百青藤请求成功了,回调了onAdLoadSucceeded", true);
                // Interstitial success is signalled on onADLoaded, not on caching or video
                // download, so the caller may show it before the cache callbacks arrive.
                listener.loadSucceeded(adapter, requestParams);
            }

            /**
             * 广告发生错误回调
             *
             * @param err 错误码
             * @param msg err描述
             */
            @Override
            public void onAdFailed(int err, String msg) {
                LogUtils.error("print", "百青藤请求失败了,回调了onAdFailed:" + msg, true);
                // Both onAdFailed and onNoAd map to CODE_10001; the SDK's own error code is
                // dropped and only its message survives, behind a prefix that tells the two cases
                // apart.
                listener.loadFailed(AdConstants.CODE_10001, "百青藤请求插屏失败：" + msg, requestParams);
            }

            /**
             * 无广告回调
             *
             * @param err 错误码
             * @param msg err描述
             */
            @Override
            public void onNoAd(int err, String msg) {
                LogUtils.error("print", "百青藤请求失败了,回调了onNoAd:" + msg, true);
                listener.loadFailed(AdConstants.CODE_10001, "百青藤请求插屏无广告：" + msg, requestParams);
            }

            @Override
            public void onLpClosed() {

            }
        });
        // The SDK object is attached to the wrapper before load(), the reverse of the full-screen
        // path.
        adapter.setInterstitialAd(interstitialAd);
        interstitialAd.load();
    }

    @Override
    public void loadLinkageAd(List<String> list, ABAdSlot ABAdSlot, AdExtra adExtra, NativeAdLoadListener nativeAdLoadListener) {
        nativeAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
    }

    @Override
    public void loadNativeAd(final ABAdSlot mAdParameter, final AdExtra requestParams, final NativeAdLoadListener listener) {
        // Sets the shared fields that buildNativeAds reads later when it creates each wrapper.
        String placementId = mAdParameter.getUnionPlacementMap().get(AdPlatform.kBDPlatform);
        this.unionPlacementId = placementId;
        abPlatformId = mAdParameter.getAbPlatformId();
        // A new manager replaces the field on each call; the express loader below reuses the same
        // field.
        nativeManager = new BaiduNativeManager(context, placementId);
        // needCount is captured now; the callback trims the SDK's list to it.
        final int needCount = mAdParameter.getNeedCount();

        // No request parameters are passed to the feed request.
        nativeManager.loadFeedAd(null, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // Example: needCount 3 and five responses give subList(0, 3), so three wrappers;
                // two responses are all kept; needCount 0 with any non-empty list gives an empty
                // list.
                if (list != null && list.size() > needCount) {
                    listener.loadSucceeded(buildNativeAds(list.subList(0, needCount), mAdParameter, requestParams), requestParams);
                } else {
                    // A null list reaches this branch and produces loadSucceeded with a null ad
                    // list rather than a failure.
                    listener.loadSucceeded(buildNativeAds(list, mAdParameter, requestParams), requestParams);
                }
            }

            @Override
            public void onNativeFail(int code, String message, NativeResponse response) {
                // The SDK's code and message are forwarded unchanged, for both a failure and no
                // fill.
                listener.loadFailed(code, message, requestParams);
            }

            @Override
            public void onNoAd(int code, String message, NativeResponse response) {
                listener.loadFailed(code, message, requestParams);
            }

            @Override
            public void onLpClosed() {

            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }
        });
    }

    @Override
    public void loadNativeExpressAd(final ABAdSlot mAdParameter, final AdExtra requestParams, final NativeExpressAdLoadListener listener) {
        String placementId = mAdParameter.getUnionPlacementMap().get(AdPlatform.kBDPlatform);
        // Sets the shared fields that buildNativeExpressAds reads when wrapping each response.
        this.abPlatformId = mAdParameter.getAbPlatformId();
        this.unionPlacementId = placementId;

        nativeManager = new BaiduNativeManager(context, placementId);
        nativeManager.loadExpressAd(null, new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> responses) {
                // A null response list is treated as a failure with CODE_10001 and TEXT_1, unlike
                // the native feed path, which reports success with null.
                if (responses != null) {
                    // getNeedCount is read from the slot when the callback runs, not captured at
                    // load time; five responses with a need of two produce two wrappers.
                    if (responses.size() > mAdParameter.getNeedCount()) {
                        listener.loadSucceeded(buildNativeExpressAds(responses.subList(0, mAdParameter.getNeedCount()), mAdParameter, requestParams), requestParams);
                    } else {
                        listener.loadSucceeded(buildNativeExpressAds(responses, mAdParameter, requestParams), requestParams);
                    }
                } else {
                    listener.loadFailed(AdConstants.CODE_10001, AdConstants.TEXT_1, requestParams);
                }
            }

            @Override
            public void onNativeFail(int code, String message, ExpressResponse response) {
                // SDK failure and no-fill codes are forwarded as given.
                listener.loadFailed(code, message, requestParams);
            }

            @Override
            public void onNoAd(int code, String message, ExpressResponse response) {
                listener.loadFailed(code, message, requestParams);

            }

            @Override
            public void onLpClosed() {

            }

            @Override
            public void onVideoDownloadSuccess() {

            }

            @Override
            public void onVideoDownloadFailed() {

            }
        });
    }

    @Override
    public void loadRewardVideoAd(final ABAdSlot adParameter, final AdExtra adExtra,
                                  final RewardVideoAdLoadListener rewardVideoAdLoadListener) {
        // A reward load needs both an Activity context and reward info on the slot; either missing
        // fails at once with CODE_10009.
        final Context context = adParameter.getContext();
        if (!(context instanceof Activity)) {
            rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }

        final ABRewardInfo rewardInfo = adParameter.getRewardInfo();
        if (rewardInfo == null) {
            rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }
        Map<AdPlatform, String> unionPlacementMap = adParameter.getUnionPlacementMap();
        String unionPlacemendId = unionPlacementMap.get(AdPlatform.kBDPlatform);
        this.abPlatformId = adParameter.getAbPlatformId();
        this.unionPlacementId = unionPlacemendId;
        Gson gson = new GsonBuilder().create();
        // The slot's unique id is used as the SDK user id when present; only when it is null does
        // the reward info's user id take its place.
        String userId = adParameter.getUniqueId() == null ? adParameter.getRewardInfo().getRewardUserId() : adParameter.getUniqueId();

        // The slot's JSON param is used verbatim when present, otherwise the reward info is
        // serialized with Gson.
        String reportExtra = adParameter.getJsonParam() != null ? adParameter.getJsonParam() : gson.toJson(adParameter.getRewardInfo());

        // placement_id and union_place_id get the same value, because the field was set from
        // unionPlacemendId just above.
        Map<String, String> reportExtraMap = new HashMap<>();
        reportExtraMap.put("flow_unique_id", adExtra.getFlowUniqueId());
        reportExtraMap.put("imp_id", adExtra.getImpId());
        reportExtraMap.put("placement_id", unionPlacemendId);
        reportExtraMap.put("union_app_id", appId);
        reportExtraMap.put("union_place_id", unionPlacementId);
        reportExtraMap.put("extra", reportExtra);
        // The map is serialized into one JSON object string; key order follows the HashMap and is
        // not fixed.
        String extra = gson.toJson(reportExtraMap);

        // The wrapper receives the Activity, the whole slot and the extra so it can show the ad
        // later.
        final BaiduRewardVideoAd adapter = new BaiduRewardVideoAd((Activity) context, unionPlacemendId, adParameter, appId, adExtra);
        rewardVideoAd = new RewardVideoAd(context, unionPlacemendId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onAdShow();
                }
                adStateReport = new ABAdStateReport();
                adStateReport.setAbPlatformId(abPlatformId);
                adStateReport.setUnique_id(adParameter.getUniqueId());
                adStateReport.setUnion_place_id(unionPlacementId);
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // Every reward-path report carries the reward info, unlike the other ad types.
                adStateReport.setRewardInfo(rewardInfo);
                adExtra.setABAdStateReport(adStateReport);
                reportHelper.reportError(abPlatformId,appId,unionPlacementId,AdPlatformType.BD.getPlatformType(), AdType.REWARD_VIDEO_AD.getAdType(),adExtra);
            }

            @Override
            public void onAdClick() {
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onAdClick(new ABAdNativeData());
                }
                // The click goes to reportClick before the CLICK state report, as in the
                // interstitial path.
                BDAdapterHolder.getInstance().getAdapter().reportClick(abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(),
                        AdType.REWARD_VIDEO_AD.getAdType(),
                        adExtra);
                adStateReport = new ABAdStateReport();
                adStateReport.setAbPlatformId(abPlatformId);
                adStateReport.setUnique_id(adParameter.getUniqueId());
                adStateReport.setUnion_place_id(unionPlacementId);
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                adStateReport.setRewardInfo(rewardInfo);
                reportState(adStateReport,adExtra);
            }

            @Override
            public void onAdClose(float v) {
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onAdClose();
                }
            }

            @Override
            public void onAdFailed(String s) {
                // SDK failures map to CODE_10001 with the SDK's message.
                rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10001, s, adExtra);
            }

            @Override
            public void onAdSkip(float v) {

            }

            // Skips are not forwarded to the interaction listener for reward video.
            @Override
            public void onRewardVerify(boolean b) {
                // The transaction id is set to "1" on the shared reward info on every verify
                // callback, before the listener sees it.
                rewardInfo.setTransId("1");
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onRewardVerify(b, rewardInfo);
                    // The REWARD state report is sent only when an interaction listener is set;
                    // without one, the verify callback changes only the transaction id.
                    adStateReport = new ABAdStateReport();
                    adStateReport.setAbPlatformId(abPlatformId);
                    adStateReport.setUnique_id(adParameter.getUniqueId());
                    adStateReport.setUnion_place_id(unionPlacementId);
                    adStateReport.setAbReportType(ABAdReportType.REWARD.getReportType());
                    adStateReport.setRewardInfo(rewardInfo);
                    reportState(adStateReport,adExtra);
                }
            }

            @Override
            public void onVideoDownloadSuccess() {
                // Success and the cached signal are sent together, and only once the video has
                // downloaded; onAdLoaded does nothing.
                rewardVideoAdLoadListener.loadSucceeded(adapter, adExtra);
                rewardVideoAdLoadListener.onAdRewardVideoCached();
            }

            @Override
            public void onVideoDownloadFailed() {
                if (adapter.getInteractionListener() != null) {
                    // Download failure is reported as CODE_10013 with a Baidu reward-video prefix,
                    // to the interaction listener if set and to the load listener.
                    adapter.getInteractionListener().onVideoError(AdConstants.CODE_10013, "百度激励视频=>" + AdConstants.TEXT_13);
                }
                rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10013, "百度激励视频=>" + AdConstants.TEXT_13, adExtra);
            }

            @Override
            public void playCompletion() {
                // As with rewards, the VIDEO_COMPLETE report depends on an interaction listener
                // being set.
                if (adapter.getInteractionListener() != null) {
                    adapter.getInteractionListener().onVideoComplete();
                    adStateReport = new ABAdStateReport();
                    adStateReport.setAbPlatformId(abPlatformId);
                    adStateReport.setUnique_id(adParameter.getUniqueId());
                    adStateReport.setUnion_place_id(unionPlacementId);
                    adStateReport.setAbReportType(ABAdReportType.VIDEO_COMPLETE.getReportType());
                    adStateReport.setRewardInfo(rewardInfo);
                    reportState(adStateReport,adExtra);
                }

            }

            @Override
            public void onAdLoaded() {

            }
        });
        rewardVideoAd.load();
        // The user id and the JSON extra built above are attached to the SDK object after load()
        // has been called.
        rewardVideoAd.setUserId(userId);
        rewardVideoAd.setExtraInfo(extra);
        adapter.setRewardVideoAd(rewardVideoAd);
    }

    @Override
    public void loadSplashAd(final ABAdSlot adParameter,
                             final AdExtra adExtra, final SplashAdLoadListener splashAdLoadListener) {
        Context context = adParameter.getContext();
        if (!(context instanceof Activity)) {
            splashAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }
        Map<AdPlatform, String> unionPlacementMap = adParameter.getUnionPlacementMap();
        // This local value only seeds the field; the splash callbacks read
        // BaiduAdFactoryAdapter.this.abPlatformId and the unionPlacementId field when they fire.
        final String abPlatformId = adParameter.getAbPlatformId();
        // A new full-size FrameLayout is made per load; the wrapper keeps it, and the click
        // callback passes it as the clicked view.
        final FrameLayout splashContainer = new FrameLayout(context);
        splashContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String placementId = unionPlacementMap.get(AdPlatform.kBDPlatform);
        this.abPlatformId = abPlatformId;
        this.unionPlacementId = placementId;
        // The wrapper also receives the slot's own container, which may be null, since it is not
        // checked here.
        final BaiduSplashAd adapter = new BaiduSplashAd(adParameter.getContainer(), placementId, this.appId, adExtra);
        adapter.setSplashContainer(splashContainer);
        SplashInteractionListener splashInteractionListener = new SplashInteractionListener() {
            @Override
            public void onADLoaded() {
                // Splash success is signalled on onADLoaded, before any presentation.
                splashAdLoadListener.loadSucceeded(adapter, adExtra);
            }

            @Override
            public void onAdPresent() {
                if (adapter.getInteractionListener() != null) {
                    // Presentation fires both onAdShow and onAdExposure on the listener, and the
                    // exposure report is sent here; onAdExposed below does nothing.
                    adapter.getInteractionListener().onAdShow();
                    adapter.getInteractionListener().onAdExposure();
                }
                adStateReport = new ABAdStateReport();
                adStateReport.setAbPlatformId(BaiduAdFactoryAdapter.this.abPlatformId);
                adStateReport.setUnique_id(adParameter.getUniqueId());
                adStateReport.setUnion_place_id(unionPlacementId);
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(adStateReport);
                reportHelper.reportError(BaiduAdFactoryAdapter.this.abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(), AdType.SPLASH_AD.getAdType(), adExtra);
            }

            @Override
            public void onAdDismissed() {
                ABSplashInteractionListener interactionListener = adapter.getInteractionListener();
                if (interactionListener != null) {
                    LogUtils.warn("BDAdFactoryAdapter", "splashAd onAdDismissed", true);
                    interactionListener.onAdDismiss();
                }
            }

            @Override
            public void onAdFailed(String s) {
                // Failures carry code -1 and the SDK's message.
                splashAdLoadListener.loadFailed(-1, s, adExtra);
            }

            @Override
            public void onAdClick() {
                ABSplashInteractionListener interactionListener = adapter.getInteractionListener();
                if (interactionListener != null) {
                    LogUtils.warn("BDAdFactoryAdapter", "splashAd onADClicked", true);
                    // The click passes the generated splash container and null for the second
                    // argument.
                    interactionListener.onAdClicked(splashContainer, null);
                }
                adStateReport = new ABAdStateReport();
                adStateReport.setAbPlatformId(BaiduAdFactoryAdapter.this.abPlatformId);
                adStateReport.setUnique_id(adParameter.getUniqueId());
                adStateReport.setUnion_place_id(unionPlacementId);
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                // The CLICK state report is sent before reportClick here, matching the full-screen
                // order.
                reportState(adStateReport,adExtra);
                BDAdapterHolder.getInstance().getAdapter().reportClick(BaiduAdFactoryAdapter.this.abPlatformId, appId, unionPlacementId, AdPlatformType.BD.getPlatformType(), AdType.SPLASH_AD.getAdType(),
                        adExtra);
            }

            @Override
            public void onAdSkip() {
            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdCacheSuccess() {

            }

            @Override
            public void onAdCacheFailed() {

            }

            @Override
            public void onLpClosed() {

            }
        };

        RequestParameters.Builder builder = new RequestParameters.Builder();
        // Two extras go with the request: use_dialog_frame set to "true", and the slot's timeout
        // as a string, so a value of 3000 is sent as "3000".
        builder.addExtra("use_dialog_frame", "true");
        builder.addExtra("timeout", adParameter.getBDTimeout() + "");
        // The SDK ad reads the unionPlacementId field, which was set to placementId a few lines
        // earlier.
        splashAd = new SplashAd(context, unionPlacementId, builder.build(), splashInteractionListener);
        splashAd.load();
        adapter.setSplashAd(splashAd);

    }

    @Override
    public void response(int taskId, Object tag, String message, Object data) {
        // Only task 109 is handled; any other task id, or data that is not an AdExtra, is ignored.
        switch (taskId) {
            case 109:
                if (data instanceof AdExtra) {
                    AdExtra adExtra = (AdExtra) data;
                    ABAdStateReport mAdStateReport = adExtra.getABAdStateReport();
                    // Sends the report that an exposure callback stored in this AdExtra;
                    // reportState stamps it with the app id and platform type first.
                    reportState(mAdStateReport, adExtra);
                }
                break;

        }
    }

}
