// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): plain, no network, nothing paid. Called members only.
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdScreen;

/** one self-rendered ad: a single picture with a text, nothing to download */
public class KsNativeAd {
    private final long posId;
    private final int index;

    KsNativeAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /** 2 = one picture (1 video, 3 three pictures) */
    public int getMaterialType() {
        // Always 2 here; the real SDK gives each ad its own material type.
        return 2;
    }

    /** 2 = open a landing page (1 = download an app) */
    public int getInteractionType() {
        return 2;
    }

    public String getAdDescription() {
        return "快手广告 " + (index + 1);
    }

    public String getActionDescription() {
        return "查看详情";
    }

    public String getAppIconUrl() {
        return "";
    }

    public List<KsImage> getImageList() {
        List<KsImage> images = new ArrayList<>();
        images.add(new KsImage(1280, 720, ""));
        return images;
    }

    /** the video view of a video ad; the stand-in has none */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return null;
    }

    /** a tap on a clickable view is a click; showing the container is the exposure */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        AdScreen.onShown(container, () -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }
}
