/*
 * Gives splash ads their own entry point for report data, passing the ad straight to
 * TemplateArrayItemsExtractor and returning its success flag.
 */
package com.ab.ads.bd.parser;

import com.ab.ads.entity.ABReportData;

import com.ab.ads.baidu.extract.TemplateArrayItemsExtractor;

public class SplashExtractor {

    // 开屏广告的数据在其模板里
    public static boolean extract(Object ad, ABReportData reportData) {
        return TemplateArrayItemsExtractor.extract(ad, reportData);
    }
}
