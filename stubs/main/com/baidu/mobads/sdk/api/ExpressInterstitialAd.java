// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

import standin.ads.AdScreen;

public class ExpressInterstitialAd {
    private final Context context;
    private final String placeId;
    private ExpressInterstitialListener listener;

    public ExpressInterstitialAd(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdScreen.post(() -> {
            if (!AdScreen.fills(placeId)) {
                listener.onNoAd(3040, "没有广告");
                return;
            }
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show() {
        AdScreen.show((Activity) context, "百青藤", listener::onADExposed, listener::onAdClick, listener::onAdClose);
    }
}
