/*
 * Adapts the TT ad SDK to the app's internal ad factory. Each load method checks the ABAdSlot,
 * builds an SDK AdSlot from its placement map, size and orientation, and calls the matching
 * TTAdNative load method. Each returned SDK ad is wrapped in an adapter and handed to the caller's
 * listener. The supported load methods overwrite the abPlatformId and codeId fields, and the
 * callbacks and convert helpers read those fields again later, so adapters get the values of the
 * latest load call on this factory. bannerAd keeps the last banner for destroyBannerAd, and the
 * unsupported formats fail at once.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import decoder.ByteStringDecoder;

import com.ab.ads.AdConstants;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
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
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.DisplayUtils;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.ab.Gson;
import com.google.gson.ab.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdFactory implements ABAdInternalFactory, ABFactoryPlatformInterface {
    private static final String tag = ByteStringDecoder.decode(new byte[]{}, "");
    /**
     * TT application id given to the constructor; it is passed to every adapter and returned by
     * getAppId.
     */
    private String appId;
    /**
     * Rewritten by each supported load call and read when a callback fires, so it reflects the
     * most recent request rather than the one whose callback is running.
     */
    private String abPlatformId;
    /**
     * TT placement id taken from the slot's union placement map under kTTPlatform; like
     * abPlatformId it is overwritten per load call and read later by callbacks and convert
     * helpers.
     */
    private String codeId;
    private String deviceInfo;

    /**
     * SDK loader supplied by the caller; every load request goes through it.
     */
    private TTAdNative ttAdNative;
    /**
     * Constructor context; only loadNativeExpressAd reads it, for the screen width fallback, while
     * the other methods use the slot's own context.
     */
    private Context context;
    /**
     * Last banner delivered by loadBannerAd, kept so destroyBannerAd can release it; each new
     * banner replaces the reference.
     */
    private TTNativeExpressAd bannerAd;
    //用以销毁广告
    private BannerDestroyInterface bannerDestroyInterface;

    /**
     * Replaced with a fresh list on each convertDrawAds call.
     */
    private List<ABDrawExpressVideoAd> drawAdList;
    /**
     * Replaced with a fresh list on each convertExpressAds call.
     */
    private List<ABNativeExpressAd> expressAdList;


    /**
     * Only stores its arguments and reads the device info string from preferences once; no SDK
     * call happens until a load method runs.
     */
    public TTAdFactory(Context context, TTAdNative ttAdNative, String ttAppId, BannerDestroyInterface bannerDestroyInterface) {
        this.appId = ttAppId;
        this.ttAdNative = ttAdNative;
        this.context = context;
        this.bannerDestroyInterface = bannerDestroyInterface;
        deviceInfo = PrefsUtils.getString2(StringConfig.Keys.deviceInfo);
    }

    @Override
    public void loadSplashAd(final ABAdSlot adSlot, final AdExtra adExtra, final SplashAdLoadListener splashAdLoadListener) {
        // A missing kTTPlatform entry gives a null placement id, which is passed to the SDK
        // builder unchanged.
        String platformId = adSlot.getUnionPlacementMap().get(AdPlatform.kTTPlatform);
        String abPlatformId = adSlot.getAbPlatformId();
        boolean isExpress = adSlot.isExpress();

        final ViewGroup container = adSlot.getContainer();
        final Context context = adSlot.getContext();
        // Splash needs an Activity because the express path casts it to read the usable height;
        // any other context fails with CODE_10009 before any field is changed.
        if (!(context instanceof Activity)) {
            splashAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }
        this.abPlatformId = abPlatformId;
        this.codeId = platformId;


        // Pixel sizes for the image size, set on both branches, while the express branch also
        // sends dp sizes below.
        int widthPixels = DisplayUtils.getWidthPixels(context);
        int fullHeightPixels = DisplayUtils.getFullHeightPixels(context);

        AdSlot.Builder builder;
        // Express splashes also get an accepted view size in dp: the full width and the Activity's
        // usable height.
        if (isExpress) {
            float width = DisplayUtils.getWidthDp(context);
            float height = DisplayUtils.getUsableHeightDp((Activity) context);
            builder = new AdSlot.Builder()
                    .setCodeId(platformId)//广告位id
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(width, height);
        } else {
            builder = new AdSlot.Builder()
                    .setCodeId(platformId)//广告位id
                    .setSupportDeepLink(true);
        }
        AdSlot adSlot1 = builder
                .setImageAcceptedSize(widthPixels, fullHeightPixels)
                .build();


        // The request is limited by the slot's TT timeout, passed as the last argument after the
        // listener.
        ttAdNative.loadSplashAd(adSlot1, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // Checks the slot's container again at render time; when it is null the adapter is
                // built without a container, otherwise with the container captured above.
                if (adSlot.getContainer() == null) {
                    splashAdLoadListener.loadSucceeded(new TTSplashAdapter(csjSplashAd, TTAdFactory.this.abPlatformId, appId, codeId, context, adSlot, adExtra), adExtra);
                } else {
                    splashAdLoadListener.loadSucceeded(new TTSplashAdapter(csjSplashAd, TTAdFactory.this.abPlatformId, appId, codeId, context, container, adSlot, adExtra), adExtra);
                }
            }

            // Success is reported only from onSplashRenderSuccess, so a splash that loads but
            // never renders gives the listener no success call.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // SDK error code 23 is mapped to the app's CODE_10008 with TEXT_8; any other code
                // is passed through with the SDK message appended.
                if (csjAdError.getCode() == 23) {

                    splashAdLoadListener.loadFailed(AdConstants.CODE_10008, ByteStringDecoder.decode(new byte[]{}, "") + AdConstants.TEXT_8, adExtra);
                } else {
                    splashAdLoadListener.loadFailed(csjAdError.getCode(), ByteStringDecoder.decode(new byte[]{}, "") + csjAdError.getMsg(), adExtra);
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // Same error mapping as onSplashLoadFail, so the listener sees load and render
                // failures alike.
                if (csjAdError.getCode() == 23) {
                    splashAdLoadListener.loadFailed(AdConstants.CODE_10008, ByteStringDecoder.decode(new byte[]{}, "") + AdConstants.TEXT_8, adExtra);
                } else {
                    splashAdLoadListener.loadFailed(csjAdError.getCode(), ByteStringDecoder.decode(new byte[]{}, "") + csjAdError.getMsg(), adExtra);
                }
            }
        },
                adSlot.getTTTimeout());
    }


    @Override
    public void loadNativeAd(final ABAdSlot adSlot, final AdExtra adExtra, final NativeAdLoadListener nativeAdLoadListener) {
        final Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        // Number of feed ads asked for; it goes to setAdCount and into the frequency info below.
        final int neededCount = adSlot.getNeedCount();

        // Appends the requested count to the extra's frequency info, so that for a need count of 3
        // the string grows by a separator followed by 3; the callbacks append more to the same
        // string.
        adExtra.setFrequencyReqInfo(adExtra.getFrequencyReqInfo()
                + ByteStringDecoder.decode(new byte[]{}, "")
                + adSlot.getNeedCount());
        Logger.errorCaller(ByteStringDecoder.decode(new byte[]{}, "") + neededCount, true);

        String platformId = platformIdMap.get(AdPlatform.kTTPlatform);
        this.abPlatformId = adSlot.getAbPlatformId();
        this.codeId = platformId;

        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(platformId)//广告位id
                .setSupportDeepLink(true)
                .setAdCount(neededCount)
                .build();

        ttAdNative.loadFeedAd(adSlot1, new TTAdNative.FeedAdListener() {
            //广告请求回掉，失败
            @Override
            public void onError(int i, String s) {
                // On failure a further marker is appended to the frequency info before the
                // listener is told, so the record shows that the request failed.
                adExtra.setFrequencyReqInfo(adExtra.getFrequencyReqInfo() + ByteStringDecoder.decode(new byte[]{}, ""));
                nativeAdLoadListener.loadFailed(i, ByteStringDecoder.decode(new byte[]{}, "") + s, adExtra);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // On success the number of ads actually returned is appended, which can differ
                // from the requested count, for example 2 returned for 3 asked.
                adExtra.setFrequencyReqInfo(adExtra.getFrequencyReqInfo() + ByteStringDecoder.decode(new byte[]{}, "") + list.size());
                // convertFeedAds wraps each TTFeedAd; it reads abPlatformId and codeId from the
                // fields when the callback runs.
                nativeAdLoadListener.loadSucceeded(convertFeedAds(list, adSlot, adExtra), adExtra);
            }
        });
    }

    @Override
    public void loadNativeExpressAd(final ABAdSlot adSlot, final AdExtra adExtra, final NativeExpressAdLoadListener expressAdLoadListener) {
        // Checks the slot's context, although the width fallback below reads the constructor's
        // context.
        if (!(adSlot.getContext() instanceof Activity)) {
            expressAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }


        // Screen width in pixels from the constructor context, used only when the slot gives no
        // width.
        float widthPx = context.getResources().getDisplayMetrics().widthPixels;
        // A slot width of 0 means no width given; on a 1080 pixel wide screen the accepted width
        // then becomes 1080.
        float width = adSlot.getWidth() != 0 ? adSlot.getWidth() : widthPx;

        Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        String abPlatformId = adSlot.getAbPlatformId();
        String platformId = platformIdMap.get(AdPlatform.kTTPlatform);

        this.abPlatformId = abPlatformId;
        this.codeId = platformId;

        // Height 0 is passed as the accepted height, leaving the height to the SDK.
        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(platformId)//广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, 0)//期望模板广告view的size,单位dp
                .setAdCount(adSlot.getNeedCount())
                .build();

        ttAdNative.loadNativeExpressAd(adSlot1, new TTAdNative.NativeExpressAdListener() {
            //广告请求回掉，失败
            @Override
            public void onError(int i, String s) {
                expressAdLoadListener.loadFailed(i, ByteStringDecoder.decode(new byte[]{}, "") + s, adExtra);
            }

            //广告请求回调，成功
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Wraps each returned ad with the slot's own context; a null list leads
                // convertExpressAds to return null, and that null is passed to loadSucceeded.
                expressAdLoadListener.loadSucceeded(convertExpressAds(list, adSlot.getContext(), adSlot, adExtra), adExtra);
            }
        });
    }


    @Override
    public void loadRewardVideoAd(ABAdSlot adSlot, final AdExtra adExtra, final RewardVideoAdLoadListener rewardVideoAdLoadListener) {
        Context context = adSlot.getContext();
        // Reward video needs an Activity, which the adapter receives, and also a reward info;
        // either one missing fails with CODE_10009.
        if (!(context instanceof Activity)) {
            rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }
        ABRewardInfo rewardInfo = adSlot.getRewardInfo();
        if (rewardInfo == null) {
            rewardVideoAdLoadListener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, adExtra);
            return;
        }
        final Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        String abPlatformId = adSlot.getAbPlatformId();
        boolean isExpress = adSlot.isExpress();
        final Activity activity = (Activity) context;
        String platformId = platformIdMap.get(AdPlatform.kTTPlatform);
        this.abPlatformId = abPlatformId;
        this.codeId = platformId;

        Gson gson = new GsonBuilder().create();
        // A slot unique id takes priority over the reward info's user id.
        String userId = adSlot.getUniqueId() != null ? adSlot.getUniqueId() : rewardInfo.getRewardUserId();

        // A JSON parameter on the slot takes priority; otherwise the reward info itself is
        // serialized with Gson.
        String mediaExtraStr = adSlot.getJsonParam() != null ? adSlot.getJsonParam() : gson.toJson(adSlot.getRewardInfo());

        // Collects the flow id, impression id, ab platform id, app id, placement id and the extra
        // string above into one map, serialized to JSON and sent as the SDK media extra.
        Map<String, String> mediaExtraMap = new HashMap<>();
        mediaExtraMap.put(ByteStringDecoder.decode(new byte[]{}, ""), adExtra.getFlowUniqueId());
        mediaExtraMap.put(ByteStringDecoder.decode(new byte[]{}, ""), adExtra.getImpId());
        mediaExtraMap.put(ByteStringDecoder.decode(new byte[]{}, ""), abPlatformId);
        mediaExtraMap.put(ByteStringDecoder.decode(new byte[]{}, ""), appId);
        mediaExtraMap.put(ByteStringDecoder.decode(new byte[]{}, ""), platformId);
        mediaExtraMap.put(ByteStringDecoder.decode(new byte[]{}, ""), mediaExtraStr);
        String mediaExtra = gson.toJson(mediaExtraMap);
        Logger.errorCaller(ByteStringDecoder.decode(new byte[]{}, "") + mediaExtra, true);

        AdSlot adSlot1;
        // Only express reward slots send the reward info's width and height as the accepted view
        // size; both branches set user id, media extra and orientation.
        if (isExpress) {
            adSlot1 = new AdSlot.Builder()
                    .setCodeId(platformId)//广告位id
                    .setSupportDeepLink(true)
                    .setUserID(userId)//用户id
                    .setExpressViewAcceptedSize(rewardInfo.getWidth(), rewardInfo.getHeight())
                    .setMediaExtra(mediaExtra)//扩展参数
                    .setOrientation(rewardInfo.getOrientation())
                    .build();
        } else {
            adSlot1 = new AdSlot.Builder()
                    .setCodeId(platformId)//广告位id
                    .setSupportDeepLink(true)
                    .setUserID(userId)//用户id
                    .setMediaExtra(mediaExtra) //扩展参数
                    .setOrientation(rewardInfo.getOrientation())
                    .build();
        }


        ttAdNative.loadRewardVideoAd(adSlot1, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Reads abPlatformId and codeId from the fields at callback time, but captures
                // rewardInfo and activity from this call.
                rewardVideoAdLoadListener.loadSucceeded(new TTRewardVideoAdapter(TTAdFactory.this.abPlatformId, appId,
                        codeId, ttRewardVideoAd, rewardInfo, activity, adSlot, adExtra), adExtra);
            }

            // Only the variant that carries the ad forwards caching to the listener; the
            // no-argument onRewardVideoCached below ignores it.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                rewardVideoAdLoadListener.onAdRewardVideoCached();
            }

            //广告请求回调，失败
            @Override
            public void onError(int i, String s) {
                // Unlike splash and native, the SDK message is passed on without a prefix.
                rewardVideoAdLoadListener.loadFailed(i, s, adExtra);
            }


            @Override
            public void onRewardVideoCached() {
                //do nothing
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(ABAdSlot adSlot, final AdExtra extra, final FullScreenVideoLoadListener listener) {
        if (!(adSlot.getContext() instanceof Activity)) {
            listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, extra);
            return;
        }

        final Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        final String abPlatformId = adSlot.getAbPlatformId();
        boolean isExpress = adSlot.isExpress();

        //广告参数
        final ABFullScreenInfo screenInfo = new ABFullScreenInfo();
        screenInfo.setOrientation(adSlot.getOrientation());
        screenInfo.setWidth(adSlot.getWidth());
        screenInfo.setHeight(adSlot.getHeight());


        // Full-screen loads need both a width and a height; a 0 in either, for example 1080 by 0,
        // fails with CODE_10009 before any field is changed.
        if (adSlot.getWidth() == 0 || adSlot.getHeight() == 0) {
            listener.loadFailed(AdConstants.CODE_10009,
                    AdConstants.TEXT_9 + ByteStringDecoder.decode(new byte[]{}, ""), extra);
            return;
        }

        String platformId = platformIdMap.get(AdPlatform.kTTPlatform);
        this.abPlatformId = abPlatformId;
        this.codeId = platformId;

        AdSlot adSlot1;
        // Only express slots send the accepted view size; orientation is set on both branches.
        if (isExpress) {
            adSlot1 = new AdSlot.Builder()
                    .setCodeId(platformId)//广告位id
                    .setExpressViewAcceptedSize(screenInfo.getWidth(), screenInfo.getHeight())
                    .setSupportDeepLink(true)
                    .setOrientation(screenInfo.getOrientation())//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
        } else {
            adSlot1 = new AdSlot.Builder()
                    .setCodeId(platformId)//广告位id
                    .setSupportDeepLink(true)
                    .setOrientation(screenInfo.getOrientation())//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
        }


        ttAdNative.loadFullScreenVideoAd(adSlot1, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                listener.loadFailed(i, s, extra);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Both cache callbacks below are ignored, so the listener hears only of load or
                // error.
                listener.loadSucceeded(new TTFullScreenVideoAdAdapter(TTAdFactory.this.abPlatformId, appId, codeId, ttFullScreenVideoAd, adSlot.getContext(), adSlot, extra), extra);
            }

            @Override
            public void onFullScreenVideoCached() {
                //do nothing
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                //do nothing
            }
        });
    }

    @Override
    public void loadInterstitialAd(ABAdSlot adSlot, final AdExtra extra, final InterstitialAdLoadListener listener) {
        if (!(adSlot.getContext() instanceof Activity)) {
            listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, extra);
            return;
        }
        // Interstitials use the SDK's full-screen video request, and the result is wrapped in
        // TTInterstitialAdapter.
        final Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        this.abPlatformId = adSlot.getAbPlatformId();
        String platformId = platformIdMap.get(AdPlatform.kTTPlatform);
        this.codeId = platformId;
        // The slot's width and height are always sent as the express size here, with no zero check
        // as in loadFullScreenVideoAd.
        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(platformId)//广告位id
                .setExpressViewAcceptedSize(adSlot.getWidth(), adSlot.getHeight())
                .setSupportDeepLink(true)
                .setOrientation(adSlot.getOrientation())//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot1, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                listener.loadFailed(i, s, extra);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

                // abPlatformId here is the field, read when the callback runs, since this method
                // has no local of that name.
                listener.loadSucceeded(new TTInterstitialAdapter(abPlatformId, appId, codeId, ttFullScreenVideoAd, adSlot.getContext(), adSlot, extra), extra);
            }

            @Override
            public void onFullScreenVideoCached() {
                //do nothing
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                //do nothing
            }
        });
    }

    @Override
    public void loadBannerAd(final ABAdSlot adSlot, final AdExtra extra, final BannerAdLoadListener listener) {
        final Context context = adSlot.getContext();
        // A banner needs an Activity, which is cast for TtBannerAd.
        if (!(context instanceof Activity)) {
            listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, extra);
            return;
        }
        // Logs width and height joined with no separator, so 320 and 50 appear as 32050.
        Logger.warn(ByteStringDecoder.decode(new byte[]{}, ""), ByteStringDecoder.decode(new byte[]{}, "") + adSlot.getWidth() + adSlot.getHeight(), true);


        Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        final String platformId = platformIdMap.get(AdPlatform.kTTPlatform);
        this.abPlatformId = adSlot.getAbPlatformId();
        final ViewGroup container = adSlot.getContainer();
        this.codeId = platformId;

        //广告参数
        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(platformId)//广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(adSlot.getWidth(), adSlot.getHeight())//期望模板广告view的size,单位dp
                .build();
        // Banners are loaded as express views sized by the slot's width and height in dp.
        ttAdNative.loadBannerExpressAd(adSlot1, new TTAdNative.NativeExpressAdListener() {
            //广告请求回掉，失败
            @Override
            public void onError(int i, String s) {
                listener.loadFailed(i, s, extra);
            }

            //广告请求回调，成功
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad is used. An empty list reaches neither loadSucceeded nor
                // loadFailed, so the caller gets no answer.
                if (list.size() > 0) {
                    // render is called before the ad goes to the listener, and bannerAd is set
                    // after it so destroyBannerAd can reach this banner.
                    list.get(0).render();
                    listener.loadSucceeded(new TtBannerAd(list.get(0), abPlatformId, appId, codeId, ((Activity) context), container, bannerDestroyInterface, adSlot, extra), extra);
                    bannerAd = list.get(0);
                }
            }
        });
    }

    /**
     * Unlike most other loads there is no Activity check; the slot's need count and express size
     * go straight to the SDK.
     */
    @Override
    public void loadDrawExpressAd(ABAdSlot adSlot, final AdExtra extra, final DrawExpressVideoLoadListener listener) {

        final Map<AdPlatform, String> platformIdMap = adSlot.getUnionPlacementMap();
        final String abPlatformId = adSlot.getAbPlatformId();


        final String platformId = platformIdMap.get(AdPlatform.kTTPlatform);
        this.abPlatformId = abPlatformId;
        this.codeId = platformId;
        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(platformId)//广告位id
                .setSupportDeepLink(true)
                .setAdCount(adSlot.getNeedCount())
                .setExpressViewAcceptedSize(adSlot.getWidth(), adSlot.getHeight())//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();

        ttAdNative.loadExpressDrawFeedAd(adSlot1, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                listener.loadFailed(i, s, extra);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // convertDrawAds returns null for a null list, and that null is passed to
                // loadSucceeded.
                listener.loadSucceeded(convertDrawAds(list, adSlot, extra), extra);
            }
        });
    }

    @Override
    public void loadAudioAd(ABAdSlot adSlot, final AdExtra extra, final AudioAdLoadListener listener) {
        // Audio ads are not supported here; every call fails at once with CODE_10009.
        listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, extra);
    }

    @Override
    public void loadLinkageAd(List<String> list, ABAdSlot adSlot, final AdExtra extra, final NativeAdLoadListener listener) {
        // Linkage ads are not supported; the placement list is ignored and the call fails with
        // CODE_10009.
        listener.loadFailed(AdConstants.CODE_10009, AdConstants.TEXT_9, extra);
    }

    @Override
    public void destroyInterstitialAd() {
    }

    @Override
    public void destroyBannerAd() {
        // Destroys only the last banner loaded; earlier banners are not kept, and bannerAd still
        // points to the destroyed ad afterwards.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public AdPlatformType getPlatform() {
        return AdPlatformType.TT;
    }

    @Override
    public String getAppId() {
        return appId;
    }


    /**
     * Builds a new list and stores it in expressAdList before filling it, so the field always
     * points to the latest result; a null input returns null and leaves the field unchanged.
     */
    private List<ABNativeExpressAd> convertExpressAds(List<TTNativeExpressAd> ads, Context context, ABAdSlot adSlot, AdExtra extra) {
        if (ads == null) {
            return null;
        }
        expressAdList = new ArrayList<>();
        for (TTNativeExpressAd ad : ads) {
            // Each adapter gets the shared abPlatformId and codeId as they stand now, plus the
            // context passed in.
            ABNativeExpressAd expressAd = new TTExpressAdAdapter(ad, abPlatformId, appId, codeId, context, adSlot, extra);
            expressAdList.add(expressAd);
        }
        return expressAdList;
    }


    /**
     * Same pattern as convertExpressAds but stores into drawAdList and builds TtDrawExpressAd,
     * which takes no context.
     */
    private List<ABDrawExpressVideoAd> convertDrawAds(List<TTNativeExpressAd> ads, ABAdSlot adSlot, AdExtra extra) {
        if (ads == null) {
            return null;
        }
        drawAdList = new ArrayList<>();
        for (TTNativeExpressAd ad : ads) {
            ABDrawExpressVideoAd expressAd = new TtDrawExpressAd(ad, abPlatformId, appId, codeId, adSlot, extra);
            drawAdList.add(expressAd);
        }
        return drawAdList;
    }


    /**
     * Unlike the other two helpers, keeps its result in a local list and stores nothing on the
     * factory; a null input returns null.
     */
    private List<ABNativeAd> convertFeedAds(List<TTFeedAd> ads, ABAdSlot adSlot, AdExtra extra) {
        if (ads == null) {
            return null;
        }
        List<ABNativeAd> resultAds = new ArrayList<>();
        for (TTFeedAd ad : ads) {
            TTFeedAdAdapter feedAd = new TTFeedAdAdapter(ad, abPlatformId, appId, codeId, adSlot, extra);
            resultAds.add(feedAd);
        }
        return resultAds;
    }
}
