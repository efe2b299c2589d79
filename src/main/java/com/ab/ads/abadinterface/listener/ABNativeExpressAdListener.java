package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.entity.AdExtraVo;

import java.util.List;

/**
 * 信息流模板广告回调
 */
public interface ABNativeExpressAdListener {

    /**
     * 加载失败回调
     *
     * @param code
     * @param message
     * @param info
     */
    void onAdLoadFailed(int code, String message, AdExtraVo info);

    /**
     * 加载成功回调
     *
     * @param iAdList
     * @param extra
     */
    void onAdLoadSucceeded(List<ABNativeExpressAd> iAdList, AdExtraVo extra);
}
