// Stand-in for the TT / CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk): plain, no network, nothing paid. Called members only.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.ads.AdScreen;

/** a loaded splash: its view reports show when on screen, click on a tap, close on skip or time-out */
public class CSJSplashAd {
    private final View splashView;
    private SplashAdListener listener;

    CSJSplashAd(Context context) {
        splashView = AdScreen.splash(context, "穿山甲", () -> {
            if (listener != null) listener.onSplashAdShow(this);
        }, () -> {
            if (listener != null) listener.onSplashAdClick(this);
        }, () -> {
            if (listener != null) listener.onSplashAdClose(this, 1);
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
