/*
 * Encrypts a string with a symmetric block cipher and returns the ciphertext as text. encrypt
 * turns the value and key into bytes with a fixed charset. crypt runs the cipher with an IV that
 * buildKey joins from three SdkStrings values. Base64Encoder.toBase64 renders the resulting bytes
 * as text.
 */
package com.ab.ads.download;

import core.StringDecoder4;

import com.bellalor.commonlib.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private static final String CHARSET = StringDecoder4.decode(new byte[]{}, "");

    /* 加密
     *参数说明
     *value: 要加密的字符串
     *key  : 密钥*/
    public static String encrypt( String value, String key ) {
        // Stays null when anything fails, including a null value or key, an unsupported charset,
        // or a key or IV the cipher rejects, so callers must treat null as failure.
        String encryption = null;
        try {
            byte[] raw = key.getBytes(CHARSET);
            encryption = Base64Encoder.toBase64(AesEncryptor.crypt(value.getBytes(CHARSET), raw, Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            LogUtils.errorCaller(StringDecoder4.decode(new byte[]{}, "")+e.getMessage(), true);
        }
        return encryption;
    }

    private static byte[] crypt( final byte[] value, final byte[] raw, final int opmode )
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec aRaw = new SecretKeySpec( raw, StringDecoder4.decode(new byte[]{}, ""));
        // The IV is rebuilt from buildKey on each call, so it is the same for every encryption
        // while the three SdkStrings values stay the same.
        byte[] ivb = buildKey().getBytes(CHARSET);
        IvParameterSpec iv = new IvParameterSpec(ivb);
        Cipher aCipher = Cipher.getInstance(StringDecoder4.decode(new byte[]{}, ""));
        aCipher.init(opmode, aRaw, iv);
        return aCipher.doFinal(value);
    }

    /**
     * 由三段拼接而成，用作 IV
     */
    public static String buildKey() {
        return SdkStrings.getTokenKey() + SdkStrings.getSecretKey() + SdkStrings.getPrefixKey();
    }
}
