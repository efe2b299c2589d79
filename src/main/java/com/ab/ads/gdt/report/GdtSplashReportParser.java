/*
 * Sends any splash ad object to ShallowUnionDataResolver and returns its result unchanged.
 */
package com.ab.ads.gdt.report;

import com.ab.ads.entity.ABReportData;

public class GdtSplashReportParser {

    // 开屏广告按字段路径取上报数据
    public static boolean parse(Object ad, ABReportData reportData) {
        return ShallowUnionDataResolver.resolve(ad, reportData);
    }
}
