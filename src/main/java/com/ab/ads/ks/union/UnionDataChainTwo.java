/*
 * Passes a KsFeedAd to UnionDataResolver.resolve, the resolver the template helpers also use, and
 * returns its result unchanged.
 */
package com.ab.ads.ks.union;

import com.ab.ads.entity.ABReportData;
import com.kwad.sdk.api.KsFeedAd;
import com.ab.ads.gdt.report.UnionDataResolver;

public class UnionDataChainTwo {

    // 模板信息流广告按字段路径取上报数据
    public static boolean resolve(KsFeedAd ad, ABReportData reportData) {
        return UnionDataResolver.resolve(ad, reportData);
    }
}
