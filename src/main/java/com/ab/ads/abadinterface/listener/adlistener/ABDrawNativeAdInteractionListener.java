package com.ab.ads.abadinterface.listener.adlistener;

import android.view.View;

import com.ab.ads.abadinterface.ABDrawNativeVideoAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;

/**
 * 原生视频信息流
 */
public interface ABDrawNativeAdInteractionListener {
    /**
     * 广告展示回调
     *
     * @param drawNativeVideoAd
     */
    void onAdShow(ABDrawNativeVideoAd drawNativeVideoAd);

    /**
     * 广告点击回调
     *
     * @param clickedPosition
     * @param drawNativeVideoAd
     * @param nativeData
     */
    void onAdClicked(View clickedPosition, ABDrawNativeVideoAd drawNativeVideoAd, ABAdNativeData nativeData);
}
