package com.welvolio.util;

import com.bellalor.commonlib.utils.Logger;

/**
 * 调试日志：Logger under the app's name; logMessage writes only while debugEnabled (turned on in
 * 设置 by a long press).
 */
public class LogUtils extends Logger {

    public static void logMessage(String message) {
        // Logger.debugCaller does the writing; this class only adds the shorter name.
        debugCaller(message, true);
    }
}
