/*
 * Fills reportData from a NativeUnifiedADData ad by passing it to ReportDataParser.parseUnionData
 * and returning that call's boolean result unchanged.
 */
package com.ab.ads.gdt.parser;

import com.ab.ads.entity.ABReportData;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.ab.ads.gdt.report.ReportDataParser;

public class NativeUnifiedDataResolver {

    // 自渲染广告数据与 Draw 视频同一取数路径
    public static boolean resolve(NativeUnifiedADData ad, ABReportData reportData) {
        return ReportDataParser.parseUnionData(ad, reportData);
    }
}
