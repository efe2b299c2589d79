/*
 * Extends the full-screen video load listener with methods taking AdExtra rather than AdExtraVo;
 * both pairs are abstract, so an implementer writes four methods.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.listener.ABFullScreenVideoListener;
import com.ab.ads.entity.AdExtra;

public interface FullScreenVideoLoadListener extends ABFullScreenVideoListener {

    public void loadSucceeded(ABFullScreenVideoAd iLoadAd, AdExtra adExtra);

    public void loadFailed(int code, String message, AdExtra adExtra);
}
