package com.ab.ads.abadinterface.listener.adlistener;

import com.ab.ads.abadinterface.entity.ABAdNativeData;

/**
 * 全屏视频交互回调
 */
public interface ABFullScreenVideoInteractionListener {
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
     * 跳过视频
     */
    public void onSkippedVideo();

    /**
     * 播放视频出错
     *
     * @param code
     * @param msg  错误信息
     */
    public void onVideoError(int code, String msg);

    // the SDK's own video page also tells when play begins, how far it got and that it ended
    default void onPlayBegin() {
    }

    default void onVideoTimeUpdate(int time) {
    }

    default void onPlayComplete() {
        onVideoComplete();
    }
}
