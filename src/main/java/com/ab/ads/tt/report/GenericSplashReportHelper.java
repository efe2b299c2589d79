/*
 * Sends an untyped splash ad to ShallowUnionDataResolver, the same resolver the other splash
 * helpers use, and returns its flag.
 */
package com.ab.ads.tt.report;

import com.ab.ads.entity.ABReportData;

import com.ab.ads.gdt.report.ShallowUnionDataResolver;

public class GenericSplashReportHelper {

    // 开屏广告按字段路径取上报数据
    public static boolean extractReportData(Object ad, ABReportData reportData) {
        return ShallowUnionDataResolver.resolve(ad, reportData);
    }
}
