package com.welvolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Whether a context can still show things: an activity that is finishing or destroyed cannot.
 */
public class ContextUtils {

    public static boolean isContextAlive(Context context) {
        // Unwraps ContextWrappers until an Activity turns up; the application or a service ends
        // the loop.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A context that is not an activity counts as alive unless it is null.
        return context != null;
    }
}
