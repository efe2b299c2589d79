/*
 * Extracts the first item of a JSON array held inside a Baidu ad object and stores it as report
 * union data. Each listener unwraps two nested values with JsonMapWrapper.toMap, parses the
 * innermost string with Gson, takes a member array and its element 0, removes ad_html and writes
 * the result with the exists flag set. extract tries FirstArrayItemFallbackExtractor, then
 * FirstArrayItemExtractor, and returns on the first success.
 */
package com.ab.ads.baidu.extract;

import com.ab.ads.AdReportListener;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.report.JsonMapWrapper;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.JsonObject;
import com.google.gson.ab.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对广告原始数据进行提取及包装
 */
public class ReportDataExtractor {

    public static class FirstArrayItemExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> mOriJsonObjWrapper = JsonMapWrapper.toMap(adProdObj);
                Object mOriJsonObj = mOriJsonObjWrapper.get("");
                Map<String, Object> mO_ObjWrapper = JsonMapWrapper.toMap(mOriJsonObj);
                Object mO_Obj = mO_ObjWrapper.get("");
                String jsonArrayStr;
                if ((null != mO_Obj) && !StringUtils.isNullOrEmptyOrPlaceholder(mO_Obj.toString())) {
                    jsonArrayStr = mO_Obj.toString();

                    // Chained lookup: parse to an object, read a member, treat it as an array,
                    // take index 0 as an object. A missing member, a non-array member, an empty
                    // array or a non-object element throws here, and the catch turns that into
                    // false.
                    JsonObject jsonObject = new JsonParser().parse(jsonArrayStr).getAsJsonObject().get("").getAsJsonArray().get(0).getAsJsonObject();
                    // Only ad_html is stripped; every other member of the item is reported.
                    jsonObject.remove("ad_html");
                    reportData.setUnion_data(jsonObject.toString());
                    reportData.setReportDataIsExist(true);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Repeats FirstArrayItemExtractor's steps unchanged; extract calls this one first.
     */
    public static class FirstArrayItemFallbackExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> mOriJsonObjWrapper = JsonMapWrapper.toMap(adProdObj);
                Object mOriJsonObj = mOriJsonObjWrapper.get("");
                Map<String, Object> mO_ObjWrapper = JsonMapWrapper.toMap(mOriJsonObj);
                Object mO_Obj = mO_ObjWrapper.get("");
                String jsonArrayStr;
                if ((null != mO_Obj) && !StringUtils.isNullOrEmptyOrPlaceholder(mO_Obj.toString())) {
                    jsonArrayStr = mO_Obj.toString();

                    JsonObject jsonObject = new JsonParser().parse(jsonArrayStr).getAsJsonObject().get("").getAsJsonArray().get(0).getAsJsonObject();
                    jsonObject.remove("ad_html");
                    reportData.setUnion_data(jsonObject.toString());
                    reportData.setReportDataIsExist(true);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Returns false only when both listeners return false, in which case abReportData keeps
     * whatever it held before.
     */
    public static boolean extract(Object obj, ABReportData abReportData) {
        List<AdReportListener> adReportListeners = new ArrayList<>();
        adReportListeners.add(new FirstArrayItemFallbackExtractor());
        adReportListeners.add(new FirstArrayItemExtractor());
        for (AdReportListener AdReportListener : adReportListeners) {
            if (AdReportListener.onReport(obj, abReportData))
                return true;
        }
        return false;
    }

}
