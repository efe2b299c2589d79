/*
 * Adds AdExtra-based load callbacks to the inherited AdExtraVo ones; none has a default body, so
 * implementers must write all four.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.listener.ABBannerAdListener;
import com.ab.ads.entity.AdExtra;

public interface BannerAdLoadListener extends ABBannerAdListener {

    public void loadSucceeded(ABBannerAd iLoadAd, AdExtra adExtra);

    public void loadFailed(int code, String message, AdExtra adExtra);
}
