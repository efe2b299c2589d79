/*
 * Wraps a parsed native ad as a draw-style express video ad whose view is a DrawExpressAdView. The
 * constructor only stores the inputs and sets up a video policy that allows user control.
 * setInteractionListener creates the view and forwards the listener, and getView and render both
 * use that view. setInteractionListener must therefore come first, or those calls hit a null view.
 * render notifies the view of the render result and then reports the show.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.content.Context;
import android.view.View;

import com.ab.ads.abadimpl.ImageContainerHelper;
import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.abnativead.NativeAdLoader;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.adapter.AdAdapterUtils;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.view.DrawExpressAdView;

public class BrightDrawExpressAdapter extends AbstractAdAdapter implements ABDrawExpressVideoAd {
    private Context context;
    private ABAdNative nativeAd;
    private ABAdDataInfo adDataInfo;

    /**
     * Loader unit taken from the native ad when the adapter is built.
     */
    private NativeAdLoader abAdNativeUnit;
    private ImageContainerHelper adImpl;
    private String adKey;
    private ABDrawExpressAdInteractionListener interactionListener;
    private ABAdSize adSize;
    private ABAdSlot adSlot;
    private DrawExpressAdView drawView;
    private AdExtra extra;
    /**
     * Passed to the view when it is created; userControlEnable is set to true in the constructor.
     */
    private ABAdNativeVideoPolicy videoPolicy;

    public BrightDrawExpressAdapter(ABAdNative nativeAd, Context context,  ABAdSize adSize,ABAdSlot adSlot, AdExtra adExtra) {
        this.nativeAd = nativeAd;
        this.adDataInfo = nativeAd.getABAdDataInfo();

        this.abAdNativeUnit = nativeAd.getAbAdNativeUnit();

        this.adImpl = new ImageContainerHelper();
        this.adKey = AdAdapterUtils.getAdMarkUrl();

        this.context = context;

        this.adSize = adSize;
        this.adSlot = adSlot;

        this.extra = adExtra;

        videoPolicy = new ABAdNativeVideoPolicy();
        videoPolicy.userControlEnable = true;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kABPlatform;
    }

    @Override
    public View getView() {
        // Returns whatever view the draw view built; null drawView means setInteractionListener
        // has not run yet.
        return drawView.getAdView();
    }

    @Override
    public View getView(ABAdNativeVideoPolicy videoOption) {
        // The option argument is ignored; the view was already built with the policy from the
        // constructor.
        return drawView.getAdView();
    }

    @Override
    public void render() {
        // The view is notified before the show is reported, so the report follows the render call
        // on the same thread.
        drawView.notifyRenderResult();

        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());

    }


    /**
     * No resume handling is done for this ad type.
     */
    @Override
    public void resume() {
    }


    @Override
    public String unionPlacementId() {
        return adDataInfo.getPlacementId();
    }

    @Override
    public String getCreativeUid() {
        return adDataInfo.getCreative_uid();
    }

    @Override
    public void setInteractionListener(ABDrawExpressAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        // A new draw view is created each time a listener is set, replacing any earlier one; it
        // also receives this adapter.
        drawView = new DrawExpressAdView(context, videoPolicy, nativeAd, adSize, adSlot, this,extra);
        drawView.setInteractionListener(interactionListener);
    }

}
