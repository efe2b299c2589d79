/*
 * Turns ad adapter objects into report records. Each getter checks the runtime class of adObj
 * against one adapter class and pulls out the SDK ad that the adapter wraps. It then passes that
 * ad, with the placement, user, job and URL strings, to the shared BaiduReportBuilder singleton.
 * Any other object, including null, gives null. The banner, audio, draw and linkage getters have
 * no path at all and also return null. Most getters send a fixed code from AdType as the report
 * type, and only the full-screen path forwards the caller's targetReport.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.adapter.baidu.BaiduFullScreenVideoAd;
import com.ab.ads.adapter.baidu.BaiduInterstitialAd;
import com.ab.ads.adapter.baidu.BaiduNativeAd;
import com.ab.ads.adapter.baidu.BaiduNativeExpressAd;
import com.ab.ads.adapter.baidu.BaiduRewardVideoAd;
import com.ab.ads.adapter.baidu.BaiduSplashAd;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;

public class BaiduReportDataProvider implements ReportDataInterface {

    @Override
    public AdPlatform getPlatform() {
        return AdPlatform.kBDPlatform;
    }

    @Override
    public ABReportData getSplashReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // instanceof is false for null, so a null adObj falls through to the null return instead
        // of throwing.
        if (adObj instanceof BaiduSplashAd) {
            // The report type is the splash code from AdType whatever targetReport holds, since
            // this getter does not read it.
            return BaiduReportBuilder.getInstance().buildSplashReport(((BaiduSplashAd)adObj).getSplashAd(), placementId, userId, jobId, reportUrl, AdType.SPLASH_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof BaiduNativeAd) {
            return BaiduReportBuilder.getInstance().buildNativeReport(((BaiduNativeAd)adObj).getNativeResponse(), placementId, userId, jobId, reportUrl, AdType.NATIVE_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getRewardVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof BaiduRewardVideoAd) {
            return BaiduReportBuilder.getInstance().buildRewardReport(((BaiduRewardVideoAd)adObj).getRewardVideoAd(), placementId, userId, jobId, reportUrl, AdType.REWARD_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getInterstitialReportData(Object adObj, ABAdSlot slot, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        if (adObj instanceof BaiduInterstitialAd) {
            // The interstitial path is the only one in this provider that also passes the ABAdSlot
            // on to the builder.
            ExpressInterstitialAd ad = ((BaiduInterstitialAd)adObj).getInterstitialAd();
            return BaiduReportBuilder.getInstance().buildInterstitialReport(ad, slot, placementId, userId, jobId, reportUrl, AdType.INTERSTITIAL.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getBannerReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        // Banner ads have no report path for this platform, so every call returns null whatever
        // adObj is.
        return null;
    }

    @Override
    public ABReportData getFullscreenVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Only BaiduFullScreenVideoAd instances reach buildRewardReportFromAdapter, which receives
        // the unwrapped Object rather than an SDK ad.
        if (adObj instanceof BaiduFullScreenVideoAd) {
            // The adapter itself is handed to the builder, together with the caller's report target.
            return BaiduReportBuilder.getInstance().buildRewardReportFromAdapter(adObj, placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getAudioReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        return null;
    }

    @Override
    public ABReportData getNativeExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof BaiduNativeExpressAd) {
            // Native express ads are reported with the same NATIVE_AD code as plain native ads, so
            // only the builder method chosen tells the two apart.
            return BaiduReportBuilder.getInstance().buildExpressReport(((BaiduNativeExpressAd)adObj).getExpressResponse(), placementId, userId, jobId, reportUrl, AdType.NATIVE_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getDrawExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Draw express, draw native, audio and linkage requests all return null for this platform.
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
