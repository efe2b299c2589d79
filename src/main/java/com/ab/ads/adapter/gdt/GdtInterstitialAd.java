/*
 * Wraps a UnifiedInterstitialAD set through setInterstitialAd as an ABInterstitialAd. showView
 * marks the adapter as used, calls the SDK's show and reports the show with adExtra's request link
 * data. setInterstitialAd must therefore come first, and isAdValid is true only before the first
 * showView.
 */
package com.ab.ads.adapter.gdt;

import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.gdt.ReportHelperHolder;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class GdtInterstitialAd extends AbstractAdAdapter implements ABInterstitialAd {

    private UnifiedInterstitialAD interstitialAd;

    /**
     * Set by showView and never reset.
     */
    private boolean shown = false;
    private boolean loaded = false;

    /**
     * Only stored here and returned by getInteractionListener.
     */
    private ABInterstitialInteractionListener interactionListener;

    private String adSourceId;
    private String adSlotId;
    private String placementId;
    private AdExtra adExtra;

    public GdtInterstitialAd(String mAdSourceId,
                             String mAdSlotId,
                             String mPlacementId,
                             AdExtra extra){
        this.adSourceId = mAdSourceId;
        this.adSlotId = mAdSlotId;
        this.placementId = mPlacementId;
        this.adExtra = extra;
    }

    public UnifiedInterstitialAD getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(UnifiedInterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public ABInterstitialInteractionListener getInteractionListener() {
        return interactionListener;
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
        return (!shown);
    }

    @Override
    public void setInteractionListener(ABInterstitialInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showView() {
        // Flagged before calling the SDK, so the adapter counts as used even if show throws;
        // interstitialAd must already be set.
        shown = true;
        interstitialAd.show();

        // Reported on the same thread directly after the show call, with a copy of adExtra's base
        // request data.
        reportAdShow(ReportHelperHolder.getInstance().getReportHelper(), adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(), unionPlacementId(), adSlotId);
    }

    @Override
    public String unionPlacementId() {
        return this.placementId;
    }

}
