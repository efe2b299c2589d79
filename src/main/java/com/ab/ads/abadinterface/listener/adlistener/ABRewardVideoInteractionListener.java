package com.ab.ads.abadinterface.listener.adlistener;

import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABRewardInfo;

/**
 * 激励视频广告
 */
public interface ABRewardVideoInteractionListener {

    /**
     * 广告展示
     */
    public void onAdShow();

    /**
     * 广告关闭
     */
    public void onAdClose();

    /**
     * 广告点击
     */
    public void onAdClick(ABAdNativeData adNativeData);

    /**
     * 视频播放完成
     */
    public void onVideoComplete();

    /**
     * 视频播放失败
     */
    public void onVideoError(int code, String msg);

    /**
     * 奖励验证回调
     *
     * @param verify     是否验证成功
     * @param rewardInfo 奖励信息
     */
    public void onRewardVerify(boolean verify, ABRewardInfo rewardInfo);
}
