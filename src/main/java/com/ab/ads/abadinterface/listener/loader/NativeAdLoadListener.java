/*
 * Adds list-based load callbacks taking AdExtra beside the inherited AdExtraVo pair; the success
 * list holds ABNativeAd items, and all four methods are abstract.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.entity.AdExtra;

import java.util.List;

public interface NativeAdLoadListener extends ABNativeAdListener {

    public void loadSucceeded(List<ABNativeAd> iAdList, AdExtra adExtra);

    void loadFailed(int code, String message, AdExtra adExtra);
}
