package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.listener.ABDrawExpressVideoListener;
import com.ab.ads.entity.AdExtra;

import java.util.List;

/**
 * 信息流模板广告
 */
public interface DrawExpressVideoLoadListener extends ABDrawExpressVideoListener {
    /**
     * 加载成功
     *
     * @param iAdList
     * @param extra
     */
    void loadSucceeded(List<ABDrawExpressVideoAd> iAdList, AdExtra extra);

    /**
     * 加载失败
     *
     * @param code
     * @param message
     * @param extra
     */
    void loadFailed(int code, String message, AdExtra extra);
}
