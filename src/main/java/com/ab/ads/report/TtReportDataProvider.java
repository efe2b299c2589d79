/*
 * Turns Tt adapter objects into report records through the ReportDataBuilder singleton. Each
 * supported getter checks the class of adObj, unwraps the SDK ad held by the adapter and passes a
 * fixed AdType code, so targetReport, slot and isCustom are not forwarded. Express ads share one
 * path: getDrawExpressReportData delegates to getNativeExpressReportData, where the adapter class
 * picks between the DRAW_VIDEO_AD and NATIVE_AD codes. Interstitial and full-screen adapters both
 * expose a full-screen video ad and use the same builder method, told apart only by the code.
 * Audio, linkage, unmatched and null inputs produce null.
 */
package com.ab.ads.report;

import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.adapter.tt.TTExpressAdAdapter;
import com.ab.ads.adapter.tt.TTFeedAdAdapter;
import com.ab.ads.adapter.tt.TTInterstitialAdapter;
import com.ab.ads.adapter.tt.TTRewardVideoAdapter;
import com.ab.ads.adapter.tt.TTSplashAdapter;
import com.ab.ads.adapter.tt.TtBannerAd;
import com.ab.ads.adapter.tt.TtDrawExpressAd;
import com.ab.ads.adapter.tt.TtDrawNativeAd;
import com.ab.ads.adapter.tt.TTFullScreenVideoAdAdapter;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class TtReportDataProvider implements ReportDataInterface {

    @Override
    public AdPlatform getPlatform() {
        return AdPlatform.kTTPlatform;
    }

    @Override
    public ABReportData getSplashReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof TTSplashAdapter) {
            // Splash ads go to buildObjectReportData with the SPLASH_AD code.
            return ReportDataBuilder.getInstance().buildObjectReportData(((TTSplashAdapter)adObj).getSplashAd(), placementId, userId, jobId, reportUrl, AdType.SPLASH_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof TTFeedAdAdapter) {
            // The adapter's feed ad is built by buildFeedReportData under NATIVE_AD.
            return ReportDataBuilder.getInstance().buildFeedReportData(((TTFeedAdAdapter)adObj).getFeedAd(), placementId, userId, jobId, reportUrl, AdType.NATIVE_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getRewardVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof TTRewardVideoAdapter) {
            // Reward video uses buildThirdObjectReportData with the REWARD_VIDEO_AD code.
            return ReportDataBuilder.getInstance().buildThirdObjectReportData(((TTRewardVideoAdapter)adObj).getRewardVideoAd(), placementId, userId, jobId, reportUrl, AdType.REWARD_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getInterstitialReportData(Object adObj, ABAdSlot slot, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        if (adObj instanceof TTInterstitialAdapter) {
            // The result of getFullScreenVideoAd goes to buildFourthObjectReportData with the
            // INTERSTITIAL code. The full-screen getter below calls the same method with
            // FULLSCREEN_VIDEO_AD.
            return ReportDataBuilder.getInstance().buildFourthObjectReportData(((TTInterstitialAdapter)adObj).getFullScreenVideoAd(), placementId, userId, jobId, reportUrl, AdType.INTERSTITIAL.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getBannerReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport, boolean isCustom) {
        if (adObj instanceof TtBannerAd) {
            // Banner ads are built from getTtAd through buildAltObjectReportData under BANNER_AD.
            return ReportDataBuilder.getInstance().buildAltObjectReportData(((TtBannerAd)adObj).getTtAd(), placementId, userId, jobId, reportUrl, AdType.BANNER_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getFullscreenVideoReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        if (adObj instanceof TTFullScreenVideoAdAdapter) {
            return ReportDataBuilder.getInstance().buildFourthObjectReportData(((TTFullScreenVideoAdAdapter)adObj).getFullScreenVideoAd(), placementId, userId, jobId, reportUrl, AdType.FULLSCREEN_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getAudioReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        return null;
    }

    @Override
    public ABReportData getNativeExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Draw express ads are reported as draw video, plain express ads as native.
        if (adObj instanceof TtDrawExpressAd) {
            // TtDrawExpressAd is tested first, so an object that also matched TTExpressAdAdapter
            // would be reported with the draw code.
            TTNativeExpressAd ad = ((TtDrawExpressAd)adObj).getTtAd();
            return ReportDataBuilder.getInstance().buildNativeExpressReportData(ad, placementId, userId, jobId, reportUrl, AdType.DRAW_VIDEO_AD.getAdType());
        } else if (adObj instanceof TTExpressAdAdapter){
            TTNativeExpressAd ad = ((TTExpressAdAdapter)adObj).getExpressAd();
            return ReportDataBuilder.getInstance().buildNativeExpressReportData(ad, placementId, userId, jobId, reportUrl, AdType.NATIVE_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getDrawExpressReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Because of this delegation, a TTExpressAdAdapter passed as a draw express ad still
        // yields a NATIVE_AD report. Likewise, a TtDrawExpressAd passed to the native express
        // getter yields a DRAW_VIDEO_AD report.
        return getNativeExpressReportData(adObj, placementId, userId, jobId, reportUrl, targetReport);
    }

    @Override
    public ABReportData getDrawNativeReportData(Object adObj, String placementId, String userId, String jobId, String reportUrl, int targetReport) {
        // Draw native is handled apart from draw express, using the adapter's draw feed ad and
        // buildDrawFeedReportData.
        if (adObj instanceof TtDrawNativeAd) {
            return ReportDataBuilder.getInstance().buildDrawFeedReportData(((TtDrawNativeAd)adObj).getDrawFeedAd(), placementId, userId, jobId, reportUrl, AdType.DRAW_VIDEO_AD.getAdType());
        }
        return null;
    }

    @Override
    public ABReportData getLinkageReportData(Object realAdsObject, String placementId, String userId, String userData, String extra, int sourceType) {
        // Linkage reports take userData, extra and sourceType in place of job, URL and target, and
        // are not built for this platform.
        return null;
    }
}
