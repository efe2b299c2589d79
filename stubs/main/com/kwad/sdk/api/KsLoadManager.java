// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): plain, no network, nothing paid. Called members only.
package com.kwad.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdScreen;

/** loads ads: a scene with a position id (> 0) fills, else onError on the main thread */
public class KsLoadManager {
    public static final int NO_AD = 40003;
    private final Context context;

    KsLoadManager(Context context) {
        this.context = context;
    }

    private static boolean noAd(KsScene scene, ErrorListener listener) {
        if (scene != null && scene.getPosId() > 0) return false;
        listener.onError(NO_AD, "没有广告");
        return true;
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(scene, listener)) return;
            listener.onRequestResult(1);
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(scene, listener)) return;
            List<KsRewardVideoAd> ads = new ArrayList<>();
            ads.add(new KsRewardVideoAd());
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(scene, listener)) return;
            List<KsNativeAd> ads = new ArrayList<>();
            // Exactly max(1, adNum) ads come back (adNum 3 gives three, 0 gives one), whereas the
            // real SDK returns what the server fills, at most adNum and possibly fewer.
            for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) ads.add(new KsNativeAd(scene.getPosId(), i));
            listener.onNativeAdLoad(ads);
        });
    }

    public interface ErrorListener {
        void onError(int code, String msg);
    }

    public interface SplashScreenAdListener extends ErrorListener {
        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface NativeAdListener extends ErrorListener {
        void onNativeAdLoad(List<KsNativeAd> ads);
    }
}
