package com.ab.ads.abadinterface.listener.adlistener;

import android.content.Context;

import com.ab.ads.abadinterface.entity.ABAdShareData;

/***
 * 信息流分享回调
 */

public interface ABShareListener {

    /**
     * 分享资源
     *
     * @param data
     * @param context
     */
    void onShareResource(ABAdShareData data, Context context);
}
