/*
 * Fills reportData from a TTNativeExpressAd through UnionDataResolver.resolve, the resolver the
 * other template helpers also use, and returns its flag.
 */
package com.ab.ads.tt.report;

import com.ab.ads.entity.ABReportData;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ab.ads.gdt.report.UnionDataResolver;

public class NativeExpressReportHelper {

    // 模板广告按字段路径取上报数据
    public static boolean extractReportData(TTNativeExpressAd ad, ABReportData reportData) {
        return UnionDataResolver.resolve(ad, reportData);
    }
}
