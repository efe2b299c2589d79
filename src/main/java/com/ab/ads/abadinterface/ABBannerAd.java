/*
 * Banner ad handle: callers attach an interaction listener, check isAdValid, and release it with
 * destroy.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.listener.adlistener.ABBannerInteractionListener;

public interface ABBannerAd extends BaseAttributeInterface {

    //设置广告互动监听回调
    void setInteractionListener(ABBannerInteractionListener listener);

    //判断广告是否有效
    boolean isAdValid();

    //销毁广告
    void destroy();
}
