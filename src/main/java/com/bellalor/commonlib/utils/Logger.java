/*
 * Wraps android.util.Log with a numeric level threshold and a debug switch, and prefixes each
 * message with details from a stack frame. Each public method first compares level with its own
 * threshold (debug 2, info 3, warn 4, error 5). It then drops messages marked debugOnly unless
 * debugEnabled is set, and logs under one fixed tag. The tag argument is never used as the log
 * tag. The static level and debugEnabled decide what gets printed.
 */
package com.bellalor.commonlib.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger
{
    private static final String LOG_TAG;
    private static final String LOG_SEPARATOR;
    /**
     * A message prints only while level is at most its method's threshold. For example, level 4
     * lets warn and error through but drops debug and info.
     */
    private static int level;
    /**
     * When false, calls with debugOnly set to true are dropped, and buildLogPrefix returns an
     * empty prefix.
     */
    public static boolean debugEnabled;
    
    public static void debug(final String tag, final String message, final boolean debugOnly) {
        if (Logger.level > 2) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        // Index 3 of the current thread's stack is the frame whose file, class, method and line go
        // into the prefix. Adding a wrapper method between the caller and this one changes which
        // frame is reported.
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        if (TextUtils.isEmpty(tag)) {
            getSimpleFileName(element);
        }
        Log.d(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    /**
     * Same as debug but without a tag parameter; the frame at index 3 is still the one reported.
     */
    public static void debugCaller(final String message, final boolean debugOnly) {
        if (Logger.level > 2) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        getSimpleFileName(element);
        Log.d(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    public static void error(final String tag, final String message, final boolean debugOnly) {
        if (Logger.level > 5) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        if (TextUtils.isEmpty(tag)) {
            getSimpleFileName(element);
        }
        Log.e(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    public static void errorCaller(final String message, final boolean debugOnly) {
        if (Logger.level > 5) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        getSimpleFileName(element);
        Log.e(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    public static void setVerbose(final boolean b) {
        // Verbose maps to 1, which lets all four kinds through. Non-verbose maps to 6, which is
        // above the error threshold of 5, so nothing prints.
        Logger.level = (b ? 1 : 6);
    }
    
    /**
     * Returns an empty string for a null frame or a missing or empty file name. Otherwise it
     * returns the part of the file name before the first match of a StringDecoder3 pattern, which
     * String.split reads as a regular expression.
     */
    private static String getSimpleFileName(final StackTraceElement stackTraceElement) {
        final String s = "";
        if (stackTraceElement == null) {
            return "";
        }
        final String fileName = stackTraceElement.getFileName();
        String s2 = s;
        if (fileName != null) {
            if (TextUtils.isEmpty(fileName)) {
                return s;
            }
            s2 = fileName.split(StringDecoder3.decode(new byte[]{}, ""))[0];
        }
        return s2;
    }
    
    // The caller details are only returned while debugging is enabled
    private static String buildLogPrefix(final StackTraceElement stackTraceElement) {
        // The prefix holds the thread id, thread name, file, class, method and line, in that
        // order. Each has a label from StringDecoder3, and they are joined by LOG_SEPARATOR.
        final StringBuilder sb = new StringBuilder();
        final String name = Thread.currentThread().getName();
        final long id = Thread.currentThread().getId();
        final String fileName = stackTraceElement.getFileName();
        final String className = stackTraceElement.getClassName();
        final String methodName = stackTraceElement.getMethodName();
        final int lineNumber = stackTraceElement.getLineNumber();
        final StringBuilder append = sb.append(StringDecoder3.decode(new byte[]{}, ""))
                .append(StringDecoder3.decode(new byte[]{}, "")).append(id);
        final String separator = Logger.LOG_SEPARATOR;
        final StringBuilder prefix = append.append(separator)
                .append(StringDecoder3.decode(new byte[]{}, "")).append(name).append(separator)
                .append(StringDecoder3.decode(new byte[]{}, "")).append(fileName).append(separator)
                .append(StringDecoder3.decode(new byte[]{}, "")).append(className).append(separator)
                .append(StringDecoder3.decode(new byte[]{}, "")).append(methodName)
                .append(separator).append(StringDecoder3.decode(new byte[]{}, ""))
                .append(lineNumber).append(StringDecoder3.decode(new byte[]{}, ""));
        if (Logger.debugEnabled) {
            return prefix.toString();
        }
        return "";
    }
    
    public static void info(final String tag, final String message, final boolean debugOnly) {
        if (Logger.level > 3) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        if (TextUtils.isEmpty(tag)) {
            getSimpleFileName(element);
        }
        Log.i(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    public static void infoCaller(final String message, final boolean debugOnly) {
        if (Logger.level > 3) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        getSimpleFileName(element);
        Log.i(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    public static void warn(final String tag, final String message, final boolean debugOnly) {
        if (Logger.level > 4) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        if (TextUtils.isEmpty(tag)) {
            getSimpleFileName(element);
        }
        Log.w(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    public static void warnCaller(final String message, final boolean debugOnly) {
        if (Logger.level > 4) {
            return;
        }
        if (debugOnly && !Logger.debugEnabled) {
            return;
        }
        final StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        getSimpleFileName(element);
        Log.w(Logger.LOG_TAG, buildLogPrefix(element) + message);
    }
    
    static {
        // Both strings are set once at class load. Since level starts at 1 and debugEnabled at
        // false, by default every message not marked debugOnly prints, without a caller prefix.
        LOG_SEPARATOR = StringDecoder3.decode(new byte[]{}, "");
        LOG_TAG = StringDecoder3.decode(new byte[]{}, "");
        Logger.level = 1;
        Logger.debugEnabled = false;
    }
}
