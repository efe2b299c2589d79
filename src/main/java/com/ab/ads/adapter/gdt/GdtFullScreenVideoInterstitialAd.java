/*
 * Wraps a UnifiedInterstitialAD, supplied later through setInterstitialAd, as a full-screen video
 * ad shown in the activity given to the constructor. showFullScreenVideoAd shows it only when the
 * wrapped ad exists and reports itself valid. It marks this adapter as used at that point and then
 * reports the show. isAdValid reflects only whether this adapter has shown the ad, not the SDK
 * ad's own validity.
 */
package com.ab.ads.adapter.gdt;

import android.app.Activity;

import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.gdt.ReportHelperHolder;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class GdtFullScreenVideoInterstitialAd extends AbstractAdAdapter implements ABFullScreenVideoAd {

    private UnifiedInterstitialAD interstitialAd;

    /**
     * Set only when a show actually goes to the SDK, and never reset.
     */
    private boolean shown = false;
    private boolean loaded = false;

    private ABFullScreenVideoInteractionListener interactionListener;

    private String adSourceId;
    private String adSlotId;
    private String placementId;
    private AdExtra adExtra;
    private Activity activity;

    public GdtFullScreenVideoInterstitialAd(Activity activity,
                                                      String mAdSourceId,
                                                      String mAdSlotId,
                                                      String mPlacementId,
                                                      AdExtra extra){
        this.adSourceId = mAdSourceId;
        this.adSlotId = mAdSlotId;
        this.placementId = mPlacementId;
        this.activity = activity;
        this.adExtra = extra;
    }

    public UnifiedInterstitialAD getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Must be called before showFullScreenVideoAd; with no ad set the show is skipped.
     */
    public void setInterstitialAd(UnifiedInterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public ABFullScreenVideoInteractionListener getInteractionListener() {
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
    public void setInteractionListener(ABFullScreenVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showFullScreenVideoAd() {
        // Both checks must pass; a null ad or one the SDK reports invalid leaves shown false, so
        // isAdValid stays true.
        if (interstitialAd != null && interstitialAd.isValid()) {
            shown = true;
            // Uses the activity stored at construction, not the current foreground activity.
            interstitialAd.showFullScreenAD(this.activity);
        }

        // Reports with the GDT platform type, the placement id from unionPlacementId, the slot id
        // and a copy of adExtra's base request data.
        reportAdShow(ReportHelperHolder.getInstance().getReportHelper(), adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(), unionPlacementId(), adSlotId);
    }

    @Override
    public String unionPlacementId() {
        return this.placementId;
    }
}
