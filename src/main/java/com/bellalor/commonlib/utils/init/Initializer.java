/*
 * Single shared instance whose start() does nothing, so calling it any number of times has no
 * effect.
 */
package com.bellalor.commonlib.utils.init;

/**
 * 公共库的启动入口，SDK 初始化时调用一次；本 SDK 没有登记要在这里启动的任务
 */
public class Initializer {
    private static final Initializer INSTANCE = new Initializer();

    public static Initializer getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
