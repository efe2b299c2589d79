package com.ab.ads.abadinterface.listener.adlistener;

import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;

/**
 * 模板信息流监听
 */
public interface ABDrawExpressAdInteractionListener {
    /**
     * 广告被点击时回调
     *
     * @param view
     */
    public void onADClicked(ABDrawExpressVideoAd view, ABAdNativeData adNativeData);

    /**
     * 广告展示时回调
     *
     * @param view
     */
    public void onADShow(ABDrawExpressVideoAd view);

    /**
     * 模板渲染成功时回调
     *
     * @param ad     广告
     * @param width  广告的宽度
     * @param height 广告的高度
     */
    public void onRenderSuccess(ABDrawExpressVideoAd ad, float width, float height);

    /**
     * 模板渲染失败时回调
     *
     * @param ad
     * @param msg      错误原因
     * @param num code
     */
    public void onRenderFail(ABDrawExpressVideoAd ad, String msg, int num);
}
