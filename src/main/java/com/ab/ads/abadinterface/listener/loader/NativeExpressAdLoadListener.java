/*
 * Adds load callbacks taking AdExtra to the inherited AdExtraVo pair for template ads; success
 * delivers a list of ABNativeExpressAd, and every method needs an implementation.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.listener.ABNativeExpressAdListener;
import com.ab.ads.entity.AdExtra;

import java.util.List;

public interface NativeExpressAdLoadListener extends ABNativeExpressAdListener {
    public void loadSucceeded(List<ABNativeExpressAd> ads, AdExtra adExtra);

    public void loadFailed(int code, String message, AdExtra adExtra);
}
