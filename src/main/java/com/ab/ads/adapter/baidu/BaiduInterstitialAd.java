/*
 * Wraps a Baidu ExpressInterstitialAd behind the ABInterstitialAd interface. The SDK interstitial
 * is attached after construction through setInterstitialAd. showView marks the wrapper as used,
 * shows the SDK ad when one is attached, and reports the show through the adapter held by
 * BDAdapterHolder. After that, isAdValid reports the ad as spent.
 */
package com.ab.ads.adapter.baidu;

import android.app.Activity;

import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;

/**
 * 百度插屏
 */
public class BaiduInterstitialAd extends AbstractAdAdapter implements ABInterstitialAd {
    private Activity activity;
    private ExpressInterstitialAd interstitialAd;
    /**
     * Turned on by showView and never turned off, so validity is lost after the first show
     * attempt.
     */
    private boolean shown = false;
    private boolean loaded = false;
    private AdExtra extra;

    private String appId;

    private String placementId;

    private ABInterstitialInteractionListener interactionListener;

    public BaiduInterstitialAd(Activity activity,
                               String placementId,
                               String appId,
                               AdExtra extra) {
        this.activity = activity;
        this.placementId = placementId;
        this.appId = appId;
        this.extra = extra;
    }

    public ExpressInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(ExpressInterstitialAd expressInterstitialAd) {
        this.interstitialAd = expressInterstitialAd;
    }

    public ABInterstitialInteractionListener getInteractionListener() {
        return interactionListener;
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
     * Checks only whether showView has run. It does not check whether an SDK interstitial was ever
     * attached.
     */
    @Override
    public boolean isAdValid() {
        return !shown;
    }

    @Override
    public void setInteractionListener(ABInterstitialInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showView() {
        // The flag is set even when interstitialAd is null, and the report below still runs in
        // that case.
        shown = true;
        if (interstitialAd != null) {
            interstitialAd.show();
        }
        // Dereferences extra and its request link data, so both must be non-null. Reports a copy
        // of the base data together with the Baidu type, placement id and app id.
        reportAdEvent(
                BDAdapterHolder.getInstance().getAdapter(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BD.getPlatformType(),
                unionPlacementId(),
                appId);
    }

    @Override
    public String unionPlacementId() {
        return placementId;
    }
}
