package com.welvolio.util.log;

import com.bellalor.commonlib.utils.Logger;

/**
 * The app's log calls, handed to Logger (debug and print write only while debugging is on).
 */
public class Log {

    public static void debug(String message) {
        Logger.debugCaller(message, true);
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message, true);
    }

    /**
     * print behaves exactly like debug.
     */
    public static void print(String message) {
        Logger.debugCaller(message, true);
    }

    public static void print(String tag, String message) {
        Logger.debug(tag, message, true);
    }

    public static void printException(String tag, Exception e) {
        // The whole stack trace goes in as the message, not just e.getMessage().
        Logger.error(tag, android.util.Log.getStackTraceString(e), true);
    }
}
