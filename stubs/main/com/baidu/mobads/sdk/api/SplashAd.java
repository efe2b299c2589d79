// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import standin.ads.AdScreen;

public class SplashAd {
    private final Context context;
    private final String placeId;
    private final SplashInteractionListener listener;

    /**
     * The request parameters are ignored here, while the Baidu SDK applies them to the splash
     * request.
     */
    public SplashAd(Context context, String placeId, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        AdScreen.post(() -> {
            if (!AdScreen.fills(placeId)) {
                listener.onAdFailed("没有广告");
                return;
            }
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(ViewGroup container) {
        container.addView(AdScreen.splash(context, "百青藤", () -> {
            listener.onAdPresent();
            listener.onAdExposed();
        }, listener::onAdClick, listener::onAdDismissed), new ViewGroup.LayoutParams(-1, -1));
    }
}
