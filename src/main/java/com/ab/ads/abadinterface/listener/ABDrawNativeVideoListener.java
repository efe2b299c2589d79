package com.ab.ads.abadinterface.listener;

import com.ab.ads.abadinterface.ABDrawNativeVideoAd;
import com.ab.ads.entity.AdExtraVo;

import java.util.List;

/**
 * 原生信息流视频广告回调
 */
public interface ABDrawNativeVideoListener {

    /**
     * 加载失败
     *
     * @param code
     * @param message
     * @param info
     */
    void onAdLoadFailed(int code, String message, AdExtraVo info);

    /**
     * 加载成功
     *
     * @param adList
     * @param extra
     */
    void onAdLoadSucceeded(List<ABDrawNativeVideoAd> adList, AdExtraVo extra);
}
