/*
 * Adds load callbacks taking AdExtra beside the inherited AdExtraVo ones; success carries one
 * ABSplashAd, and all four methods are abstract.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.entity.AdExtra;

public interface SplashAdLoadListener extends ABSplashAdListener {

    public void loadSucceeded(ABSplashAd iLoadAd, AdExtra adExtra);

    public void loadFailed(int code, String message, AdExtra adExtra);
}
