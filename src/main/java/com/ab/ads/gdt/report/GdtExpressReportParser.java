/*
 * Passes a NativeExpressADView to UnionDataResolver.resolve to fill reportData, and returns
 * whatever boolean that resolver gives back.
 */
package com.ab.ads.gdt.report;

import com.ab.ads.entity.ABReportData;
import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtExpressReportParser {

    // 模板广告按字段路径取上报数据
    public static boolean parse(NativeExpressADView ad, ABReportData reportData) {
        return UnionDataResolver.resolve(ad, reportData);
    }
}
