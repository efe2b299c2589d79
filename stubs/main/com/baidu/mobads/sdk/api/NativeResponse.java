// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import standin.ads.AdScreen;

/** one self-rendered ad: a single picture with a title, nothing to download */
public class NativeResponse {
    private final String placeId;
    private final int index;

    NativeResponse(String placeId, int index) {
        this.placeId = placeId;
        this.index = index;
    }

    public String getTitle() {
        return "百青藤广告 " + (index + 1);
    }

    public String getDesc() {
        return placeId;
    }

    /**
     * Empty here; the real ad gives picture addresses.
     */
    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    /** null: one main picture only */
    public List<String> getMultiPicUrls() {
        return null;
    }

    public int getMainPicWidth() {
        return 1280;
    }

    public int getMainPicHeight() {
        return 720;
    }

    /** "normal" picture material ("video" for a video ad) */
    public String getAdMaterialType() {
        return "normal";
    }

    public String getActButtonString() {
        return "查看详情";
    }

    /** a tap on a view of either list is a click; showing the container is the exposure */
    public void registerViewForInteraction(ViewGroup container, List<View> views, List<View> clickViews,
                                           AdInteractionListener listener) {
        for (List<View> list : java.util.Arrays.asList(views, clickViews)) {
            if (list == null) continue;
            for (View view : list) {
                view.setOnClickListener(v -> listener.onAdClick());
            }
        }
        AdScreen.onShown(container, listener::onADExposed);
    }

    public interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }
}
