/*
 * Extracts a feed ad's raw JSON from a Baidu feed object for reporting. Each listener reads the
 * mFeedsProd field and one nested value through JsonMapWrapper.toMap, parses that value with Gson
 * as a JSON object, drops the html and ad_html members, and stores the rest as union data with the
 * exists flag set. extract runs FeedsFallbackExtractor first and FeedsJsonExtractor second,
 * returning true as soon as one succeeds.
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
public class FeedsExtractor {

    public static class FeedsJsonExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> mFeedsProdObjWrapper = JsonMapWrapper.toMap(adProdObj);
                Object mFeedsProdObj = mFeedsProdObjWrapper.get("mFeedsProd");
                Map<String, Object> aObjWrapper = JsonMapWrapper.toMap(mFeedsProdObj);
                Object mFeedsProd_Obj = aObjWrapper.get("");
                String jsonObjStr;
                if ((null != mFeedsProd_Obj) && !StringUtils.isNullOrEmptyOrPlaceholder(mFeedsProd_Obj.toString())) {
                    jsonObjStr = mFeedsProd_Obj.toString();
                    // Parsing throws if the value is not a JSON object; the catch below turns that
                    // into a false result with a printed stack trace.
                    JsonObject jsonObject = new JsonParser().parse(jsonObjStr).getAsJsonObject();
                    // Removing both HTML members keeps markup out of the reported data; Gson's
                    // remove does nothing when a member is absent.
                    jsonObject.remove("html");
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
     * Runs the same steps as FeedsJsonExtractor over the same fields and produces the same output.
     */
    public static class FeedsFallbackExtractor extends AdReportListener {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData) {
            boolean result = false;
            try {
                Map<String, Object> mFeedsProdObjWrapper = JsonMapWrapper.toMap(adProdObj);
                Object mFeedsProdObj = mFeedsProdObjWrapper.get("mFeedsProd");
                Map<String, Object> aObjWrapper = JsonMapWrapper.toMap(mFeedsProdObj);
                Object mFeedsProd_Obj = aObjWrapper.get("");
                String jsonObjStr;
                if ((null != mFeedsProd_Obj) && !StringUtils.isNullOrEmptyOrPlaceholder(mFeedsProd_Obj.toString())) {
                    jsonObjStr = mFeedsProd_Obj.toString();
                    JsonObject jsonObject = new JsonParser().parse(jsonObjStr).getAsJsonObject();
                    jsonObject.remove("html");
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
     * Builds a new listener list on each call and stops at the first listener that returns true;
     * false means no listener wrote anything to abReportData.
     */
    public static boolean extract(Object obj, ABReportData abReportData) {
        List<AdReportListener> adReportListeners = new ArrayList<>();
        adReportListeners.add(new FeedsFallbackExtractor());
        adReportListeners.add(new FeedsJsonExtractor());
        for (AdReportListener AdReportListener : adReportListeners) {
            if (AdReportListener.onReport(obj, abReportData))
                return true;
        }
        return false;
    }

}
