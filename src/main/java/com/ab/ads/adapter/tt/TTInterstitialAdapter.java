/*
 * Adapts a TT full-screen video ad to the ABInterstitialAd interface and forwards its show and
 * click events to the caller's listener and to the reporting pipeline. The constructor fills one
 * ABAdStateReport with the slot's unique id, platform ids and TT platform type. Each callback then
 * changes that report's type and sends it, so exposure, click and chain reports all share one
 * object. The caller is expected to build the adapter, call setInteractionListener, then call
 * showView. The response callback can also resend the report when upstream signals it.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.content.Context;

import codec.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.ab.ads.tt.TTInteractionTypeMapper;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class TTInterstitialAdapter extends AbstractAdAdapter implements ABInterstitialAd, ResultListener {
    /**
     * Set by showView before the ad is displayed and never cleared. After the first show attempt,
     * isAdValid returns false even if no video object was held.
     */
    private boolean shown = false;
    private boolean ready = false;
    /**
     * Must be an Activity. showView casts it, so any other Context makes showView throw
     * ClassCastException.
     */
    private Context context;

    private TTFullScreenVideoAd fullScreenVideoAd;

    private AdEventFacade reporter;

    //数据上报
    private String abPlatformId;
    private String unionAppId;
    private String unionPlaceId;
    /**
     * One report object is reused for every event. Each callback overwrites its report type before
     * sending, so the last type set stays in it, and response sends the report in that state.
     */
    private ABAdStateReport stateReport;
    private AdExtra adExtra;

    /**
     * Builds the state report once here, so later exposure, click and response reports all carry
     * the same slot unique id, platform ids and TT platform type as text. adSlot must be non-null
     * because its unique id is read immediately.
     */
    public TTInterstitialAdapter(final String abPlatformId,
                                 final String unionAppId,
                                 final String unionPlaceId,
                                 final TTFullScreenVideoAd fullScreenVideoAd,
                                 Context context,
                                 ABAdSlot adSlot, final AdExtra adExtra) {
        //初始化参数
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.fullScreenVideoAd = fullScreenVideoAd;
        this.context = context;
        this.adExtra = adExtra;
        //初始化状态报告
        stateReport = new ABAdStateReport();
        //设置链路标识
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(abPlatformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnion_type("" + AdPlatformType.TT.getPlatformType());
        //初始化数据上报器
        reporter = new AdEventFacade(this);
    }

    public TTFullScreenVideoAd getFullScreenVideoAd() {
        return fullScreenVideoAd;
    }

    @Override
    public void fail(int errorId, String errorMessage, int type, Object tag, Exception ee) {
        // Only logs the error id and message joined by a decoded separator. No flag or report is
        // changed, so a failure leaves shown and stateReport as they were.
        LogUtils.errorCaller(errorId + ByteStringDecoder.decode(new byte[]{}, "") + errorMessage, true);
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kTTPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public boolean isAdValid() {
        return !shown;
    }

    @Override
    public void response(int srcId, Object appObj, String appValue, Object extra) {
        //接收上一级状态回到，并处理链路上报数据的填充
        if (srcId==109 && extra instanceof AdExtra){
            //填充数据上报信息
            TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
        }
    }

    @Override
    public void setInteractionListener(final ABInterstitialInteractionListener interactionListener) {
        // Sets the listener on the held video object. Every callback below reads fullScreenVideoAd
        // and the shared stateReport, so this needs a non-null video and a constructed adapter.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                if(interactionListener!=null){
                    // The SDK's interaction type is translated through TTInteractionTypeMapper,
                    // and null is passed in place of a view.
                    interactionListener.onAdShow(null,
                            TTInteractionTypeMapper.map(fullScreenVideoAd.getInteractionType()));
                }
                //状态上报
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // Attaches the exposure-typed report to adExtra before adExtra is handed to the
                // facade, so the facade call receives the report already typed as exposure.
                adExtra.setABAdStateReport(stateReport);
                //数据上报
                reporter.reportError(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(),
                        AdType.INTERSTITIAL.getAdType(), adExtra);
            }

            @Override
            public void onAdVideoBarClick() {
                if(interactionListener!=null){
                    interactionListener.onAdClicked(null,
                            TTInteractionTypeMapper.map(fullScreenVideoAd.getInteractionType()),new ABAdNativeData());
                }
                //点击上报
                TTAdManager.getInstance().getReporter().reportClick(
                        abPlatformId,
                        unionAppId,
                        unionPlaceId,
                        AdPlatformType.TT.getPlatformType(),
                        AdType.FULLSCREEN_VIDEO_AD.getAdType(), adExtra);
                //上报链路
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                // The report type switches to click only after the click report above, and this
                // call then sends the click-typed chain report.
                TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
            }

            @Override
            public void onAdClose() {
                interactionListener.onAdClose();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

    @Override
    public void showView() {
        // Marked before the null check, so a missing video still counts as shown and makes the ad
        // invalid.
        shown = true;
        if (fullScreenVideoAd !=null){
            fullScreenVideoAd.showFullScreenVideoAd((Activity) context);
        }
        //上报展示
        reportShow(
                TTAdManager.getInstance().getReporter(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.TT.getPlatformType(),
                unionPlacementId(),
                unionAppId);
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }
}
