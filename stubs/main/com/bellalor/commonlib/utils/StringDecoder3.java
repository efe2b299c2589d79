// Stand-in for the string hider the code was built with. The hidden texts are not recovered
// (see README): every call answers an empty string.
package com.bellalor.commonlib.utils;

public final class StringDecoder3 {

    private StringDecoder3() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
