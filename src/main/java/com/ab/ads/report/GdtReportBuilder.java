/*
 * Builds ABReportData records from GDT ad objects, with one public method per ad format, each
 * backed by its own parser or resolver. Every method creates an empty record, lets the parser fill
 * it and return a success flag, and logs through LogUtils when the flag is false. It then calls
 * fillCommonFields and returns the record regardless of the outcome. The platform type, the os and
 * every log message come from StringDecoder calls rather than literals. The last two methods add
 * no logic and route to the draw and interstitial paths.
 */
package com.ab.ads.report;

import decoder.StringDecoder;

import com.ab.ads.entity.ABReportData;
import com.ab.ads.gdt.report.DeepUnionDataResolver;
import com.ab.ads.gdt.report.GdtExpressReportParser;
import com.ab.ads.gdt.report.GdtSplashReportParser;
import com.ab.ads.gdt.parser.NativeUnifiedDataResolver;
import com.ab.ads.gdt.report.ReportDataParser;
import com.ab.ads.gdt.report.ShortReportDataParser;
import com.ab.ads.gdt.report.UnionDataResolver;
import com.bellalor.commonlib.utils.LogUtils;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * 广点通广告上报数据构建器
 * 负责从广点通广告对象中提取并构建{@link ABReportData}实例
 */
public class GdtReportBuilder {

    /**
     * Created on the first getInstance call. The decoded platformType and os values are computed
     * once, as that instance's fields are initialised.
     */
    private static GdtReportBuilder instance;
    // 广点通平台类型标识
    private String platformType = StringDecoder.decode(new byte[]{}, "");
    // 操作系统标识
    private String os = StringDecoder.decode(new byte[]{}, "");

    /**
     * 获取单例实例
     */
    public static GdtReportBuilder getInstance() {
        if (instance == null) {
            instance = new GdtReportBuilder();
        }
        return instance;
    }

    /**
     * 填充公共的广告上报字段
     */
    private void fillCommonFields(String unionAppId, String unionPlaceId,
                                  String appId, String placementId,
                                  int adType, ABReportData reportData) {
        // Same field mapping as the other platform builders, but platformType and os hold the
        // decoded values. adType becomes decimal text, e.g. 2 becomes "2". It runs after each
        // parser, so these fields are written last.
        reportData.setApp_id(appId);
        reportData.setOs(os);
        reportData.setPlacement_id(placementId);
        reportData.setPlatform_type(platformType);
        reportData.setAd_type(String.valueOf(adType));
        reportData.setUnion_app_id(unionAppId);
        reportData.setUnion_place_id(unionPlaceId);
    }

    /**
     * 解析广点通信息流广告（NativeExpressADView）
     *
     * @param expressAd NativeExpress广告对象
     */
    public ABReportData buildExpressReport(
            NativeExpressADView expressAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // GdtExpressReportParser reads the express view. A false result leads to the error log
        // below, but the record is still completed and returned.
        boolean success = GdtExpressReportParser.parse(expressAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoder.decode(
                    new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析广点通信息流广告（NativeUnifiedADData）
     *
     * @param nativeAd NativeUnified广告对象
     */
    public ABReportData buildNativeReport(
            NativeUnifiedADData nativeAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // NativeUnifiedADData has its own resolver, separate from the express-view path above.
        boolean success = NativeUnifiedDataResolver.resolve(nativeAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析广点通插屏广告
     *
     * @param interstitialAd 插屏广告对象
     */
    public ABReportData buildInterstitialReport(
            Object interstitialAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // ShortReportDataParser fills the union data. buildBannerReport shares this path, so
        // banner objects pass through here as well.
        boolean success = ShortReportDataParser.parseUnionData(interstitialAd, reportData);

        // Unlike the other methods, this one also logs success, appending the parsed union data to
        // the decoded message with the flag set to true. Failure goes to errorCaller as elsewhere.
        if (success) {
            LogUtils.error(StringDecoder.decode(
                    new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{},
                            "") + reportData.getUnion_data(), true);
        } else {
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析广点通开屏广告
     *
     * @param splashAd 开屏广告对象
     */
    public ABReportData buildSplashReport(
            Object splashAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Splash objects arrive untyped and go through GdtSplashReportParser.
        boolean success = GdtSplashReportParser.parse(splashAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoder.decode(
                    new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析广点通激励视频广告
     *
     * @param rewardAd 激励视频广告对象
     */
    public ABReportData buildRewardReport(
            Object rewardAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Objects passed here use DeepUnionDataResolver, while buildRewardReportFromAdapter sends
        // its objects through ReportDataParser instead.
        boolean success = DeepUnionDataResolver.resolve(rewardAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析广点通Draw广告
     *
     * @param drawAd 广告对象
     */
    public ABReportData buildDrawReport(
            Object drawAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // ReportDataParser is shared by draw ads and by buildRewardReportFromAdapter, so a change
        // here affects both.
        boolean success = ReportDataParser.parseUnionData(drawAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析广点通信息流广告
     *
     * @param feedAd 信息流广告数据
     */
    public ABReportData buildFeedReport(
            Object feedAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // UnionDataResolver handles feed objects typed as Object, apart from the typed
        // NativeUnifiedADData path in buildNativeReport.
        boolean success = UnionDataResolver.resolve(feedAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    // the GDT report provider calls the generic builders under these names
    public ABReportData buildRewardReportFromAdapter(
            Object rewardAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {
        // Parses the reward object with ReportDataParser, the draw-ad parser, not with the
        // DeepUnionDataResolver that buildRewardReport uses.
        return buildDrawReport(rewardAd, unionAppId, unionPlaceId, appId, placementId, adType);
    }

    /**
     * Banner objects take the interstitial path, including its success log of the union data.
     */
    public ABReportData buildBannerReport(
            Object bannerAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {
        return buildInterstitialReport(bannerAd, unionAppId, unionPlaceId, appId, placementId, adType);
    }
}
