/*
 * Turns Gdt adapter objects into report records. Each getter tests adObj against adapter classes,
 * takes the SDK object each one wraps and calls the shared GdtReportBuilder singleton. Unlike the
 * other providers in this package, which mostly send a fixed AdType code, every builder call here
 * forwards the caller's targetReport unchanged. Several formats meet in one builder method: four
 * adapter classes all yield NativeUnifiedADData for buildNativeReport, and both draw getters
 * delegate to getNativeReportData. Unmatched types, null, and the audio and linkage getters return
 * null.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.adapter.gdt.GdtBannerAd;
import com.ab.ads.adapter.gdt.GdtDrawExpressVideoAd;
import com.ab.ads.adapter.gdt.GdtDrawNativeVideoAd;
import com.ab.ads.adapter.gdt.GdtFullScreenVideoAd;
import com.ab.ads.adapter.gdt.GdtFullScreenVideoInterstitialAd;
import com.ab.ads.adapter.gdt.GdtInterstitialAd;
import com.ab.ads.adapter.gdt.GdtNativeAd;
import com.ab.ads.adapter.gdt.GdtNativeExpressAd;
import com.ab.ads.adapter.gdt.GdtRewardVideoAd;
import com.ab.ads.adapter.gdt.GdtSplashAd;
import com.ab.ads.entity.ABReportData;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtReportDataProvider implements ReportDataInterface {

    @Override
    public AdPlatform getPlatform() {
        return AdPlatform.kGDTPlatform;
    }

    @Override
    public ABReportData getSplashReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof GdtSplashAd) {
            return GdtReportBuilder.getInstance().buildSplashReport(((GdtSplashAd)adObj).getSplashAd(), placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // The local is only a holder: each branch assigns it and returns at once, so it never
        // carries a value from one branch to another.
        NativeUnifiedADData nativeUnifiedADData = null;
        // The order of these checks decides which accessor is used if an object matched more than
        // one class, because the first match wins.
        if (adObj instanceof GdtNativeAd) {
            nativeUnifiedADData = ((GdtNativeAd)adObj).getNativeUnifiedAd();
            return GdtReportBuilder.getInstance().buildNativeReport(nativeUnifiedADData, placementId, userId, jobId, reportUrl, targetReport);
        } else if (adObj instanceof GdtDrawExpressVideoAd) {
            nativeUnifiedADData = ((GdtDrawExpressVideoAd)adObj).getAdData();
            return GdtReportBuilder.getInstance().buildNativeReport(nativeUnifiedADData, placementId, userId, jobId, reportUrl, targetReport);
        } else if (adObj instanceof GdtDrawNativeVideoAd) {
            nativeUnifiedADData = ((GdtDrawNativeVideoAd)adObj).getNativeAd();
            return GdtReportBuilder.getInstance().buildNativeReport(nativeUnifiedADData, placementId, userId, jobId, reportUrl, targetReport);
        } else if (adObj instanceof GdtFullScreenVideoAd) {
            nativeUnifiedADData = ((GdtFullScreenVideoAd)adObj).getNativeAd();
            return GdtReportBuilder.getInstance().buildNativeReport(nativeUnifiedADData, placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getRewardVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof GdtRewardVideoAd) {
            GdtRewardVideoAd rewardVideoAd = (GdtRewardVideoAd)adObj;
            // The reward ad wrapped by the adapter, not the adapter itself, goes to
            // buildRewardReportFromAdapter.
            return GdtReportBuilder.getInstance().buildRewardReportFromAdapter(rewardVideoAd.getRewardVideoAd(), placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getInterstitialReportData(Object adObj, ABAdSlot slot, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        if (adObj instanceof GdtInterstitialAd) {
            // Interstitial ads are built with buildRewardReport, the same builder call as reward
            // video. The slot and isCustom arguments are not passed on.
            return GdtReportBuilder.getInstance().buildRewardReport(((GdtInterstitialAd)adObj).getInterstitialAd(), placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getBannerReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        if (adObj instanceof GdtBannerAd) {
            // The builder receives the banner view held by the adapter rather than the adapter.
            return GdtReportBuilder.getInstance().buildBannerReport(((GdtBannerAd)adObj).getBannerView(), placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getFullscreenVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof GdtFullScreenVideoInterstitialAd) {
            // Full-screen interstitial ads go through buildFeedReport with the adapter's
            // interstitial object.
            return GdtReportBuilder.getInstance().buildFeedReport(((GdtFullScreenVideoInterstitialAd)adObj).getInterstitialAd(), placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    @Override
    public ABReportData getAudioReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Audio and linkage reports are not built for this platform, and both getters return null
        // whatever they receive.
        return null;
    }

    @Override
    public ABReportData getNativeExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof GdtNativeExpressAd) {
            GdtNativeExpressAd ad = (GdtNativeExpressAd)adObj;
            // The result of getABNativeExpressView() is cast to NativeExpressADView. If it returns
            // another view type, the cast throws ClassCastException instead of giving null.
            NativeExpressADView expressADView = (NativeExpressADView)(ad.getABNativeExpressView());
            return GdtReportBuilder.getInstance().buildExpressReport(expressADView, placementId, userId, jobId, reportUrl, targetReport);
        }
        return null;
    }

    // Draw ads are backed by native unified data, so they share the native report path.
    @Override
    public ABReportData getDrawExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Because of this delegation, a draw request with a GdtNativeAd or GdtFullScreenVideoAd
        // also produces a native report.
        return getNativeReportData(adObj, placementId, userId, jobId, reportUrl, targetReport);
    }

    @Override
    public ABReportData getDrawNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Draw native uses the same delegation, so both draw getters return the same result for
        // the same arguments.
        return getNativeReportData(adObj, placementId, userId, jobId, reportUrl, targetReport);
    }

    @Override
    public ABReportData getLinkageReportData(Object realAdsObject, String placementId, String userId, String userData, String extra, int sourceType) {
        return null;
    }
}
