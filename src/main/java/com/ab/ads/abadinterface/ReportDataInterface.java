/*
 * Contract that one ad platform's adapter implements to turn that platform's ad objects into
 * ABReportData records, with one method per ad format. getPlatform names the AdPlatform the
 * implementation serves, so a caller can pick the matching implementation before calling a format
 * method. Every format method takes the platform ad as an untyped Object plus the same ids
 * (abPlatformId, unionPlacementId, sid, crid, adId), so nothing at compile time checks that data
 * belongs to the platform.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.entity.ABReportData;

public interface ReportDataInterface {

    /**
     * Identifies the platform whose ad objects this implementation expects in the data parameter.
     */
    AdPlatform getPlatform();

    ABReportData getNativeReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getNativeExpressReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    /**
     * Banner is one of two formats that also receive isExpress, so the implementation can tell
     * template ads from non-template ones.
     */
    ABReportData getBannerReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId, boolean isExpress);

    /**
     * The only method that also receives the request's ABAdSlot, besides the isExpress flag shared
     * with banner.
     */
    ABReportData getInterstitialReportData(Object data, ABAdSlot abAdSlot, String abPlatformId, String unionPlacementId, String sid, String crid, int adId, boolean isExpress);

    ABReportData getSplashReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getFullscreenVideoReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getDrawNativeReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getDrawExpressReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getLinkageReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getRewardVideoReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

    ABReportData getAudioReportData(Object data, String abPlatformId, String unionPlacementId, String sid, String crid, int adId);

}
