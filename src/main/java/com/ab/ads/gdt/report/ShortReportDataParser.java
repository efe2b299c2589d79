/*
 * Uses the same lookup scheme as ReportDataParser, but with a deeper path and no fallback. Each
 * parser follows six map levels to a value and, if the value is usable, stores it as JSON in
 * ABReportData. parseUnionData tries B before A and stops at the first hit. Exceptions on a path
 * are printed and treated as a miss.
 */
package com.ab.ads.gdt.report;

import decoder.StringDecoder;

import com.ab.ads.AdReportListener;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.report.JsonMapWrapper;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShortReportDataParser {

    /**
     * 按字段路径从广告对象中取出上报数据
     */
    public static class ShortReportPathParserA extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            // False on any miss, including when a step throws.
            boolean isHit = false;
            try {
                // map0 is the ad object itself. map1 to map5 each come from the previous map's
                // value under a decoded key, and no level has a fallback.
                Map<String, Object> map0 = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> map1 = JsonMapWrapper.toMap(map0.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map2 = JsonMapWrapper.toMap(map1.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map3 = JsonMapWrapper.toMap(map2.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map4 = JsonMapWrapper.toMap(map3.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map5 = JsonMapWrapper.toMap(map4.get(StringDecoder.decode(new byte[]{}, "")));
                // The payload is read from map5 under one more decoded key.
                Object objad = map5.get(StringDecoder.decode(new byte[]{}, ""));
                // Rejects null values and values whose text StringUtils treats as null, empty or a
                // placeholder.
                if (objad != null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    // The value is serialised to JSON by Gson before it is stored as union_data.
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                // The exception is printed and swallowed, so the parser reports a miss instead of
                // failing the caller.
                exception.printStackTrace();
            }
            return isHit;
        }
    }

    /**
     * 按字段路径从广告对象中取出上报数据
     */
    public static class ShortReportPathParserB extends AdReportListener {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onReport(Object unifiedUnionAd, ABReportData reportData) {
            // Uses the same steps as A: six map levels and a final key, with no fallback.
            boolean isHit = false;
            try {
                Map<String, Object> map0 = JsonMapWrapper.toMap(unifiedUnionAd);
                Map<String, Object> map1 = JsonMapWrapper.toMap(map0.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map2 = JsonMapWrapper.toMap(map1.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map3 = JsonMapWrapper.toMap(map2.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map4 = JsonMapWrapper.toMap(map3.get(StringDecoder.decode(new byte[]{}, "")));
                Map<String, Object> map5 = JsonMapWrapper.toMap(map4.get(StringDecoder.decode(new byte[]{}, "")));
                Object objad = map5.get(StringDecoder.decode(new byte[]{}, ""));
                if (objad!=null && !StringUtils.isNullOrEmptyOrPlaceholder(objad.toString())) {
                    Gson gson = new Gson();
                    String adreportData = gson.toJson(objad);
                    reportData.setUnion_data(adreportData);
                    reportData.setReportDataIsExist(true);
                    isHit = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return isHit;
        }
    }
    /**
     * Tries ShortReportPathParserB first, then A. The first true return ends the loop, and
     * reportData keeps whatever that parser wrote.
     */
    public static boolean parseUnionData(Object unifiedUnionAd, ABReportData reportData) {
        List<AdReportListener> listeners = new ArrayList<>();
        listeners.add(new ShortReportPathParserB());
        listeners.add(new ShortReportPathParserA());
        for (AdReportListener listener : listeners) {
            if (listener.onReport(unifiedUnionAd, reportData))
                return true;
        }
        // Neither path yielded a usable value.
        return false;
    }
}
