package com.welvolio.util;

import com.ab.ads.download.AesEncryptor;

/**
 * 加密 the params of "/app/" requests: AesEncryptor with the data key from the settings (Welvolio).
 */
public class CryptoUtils {

    public static String encrypt(String value) {
        // The key is read from the settings on every call.
        return AesEncryptor.encrypt(value, Welvolio.getDataKey());
    }
}
