/*
 * Wraps a GDT NativeExpressADView behind the ABNativeExpressAd interface. The caller sets a
 * listener, calls render, places the view from getABNativeExpressView, and releases it with
 * destroy. render records the request, while state reports arrive through response, the
 * ResultListener side that AdEventFacade receives at construction.
 */
package com.ab.ads.adapter.gdt;

import android.view.View;

import strings.StringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABNativeExpressAdInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.gdt.ReportHelperHolder;
import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * = 封装了优量汇 的NativeExpressADView
 **/
public class GdtNativeExpressAd extends AbstractAdAdapter
        implements ABNativeExpressAd, ResultListener {
    /**
     * Set only through setInteractionListener; it must be set before render to receive
     * onRenderSuccess.
     */
    private ABNativeExpressAdInteractionListener listener;
    //优量汇
    private NativeExpressADView nativeView;
    private String slotId;
    private String unionAppId;
    private String placementId;
    private AdExtra extra;
    private ABAdSlot slot;
    private AdEventFacade stateReporter;

    private boolean destroyed;
    private boolean rendered;
    private boolean shown;


    public GdtNativeExpressAd(NativeExpressADView nativeExpressADView, String slotId,
                              String unionAppId, String placementId,
                              ABAdSlot slot, AdExtra extra) {
        this.destroyed = false;
        this.rendered = false;
        this.shown = false;
        this.nativeView = nativeExpressADView;
        this.slotId = slotId;
        this.unionAppId = unionAppId;
        this.placementId = placementId;
        this.extra = extra;
        this.slot = slot;
        this.stateReporter = new AdEventFacade(this);
    }

    /**
     * = 上报状态
     **/
    private void reportStat(ABAdStateReport stat, AdExtra extra) {
        // App id and GDT platform type are stamped as strings, then the report goes to the shared
        // report helper.
        stat.setUnion_app_id(unionAppId);
        stat.setUnion_type("" + AdPlatformType.GDT.getPlatformType());
        ReportHelperHolder.getInstance().getReportHelper().reportAdState(stat, extra);
    }

    public ABNativeExpressAdInteractionListener getListener() {
        return this.listener;
    }

    public void setNativeView(NativeExpressADView nativeView) {
        this.nativeView = nativeView;
        // Logs the new view through LogUtils.errorCaller so the replacement can be traced.
        com.bellalor.commonlib.utils.LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "") + this.nativeView, true);
    }

    @Override
    public void destroy() {
        // Guarded so a view that was never supplied is skipped.
        if (nativeView != null) {
            nativeView.destroy();
        }
    }

    @Override
    public void fail(int reqId, String slotId, int errCode,
                     Object obj
            , Exception excep) {
        String errorMsg = reqId + StringDecoder.decode(new byte[]{}, "") + slotId;
        com.bellalor.commonlib.utils.LogUtils.errorCaller(errorMsg, true);

    }

    @Override
    public View getABNativeExpressView() {
        // Returns the current view, which is null if none was supplied; the log records which view
        // was handed out.
        com.bellalor.commonlib.utils.LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "") + nativeView, true);
        return nativeView;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kGDTPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public void render() {
        if (nativeView != null) {
            // onRenderSuccess is called right after render returns, not from an SDK callback, and
            // only when a view exists.
            nativeView.render();

            if (listener != null) {
                listener.onRenderSuccess(this);
            }
        }
        // Runs even when nativeView is null, so every render call records a request.
        reportRequest(ReportHelperHolder.getInstance().getReportHelper(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(),
                this.unionPlacementId(),
                this.unionAppId
                );
    }

    @Override
    public void response(int reqId, Object parent, String action, Object
            data) {
        // Only request id 109 with an AdExtra payload is acted on; that extra's attached state
        // report is sent through reportStat.
        switch (reqId) {
            case 109:
                if (data instanceof AdExtra) {
                    AdExtra extra = (AdExtra) data;
                    reportStat(extra.getABAdStateReport(), extra);
                }
                break;
        }
    }

    @Override
    public void setInteractionListener(ABNativeExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public String unionPlacementId() {
        return placementId;
    }
}
