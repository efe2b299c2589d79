package com.ab.ads.abadinterface.listener.adlistener;

import android.view.View;

import com.ab.ads.abadinterface.entity.ABAdNativeData;

/**
 * 开屏广告交互回调
 */
public interface ABSplashInteractionListener {

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告点击
     *
     * @param clickedView
     * @param nativeData
     */
    void onAdClicked(View clickedView, ABAdNativeData nativeData);

    /**
     * 广告曝光
     */
    void onAdExposure();

    /**
     * 广告消失
     */
    void onAdDismiss();

}
