package com.welvolio.util;

import java.util.UUID;

/**
 * Unique names for uploaded files and storage keys: 32 hex digits of a random UUID.
 */
public class RandomUtil {

    public static String randomString() {
        // A UUID string is 36 characters with four hyphens; dropping them leaves 32 lowercase hex
        // digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String randomKey() { return randomString(); }
    public static String randomName() { return randomString(); }
    public static String generateName() { return randomString(); }
    public static String next() { return randomString(); }
    public static String nextKey() { return randomString(); }
}
