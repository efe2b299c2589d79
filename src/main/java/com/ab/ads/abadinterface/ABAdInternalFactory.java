/*
 * Declares the per-format loading contract that each ad source implements. Every load method takes
 * a slot, an AdExtra and a format-specific listener and returns nothing, so results arrive only
 * through that listener. The loaders call the matching method from doLoad, for example
 * loadRewardVideoAd and loadSplashAd. The two destroy methods take no arguments.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.entity.ABAdSlot;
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

import java.util.List;

/**
 * Loaders hold implementations in a Deque and may put their own instance at its head before
 * starting a run.
 */
public interface ABAdInternalFactory {


    /**
     * 加载信息流广告
     *
     * @param adSlot       广告位参数信息
     * @param loadExtra    加载拓展字段
     * @param loadListener 加载监听器
     */
    abstract void loadNativeAd(ABAdSlot adSlot, AdExtra loadExtra, NativeAdLoadListener loadListener);

    /**
     * 加载信息流模板广告
     */
    abstract void loadNativeExpressAd(ABAdSlot adSlot, AdExtra loadExtra, NativeExpressAdLoadListener loadListener);


    /**
     * 加载 联动广告
     *
     * @param placementIds 广告位id
     */
    abstract void loadLinkageAd(List<String> placementIds, ABAdSlot adSlot, AdExtra loadExtra, NativeAdLoadListener
            loadListener);


    /**
     * 加载 视频信息流
     */
    void loadDrawExpressAd(ABAdSlot adSlot, AdExtra loadExtra, DrawExpressVideoLoadListener loadListener);

    /**
     * 加载插屏广告
     */
    void loadInterstitialAd(ABAdSlot adSlot, AdExtra loadExtra, InterstitialAdLoadListener loadListener);

    /**
     * 加载开屏广告接口
     */
    void loadSplashAd(ABAdSlot adSlot, AdExtra loadExtra, SplashAdLoadListener loadListener);

    /**
     * 加载banner广告
     */
    void loadBannerAd(ABAdSlot adSlot, AdExtra loadExtra, BannerAdLoadListener loadListener);


    /**
     * 加载激励视频
     */
    void loadRewardVideoAd(ABAdSlot adSlot, AdExtra extraString, RewardVideoAdLoadListener loadListener);

    /**
     * 全屏视频加载
     */
    void loadFullScreenVideoAd(ABAdSlot adSlot, AdExtra loadExtra, FullScreenVideoLoadListener loadListener);

    /**
     * 信息流音频
     */
    void loadAudioAd(ABAdSlot adSlot, AdExtra loadExtra, AudioAdLoadListener loadListener);

    /**
     * No ad or slot is passed, so the banner to release must be one that the implementation keeps
     * track of itself.
     */
    void destroyBannerAd();

    /**
     * Like destroyBannerAd, this takes no arguments and acts on an interstitial that the
     * implementation holds.
     */
    void destroyInterstitialAd();

}
