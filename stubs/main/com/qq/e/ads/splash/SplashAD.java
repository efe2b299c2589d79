// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.ads.AdScreen;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay is ignored here; the SDK uses it as the fetch timeout.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /** loads without showing; the listener hears onADLoaded or onNoAD */
    public SplashAD fetchAdOnly() {
        AdScreen.post(() -> {
            if (AdScreen.fills(posId)) {
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            } else {
                listener.onNoAD(AdError.noAd());
            }
        });
        return this;
    }

    public void showAd(ViewGroup container) {
        container.addView(AdScreen.splash(activity, "GDT", () -> {
            listener.onADPresent();
            listener.onADExposure();
        }, listener::onADClicked, listener::onADDismissed), new ViewGroup.LayoutParams(-1, -1));
    }
}
