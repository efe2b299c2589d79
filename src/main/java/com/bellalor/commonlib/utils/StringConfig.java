/*
 * Holds SDK-wide constants plus one mutable base URL. Keys groups preference key strings, several
 * of them aliases of one value, so code that writes under one name and reads under another still
 * hits the same entry.
 */
package com.bellalor.commonlib.utils;

/**
 * SDK 的配置项：服务器地址、偏好文件名、下载目录前缀和偏好键。
 * 同一个值在写入处和读取处名字不同的，键值相同（如 keyAppId / appId / SDK_KEY）。
 */
public class StringConfig {
    /** 偏好文件名 */
    public static final String fallbackUrl = "bellalor_sdk";
    /** 下载目录前缀 */
    public static final String tagPrefix = "abad";

    /**
     * Empty until setBaseUrl runs; null is stored as empty so getBaseUrl never returns null.
     */
    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Each constant is a plain string key; only fields assigned from another field are aliases,
     * and all others are separate entries.
     */
    public static class Keys {
        // AB 应用 id
        public static final String keyAppId = "appId";
        /**
         * All six app-id names resolve to "appId", so changing keyAppId's value moves every one
         * together, while assigning any alias its own literal would split reads and writes across
         * two keys.
         */
        public static final String appId = keyAppId;
        public static final String appIdKey = keyAppId;
        public static final String SDK_KEY = keyAppId;
        public static final String keyA = keyAppId;
        public static final String platformKey = keyAppId;
        // 应用版本
        public static final String keyAppVersion = "appVersion";
        /**
         * Alias of keyAppVersion, stored under "appVersion".
         */
        public static final String appVersionKey = keyAppVersion;
        // WebView 的 UA
        public static final String keyUserAgent = "userAgent";
        public static final String userAgent = keyUserAgent;
        // 设备标识
        public static final String keyDeviceUuid = "deviceUuid";
        public static final String deviceCodeKey = keyDeviceUuid;
        /**
         * Unlike keyDeviceUuid, keyImei and the device keys below are each distinct strings with
         * no alias.
         */
        public static final String keyImei = "imei";
        public static final String deviceFlagKey = "deviceFlag";
        public static final String deviceInfo = "deviceInfo";
        public static final String deviceAttributeKey = "deviceAttribute";
        public static final String deviceDetailKey = "deviceDetail";
        public static final String deviceExtraKey = "deviceExtra";
        public static final String deviceParameterKey = "deviceParameter";
        public static final String devicePropertyKey = "deviceProperty";
        public static final String deviceStateKey = "deviceState";
        public static final String clientIdKey = "clientId";
        public static final String countryCodeKey = "countryCode";
        // 远程配置
        public static final String keyInitJson = "initJson";
        public static final String keyConfigText = "configText";
        public static final String keyConfigFlag = "configFlag";
        public static final String keyStrategyFlag = "strategyFlag";
        public static final String keyStrategyOption = "strategyOption";
        /**
         * Upper-case names here are still ordinary preference keys, not switches.
         */
        public static final String STRICT_REPORT_CHECK = "strictReportCheck";
        public static final String FORCE_REPORT_CHECK = "forceReportCheck";
        // 缓存
        public static final String keyAdCache = "adCache";
        public static final String keyNativeAdCache = "nativeAdCache";
        public static final String keyQrCodeCache = "qrCodeCache";
        public static final String keyVideoCacheClearTime = "videoCacheClearTime";
        public static final String sourceTagKey = "sourceTag";
        // 定位
        public static final String locationKey = "location";
        /**
         * lat/lon and latitude/longitude are different strings, so they are four separate stored
         * values, not aliases.
         */
        public static final String latKey = "lat";
        public static final String lonKey = "lon";
        public static final String latitudeKey = "latitude";
        public static final String longitudeKey = "longitude";
        public static final String localityKey = "locality";
        public static final String addressKey = "address";
        /**
         * The stored key is "locationTime", not the field's name.
         */
        public static final String timeKey = "locationTime";
    }
}
