package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.entity.AdExtraVo;

/**
 * 监听激励视频广告请求结果
 */
public interface ABRewardVideoAdListener {
    /**
     * 广告请求成功
     *
     * @param iLoadAd 返回对应的广告
     * @param extraVo 请求相关的额外参数
     */
    public void onAdLoadSucceeded(ABRewardVideoAd iLoadAd, AdExtraVo extraVo);

    /**
     * 广告请求失败
     *
     * @param code 错误码
     * @param message 错误信息
     * @param extraVo 请求相关的额外参数
     */
    public void onAdLoadFailed(int code, String message, AdExtraVo extraVo);

    /**
     * 广告视频资源下载完成
     */
    public void onAdRewardVideoCached();
}
