/*
 * Assembles ABReportData records for ad objects from the openadsdk library and for plain Object
 * ads. Each build method creates an empty record and lets a type-specific helper extract ad-level
 * data into it. If the helper returns false, the builder logs an error and still carries on. It
 * then stamps the identification fields through fillReportData and returns the record, so a failed
 * extraction still yields a record that carries the caller's ids. The platformType and os fields
 * are computed once per instance and written to every record. The Third, Fourth and Alt builders
 * forward to the video, splash and native builders.
 */
package com.ab.ads.report;

import decoder.ByteStringDecoder;

import com.ab.ads.entity.ABReportData;
import com.bellalor.commonlib.utils.LogUtils;
import com.ab.ads.tt.report.DrawFeedReportHelper;
import com.ab.ads.tt.report.FeedReportHelper;
import com.ab.ads.tt.report.GenericAdReportHelper;
import com.ab.ads.tt.report.GenericNativeReportHelper;
import com.ab.ads.tt.report.GenericSplashReportHelper;
import com.ab.ads.tt.report.GenericVideoReportHelper;
import com.ab.ads.tt.report.NativeExpressReportHelper;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class ReportDataBuilder {

    /**
     * Holds the single shared builder. It is created on the first getInstance call and reused
     * after that.
     */
    private static ReportDataBuilder instance;

    public static ReportDataBuilder getInstance() {
        if (instance == null) {
            instance = new ReportDataBuilder();
        }
        return instance;
    }

    /**
     * Decoded once, when the builder is constructed, and copied into platform_type on every record
     * this instance builds.
     */
    private String platformType = ByteStringDecoder.decode(new byte[]{}, "");

    /**
     * Decoded once per instance like platformType, and written to the os field of every record.
     */
    private String os = ByteStringDecoder.decode(new byte[]{}, "");

    /**
     * Runs after the extraction helper, so it replaces any value the helper put in these seven
     * fields. adType is stored as a decimal string, so 5 becomes "5". The arguments are copied as
     * given, with no null or empty checks.
     */
    private void fillReportData(String unionAppId,
                                String unionPlaceId,
                                String appId,
                                String placementId,
                                int adType,
                                ABReportData data) {
        data.setApp_id(appId);
        data.setOs(os);
        data.setPlacement_id(placementId);
        data.setPlatform_type(platformType);
        data.setAd_type(String.valueOf(adType));
        data.setUnion_app_id(unionAppId);
        data.setUnion_place_id(unionPlaceId);
    }

    public ABReportData buildDrawFeedReportData(TTDrawFeedAd ttDrawFeedAd,
                                                String unionAppId,
                                                String unionPlaceId,
                                                String appId,
                                                String placementId,
                                                int adType) {
        ABReportData reportData = new ABReportData();
        // The helper fills reportData in place and returns false when extraction does not succeed.
        // A false result is logged but does not stop the build, so the record can come back with
        // only the fields that fillReportData sets.
        if (!DrawFeedReportHelper.extractReportData(ttDrawFeedAd, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        // This runs whether or not extraction succeeded, so callers always get their ids and ad
        // type on the record.
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    public ABReportData buildFeedReportData(TTFeedAd ttFeedAd,
                                            String unionAppId,
                                            String unionPlaceId,
                                            String appId,
                                            String placementId,
                                            int adType) {
        ABReportData reportData = new ABReportData();
        // Same pattern for feed ads: extraction failure is logged, and the record is still
        // completed and returned.
        if (!FeedReportHelper.extractReportData(ttFeedAd, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    public ABReportData buildNativeExpressReportData(TTNativeExpressAd ttNativeExpressAd,
                                                     String unionAppId,
                                                     String unionPlaceId,
                                                     String appId,
                                                     String placementId,
                                                     int adType) {
        ABReportData reportData = new ABReportData();
        // A native express ad goes through its own helper. The fallback behavior is the same as
        // for the other typed builders.
        if (!NativeExpressReportHelper.extractReportData(ttNativeExpressAd, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    public ABReportData buildObjectReportData(Object obj,
                                              String unionAppId,
                                              String unionPlaceId,
                                              String appId,
                                              String placementId,
                                              int adType) {
        ABReportData reportData = new ABReportData();
        // The generic helper takes an untyped Object, so the ad's runtime type is checked only
        // inside the helper.
        if (!GenericAdReportHelper.extractReportData(obj, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    public ABReportData buildVideoObjectReportData(Object obj,
                                                   String unionAppId,
                                                   String unionPlaceId,
                                                   String appId,
                                                   String placementId,
                                                   int adType) {
        ABReportData reportData = new ABReportData();
        // Video objects use their own generic helper. Any record built by
        // buildThirdObjectReportData also ends up here.
        if (!GenericVideoReportHelper.extractReportData(obj, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }


    public ABReportData buildNativeObjectReportData(Object obj,
                                                    String unionAppId,
                                                    String unionPlaceId,
                                                    String appId,
                                                    String placementId,
                                                    int adType) {
        ABReportData reportData = new ABReportData();
        // Native objects use their own generic helper. buildAltObjectReportData also delegates to
        // this builder.
        if (!GenericNativeReportHelper.extractReportData(obj, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    public ABReportData buildSplashObjectReportData(Object obj,
                                                    String unionAppId,
                                                    String unionPlaceId,
                                                    String appId,
                                                    String placementId,
                                                    int adType) {
        ABReportData reportData = new ABReportData();
        // Splash objects use their own generic helper. buildFourthObjectReportData also delegates
        // to this builder.
        if (!GenericSplashReportHelper.extractReportData(obj, reportData)) {
            LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        fillReportData(unionAppId,
                unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    // the TT report provider calls the generic builders under these names
    public ABReportData buildThirdObjectReportData(Object obj, String unionAppId, String unionPlaceId,
                                                   String appId, String placementId, int adType) {
        // A plain delegate, so the result is the same record the video builder would return for
        // the same arguments.
        return buildVideoObjectReportData(obj, unionAppId, unionPlaceId, appId, placementId, adType);
    }

    public ABReportData buildFourthObjectReportData(Object obj, String unionAppId, String unionPlaceId,
                                                    String appId, String placementId, int adType) {
        // A plain delegate to the splash builder, with no extra fields.
        return buildSplashObjectReportData(obj, unionAppId, unionPlaceId, appId, placementId, adType);
    }

    public ABReportData buildAltObjectReportData(Object obj, String unionAppId, String unionPlaceId,
                                                 String appId, String placementId, int adType) {
        // A plain delegate to the native builder, with no extra fields.
        return buildNativeObjectReportData(obj, unionAppId, unionPlaceId, appId, placementId, adType);
    }
}
