/*
 * Declares the loading calls for each ad format. Every load method takes an ABAdSlot describing
 * the request and a listener type specific to that format, through which results come back; the
 * linkage call also takes a list of ad IDs. The two destroy methods take no argument, so they act
 * on whatever banner or interstitial state the implementing factory keeps.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.listener.ABAudioAdListener;
import com.ab.ads.abadinterface.listener.ABBannerAdListener;
import com.ab.ads.abadinterface.listener.ABDrawExpressVideoListener;
import com.ab.ads.abadinterface.listener.ABFullScreenVideoListener;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.abadinterface.listener.ABNativeExpressAdListener;
import com.ab.ads.abadinterface.listener.ABRewardVideoAdListener;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;

import java.util.List;

/**
 * Obtained from ABAdSDK.createAdFactory, which returns null when the SDK manager holds no
 * ABAdManager, so callers check the result before calling any load method here.
 */
public interface ABAdFactory {
    /**
     * 加载开屏广告
     */
    void loadSplashAd(ABAdSlot abAdSlot, ABSplashAdListener abSplashAdListener);

    /**
     * 加载激励视频广告
     */
    void loadRewardVideoAd(ABAdSlot abAdSlot, ABRewardVideoAdListener abRewardVideoAdListener);

    /**
     * 全屏视频
     */
    void loadFullScreenVideoAd(ABAdSlot abAdSlot, ABFullScreenVideoListener abFullScreenVideoListener);

    /**
     * 加载信息流广告
     */
    void loadNativeAd(ABAdSlot abAdSlot, ABNativeAdListener abNativeAdListener);

    /**
     * 联运广告
     */
    void loadLinkageAd(List<String> adIds, ABAdSlot abAdSlot, ABNativeAdListener abNativeAdListener);

    /**
     * 加载原生模板广告
     */
    void loadNativeExpressAd(ABAdSlot abAdSlot, ABNativeExpressAdListener abNativeExpressAdListener);

    /**
     * 加载bannerad
     */
    void loadBannerAd(ABAdSlot abAdSlot, ABBannerAdListener abBannerAdListener);

    /**
     * 销毁banner广告
     */
    void destroyBannerAd();

    /**
     * 销毁插屏广告
     */
    void destroyInterstitialAd();

    /**
     * 加载插屏广告
     */
    void loadInterstitialAd(ABAdSlot abAdSlot, ABInterstitialAdListener abInterstitialAdListener);

    /**
     * 加载原生draw video 广告
     */
    void loadDrawExpressAd(ABAdSlot abAdSlot, ABDrawExpressVideoListener abDrawExpressVideoAdListener);

    /**
     * 加载语音广告
     */
    void loadAudioAd(ABAdSlot abAdSlot, ABAudioAdListener abAudioAdListener);
}
