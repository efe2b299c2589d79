/*
 * Holds a Kuaishou interstitial ad object so reporting code can read it.
 */
package com.ab.ads.adapter;

/**
 * 快手插屏广告：包着快手 SDK 的广告对象，供上报取数据
 */
public class KsInterstitialAd {
    private final Object ad;

    public KsInterstitialAd(Object ad) {
        this.ad = ad;
    }

    public Object getInterstitialAd() {
        return ad;
    }
}
