/*
 * Shows one NativeUnifiedADData full screen. It hands the ad, the listener and the reporting
 * identifiers to ABGdtFullscreenVideoAdActivity through a static setter, then starts that
 * activity. showFullScreenVideoAd marks the instance as used, so isAdValid becomes false after the
 * first call. setInteractionListener must come first for the activity to receive a listener,
 * because the field is read at show time.
 */
package com.ab.ads.adapter.gdt;

import android.content.Context;
import android.content.Intent;

import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.abnativead.ABGdtFullscreenVideoAdActivity;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.gdt.ReportHelperHolder;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtFullScreenVideoAd extends  AbstractAdAdapter implements ABFullScreenVideoAd {

    private NativeUnifiedADData nativeAd;

    private String adSourceId;
    private String adSlotId;
    private String placementId;
    private AdExtra adExtra;
    private ABFullScreenInfo screenInfo;

    private ABAdSlot adSlot;
    /**
     * False until showFullScreenVideoAd runs, and never reset.
     */
    private boolean shown;
    private ABFullScreenVideoInteractionListener interactionListener;

    private Context context;

    public GdtFullScreenVideoAd(Context context, NativeUnifiedADData nativeAd, ABFullScreenInfo screenInfo,
                                String adSourceId, String adSlotId, String placementId, ABAdSlot adSlot, AdExtra adExtra) {
        this.context = context;
        this.nativeAd = nativeAd;
        this.screenInfo = screenInfo;
        this.adSourceId = adSourceId;
        this.adSlotId = adSlotId;
        this.placementId = placementId;
        this.adSlot = adSlot;
        this.adExtra = adExtra;
    }

    public NativeUnifiedADData getNativeAd() {
        return this.nativeAd;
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
    public boolean isAdValid() {
        return !shown;
    }

    @Override
    public void setInteractionListener(ABFullScreenVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showFullScreenVideoAd() {
        // Set before anything else, so the ad counts as used even if starting the activity throws.
        shown = true;
        // hand the ad data to the activity before starting it
        ABGdtFullscreenVideoAdActivity.setAdData(interactionListener, nativeAd, screenInfo, adSourceId, adSlotId, placementId, adSlot, adExtra);

        // The Intent carries no extras; everything the activity needs went through setAdData.
        Intent intent = new Intent(context, ABGdtFullscreenVideoAdActivity.class);
        context.startActivity(intent);

        // The show is reported right after the start request, using adExtra's request link data.
        reportAdShow(ReportHelperHolder.getInstance().getReportHelper(), adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(), unionPlacementId(), adSlotId);
    }

    @Override
    public String unionPlacementId() {
        return this.placementId;
    }
}
