/*
 * Callbacks for an ad's display lifecycle: shown, clicked, exposed and dismissed; the download and
 * landing-page listeners extend it, so their implementers must also supply these four.
 */
package com.ab.ads.abadinterface.listener;

import android.view.View;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;

public interface ABAdInteractionListener {

    /**
     * 广告展示
     *
     * @param iLoadAd
     */
    void onAdShow(ABNativeAd iLoadAd);

    /**
     * 点击回调
     *
     * @param clickedView
     * @param nativeAd
     */
    void onAdClicked(View clickedView, ABAdNativeData nativeAd);

    /**
     * 广告曝光
     */
    void onAdExposure();

    /**
     * 广告消失
     */
    void onAdDismiss();
}
