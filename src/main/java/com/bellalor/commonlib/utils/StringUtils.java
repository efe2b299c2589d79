/*
 * Null-or-blank checks on strings that also treat marker values from StringDecoder3 as empty, plus
 * a splitter built on them.
 */
package com.bellalor.commonlib.utils;

public class StringUtils
{
    public static boolean isNullOrEmpty(final String s) {
        // Whitespace-only strings count as empty because of trim. The marker comparison is exact
        // and case-sensitive.
        return s == null || s.trim().length() == 0 || s.equals(StringDecoder3.decode(new byte[]{}, ""));
    }
    
    public static boolean isEmpty(final String s) {
        return isNullOrEmpty(s);
    }
    
    public static boolean isNullOrEmptyOrPlaceholder(final String s) {
        return s == null || s.trim().length() == 0 || s.equals(StringDecoder3.decode(new byte[]{}, ""))
                || s.equals(StringDecoder3.decode(new byte[]{}, ""));
    }
    
    /**
     * Returns null, not an empty array, for empty input. Otherwise it removes two substrings and
     * splits on a StringDecoder3 pattern, which String.split reads as a regular expression.
     */
    public static String[] splitItems(final String s) {
        if (isNullOrEmpty(s)) {
            return null;
        }
        return s.replace(StringDecoder3.decode(new byte[]{}, ""), "")
                .replace(StringDecoder3.decode(new byte[]{}, ""), "").split(StringDecoder3.decode(new byte[]{}, ""));
    }
    
    static {
        StringDecoder3.decode(new byte[]{}, "");
    }
}
