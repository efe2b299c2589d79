/*
 * Builds ABReportData records from Baidu ad objects, with one public method per ad format. Each
 * method creates an empty record and passes it, with the ad object, to a format-specific extractor
 * that fills it and returns a success flag. When the flag is false, the method logs through
 * LogUtils.errorCaller. It then calls fillCommonFields and returns the record either way, so a
 * failed extraction still yields a record carrying the caller's ids, the ad type and the fixed
 * platform and os values. Callers reach these methods through the lazily created instance from
 * getInstance.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.adapter.baidu.BaiduFullScreenVideoAd;
import com.ab.ads.baidu.extract.ExpressDataExtractor;
import com.ab.ads.baidu.extract.FeedsExtractor;
import com.ab.ads.baidu.extract.ReportDataExtractor;
import com.ab.ads.bd.parser.SplashExtractor;
import com.ab.ads.baidu.extract.TemplateExtractor;
import com.ab.ads.entity.ABReportData;
import com.bellalor.commonlib.utils.LogUtils;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;

/**
 * 百度广告上报数据构建器
 * 负责从百度广告对象中提取并构建{@link ABReportData}实例
 */
public class BaiduReportBuilder {

    /**
     * Created on the first getInstance call. The builder keeps no per-call state, only the two
     * constant fields below, so every build call goes through this one instance.
     */
    private static BaiduReportBuilder instance;
    // 百度平台类型标识
    private String platformType = "3";
    // 操作系统标识
    private String os = "android";

    /**
     * 获取单例实例
     */
    public static BaiduReportBuilder getInstance() {
        // The constructor runs only while no instance exists yet; later calls return the stored
        // one.
        if (instance == null) {
            instance = new BaiduReportBuilder();
        }
        return instance;
    }

    /**
     * 填充公共的广告上报字段
     */
    private void fillCommonFields(String unionAppId, String unionPlaceId,
                                  String appId, String placementId,
                                  int adType, ABReportData reportData) {
        // Copies the caller's ids unchanged and this builder's fixed platform and os strings into
        // the record. adType is written as its decimal text, so 5 becomes "5". Every build method
        // calls this after its extractor, so these seven fields are set last.
        reportData.setApp_id(appId);
        reportData.setOs(os);
        reportData.setPlacement_id(placementId);
        reportData.setPlatform_type(platformType);
        reportData.setAd_type(String.valueOf(adType));
        reportData.setUnion_app_id(unionAppId);
        reportData.setUnion_place_id(unionPlaceId);
    }

    /**
     * 解析百度信息流广告
     *
     * @param expressResponse 百度广告对象
     */
    public ABReportData buildExpressReport(
            ExpressResponse expressResponse, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // The extractor fills the record in place and returns false when it cannot read the
        // response; the partly filled record is kept rather than discarded.
        boolean success = ReportDataExtractor.extract(
                expressResponse, reportData);

        if (!success) {
            LogUtils.errorCaller("bd native express report parse fail----------------------------------!!!!!!!!!!!!!!!!!!! " +
                    "请通知开发者处理", false);
        }

        // Runs even after a failed extraction, so the report still identifies the app, placement
        // and ad type.
        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析百度feeds广告
     *
     * @param nativeResponse 百度广告对象
     */
    public ABReportData buildNativeReport(
            NativeResponse nativeResponse, String unionAppId, String unionPlaceId, String appId,
            String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // NativeResponse objects go through FeedsExtractor, not the ReportDataExtractor used for
        // ExpressResponse above.
        boolean success = FeedsExtractor.extract(
                nativeResponse, reportData);

        if (!success) {
            LogUtils.errorCaller("bd native report parse fail----------------------------------!!!!!!!!!!!!!!!!!!! " +
                    "请通知开发者处理", false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析百度插屏广告
     *
     * @param adObject 百度广告对象
     * @param adSlot   广告位
     */
    public ABReportData buildInterstitialReport(
            Object adObject, ABAdSlot adSlot, String unionAppId, String unionPlaceId, String appId,
            String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Only this extractor also receives the ad slot. On failure, the slot's isBdIsExpress
        // value is appended to the log text, so adSlot is read here as well.
        boolean success = ExpressDataExtractor.extract(
                adObject, reportData, adSlot);

        if (!success) {
            LogUtils.errorCaller("bd interstitial report parse fail----------------------------------!!!!!!!!!!!!!!!!!!! " +
                    "请通知开发者处理  bdexpress" + adSlot.isBdIsExpress(), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析百度开屏广告
     *
     * @param adObject 百度广告对象
     */
    public ABReportData buildSplashReport(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Splash objects arrive untyped and go through SplashExtractor.
        boolean success = SplashExtractor.extract(
                adObject, reportData);

        if (!success) {
            LogUtils.errorCaller("bd splash report parse fail----------------------------------!!!!!!!!!!!!!!!!!!! " +
                    "请通知开发者处理", false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析百度激励广告
     *
     * @param adObject 百度广告对象
     */
    public ABReportData buildRewardReport(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // TemplateExtractor handles both reward objects passed directly and the full-screen video
        // unwrapped by buildRewardReportFromAdapter.
        boolean success = TemplateExtractor.extract(
                adObject, reportData);

        if (!success) {
            LogUtils.errorCaller("bd reward report parse fail----------------------------------!!!!!!!!!!!!!!!!!!! " +
                    "请通知开发者处理", false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析百度全屏激励广告
     *
     * @param adObject 包装后的百度广告对象
     */
    public ABReportData buildRewardReportFromAdapter(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        // adObject must be a BaiduFullScreenVideoAd, otherwise the cast throws ClassCastException.
        // The wrapped ad it holds is then reported through the same TemplateExtractor path as
        // buildRewardReport.
        BaiduFullScreenVideoAd adapter = (BaiduFullScreenVideoAd) adObject;
        Object fullScreenAd = adapter.getFullScreenVideoAd();
        return buildRewardReport(fullScreenAd, unionAppId, unionPlaceId, appId, placementId, adType);
    }

}
