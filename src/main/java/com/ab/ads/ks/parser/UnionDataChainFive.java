/*
 * Hands an untyped ad object to DeepUnionDataResolver and returns its success flag as it is.
 */
package com.ab.ads.ks.parser;

import com.ab.ads.entity.ABReportData;

import com.ab.ads.gdt.report.DeepUnionDataResolver;

public class UnionDataChainFive {

    // 激励视频广告按字段路径取上报数据
    public static boolean resolve(Object ad, ABReportData reportData) {
        return DeepUnionDataResolver.resolve(ad, reportData);
    }
}
