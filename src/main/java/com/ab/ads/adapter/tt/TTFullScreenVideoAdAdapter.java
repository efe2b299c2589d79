/*
 * Adapts an SDK TTFullScreenVideoAd to ABFullScreenVideoAd. The caller sets the interaction
 * listener, then calls showFullScreenVideoAd. That marks the ad as shown so isAdValid turns false,
 * asks the SDK to show the ad on the context as an Activity, and sends the request report. SDK
 * callbacks pass close, show, video-bar click, skip and completion to the listener. A show adds an
 * exposure report and a click adds a click event plus a CLICK state report, both through one
 * ABAdStateReport built in the constructor. No flag limits exposure, so each SDK onAdShow reports
 * again.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.content.Context;

import decoder.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 字节跳动-全屏视频广告
 */
public class TTFullScreenVideoAdAdapter extends AbstractAdAdapter
        implements ABFullScreenVideoAd, ResultListener {

    /**
     * Must be an Activity, since showFullScreenVideoAd casts it for the SDK.
     */
    private Context context;
    private String abPlatformId;
    private String unionAppId;
    private String unionPlaceId;
    private TTFullScreenVideoAd fullScreenVideoAd;
    private AdExtra adExtra;
    private final ABAdStateReport adStateReport;    //广告状态上报对象
    private AdEventFacade reporter;                 //广告事件上报类
    private boolean shown = false;                  //广告视频是否已调用显示接口
    private boolean paused = false;


    /**
     * adSlot must be non-null; its unique id, the ids above and the TT platform type as a decimal
     * string fill the shared state report.
     */
    public TTFullScreenVideoAdAdapter(String abPlatformId, String unionAppId, String unionPlaceId,
                                      TTFullScreenVideoAd fullScreenVideoAd, Context context, ABAdSlot adSlot, AdExtra adExtra) {
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.fullScreenVideoAd = fullScreenVideoAd;
        this.context = context;
        this.adExtra = adExtra;
        adStateReport = new ABAdStateReport();
        adStateReport.setUnique_id(adSlot.getUniqueId());
        adStateReport.setAbPlatformId(abPlatformId);
        adStateReport.setUnion_app_id(unionAppId);
        adStateReport.setUnion_place_id(unionPlaceId);
        adStateReport.setUnion_type("" + AdPlatformType.TT.getPlatformType());
        this.reporter = new AdEventFacade(this);
    }

    public TTFullScreenVideoAd getFullScreenVideoAd() {
        return fullScreenVideoAd;
    }

    @Override
    public void fail(int code, String msg, int time, Object object, Exception e) {
        LogUtils.errorCaller(code + ByteStringDecoder.decode(new byte[]{}, "") + msg, true);
    }

    @Override
    public void response(int code, Object object, String msg, Object object1) {
        // Re-sends the shared state report for code 109 when the last argument is an AdExtra.
        if (code == 109 && object1 instanceof AdExtra) {
            TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport, adExtra);
        }
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kTTPlatform;
    }

    @Override
    public boolean isAdValid() {
        //调用过展示后不再有效
        return !shown;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public void setInteractionListener(ABFullScreenVideoInteractionListener listener) {

        // Replaces the SDK listener. Close, skip and completion call listener without a check, so
        // it must be non-null; show and click do check it.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
                // Runs on each SDK show callback, and adExtra carries the EXPOSURE state into
                // reportExposure.
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(adStateReport);
                reporter.reportExposure(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.FULLSCREEN_VIDEO_AD.getAdType(), adExtra);
            }

            @Override
            public void onAdVideoBarClick() {
                if (listener != null) {
                    // The SDK click has no ad data, so an empty ABAdNativeData is passed; the
                    // click then goes out as a click event and a CLICK state report.
                    listener.onAdClick(new ABAdNativeData());
                }
                TTAdManager.getInstance().getReporter().reportAdClick(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.FULLSCREEN_VIDEO_AD.getAdType(), adExtra);
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport, adExtra);
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }
        });
    }

    @Override
    public void showFullScreenVideoAd() {
        // Set before the SDK call, so the ad counts as used even when fullScreenVideoAd is null.
        shown = true;
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd((Activity) context);
        }
        // Sent on each show call, even when no SDK ad exists, using the base data of adExtra's
        // request link data.
        reportAdRequest(TTAdManager.getInstance().getReporter(), adExtra.getABAdReqLinkData().copyBaseData(), AdPlatformType.TT.getPlatformType(), unionPlacementId(), unionAppId);
    }
}
