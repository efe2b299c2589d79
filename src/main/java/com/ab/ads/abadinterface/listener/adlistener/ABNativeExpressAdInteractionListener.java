package com.ab.ads.abadinterface.listener.adlistener;

import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;

/**
 * 原生模板交互回调
 */
public interface ABNativeExpressAdInteractionListener {

    /**
     * 模板广告渲染成功回调
     *
     * @param ad
     */
    void onRenderSuccess(ABNativeExpressAd ad);

    /**
     * 模板广告展示回调
     *
     * @param ad
     */
    void onADShow(ABNativeExpressAd ad);

    /**
     * 模板广告点击回调
     *
     * @param ad
     * @param nativeData
     */
    void onADClicked(ABNativeExpressAd ad, ABAdNativeData nativeData);

    /**
     * 模板广告关闭回调
     *
     * @param ad
     */
    void onADClosed(ABNativeExpressAd ad);
}
