/*
 * Feeds a KsDrawAd into ReportDataParser.parseUnionData, the same parser the draw and native
 * helpers use, and returns its result.
 */
package com.ab.ads.ks.union;

import com.ab.ads.entity.ABReportData;
import com.kwad.sdk.api.KsDrawAd;
import com.ab.ads.gdt.report.ReportDataParser;

public class UnionDataChainOne {

    // Draw 视频广告按字段路径取上报数据
    public static boolean resolve(KsDrawAd ad, ABReportData reportData) {
        return ReportDataParser.parseUnionData(ad, reportData);
    }
}
