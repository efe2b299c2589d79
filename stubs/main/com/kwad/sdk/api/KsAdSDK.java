// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): plain, no network, nothing paid. Called members only.
package com.kwad.sdk.api;

import android.content.Context;

import standin.ads.AdScreen;

public class KsAdSDK {
    private static SdkConfig config;
    private static KsLoadManager loadManager;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static boolean init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        loadManager = new KsLoadManager(context.getApplicationContext());
        return true;
    }

    /** starts the SDK: the start callback hears onSuccess when an app id was given, else onFail */
    public static void start() {
        if (config == null || config.startCallback == null) return;
        AdScreen.post(() -> {
            if (AdScreen.fills(config.appId)) {
                config.startCallback.onSuccess();
            } else {
                config.startCallback.onFail(40001, "app id 为空");
            }
        });
    }

    /** null before init */
    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
