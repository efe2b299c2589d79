package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABAdManager;

/**
 * 初始化回调监听
 */
public interface ABInitListener {
    /**
     * SDK初始化成功
     *
     * @param adManager ABAdManager实例
     */
    public void onInitSuccess(ABAdManager adManager);

    /**
     * SDK初始化失败
     *
     * @param info 错误信息
     */
    public void onInitFailed(String info);
}
