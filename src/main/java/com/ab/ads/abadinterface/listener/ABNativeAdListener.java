package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.entity.AdExtraVo;

import java.util.List;

/**
 * 原生信息流回调
 */
public interface ABNativeAdListener {
    /**
     * 广告请求失败
     *
     * @param code
     * @param message
     * @param info
     */
    void onAdLoadFailed(int code, String message, AdExtraVo info);

    /**
     * 广告请求成功
     *
     * @param iAdList
     * @param info
     */
    void onAdLoadSucceeded(List<ABNativeAd> iAdList, AdExtraVo info);
}
