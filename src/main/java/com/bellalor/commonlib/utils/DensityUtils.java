/*
 * Forwards every call to DisplayUtils: the three context-taking dp methods are one conversion
 * under different names, and the one-argument dpToPx uses DisplayUtils' context-free variant.
 */
package com.bellalor.commonlib.utils;

import android.content.Context;

/**
 * dp/px 换算，同 DisplayUtils
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getWidthPixels(context);
    }
}
