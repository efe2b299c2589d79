package com.ab.ads.abadinterface.listener;

/**
 * 广告落地页展示回调
 */
public interface ABAdLandingPageListener extends ABAdInteractionListener {

    /** 落地页展示 */
    void onAdLandingPageShow();

    /** 落地页消失 */
    void onAdLandingPageDismiss();
}
