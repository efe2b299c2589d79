package com.welvolio.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each screen's main-thread handler while the screen lives (a screen registers its own).
 */
public class ActivityHelper {
    /**
     * Weak keys drop an entry once its activity is collected, and the handler is held weakly, so
     * the map keeps neither of them alive.
     */
    private static final Map<Activity, WeakReference<Handler>> handlers = new WeakHashMap<>();

    public static void bindHandler(Activity activity, Handler handler) {
        handlers.put(activity, new WeakReference<>(handler));
    }

    /**
     * Same as bindHandler; a second call for the same activity replaces its handler.
     */
    public static void register(Activity activity, Handler handler) {
        bindHandler(activity, handler);
    }
}
