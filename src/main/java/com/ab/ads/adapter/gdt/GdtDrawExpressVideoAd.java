/*
 * Adapts one NativeUnifiedADData as a draw-style express video ad whose view is built by
 * DrawExpressVideoAdView. That view is created only inside setInteractionListener, so that call
 * must come before getView or render. Calling it again replaces the view with a fresh one bound to
 * the new listener. render asks the view to report its render result and then reports the show,
 * while resume forwards to the native ad.
 */
package com.ab.ads.adapter.gdt;

import android.content.Context;
import android.view.View;

import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.gdt.ReportHelperHolder;
import com.ab.ads.view.DrawExpressVideoAdView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtDrawExpressVideoAd extends AbstractAdAdapter implements ABDrawExpressVideoAd {

    private String adSourceId;
    private String adSlotId;
    private String placementId;
    private AdExtra adExtra;

    private ABAdSize adSize;

    private ABDrawExpressAdInteractionListener interactionListener;

    /**
     * Holds the same object as nativeAd; getAdData exposes it.
     */
    private NativeUnifiedADData adData;

    private ABAdSlot adSlot;
    private Context context;
    private DrawExpressVideoAdView adView;
    private NativeUnifiedADData nativeAd;
    private ABAdNativeVideoPolicy videoPolicy;

    public GdtDrawExpressVideoAd(Context context, ABAdNativeVideoPolicy videoPolicy, NativeUnifiedADData nativeAd, ABAdSize adSize,
                                 String adSourceId, String adSlotId, String placementId, ABAdSlot adSlot, AdExtra adExtra) {
        this.context = context;
        this.videoPolicy = videoPolicy;
        this.nativeAd = nativeAd;
        this.adData = nativeAd;
        this.adSize = adSize;
        this.adSourceId = adSourceId;
        this.adSlotId = adSlotId;
        this.placementId = placementId;
        this.adSlot = adSlot;
        this.adExtra = adExtra;
    }

    public NativeUnifiedADData getAdData() {
        return this.adData;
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
    public View getView() {
        // Needs setInteractionListener to have run first, since adView is only created there.
        return adView.getView();
    }

    @Override
    public View getView(ABAdNativeVideoPolicy policy) {
        // The policy argument is not used; the view keeps the videoPolicy given to the
        // constructor.
        return adView.getView();
    }

    @Override
    public void render() {
        // The view is told of the render result first, then the show is reported with adExtra's
        // request link data.
        adView.notifyRenderResult();

        reportAdShow(ReportHelperHolder.getInstance().getReportHelper(), adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(), unionPlacementId(), adSlotId);
    }

    @Override
    public void resume() {
        nativeAd.resume();
    }

    @Override
    public void setInteractionListener(ABDrawExpressAdInteractionListener listener) {
        this.interactionListener = listener;

        // The adapter passes itself so the view can refer back to this ad; each call builds a new
        // view, so a view returned earlier by getView is no longer the current one.
        adView = new DrawExpressVideoAdView(context, videoPolicy, nativeAd, adSize, adSourceId, adSlotId, placementId, this, adSlot, adExtra);
        adView.setInteractionListener(this.interactionListener);
    }

    @Override
    public String unionPlacementId() {
        return this.placementId;
    }
}
