package com.ab.ads.abadinterface.listener;

import android.view.View;

import com.ab.ads.abadinterface.ABNativeAd;

/**
 * 监听广告展示和点击事件
 */
public interface ABAdNativeListener {
    /**
     * 广告展示
     *
     * @param iLoadAd
     */
    public void onAdShow(ABNativeAd iLoadAd);

    /**
     * 点击回调
     *
     * @param clickedView
     * @param nativeAd
     */
    public void onAdClicked(View clickedView, ABNativeAd nativeAd);
}
