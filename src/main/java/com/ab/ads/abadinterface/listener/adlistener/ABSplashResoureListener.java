package com.ab.ads.abadinterface.listener.adlistener;

/**
 * 开屏素材加载回调
 */
public interface ABSplashResoureListener {

    /**
     * 素材加载成功回调
     */
    void onResourceReady();

    /**
     * 素材加载失败
     */
    void onLoadFailed();
}
