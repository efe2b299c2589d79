/*
 * Adapts a Baidu ExpressResponse, an SDK-rendered native ad, to the ABNativeExpressAd interface.
 * setInteractionListener installs an SDK listener that forwards clicks and exposures to the caller
 * and reports them. render asks the SDK to render, tells the caller's listener it succeeded, and
 * reports the event. Exposure reports go through an AdEventFacade built with this adapter, which
 * also implements ResultListener's response and fail. The AdExtra from construction is shared by
 * all reports and is modified on exposure.
 */
package com.ab.ads.adapter.baidu;

import android.view.View;

import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABNativeExpressAdInteractionListener;
import com.ab.ads.AdEventFacade;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.callback.ResultListener;
import com.bellalor.commonlib.utils.LogUtils;
import com.baidu.mobads.sdk.api.ExpressResponse;

/**
 * 百度原生渲染
 */
public class BaiduNativeExpressAd extends AbstractAdAdapter implements ABNativeExpressAd, ResultListener {
    private ExpressResponse expressResponse;
    private ABNativeExpressAdInteractionListener interactionListener;
    private boolean loaded = false;

    /**
     * Identifies the ad in click and exposure reports. reportAdState uses adSlot's unique id
     * instead.
     */
    private final String uniqueId;
    private final String appId;
    private final String placementId;
    private AdEventFacade reporter;
    private ABAdSlot adSlot;
    private AdExtra extra;


    public BaiduNativeExpressAd(ExpressResponse expressResponse,
                                String uniqueId,
                                String placementId,
                                String appId,
                                ABAdSlot adSlot,
                                AdExtra extra) {
        super();
        this.expressResponse = expressResponse;
        this.uniqueId = uniqueId;
        this.placementId = placementId;
        this.appId = appId;
        this.adSlot = adSlot;
        this.extra = extra;

        // The facade receives this adapter, which also supplies ResultListener's response and
        // fail.
        reporter = new AdEventFacade(this);
    }

    /**
     * Adds this ad's ids and platform to the given report, then sends it through the Baidu adapter
     * from BDAdapterHolder. adSlot must be non-null.
     */
    private void reportAdState(ABAdStateReport report, AdExtra extra) {
        report.setUnique_id(adSlot.getUniqueId());
        report.setUnion_app_id(appId);
        report.setUnion_place_id(placementId);
        // The union type is the enum ordinal as a string, so it depends on the declaration order
        // of AdPlatformType.
        report.setUnion_type(AdPlatformType.BD.ordinal() + "");
        report.setAbPlatformId(adSlot.getAbPlatformId());
        BDAdapterHolder.getInstance().getAdapter().reportState(report, extra);
    }

    public ExpressResponse getExpressResponse() {
        return expressResponse;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void fail(int type, String msg, int internalCode, Object ad, Exception e) {
        // Failures are only logged.
        LogUtils.errorCaller(type + "：上报百青藤曝光失败，错误信息：" + msg, true);
    }

    @Override
    public View getABNativeExpressView() {
        return expressResponse.getExpressAdView();
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kBDPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    /**
     * onRenderSuccess fires right after the SDK render call returns. It does not wait for the
     * SDK's own render callbacks, which are left empty below. Each call also reports an event, and
     * extra with its request link data must be non-null.
     */
    @Override
    public void render() {
        expressResponse.render();
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(BaiduNativeExpressAd.this);
        }
        reportAdEvent(
                BDAdapterHolder.getInstance().getAdapter(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BD.getPlatformType(),
                unionPlacementId(),
                appId);
    }

    @Override
    public void response(int type, Object target, String message, Object extend) {
        // Only type 109 is acted on, and only when extend is an AdExtra. Its embedded state report
        // is then forwarded to reportAdState.
        switch (type) {
            case 109:
                if (extend instanceof AdExtra) {
                    AdExtra adExtra = (AdExtra) extend;
                    reportAdState(adExtra.getABAdStateReport(), adExtra);
                }
                break;
        }
    }

    @Override
    public void setInteractionListener(ABNativeExpressAdInteractionListener listener) {
        // The field stores the listener for render, and the SDK callbacks capture the same
        // argument. Calling this again replaces the SDK listener.
        interactionListener = listener;
        expressResponse.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
            @Override
            public void onAdClick() {
                if (listener != null) {
                    // The click is passed to the caller with a new, empty ABAdNativeData.
                    listener.onADClicked(BaiduNativeExpressAd.this, new ABAdNativeData());
                }

                // After the caller is notified, the click is reported, and then a CLICK state
                // report follows.
                BDAdapterHolder.getInstance()
                        .getAdapter()
                        .reportClick(uniqueId, appId, placementId, AdPlatformType.BD.getPlatformType(), AdType.NATIVE_AD.getAdType(), extra);

                ABAdStateReport adStateReport = new ABAdStateReport();
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportAdState(adStateReport, extra);
            }

            @Override
            public void onAdExposed() {
                if (listener != null) {
                    listener.onADShow(BaiduNativeExpressAd.this);
                }
                // The EXPOSURE report is stored in the shared extra before the facade call, so
                // that call sends it along with the ids and ad type.
                ABAdStateReport adStateReport = new ABAdStateReport();
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                extra.setABAdStateReport(adStateReport);
                reporter.reportError(uniqueId, appId, placementId, AdPlatformType.BD.getPlatformType(), AdType.NATIVE_AD.getAdType(), extra);
            }

            @Override
            public void onAdRenderSuccess(View view, float width, float height) {

            }

            @Override
            public void onAdUnionClick() {

            }

            @Override
            public void onAdRenderFail(View view, String reason, int code) {

            }
        });
    }

    @Override
    public String unionPlacementId() {
        return placementId;
    }
}
