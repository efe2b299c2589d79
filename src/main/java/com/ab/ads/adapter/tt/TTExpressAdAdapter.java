/*
 * Adapts an SDK TTNativeExpressAd template ad to ABNativeExpressAd. SDK render, show, click and
 * dislike events go to the caller's listener, and the adapter sends click, exposure and request
 * reports. setInteractionListener must run before render(), because SDK render success reaches
 * this adapter only through the callback installed there. That callback sets rendered, so later
 * render() calls replay success without asking the SDK again. One ABAdStateReport, filled with the
 * slot and placement ids in the constructor, serves every state report, and its type is switched
 * to CLICK or EXPOSURE just before each send.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import decoder.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABNativeExpressAdInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * 字节跳动-模板广告
 */
public class TTExpressAdAdapter extends AbstractAdAdapter
        implements ABNativeExpressAd, ResultListener {
    /**
     * Must be an Activity, because setInteractionListener casts it for the SDK dislike callback
     * and any other Context throws ClassCastException there.
     */
    private Context context;
    /**
     * Set by the SDK's onRenderSuccess; while it is true, render() calls the listener directly
     * instead of the SDK.
     */
    private boolean rendered = false;
    /**
     * Set after the first SDK onAdShow is handled, so later show callbacks return early and the
     * listener and exposure report fire once.
     */
    private boolean exposed = false;
    private boolean destroyed = false;
    private TTNativeExpressAd expressAd;
    private String abPlatformId;
    private String unionAppId;
    private String unionPlaceId;
    private AdExtra adExtra;
    private ABNativeExpressAdInteractionListener interactionListener;
    private final ABAdStateReport adStateReport;    //广告状态上报对象
    private AdEventFacade reporter;                 //广告事件上报类

    /**
     * adSlot must be non-null, since its unique id is read at once; the union type is stored as
     * the decimal string of the TT platform type.
     */
    public TTExpressAdAdapter(TTNativeExpressAd expressAd, String abPlatformId, String unionAppId,
                              String unionPlaceId, Context context, ABAdSlot adSlot, AdExtra adExtra) {
        this.expressAd = expressAd;
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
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

    public TTNativeExpressAd getExpressAd() {
        return expressAd;
    }

    @Override
    public void fail(int code, String msg, int time, Object object, Exception e) {
        // Only the code and message reach the log; time, object and the exception are not used.
        LogUtils.errorCaller(code + ByteStringDecoder.decode(new byte[]{}, "") + msg, true);
    }

    @Override
    public void response(int code, Object object, String msg, Object object1) {
        // Re-sends the shared state report only for code 109 with an AdExtra as the last argument;
        // the adapter's own adExtra is sent, not that argument.
        if (code == 109 && object1 instanceof AdExtra) {
            TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport,adExtra);
        }
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }

    @Override
    public void render() {
        if (expressAd != null) {
            if (rendered) {
                //已渲染过,直接回调渲染成功
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess(this);
                }
            } else {
                // Rendering is asynchronous: success arrives in the onRenderSuccess installed by
                // setInteractionListener, and after onRenderFail rendered stays false, so the next
                // render() asks the SDK again.
                expressAd.render();
            }
        }
        // Sent on each render() call, including repeats and a null expressAd, using the base data
        // of adExtra's request link data; adExtra must be non-null.
        reportAdRequest(TTAdManager.getInstance().getReporter(), adExtra.getABAdReqLinkData().copyBaseData(), AdPlatformType.TT.getPlatformType(), unionPlacementId(), unionAppId);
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
    public void setInteractionListener(ABNativeExpressAdInteractionListener listener) {
        this.interactionListener = listener;
        //设置广告交互监听
        this.expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    // The SDK click carries no ad data, so an empty ABAdNativeData is passed on;
                    // each click then yields a click event and a CLICK state report.
                    listener.onADClicked(TTExpressAdAdapter.this, new ABAdNativeData());
                }
                TTAdManager.getInstance().getReporter().reportAdClick(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.NATIVE_AD.getAdType(), adExtra);
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport, adExtra);
            }

            @Override
            public void onAdShow(View view, int type) {
                if (exposed) {
                    return;
                }
                if (listener != null) {
                    listener.onADShow(TTExpressAdAdapter.this);
                }
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(adStateReport);
                reporter.reportExposure(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.NATIVE_AD.getAdType(), adExtra);
                exposed = true;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtils.errorCaller(ByteStringDecoder.decode(new byte[]{}, ""), true);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered = true;
                listener.onRenderSuccess(TTExpressAdAdapter.this);
            }
        });
        //设置广告dislike
        expressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            // Any dislike choice closes the ad, whatever position, value or enforce say.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //选择dislike后回调关闭
                listener.onADClosed(TTExpressAdAdapter.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public View getABNativeExpressView() {
        return expressAd.getExpressAdView();
    }

    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
