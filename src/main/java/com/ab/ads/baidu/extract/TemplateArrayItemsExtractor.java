/*
 * Pulls the first item of a template data array out of Baidu template ad objects for reporting.
 * Three listeners walk nested fields through JsonMapWrapper.toMap to reach a data value, parse it
 * with Gson, take element 0 of a member array and store that object, unmodified, as union data
 * with the exists flag set. TemplateArrayItemExtractor and TemplateArrayFallbackExtractor use a
 * four-level walk with adProdTemplate as the third key, while DeepTemplateExtractor unwraps two
 * more levels before it. extract tries the fallback, then the deep walk, then
 * TemplateArrayItemExtractor, stopping at the first success; errors are logged through LogUtils
 * with their stack trace.
 */
package com.ab.ads.baidu.extract;

import android.util.Log;

import com.ab.ads.AdReportListener;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.report.JsonMapWrapper;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.JsonArray;
import com.google.gson.ab.JsonObject;
import com.google.gson.ab.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对广告原始数据进行提取及包装
 */
public class TemplateArrayItemsExtractor {

    /**
     * Path: two nested values, then adProdTemplate, then two more nested values to the data
     * string; unlike TemplateExtractor, ad_html stays in the reported item.
     */
    public static class TemplateArrayItemExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> aMapWrapper = JsonMapWrapper.toMap(adProdObj);
                Object aObj = aMapWrapper.get("");
                Map<String, Object> mO_ObjWrapper = JsonMapWrapper.toMap(aObj);
                Object mOriJsonObj = mO_ObjWrapper.get("");
                Map<String, Object> adProdTemplateWrapper = JsonMapWrapper.toMap(mOriJsonObj);
                Object adProdTemplateObj = adProdTemplateWrapper.get("adProdTemplate");
                Map<String, Object> adProdTemplatePpWrapper = JsonMapWrapper.toMap(adProdTemplateObj);
                Object templateObj = adProdTemplatePpWrapper.get("");
                Map<String, Object> templateObjWrapper = JsonMapWrapper.toMap(templateObj);
                Object dataObj = templateObjWrapper.get("");
                String pObjStr;
                // A null, empty or placeholder value skips parsing and returns false without
                // touching reportData.
                if ((null != dataObj) && !StringUtils.isNullOrEmptyOrPlaceholder(dataObj.toString())) {
                    pObjStr = dataObj.toString();
                    JsonObject jsonObject = new JsonParser().parse(pObjStr).getAsJsonObject();
                    // getAsJsonArray casts the member; if the member is missing it yields null and
                    // the next line throws, and a non-array member throws on the cast, both ending
                    // in the catch with result false.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("");
                    // Only element 0 is reported and later elements are dropped; an empty array
                    // throws IndexOutOfBoundsException, which also ends in false.
                    jsonObject = jsonArray.get(0).getAsJsonObject();
                    reportData.setUnion_data(jsonObject.toString());
                    reportData.setReportDataIsExist(true);
                    result = true;
                }
            } catch (Exception e) {
                // The full stack trace is turned into a string and passed to LogUtils.errorCaller,
                // unlike the printStackTrace calls in the other extractor classes.
                LogUtils.errorCaller(Log.getStackTraceString(e), true);
            }
            return result;
        }
    }


    /**
     * Same path and output as TemplateArrayItemExtractor; extract calls this one first.
     */
    public static class TemplateArrayFallbackExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> aMapWrapper = JsonMapWrapper.toMap(adProdObj);
                Object aObj = aMapWrapper.get("");
                Map<String, Object> mO_ObjWrapper = JsonMapWrapper.toMap(aObj);
                Object mOriJsonObj = mO_ObjWrapper.get("");
                Map<String, Object> adProdTemplateWrapper = JsonMapWrapper.toMap(mOriJsonObj);
                Object adProdTemplateObj = adProdTemplateWrapper.get("adProdTemplate");
                Map<String, Object> adProdTemplatePpWrapper = JsonMapWrapper.toMap(adProdTemplateObj);
                Object templateObj = adProdTemplatePpWrapper.get("");
                Map<String, Object> templateObjWrapper = JsonMapWrapper.toMap(templateObj);
                Object dataObj = templateObjWrapper.get("");
                String pObjStr;
                if ((null != dataObj) && !StringUtils.isNullOrEmptyOrPlaceholder(dataObj.toString())) {
                    pObjStr = dataObj.toString();
                    JsonObject jsonObject = new JsonParser().parse(pObjStr).getAsJsonObject();
                    JsonArray jsonArray = jsonObject.getAsJsonArray("");
                    jsonObject = jsonArray.get(0).getAsJsonObject();
                    reportData.setUnion_data(jsonObject.toString());
                    reportData.setReportDataIsExist(true);
                    result = true;
                }
            } catch (Exception e) {
                LogUtils.errorCaller(Log.getStackTraceString(e), true);
            }
            return result;
        }
    }

    /**
     * Unwraps four nested values before reading adProdTemplate, then two more to reach the data
     * string, so it finds the template one level deeper than the four-level listeners do.
     */
    public static class DeepTemplateExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> aMapWrapper = JsonMapWrapper.toMap(adProdObj);
                Object aObj = aMapWrapper.get("");
                Map<String, Object> mO_ObjWrapper = JsonMapWrapper.toMap(aObj);
                Object mOriJsonObj = mO_ObjWrapper.get("");
                Map<String, Object> adProdTemplateWrapper = JsonMapWrapper.toMap(mOriJsonObj);
                Object ppObj = adProdTemplateWrapper.get("");
                Map<String, Object> pppObjWrapper = JsonMapWrapper.toMap(ppObj);
                Object pppObj = pppObjWrapper.get("");
                Map<String, Object> pppObjPpWrapper = JsonMapWrapper.toMap(pppObj);
                Object adProdTemplateObj = pppObjPpWrapper.get("adProdTemplate");
                Map<String, Object> adProdTemplatePpWrapper = JsonMapWrapper.toMap(adProdTemplateObj);
                Object templateObj = adProdTemplatePpWrapper.get("");
                Map<String, Object> templateObjWrapper = JsonMapWrapper.toMap(templateObj);
                // Each toMap call is applied to the previous lookup's result, so the walk only
                // reaches the data string when every level along the chain yields a value.
                Object dataObj = templateObjWrapper.get("");

                String pObjStr;
                if ((null != dataObj) && !StringUtils.isNullOrEmptyOrPlaceholder(dataObj.toString())) {
                    pObjStr = dataObj.toString();
                    JsonObject jsonObject = new JsonParser().parse(pObjStr).getAsJsonObject();
                    JsonArray jsonArray = jsonObject.getAsJsonArray("");
                    jsonObject = jsonArray.get(0).getAsJsonObject();
                    reportData.setUnion_data(jsonObject.toString());
                    reportData.setReportDataIsExist(true);
                    result = true;
                }
            } catch (Exception e) {
                LogUtils.errorCaller(Log.getStackTraceString(e), true);
            }
            return result;
        }
    }


    /**
     * Order is fallback, deep, then item extractor. Example: if the four-level walk yields no data
     * string, the six-level walk is tried next, and the last listener repeats the four-level walk
     * before extract returns false.
     */
    public static boolean extract(Object obj, ABReportData abReportData) {
        List<AdReportListener> adReportListeners = new ArrayList<>();
        adReportListeners.add(new TemplateArrayFallbackExtractor());
        adReportListeners.add(new DeepTemplateExtractor());
        adReportListeners.add(new TemplateArrayItemExtractor());

        for (AdReportListener AdReportListener : adReportListeners) {
            if (AdReportListener.onReport(obj, abReportData))
                return true;
        }
        return false;
    }

}
