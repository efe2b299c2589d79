/*
 * Forwards to DisplayUtils' context-free dpToPx, the same call as DensityUtils.dpToPx(float).
 */
package com.bellalor.commonlib.utils;

/**
 * dp/px 换算，同 DisplayUtils
 */
public class DpUtils {

    public static int dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }
}
