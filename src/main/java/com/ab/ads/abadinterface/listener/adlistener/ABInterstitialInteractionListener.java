package com.ab.ads.abadinterface.listener.adlistener;

import android.view.View;

import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.enums.AdInteractType;

/**
 * 插屏广告交互回调
 */
public interface ABInterstitialInteractionListener {

    /**
     * 广告展示
     *
     * @param view
     * @param type
     */
    void onAdShow(View view, AdInteractType type);

    /**
     * 广告关闭
     */
    void onAdClose();

    /**
     * 广告点击
     *
     * @param view
     * @param type
     */
    void onAdClicked(View view, AdInteractType type, ABAdNativeData nativeData);
}
