/*
 * Holds a Kuaishou feed ad object so reporting code can read it.
 */
package com.ab.ads.adapter;

import com.kwad.sdk.api.KsFeedAd;

/**
 * 快手模板信息流广告：包着快手 SDK 的广告对象，供上报取数据
 */
public class KsNativeExpressAd {
    private final KsFeedAd ad;

    public KsNativeExpressAd(KsFeedAd ad) {
        this.ad = ad;
    }

    public KsFeedAd getFeedAd() {
        return ad;
    }
}
