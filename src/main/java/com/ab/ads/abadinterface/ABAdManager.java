package com.ab.ads.abadinterface;

import android.content.Context;

/**
 * 广告管理类，负责第三方广告商广告创建
 */
public interface ABAdManager {


    /**
     * 创建广告工厂
     *
     * @param context 原生上下文
     * @return 广告工厂
     */
    ABAdFactory createAdFactory(Context context);

}
