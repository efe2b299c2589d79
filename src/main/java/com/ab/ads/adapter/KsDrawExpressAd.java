/*
 * Holds a Kuaishou draw ad object so reporting code can read it.
 */
package com.ab.ads.adapter;

import com.kwad.sdk.api.KsDrawAd;

/**
 * 快手 draw 视频广告：包着快手 SDK 的广告对象，供上报取数据
 */
public class KsDrawExpressAd {
    private final KsDrawAd ad;

    public KsDrawExpressAd(KsDrawAd ad) {
        this.ad = ad;
    }

    public KsDrawAd getDrawAd() {
        return ad;
    }
}
