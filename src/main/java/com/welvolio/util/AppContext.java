package com.welvolio.util;

/**
 * Unique file names for uploads (the storage key after the folder).
 */
public class AppContext {

    public static String createFileName() {
        // Both methods return a fresh RandomUtil.randomString(); nothing checks it against names
        // already used.
        return RandomUtil.randomString();
    }

    public static String createUniqueName() {
        return RandomUtil.randomString();
    }
}
