/*
 * Shared helpers for adapters: a settable ad-mark image URL and random ids.
 */
package com.ab.ads.adapter;

import java.util.UUID;

/**
 * 适配器共用的小工具：广告标识图地址与各种 id
 */
public class AdAdapterUtils {
    private static String adMarkUrl = "";

    public static String getAdMarkUrl() {
        return adMarkUrl;
    }

    public static void setAdMarkUrl(String url) {
        // Null is stored as an empty string, so getAdMarkUrl never returns null.
        adMarkUrl = url == null ? "" : url;
    }

    public static String createId() {
        return UUID.randomUUID().toString();
    }

    public static String generateSessionId() {
        // Joins the 32 hex characters of a UUID, dashes removed, with the current time in
        // milliseconds.
        return UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis();
    }
}
