/*
 * Reports interstitial load results in two forms: the inherited methods carry AdExtraVo and these
 * carry AdExtra; all four are abstract and must be implemented.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.entity.AdExtra;

public interface InterstitialAdLoadListener extends ABInterstitialAdListener {

    public void loadSucceeded(ABInterstitialAd iLoadAd, AdExtra adExtra);

    public void loadFailed(int code, String message, AdExtra adExtra);
}
