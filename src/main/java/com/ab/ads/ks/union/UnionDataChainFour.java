/*
 * Forwards an untyped ad object to UnionDataResolver and returns its boolean result unchanged.
 */
package com.ab.ads.ks.union;

import com.ab.ads.entity.ABReportData;

import com.ab.ads.gdt.report.UnionDataResolver;

public class UnionDataChainFour {

    // 全屏视频广告按字段路径取上报数据
    public static boolean resolve(Object ad, ABReportData reportData) {
        return UnionDataResolver.resolve(ad, reportData);
    }
}
