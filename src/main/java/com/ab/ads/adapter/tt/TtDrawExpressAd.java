/*
 * Wraps one TT express ad for draw-style video feeds behind the ABDrawExpressVideoAd contract. The
 * host gets the SDK's express view from either getView, hooks callbacks with
 * setInteractionListener and then calls render, which starts SDK rendering and sends the request
 * report. The SDK listener passes render results, clicks and the first exposure to the host
 * listener along with this adapter. It also reports clicks and exposure through one shared
 * ABAdStateReport.
 */
package com.ab.ads.adapter.tt;

import android.view.View;

import codec.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class TtDrawExpressAd extends AbstractAdAdapter implements ABDrawExpressVideoAd, ResultListener {

    private String unionPlaceId, unionAppId, placementId;
    private TTNativeExpressAd ttAd;

    private AdExtra adExtra;
    /**
     * Becomes true once the first exposure has been handled; later show callbacks then return at
     * once.
     */
    private boolean exposed = false;
    private boolean spareFlag = false;
    private final ABAdStateReport stateReport;
    private AdEventFacade reporter;

    public TTNativeExpressAd getTtAd() {
        return ttAd;
    }

    public TtDrawExpressAd(TTNativeExpressAd ttAd, String unionAppId, String unionPlaceId, String placementId, ABAdSlot adSlot, AdExtra adExtra) {
        this.ttAd = ttAd;
        this.unionPlaceId = unionPlaceId;
        this.unionAppId = unionAppId;
        this.placementId = placementId;
        this.adExtra = adExtra;

        // Built once; the listener only changes its report type, so every report from this ad
        // carries the identifiers fixed here.
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(unionAppId);
        stateReport.setUnion_app_id(unionPlaceId);
        stateReport.setUnion_place_id(placementId);
        stateReport.setUnion_type(AdPlatformType.TT.getPlatformType() + "");

        // The facade is given this adapter as its ResultListener, so its outcomes come back
        // through response and fail.
        reporter = new AdEventFacade(this);
    }

    @Override
    public View getView() {
        if (ttAd != null) {
            return ttAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public void setInteractionListener(final ABDrawExpressAdInteractionListener interactionListener) {
        // The SDK ad must be non-null here because it is used directly. Call this before render so
        // that render results reach the host listener.
        ttAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int i) {
                if (interactionListener != null) {
                    // The host listener receives this adapter and an empty native data object, not
                    // the SDK's view or interaction type.
                    interactionListener.onADClicked(TtDrawExpressAd.this, new ABAdNativeData());
                }
                // A click is reported twice: as a click event with the identifiers, then as the
                // state report with its type switched to CLICK.
                TTAdManager.getInstance().getEventReporter().reportClickEvent(unionAppId, unionPlaceId, placementId, AdPlatformType.TT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);

                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                TTAdManager.getInstance().getEventReporter().reportStateEvent(stateReport, adExtra);
            }

            @Override
            public void onAdShow(View view, int i) {
                if (exposed) {
                    return;
                }
                if (interactionListener != null) {
                    interactionListener.onADShow(TtDrawExpressAd.this);
                }
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // The exposure state report travels inside adExtra, which is what the facade
                // receives.
                adExtra.setABAdStateReport(stateReport);
                reporter.reportError(unionAppId, unionPlaceId, placementId, AdPlatformType.TT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);

                exposed = true;
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // Render results are passed straight on: the SDK's message and code on failure,
                // and its two size values on success.
                interactionListener.onRenderFail(TtDrawExpressAd.this, s, i);
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                interactionListener.onRenderSuccess(TtDrawExpressAd.this, v, v1);
            }
        });
    }

    @Override
    public void fail(int code, String msg, int requestType, Object tag, Exception e) {
        LogUtils.errorCaller(code + ByteStringDecoder.decode(new byte[]{}, "") + msg, true);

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
    public String unionPlacementId() {
        return placementId;
    }

    @Override
    public View getView(ABAdNativeVideoPolicy videoPolicy) {
        if (ttAd != null) {
            return ttAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public void render() {
        if (ttAd != null) {
            ttAd.render();
        }
        // The request report is sent even when there is no SDK ad to render; its last two values
        // are placementId, through unionPlacementId, and unionPlaceId.
        reportAdRequest(TTAdManager.getInstance().getEventReporter(), adExtra.getABAdReqLinkData().copyBaseData(), AdPlatformType.TT.getPlatformType(), unionPlacementId(), unionPlaceId);
    }

    @Override
    public void response(int interfaceType, Object result, String msg, Object tag) {
        // Only interface type 109 with an AdExtra tag resends the shared state report; every other
        // result is ignored.
        if (interfaceType == 109) {
            if (tag instanceof AdExtra) {
                TTAdManager.getInstance().getEventReporter().reportStateEvent(stateReport, adExtra);
            }
        }
    }

    @Override
    public void resume() {

    }


}
