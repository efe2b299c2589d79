package com.ab.ads.abadinterface.listener.adlistener;

import com.ab.ads.abadinterface.ABFullScreenVideoAd;

/**
 * 全屏视频广告交互回调
 */
public interface ABFullScreenAdInteractionListener {

    /**
     * 广告展示时回调
     *
     * @param ad ABFullScreenVideoAd
     */
    public void onADShow(ABFullScreenVideoAd ad);

    /**
     * 广告被点击时回调
     *
     * @param ad ABFullScreenVideoAd
     */
    public void onADClicked(ABFullScreenVideoAd ad);

    /**
     * 广告关闭时回调
     *
     * @param ad ABFullScreenVideoAd
     */
    public void onADClosed(ABFullScreenVideoAd ad);
}
