package com.welvolio.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup for the wedding-order screens once their list has loaded: keeps the soft keyboard
 * down so it does not cover the list.
 */
public class ActivityUtil {

    public static void initActivity(Activity activity) {
        // A null activity does nothing.
        if (activity != null) {
            // ALWAYS_HIDDEN keeps the keyboard closed even when an input field gets focus on
            // entry.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
