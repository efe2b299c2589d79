/*
 * Wraps an AB platform template ad so it can be used through the common ABNativeExpressAd
 * interface. The constructor fills one state report with the slot's unique and platform ids, the
 * creative uid and the BELLALOR platform type, and that same report object is reused for every
 * later event. render() gives the wrapped ad an inner listener. Its show callback marks the report
 * as an exposure and attaches it to adExtra, while its click callback marks it as a click and
 * sends it through the shared report helper. A listener set after render() misses onRenderSuccess,
 * but the other callbacks read the field only when they fire.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.view.View;
import android.view.ViewGroup;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABAdInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABNativeExpressAdInteractionListener;
import com.ab.ads.abnativead.ABAdNativeExpress;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;

/**
 * 本地（AB 平台）模板广告：按下发的模板渲染
 */
public class ABBrightNativeExpressAdapter extends AbstractAdAdapter implements ABNativeExpressAd {

    private final ABAdNativeExpress nativeExpress;
    private final ABAdSize adSize;
    private final ABAdSlot adSlot;
    private final AdExtra adExtra;
    private final ABAdStateReport stateReport;
    private ABNativeExpressAdInteractionListener listener;

    public ABBrightNativeExpressAdapter(ABAdNativeExpress nativeExpress, ABAdSize adSize, ABAdSlot slot, AdExtra adExtra) {
        this.nativeExpress = nativeExpress;
        this.adSize = adSize;
        this.adSlot = slot;
        this.adExtra = adExtra;
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(slot.getUniqueId());
        stateReport.setAbPlatformId(slot.getAbPlatformId());
        // getCreativeUid() reads nativeExpress, so this line depends on the field being assigned
        // first in the constructor.
        stateReport.setCreative_uid(getCreativeUid());
        // The union type is kept as a string, so BELLALOR's platform type 0 is stored as "0".
        stateReport.setUnion_type("" + AdPlatformType.BELLALOR.getPlatformType());
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kABPlatform;
    }

    @Override
    public String unionPlacementId() {
        return nativeExpress.getAdData().getPlacementId();
    }

    @Override
    public String getCreativeUid() {
        return nativeExpress.getAdData().getCreative_uid();
    }

    @Override
    public void setInteractionListener(ABNativeExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void render() {
        nativeExpress.render(new ABAdInteractionListener() {
            @Override
            public void onAdShow(ABNativeAd ad) {
                if (listener != null) {
                    listener.onADShow(ABBrightNativeExpressAdapter.this);
                }
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // On show the report is only attached to adExtra and not sent, unlike the click
                // path below, which sends it at once. The report type is overwritten on each
                // event, so the shared report holds the most recent one.
                adExtra.setABAdStateReport(stateReport);
            }

            @Override
            public void onAdClicked(View clickedView, ABAdNativeData nativeData) {
                if (listener != null) {
                    listener.onADClicked(ABBrightNativeExpressAdapter.this, nativeData);
                }
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                BellalorGlobals.getInstance().getReportHelper().report(stateReport, adExtra);
            }

            // Exposure is handled in onAdShow, so this callback does nothing.
            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdDismiss() {
                if (listener != null) {
                    listener.onADClosed(ABBrightNativeExpressAdapter.this);
                }
            }
        }, adSize, adSlot, adExtra);
        // Render success is signalled as soon as render() returns, without waiting for any
        // callback from the wrapped ad.
        if (listener != null) {
            listener.onRenderSuccess(this);
        }
        // The show is reported with a copy of the request link's base data, platform type 0, this
        // ad's placement id and the slot's platform id.
        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());
    }

    @Override
    public View getABNativeExpressView() {
        return nativeExpress.getView();
    }

    @Override
    public void destroy() {
        // destroy only detaches the view from its parent. A view that is null, has no parent, or
        // has a parent that is not a ViewGroup is left as it is.
        View view = nativeExpress.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
