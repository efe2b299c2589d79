// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

public class AdSettings {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
