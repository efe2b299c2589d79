/*
 * Pulls the raw ad payload out of Baidu interstitial ad objects and stores it as union data on an
 * ABReportData. extract tries NativeInterstitialExtractor, then InterstitialExtractor, stopping at
 * the first that returns true. Each walks a chain of nested fields through JsonMapWrapper.toMap
 * and, when the innermost value is present and not empty or a placeholder, writes its string form
 * and sets the exists flag. When an extractor returns false it has written nothing to the report
 * data.
 */
package com.ab.ads.baidu.extract;

import com.ab.ads.AdReportCallback;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.report.JsonMapWrapper;
import com.bellalor.commonlib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressDataExtractor {

    /**
     * Walks from mNativeInterstitialAdProd through adProdTemplate to the innermost value; there is
     * no try block here, so an exception raised during the walk is not caught in this class and
     * reaches extract's caller.
     */
    public static class NativeInterstitialExtractor extends AdReportCallback {

        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData, ABAdSlot abAdSlot) {

            Map<String, Object> mNativeInterstitialAdProd = JsonMapWrapper.toMap(adProdObj);
            Object nativeAdProdObj = mNativeInterstitialAdProd.get("mNativeInterstitialAdProd");
            Object innerObj = JsonMapWrapper.toMap(nativeAdProdObj).get("");
            Object adProdTemplateObj = JsonMapWrapper.toMap(innerObj).get("adProdTemplate");
            Object templateObj = JsonMapWrapper.toMap(adProdTemplateObj).get("");
            Object dataObj = JsonMapWrapper.toMap(templateObj).get("");
            String jsonArrayStr;
            // The value's toString is stored unparsed; a null, empty or placeholder value returns
            // false so extract moves on to the next extractor.
            if ((null != dataObj) && !StringUtils.isNullOrEmptyOrPlaceholder(dataObj.toString())) {
                jsonArrayStr = dataObj.toString();
                reportData.setUnion_data(jsonArrayStr);
                reportData.setReportDataIsExist(true);
                return true;
            } else {
                return false;
            }
        }
    }

    //mXInterstitial
    public static class InterstitialExtractor extends AdReportCallback {
        /**
         * Chooses its path from the slot's express flag: express slots follow the same field chain
         * as NativeInterstitialExtractor, other slots go through mXInterstitial and then
         * adProdTemplate.
         */
        @Override
        public boolean onReport(Object adProdObj, ABReportData reportData, ABAdSlot abAdSlot) {
            boolean result = false;
            // abAdSlot must be non-null, because the flag is read before any try block.
            if (abAdSlot.isBdIsExpress()) {
                //模板化
                Map<String, Object> mNativeInterstitialAdProd = JsonMapWrapper.toMap(adProdObj);
                Object nativeAdProdObj = mNativeInterstitialAdProd.get("mNativeInterstitialAdProd");
                Object innerObj = JsonMapWrapper.toMap(nativeAdProdObj).get("");
                Object adProdTemplateObj = JsonMapWrapper.toMap(innerObj).get("adProdTemplate");
                Object templateObj = JsonMapWrapper.toMap(adProdTemplateObj).get("");
                Object dataObj = JsonMapWrapper.toMap(templateObj).get("");
                String jsonArrayStr;
                if ((null != dataObj) && !StringUtils.isNullOrEmptyOrPlaceholder(dataObj.toString())) {
                    jsonArrayStr = dataObj.toString();
                    reportData.setUnion_data(jsonArrayStr);
                    reportData.setReportDataIsExist(true);
                    result = true;
                }
            } else {
                // Only the non-express path catches exceptions; a failure there is printed and
                // leaves result false, so no data is reported.
                try {
                    //自渲染
                    Map<String, Object> mBdXInterstitialMapWrapper = JsonMapWrapper.toMap(adProdObj);
                    Object mBdXInterstitialObj = mBdXInterstitialMapWrapper.get("mXInterstitial");
                    Map<String, Object> mAdProdMapWrapper = JsonMapWrapper.toMap(mBdXInterstitialObj);
                    Object mAdProdObj = mAdProdMapWrapper.get("");
                    Map<String, Object> mAdProdTemplateWrapper = JsonMapWrapper.toMap(mAdProdObj);
                    Object adProdTemplateObj = mAdProdTemplateWrapper.get("adProdTemplate");
                    Map<String, Object> adProdTemplateMapWrapper = JsonMapWrapper.toMap(adProdTemplateObj);
                    Object mOriJsonObj = adProdTemplateMapWrapper.get("");
                    Object mO_Obj = JsonMapWrapper.toMap(mOriJsonObj).get("");
                    String jsonArrayStr;
                    if ((null != mO_Obj) && !StringUtils.isNullOrEmptyOrPlaceholder(mO_Obj.toString())) {
                        jsonArrayStr = mO_Obj.toString();
                        reportData.setUnion_data(jsonArrayStr);
                        reportData.setReportDataIsExist(true);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return result;
        }
    }

    /**
     * Order matters: NativeInterstitialExtractor ignores the express flag, so it answers first
     * whenever its chain yields data, and InterstitialExtractor only runs after it returns false.
     * Example: a non-express slot whose native chain yields no value falls through to the
     * mXInterstitial path.
     */
    public static boolean extract(Object obj, ABReportData abReportData, ABAdSlot abAdSlot) {
        List<AdReportCallback> adReportCallbacks = new ArrayList<>();
        adReportCallbacks.add(new NativeInterstitialExtractor());
        adReportCallbacks.add(new InterstitialExtractor());
        for (AdReportCallback adReportCallback : adReportCallbacks) {
            if (adReportCallback.onReport(obj, abReportData, abAdSlot))
                return true;
        }
        return false;
    }
}
