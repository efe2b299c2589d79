/*
 * Fills reportData from a TTDrawFeedAd by calling ReportDataParser.parseUnionData, the same parser
 * FeedReportHelper uses, and returns its boolean result.
 */
package com.ab.ads.tt.report;

import com.ab.ads.entity.ABReportData;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.ab.ads.gdt.report.ReportDataParser;

public class DrawFeedReportHelper {

    // Draw 信息流广告按字段路径取上报数据
    public static boolean extractReportData(TTDrawFeedAd ad, ABReportData reportData) {
        return ReportDataParser.parseUnionData(ad, reportData);
    }
}
