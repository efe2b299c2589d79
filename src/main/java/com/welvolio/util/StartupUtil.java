package com.welvolio.util;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Work the hubs leave until after their first frame (BaseTabActivity runs it 5 s in).
 */
public class StartupUtil {

    /** A signed-in user gets an upload token (for pictures and videos) if none is stored, or always when forced. */
    public static void runStartupTasks(boolean force, Activity activity) {
        // Signed-out users get no token request at all; this check comes before the stored-token
        // test.
        if (!LoginChecker.isLogin(activity)) {
            return;
        }
        if (force || TextUtils.isEmpty(AppPreferenceStore.getUploadToken())) {
            LoginUtil.refreshUploadToken();
        }
    }
}
