/*
 * Turns Ks adapter objects into report records through the KsReportBuilder singleton. Each
 * supported getter tests adObj against one adapter class, unwraps the SDK ad it holds and passes a
 * fixed AdType code. As a result, targetReport, slot and isCustom never reach the builder. The
 * seven supported getters each call a different builder method, and that pairing is set at each
 * call. Banner, draw native, audio and linkage getters return null, as does any unmatched or null
 * adObj.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.adapter.KsDrawExpressAd;
import com.ab.ads.adapter.KsFullscreenVideoAd;
import com.ab.ads.adapter.KsInterstitialAd;
import com.ab.ads.adapter.KsNativeAdAdapter;
import com.ab.ads.adapter.KsNativeExpressAd;
import com.ab.ads.adapter.KsRewardVideoAdAdapter;
import com.ab.ads.adapter.KsSplashAdAdapter;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;

public class KsReportDataProvider implements ReportDataInterface {

    @Override
    public AdPlatform getPlatform() {
        return AdPlatform.kKSPlatform;
    }

    @Override
    public ABReportData getSplashReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof KsSplashAdAdapter) {
            // Splash ads go to buildNativeReport, tagged with the SPLASH_AD code.
            return KsReportBuilder.getInstance().buildNativeReport(((KsSplashAdAdapter)adObj).getSplashAd(), placementId, userId, jobId, reportUrl, AdType.SPLASH_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof KsNativeAdAdapter){
            // Native ads use buildRewardReport with the NATIVE_AD code.
            return KsReportBuilder.getInstance().buildRewardReport(((KsNativeAdAdapter)adObj).getKsNativeAd(), placementId, userId, jobId, reportUrl, AdType.NATIVE_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getRewardVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof KsRewardVideoAdAdapter) {
            // Reward video goes to buildSplashReport with the REWARD_VIDEO_AD code.
            return KsReportBuilder.getInstance().buildSplashReport(((KsRewardVideoAdAdapter)adObj).getRewardVideoAd(), placementId, userId, jobId, reportUrl, AdType.REWARD_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getInterstitialReportData(Object adObj, ABAdSlot slot, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        if (adObj instanceof KsInterstitialAd) {
            // Interstitial ads use buildContentReport. The ABAdSlot and isCustom flag received
            // here are not forwarded.
            return KsReportBuilder.getInstance().buildContentReport(((KsInterstitialAd)adObj).getInterstitialAd(), placementId, userId, jobId, reportUrl, AdType.INTERSTITIAL.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getBannerReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        // No banner adapter is matched for this platform, so the result is null for any input.
        return null;
    }

    @Override
    public ABReportData getFullscreenVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof KsFullscreenVideoAd) {
            // Full-screen video is built by buildInterstitialReport under the FULLSCREEN_VIDEO_AD
            // code.
            return KsReportBuilder.getInstance().buildInterstitialReport(((KsFullscreenVideoAd)adObj).getFullscreenVideoAd(), placementId, userId, jobId, reportUrl, AdType.FULLSCREEN_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getAudioReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        return null;
    }

    @Override
    public ABReportData getNativeExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof KsNativeExpressAd) {
            // Native express uses the same NATIVE_AD code as getNativeReportData, so the builder
            // method chosen (buildFeedReport here) is what separates the two.
            return KsReportBuilder.getInstance().buildFeedReport(((KsNativeExpressAd)adObj).getFeedAd(), placementId, userId, jobId, reportUrl, AdType.NATIVE_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getDrawExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof KsDrawExpressAd) {
            // Only draw express has a handler, and draw native returns null below. Unlike the Gdt
            // and Tt providers, this getter does not delegate to another getter.
            return KsReportBuilder.getInstance().buildDrawReport(((KsDrawExpressAd)adObj).getDrawAd(), placementId, userId, jobId, reportUrl, AdType.DRAW_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getDrawNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        return null;
    }

    @Override
    public ABReportData getLinkageReportData(Object realAdsObject, String placementId, String userId, String userData, String extra, int sourceType) {
        return null;
    }
}
