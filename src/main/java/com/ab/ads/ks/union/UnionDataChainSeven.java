/*
 * Forwards an untyped ad object to ReportDataParser.parseUnionData and returns that result as it
 * is.
 */
package com.ab.ads.ks.union;

import com.ab.ads.entity.ABReportData;

import com.ab.ads.gdt.report.ReportDataParser;

public class UnionDataChainSeven {

    // 原生广告按字段路径取上报数据
    public static boolean resolve(Object ad, ABReportData reportData) {
        return ReportDataParser.parseUnionData(ad, reportData);
    }
}
