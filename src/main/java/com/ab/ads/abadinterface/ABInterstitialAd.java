/*
 * Interstitial ad handle; its display methods come from ShowViewInterface, and callers set a
 * listener and check isAdValid.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;

public interface ABInterstitialAd extends BaseAttributeInterface, ShowViewInterface {

    void setInteractionListener(ABInterstitialInteractionListener listener);

    boolean isAdValid();

}
