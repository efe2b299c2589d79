/*
 * Adds load callbacks taking AdExtra beside the inherited AdExtraVo ones, so implementers supply
 * all four methods; success carries a single ABNativeAd.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.listener.ABAudioAdListener;
import com.ab.ads.entity.AdExtra;

public interface AudioAdLoadListener extends ABAudioAdListener {
    public void loadSucceeded(ABNativeAd nativeAd, AdExtra adExtra);

    public void loadFailed(int code, String message, AdExtra adExtra);
}
