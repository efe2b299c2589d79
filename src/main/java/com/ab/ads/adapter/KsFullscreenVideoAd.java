/*
 * Holds a Kuaishou full-screen video ad object so reporting code can read it.
 */
package com.ab.ads.adapter;

/**
 * 快手全屏视频广告：包着快手 SDK 的广告对象，供上报取数据
 */
public class KsFullscreenVideoAd {
    private final Object ad;

    public KsFullscreenVideoAd(Object ad) {
        this.ad = ad;
    }

    public Object getFullscreenVideoAd() {
        return ad;
    }
}
