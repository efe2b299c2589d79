// Stand-in for the TT / CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk): plain, no network, nothing paid. Called members only.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdScreen;

/** a self-rendered ad: one picture with a title, no video, nothing to download */
public class TTNativeAd {
    private final String codeId;
    private final int index;

    TTNativeAd(String codeId, int index) {
        this.codeId = codeId;
        this.index = index;
    }

    public String getTitle() {
        return "穿山甲广告 " + (index + 1);
    }

    public String getDescription() {
        return codeId;
    }

    public String getButtonText() {
        return "查看详情";
    }

    public TTImage getIcon() {
        return new TTImage(100, 100, "");
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        images.add(new TTImage(1280, 720, ""));
        return images;
    }

    /** 3 = one large picture (4 three pictures, 5 video) */
    public int getImageMode() {
        // Always 3 here, while the real SDK gives each ad its own image mode.
        return 3;
    }

    /** 3 = open a landing page (4 = download an app) */
    public int getInteractionType() {
        return 3;
    }

    /** the video view of a video ad; the stand-in has none */
    public View getAdView() {
        return null;
    }

    /** a tap on a clickable view is a click, on a creative view a creative click; showing it an exposure */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        AdScreen.onShown(container, () -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
