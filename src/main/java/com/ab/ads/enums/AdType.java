/*
 * Maps each ad format to a fixed code from 1 (SPLASH_AD) to 8 (AUDIO_AD). getAdType returns that
 * code, which equals ordinal() plus one.
 */
package com.ab.ads.enums;

/**
 * 广告类型，数值从 1 开始（策略排序表以它为键）
 */
public enum AdType {
    SPLASH_AD(1),
    NATIVE_AD(2),
    BANNER_AD(3),
    INTERSTITIAL(4),
    REWARD_VIDEO_AD(5),
    FULLSCREEN_VIDEO_AD(6),
    DRAW_VIDEO_AD(7),
    AUDIO_AD(8);

    private final int adType;

    AdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }
}
