// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import standin.ads.AdScreen;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;
    private Dialog screen;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, unlike the GDT SDK, which applies it to how the video ad
     * plays, such as muting and the auto-play policy.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        AdScreen.post(() -> {
            if (!AdScreen.fills(posId)) {
                listener.onNoAD(AdError.noAd());
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    /** loads the same ad as a full-screen video */
    public void loadFullScreenAD() {
        loadAD();
    }

    public boolean isValid() {
        return loaded && screen == null;
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity host) {
        screen = AdScreen.show(host, "GDT", () -> {
            listener.onADOpened();
            listener.onADExposure();
        }, listener::onADClicked, () -> {
            // onVideoComplete is the only media callback here, sent on close; the GDT SDK also
            // reports the other video events while a video ad plays.
            if (mediaListener != null) mediaListener.onVideoComplete();
            listener.onADClosed();
        });
    }

    public void destroy() {
        if (screen != null && screen.isShowing()) screen.dismiss();
    }
}
