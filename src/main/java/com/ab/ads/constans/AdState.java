/*
 * Integer codes for an ad's lifecycle states, numbered 0 to 9 in the order their comments
 * describe, from creation through loading, rendering and display up to an exposure request.
 */
package com.ab.ads.constans;

/**
 * 广告的状态
 */
public interface  AdState {
    public static final int STATE_CREATED  = 0;   // 初始化
    public static final int STATE_LOADING  = 1;   // 请求数据
    public static final int STATE_AVAILABLE = 2;  // 可加载
    public static final int STATE_FAILED   = 3;   // 广告发生错误
    public static final int STATE_ATTACHED = 4;   // 获取到广告位
    public static final int STATE_LOADED   = 5;   // 资源加载完成
    public static final int STATE_READY    = 6;   // 广告准备完成 可展示
    public static final int STATE_RENDERED = 7;   // 广告初始化渲染完成
    public static final int STATE_ACTIVE   = 8;   // 广告展示
    public static final int STATE_EXPOSURE_REQUEST = 9;   // 准备请求Exposure
}
