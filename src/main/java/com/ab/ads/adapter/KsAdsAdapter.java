/*
 * Serves as the Kuaishou platform's internal factory. Splash, reward video and native requests,
 * with linkage routed to native, build a KsScene from the slot's Kuaishou placement id and load
 * through KsAdSDK's load manager. Results are wrapped in Ks adapter objects and passed to the
 * loader listener together with the same AdExtra. A missing scene or load manager reports no ad
 * before the SDK is called. Every other ad kind fails at once with CODE_NO_AD, and destroyBannerAd
 * only sets the shared destroyed flag.
 */
package com.ab.ads.adapter;

import android.app.Activity;
import android.content.Context;

import com.ab.ads.AdConstants;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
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
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手平台的广告工厂：开屏、激励视频、信息流（及联运）由快手 SDK 加载；
 * 快手模块没有其他广告形式的适配器，这些请求回"没有广告"。
 */
public class KsAdsAdapter implements ABAdInternalFactory, ABFactoryPlatformInterface {
    private final Context context;
    private final String appId;
    private final BannerDestroyInterface destroyInterface;

    public KsAdsAdapter(Context context, String appId, BannerDestroyInterface destroyInterface) {
        this.context = context;
        this.appId = appId;
        this.destroyInterface = destroyInterface;
    }

    @Override
    public AdPlatformType getPlatform() {
        return AdPlatformType.KS;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /** 广告位的快手位置 id；没有或不是数字时为 null */
    private static KsScene scene(ABAdSlot slot, int count) {
        // A null union map gives a null id, and Long.parseLong then throws, so the caught
        // exception turns it into null. The count is raised to at least 1, so 0 becomes adNum 1.
        String placeId = slot.getUnionPlacementMap() == null ? null : slot.getUnionPlacementMap().get(AdPlatform.kKSPlatform);
        try {
            return new KsScene.Builder(Long.parseLong(placeId)).adNum(Math.max(1, count)).build();
        } catch (Exception e) {
            return null;
        }
    }

    private static String placeId(ABAdSlot slot) {
        // Reads the map without a null check. It is only reached after scene succeeded, which
        // needed a non-null map.
        return slot.getUnionPlacementMap().get(AdPlatform.kKSPlatform);
    }

    @Override
    public void loadSplashAd(final ABAdSlot slot, final AdExtra extra, final SplashAdLoadListener listener) {
        KsScene scene = scene(slot, 1);
        KsLoadManager manager = KsAdSDK.getLoadManager();
        // Both checks fail with the platform's no-ad code, not the SDK's.
        if (scene == null || manager == null) {
            listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
            return;
        }
        manager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                // SDK errors are forwarded with the SDK's own code and message.
                listener.loadFailed(code, msg, extra);
            }

            // Ignored; the ad itself arrives in onSplashScreenAdLoad.
            @Override
            public void onRequestResult(int adNumber) {
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // Uses the constructor that takes the container when the slot has one, and the one
                // without it otherwise.
                KsSplashAdAdapter adapter = slot.getContainer() != null
                        ? new KsSplashAdAdapter(ad, slot.getAbPlatformId(), appId, placeId(slot), false, context, slot.getContainer(), slot, extra)
                        : new KsSplashAdAdapter(ad, slot.getAbPlatformId(), appId, placeId(slot), false, context, slot, extra);
                listener.loadSucceeded(adapter, extra);
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final ABAdSlot slot, final AdExtra extra, final RewardVideoAdLoadListener listener) {
        KsScene scene = scene(slot, 1);
        KsLoadManager manager = KsAdSDK.getLoadManager();
        // Reward video also needs the slot's context to be an Activity, because the adapter below
        // receives it cast.
        if (scene == null || manager == null || !(slot.getContext() instanceof Activity)) {
            listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
            return;
        }
        manager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.loadFailed(code, msg, extra);
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> ads) {
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> ads) {
                // A null or empty list is reported as no ad.
                if (ads == null || ads.isEmpty()) {
                    listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
                    return;
                }
                // Only the first returned ad is wrapped; any others are dropped.
                listener.loadSucceeded(new KsRewardVideoAdAdapter(ads.get(0), slot.getAbPlatformId(), appId, placeId(slot),
                        slot.getRewardInfo(), (Activity) slot.getContext(), slot, extra), extra);
            }
        });
    }

    @Override
    public void loadNativeAd(final ABAdSlot slot, final AdExtra extra, final NativeAdLoadListener listener) {
        // Requests the slot's ad count, raised to 1 when the count is below 1.
        KsScene scene = scene(slot, slot.getAdCount());
        KsLoadManager manager = KsAdSDK.getLoadManager();
        if (scene == null || manager == null) {
            listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
            return;
        }
        manager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.loadFailed(code, msg, extra);
            }

            @Override
            public void onNativeAdLoad(List<KsNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
                    return;
                }
                List<ABNativeAd> list = new ArrayList<>();
                // Wraps each returned ad in order, so the listener gets one adapter per SDK ad.
                for (KsNativeAd ad : ads) {
                    list.add(new KsNativeAdAdapter(slot.getAbPlatformId(), appId, placeId(slot), ad, context, slot, extra));
                }
                listener.loadSucceeded(list, extra);
            }
        });
    }

    @Override
    public void loadLinkageAd(List<String> placementIds, ABAdSlot slot, AdExtra extra, NativeAdLoadListener listener) {
        // The placement id list is ignored; the slot's Kuaishou placement is loaded as a native
        // ad.
        loadNativeAd(slot, extra, listener);
    }

    @Override
    public void loadNativeExpressAd(ABAdSlot slot, AdExtra extra, NativeExpressAdLoadListener listener) {
        // No express, draw, interstitial, banner, full-screen or audio ads are loaded here; each
        // reports no ad at once.
        listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
    }

    @Override
    public void loadDrawExpressAd(ABAdSlot slot, AdExtra extra, DrawExpressVideoLoadListener listener) {
        listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
    }

    @Override
    public void loadInterstitialAd(ABAdSlot slot, AdExtra extra, InterstitialAdLoadListener listener) {
        listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
    }

    @Override
    public void loadBannerAd(ABAdSlot slot, AdExtra extra, BannerAdLoadListener listener) {
        listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
    }

    @Override
    public void loadFullScreenVideoAd(ABAdSlot slot, AdExtra extra, FullScreenVideoLoadListener listener) {
        listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
    }

    @Override
    public void loadAudioAd(ABAdSlot slot, AdExtra extra, AudioAdLoadListener listener) {
        listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
    }

    @Override
    public void destroyBannerAd() {
        // Only marks the shared destroyed flag, since no banner is held here.
        if (destroyInterface != null) {
            destroyInterface.setIsDestroy(true);
        }
    }

    @Override
    public void destroyInterstitialAd() {
    }
}
