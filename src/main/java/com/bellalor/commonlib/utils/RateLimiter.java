/*
 * One throttle shared across the process: the first call passes because lastTime is still 0, and
 * only passing calls move lastTime, so rejected taps do not extend the wait.
 */
package com.bellalor.commonlib.utils;

import android.os.SystemClock;

/**
 * 防重复点击：距上次放行不足 interval 毫秒时返回 true（本次应忽略）
 */
public class RateLimiter {
    private static long lastTime;

    public static synchronized boolean checkThrottle(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < interval) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
