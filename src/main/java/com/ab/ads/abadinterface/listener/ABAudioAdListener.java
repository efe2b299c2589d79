package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.entity.AdExtraVo;

/**
 * 音频广告监听
 */
public interface ABAudioAdListener {
    /**
     * 广告加载成功
     *
     * @param iLoadAd 返回对应的广告
     * @param info 广告相关的额外参数
     */
    public void onAdLoadSucceeded(ABNativeAd iLoadAd, AdExtraVo info);

    /**
     * 广告加载失败
     *
     * @param code 错误码
     * @param message 错误信息
     * @param info 广告相关的额外参数
     */
    public void onAdLoadFailed(int code, String message, AdExtraVo info);
}
