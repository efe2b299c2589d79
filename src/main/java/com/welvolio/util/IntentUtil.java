package com.welvolio.util;

import android.app.Activity;

import java.util.Map;

/**
 * Starts screens with String/number extras; the same job as ActivityNavigator, so it hands on to it.
 */
public class IntentUtil {

    /**
     * All three methods only forward, so the extras handling lives in ActivityNavigator and both
     * classes behave the same.
     */
    public static void start(Activity activity, Class<?> cls, Map<String, Object> params) {
        ActivityNavigator.launchWithParams(activity, cls, params);
    }

    public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
        ActivityNavigator.launchForResult(activity, cls, requestCode);
    }

    public static void startForResultWithParams(Activity activity, Class<?> cls, Map<String, Object> params, int requestCode) {
        ActivityNavigator.launchForResultWithParams(activity, cls, params, requestCode);
    }
}
