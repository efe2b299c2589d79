package com.welvolio.util;

import android.text.TextUtils;

/**
 * 字符串判断 (null counts as empty).
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** Empty or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Only the digits 0-9, at least one. */
    public static boolean isNumeric(String s) {
        // Signs, decimal points and full-width digits fail; "007" and numbers too long for an int
        // pass.
        return !TextUtils.isEmpty(s) && s.matches("[0-9]+");
    }

    public static boolean startsWith(String s, String prefix) {
        // Either argument null gives false.
        return s != null && prefix != null && s.startsWith(prefix);
    }
}
