// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdScreen;

/** loads feed ads; a placement id fills with one ad, an empty one answers onNoAd */
public class BaiduNativeManager {
    private static final int NO_AD = 3040;
    private final Context context;
    private final String placeId;

    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    /**
     * Here and in loadExpressAd the request parameters are ignored, while the Baidu SDK sends them
     * with the ad request.
     */
    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        AdScreen.post(() -> {
            if (!AdScreen.fills(placeId)) {
                listener.onNoAd(NO_AD, "没有广告", null);
                return;
            }
            List<NativeResponse> ads = new ArrayList<>();
            ads.add(new NativeResponse(placeId, 0));
            listener.onNativeLoad(ads);
        });
    }

    public void loadExpressAd(RequestParameters parameters, ExpressAdListener listener) {
        AdScreen.post(() -> {
            if (!AdScreen.fills(placeId)) {
                listener.onNoAd(NO_AD, "没有广告", null);
                return;
            }
            List<ExpressResponse> ads = new ArrayList<>();
            ads.add(new ExpressResponse(context));
            listener.onNativeLoad(ads);
        });
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String message, NativeResponse response);

        void onNoAd(int code, String message, NativeResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> ads);

        void onNativeFail(int code, String message, ExpressResponse response);

        void onNoAd(int code, String message, ExpressResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
