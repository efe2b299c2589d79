/*
 * Hands a TTFeedAd to ReportDataParser.parseUnionData to fill reportData and returns that parser's
 * success flag unchanged.
 */
package com.ab.ads.tt.report;

import com.ab.ads.entity.ABReportData;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ab.ads.gdt.report.ReportDataParser;

public class FeedReportHelper {

    // 信息流广告按字段路径取上报数据
    public static boolean extractReportData(TTFeedAd ad, ABReportData reportData) {
        return ReportDataParser.parseUnionData(ad, reportData);
    }
}
