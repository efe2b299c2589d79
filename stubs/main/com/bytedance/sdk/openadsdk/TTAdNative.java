// Stand-in for the TT / CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk): plain, no network, nothing paid. Called members only.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdScreen;

/** loads ads: each load answers on the main thread, with ads when the slot names a code id, else onError */
public class TTAdNative {
    /** the network's "no ad" code */
    public static final int NO_AD = 20001;
    private final Context context;

    public TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean noAd(AdSlot slot, ErrorListener listener) {
        if (AdScreen.fills(slot.getCodeId())) return false;
        listener.onError(NO_AD, "没有广告");
        return true;
    }

    /**
     * The timeout is ignored here, while the SDK fails the splash load once that many milliseconds
     * pass without an ad.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        AdScreen.post(() -> {
            if (!AdScreen.fills(slot.getCodeId())) {
                listener.onSplashLoadFail(new CSJAdError(NO_AD, "没有广告"));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(slot, listener)) return;
            List<TTFeedAd> ads = new ArrayList<>();
            // A count below 1 still gives one ad, and every requested ad is filled, while the SDK
            // may return fewer ads than asked.
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) ads.add(new TTFeedAd(slot.getCodeId(), i));
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(slot, listener)) return;
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) ads.add(new TTNativeExpressAd(context));
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(slot, listener)) return;
            TTRewardVideoAd ad = new TTRewardVideoAd(slot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        AdScreen.post(() -> {
            if (noAd(slot, listener)) return;
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached(ad);
        });
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }
}
