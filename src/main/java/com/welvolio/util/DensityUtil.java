package com.welvolio.util;

import android.content.Context;

import com.bellalor.commonlib.utils.DisplayUtils;

/**
 * dp→px under the app's three spellings, all DisplayUtils.dp2px; and the status bar height.
 */
public class DensityUtil {

    /**
     * All three spellings go through DisplayUtils.dp2px, so callers using different names always
     * get the same pixel count.
     */
    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    /** In px; 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen. The id > 0 test turns that
        // into 0 px instead of a failed lookup.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
