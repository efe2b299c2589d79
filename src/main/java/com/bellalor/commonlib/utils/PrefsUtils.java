/*
 * Static helpers that read and write one SharedPreferences file through the app context held by
 * AppContextHolder. Each call fetches the preferences again. Writes use commit, so they finish on
 * the calling thread and return whether they were saved. Without an app context, reads return a
 * fixed fallback and writes return false. The last group only forwards to the string reader and
 * writer under other names.
 */
package com.bellalor.commonlib.utils;

import android.content.SharedPreferences;

public class PrefsUtils
{
    /**
     * Read once in the static initializer, so StringConfig.fallbackUrl must already hold its value
     * when this class is first used.
     */
    private static final String PREFS_NAME;
    
    public static boolean getBoolean2(final String s) {
        return getBooleanWithDefault(s, false);
    }
    
    /**
     * Mode 0 is Context.MODE_PRIVATE. With no app context the result is false, not defValue, so
     * getBooleanWithDefault(key, true) can still return false.
     */
    public static boolean getBooleanWithDefault(final String str, final boolean defValue) {
        if (AppContextHolder.getAppContext() != null) {
            return AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).getBoolean(str, defValue);
        }
        return false;
    }
    
    /**
     * As in the boolean reader, a missing context gives 0.0f instead of defValue. The same holds
     * for getLong2, which gives 0L, and getStringWithDefault, which gives an empty string.
     */
    public static float getFloat2(final String str, final float defValue) {
        if (AppContextHolder.getAppContext() != null) {
            return AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).getFloat(str, defValue);
        }
        return 0.0f;
    }
    
    public static long getLong2(final String str, final long defValue) {
        if (AppContextHolder.getAppContext() != null) {
            return AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).getLong(str, defValue);
        }
        return 0L;
    }
    
    /**
     * A missing key reads as an empty string.
     */
    public static String getString2(final String s) {
        return getStringWithDefault(s, "");
    }
    
    public static String getStringWithDefault(final String str, final String defValue) {
        if (AppContextHolder.getAppContext() != null) {
            return AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).getString(str, defValue);
        }
        return "";
    }
    
    /**
     * commit writes synchronously and returns false if the write fails. Each put opens its own
     * editor, so several puts make several separate writes.
     */
    public static boolean putBoolean(final String key, final boolean value) {
        if (AppContextHolder.getAppContext() != null) {
            final SharedPreferences.Editor edit = AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).edit();
            edit.putBoolean(key, value);
            return edit.commit();
        }
        return false;
    }
    
    public static boolean putFloat(final String key, final float value) {
        if (AppContextHolder.getAppContext() != null) {
            final SharedPreferences.Editor edit = AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).edit();
            edit.putFloat(key, value);
            return edit.commit();
        }
        return false;
    }
    
    public static boolean putLong(final String key, final long value) {
        if (AppContextHolder.getAppContext() != null) {
            final SharedPreferences.Editor edit = AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).edit();
            edit.putLong(key, value);
            return edit.commit();
        }
        return false;
    }
    
    public static boolean putString(final String key, final String value) {
        if (AppContextHolder.getAppContext() != null) {
            final SharedPreferences.Editor edit = AppContextHolder.getAppContext().getSharedPreferences(PrefsUtils.PREFS_NAME, 0).edit();
            edit.putString(key, value);
            return edit.commit();
        }
        return false;
    }
    
    // the same reads and writes under the names the SDK calls them by
    public static String getString(final String key) {
        return getString2(key);
    }
    
    public static String getStringByKey(final String key) {
        return getString2(key);
    }
    
    public static String getSavedString(final String key) {
        return getString2(key);
    }
    
    public static String getAsString(final String key, final String defValue) {
        return getStringWithDefault(key, defValue);
    }
    
    /**
     * Returns the commit result from putString.
     */
    public static boolean set(final String key, final String value) {
        return putString(key, value);
    }
    
    static {
        PREFS_NAME = StringConfig.fallbackUrl;
    }
}
