package com.ab.ads.abadinterface.listener.adlistener;

import android.view.View;

import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.enums.AdInteractType;

/**
 * 横幅广告交互回调
 */
public interface ABBannerInteractionListener {

    /**
     * 关闭
     */
    void onClose();

    /**
     * 广告展示
     *
     * @param view
     * @param type
     */
    void onAdShow(View view, AdInteractType type);

    /**
     * 点击
     *
     * @param view
     * @param type
     * @param nativeData
     */
    void onAdClicked(View view, AdInteractType type, ABAdNativeData nativeData);
}
