// Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing, not served): the screen size the
// scanner frame is drawn to.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    public static DisplayMetrics metrics;

    public static void initDisplayOpinion(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }
}
