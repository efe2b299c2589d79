/*
 * Builds ABReportData records from Kuaishou ad objects, with one public method per ad format and
 * one UnionDataChain resolver per format. Each method creates an empty record, lets the resolver
 * fill it and return a success flag, and logs through LogUtils.errorCaller when the flag is false.
 * It then calls fillCommonFields and returns the record whatever the outcome. The draw and feed
 * methods take the typed KsDrawAd and KsFeedAd; the other five accept Object and pass it on
 * unchanged. The platform type, the os and the log messages come from StringDecoderTwo.
 */
package com.ab.ads.report;

import decoder.StringDecoderTwo;

import com.ab.ads.entity.ABReportData;
import com.ab.ads.ks.parser.UnionDataChainFive;
import com.ab.ads.ks.union.UnionDataChainFour;
import com.ab.ads.ks.union.UnionDataChainOne;
import com.ab.ads.ks.union.UnionDataChainSeven;
import com.ab.ads.ks.union.UnionDataChainSix;
import com.ab.ads.ks.union.UnionDataChainThree;
import com.ab.ads.ks.union.UnionDataChainTwo;
import com.bellalor.commonlib.utils.LogUtils;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;

/**
 * 快手广告上报数据构建器
 * 负责从快手广告对象中提取并构建{@link ABReportData}实例
 */
public class KsReportBuilder {

    /**
     * Created on the first getInstance call. The decoded platformType and os are computed once, as
     * this instance's fields are initialised.
     */
    private static KsReportBuilder instance;
    // 快手平台类型标识
    private String platformType = StringDecoderTwo.decode(new byte[]{}, "");
    // 操作系统标识
    private String os = StringDecoderTwo.decode(new byte[]{}, "");

    /**
     * 获取单例实例
     */
    public static KsReportBuilder getInstance() {
        if (instance == null) {
            instance = new KsReportBuilder();
        }
        return instance;
    }

    /**
     * 填充公共的广告上报字段
     */
    private void fillCommonFields(String unionAppId, String unionPlaceId,
                                  String appId, String placementId,
                                  int adType, ABReportData reportData) {
        // Copies the caller's ids and this builder's decoded platform and os into the record, with
        // adType as decimal text, e.g. 7 becomes "7". It is called after each resolver, so these
        // seven fields are set last.
        reportData.setApp_id(appId);
        reportData.setOs(os);
        reportData.setPlacement_id(placementId);
        reportData.setPlatform_type(platformType);
        reportData.setAd_type(String.valueOf(adType));
        reportData.setUnion_app_id(unionAppId);
        reportData.setUnion_place_id(unionPlaceId);
    }

    /**
     * 解析快手Draw广告
     *
     * @param ksDrawAd 快手Draw广告对象
     */
    public ABReportData buildDrawReport(
            KsDrawAd ksDrawAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // UnionDataChainOne reads the draw ad. The record is returned even if it reports false,
        // and then only the common fields below are known to be set.
        boolean success = UnionDataChainOne.resolve(ksDrawAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析快手信息流广告
     *
     * @param ksFeedAd 快手信息流广告对象
     */
    public ABReportData buildFeedReport(
            KsFeedAd ksFeedAd, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Feed ads use UnionDataChainTwo. Which chain serves which format is fixed only in these
        // methods, so rerouting a format means editing its method here.
        boolean success = UnionDataChainTwo.resolve(ksFeedAd, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析快手原生广告
     *
     * @param adObject 广告对象
     */
    public ABReportData buildNativeReport(Object adObject, String unionAppId, String unionPlaceId,
                                          String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Native objects of any type go to UnionDataChainSeven. Any type checking is left to that
        // resolver.
        boolean success = UnionDataChainSeven.resolve(adObject, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析快手开屏广告
     *
     * @param adObject 广告对象
     */
    public ABReportData buildSplashReport(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Splash objects are resolved by UnionDataChainSix.
        boolean success = UnionDataChainSix.resolve(adObject, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析快手插屏广告
     *
     * @param adObject 广告对象
     */
    public ABReportData buildInterstitialReport(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Interstitial objects are resolved by UnionDataChainThree.
        boolean success = UnionDataChainThree.resolve(adObject, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析快手激励广告
     *
     * @param adObject 广告对象
     */
    public ABReportData buildRewardReport(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Reward objects use UnionDataChainFive, which is imported from the ks.parser package,
        // unlike the other chains from ks.union.
        boolean success = UnionDataChainFive.resolve(adObject, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }

    /**
     * 解析快手内容广告
     *
     * @param adObject 广告对象
     */
    public ABReportData buildContentReport(
            Object adObject, String unionAppId, String unionPlaceId,
            String appId, String placementId, int adType) {

        ABReportData reportData = new ABReportData();
        // Content ads are resolved by UnionDataChainFour. As in every method here, a failed
        // resolve is logged but does not stop the common fields from being filled.
        boolean success = UnionDataChainFour.resolve(adObject, reportData);

        if (!success) {
            LogUtils.errorCaller(StringDecoderTwo.decode(new byte[]{}, ""), false);
        }

        fillCommonFields(unionAppId, unionPlaceId, appId, placementId, adType, reportData);
        return reportData;
    }
}
