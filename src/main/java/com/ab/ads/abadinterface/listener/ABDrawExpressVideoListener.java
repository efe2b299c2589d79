package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.entity.AdExtraVo;

import java.util.List;

/**
 * 信息流模板广告请求监听回调
 */
public interface ABDrawExpressVideoListener {
    /**
     * 广告请求成功
     *
     * @param iAdList 返回对应的广告列表
     * @param extraVo 请求相关的额外参数
     */
    public void onAdLoadSucceeded(List<ABDrawExpressVideoAd> iAdList, AdExtraVo extraVo);

    /**
     * 广告请求失败
     *
     * @param code 错误码
     * @param message 错误信息
     * @param extraVo 请求相关的额外参数
     */
    public void onAdLoadFailed(int code, String message, AdExtraVo extraVo);
}
