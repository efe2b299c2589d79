/*
 * An eager singleton created at class load, holding one AdReporterImpl made along with it. Both
 * getters hand back that single instance, and the private constructor leaves getInstance as the
 * only access.
 */
package com.ab.ads.tt;

import com.ab.ads.adapter.AdReporter;
import com.ab.ads.adapter.AdReporterImpl;

/**
 * 穿山甲模块的上报入口：适配器的状态与点击都经它交给 SDK 的上报。
 */
public class TTAdManager {
    private static final TTAdManager INSTANCE = new TTAdManager();

    private final AdReporter reporter = new AdReporterImpl();

    private TTAdManager() {
    }

    public static TTAdManager getInstance() {
        return INSTANCE;
    }

    public AdReporter getReporter() {
        return reporter;
    }

    // 事件上报与状态上报走同一个上报器
    public AdReporter getEventReporter() {
        return reporter;
    }
}
