// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.ads.AdScreen;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdScreen.post(() -> {
            if (!AdScreen.fills(posId)) {
                listener.onNoAD(AdError.noAd());
                return;
            }
            FrameLayout creative = AdScreen.creative(getContext(), "GDT", listener::onADClicked);
            AdScreen.addClose(creative, "×", () -> {
                removeAllViews();
                listener.onADClosed();
            });
            addView(creative, new LayoutParams(-1, -1));
            listener.onADReceive();
            AdScreen.onShown(this, listener::onADExposure);
        });
    }

    /** seconds between refreshes; the stand-in shows one ad */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        removeAllViews();
    }
}
