// Stand-in for the TT / CSJ (Pangle) ad SDK (com.bytedance.sdk.openadsdk): plain, no network, nothing paid. Called members only.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.ads.AdScreen;

/** a template ad (feed, banner, draw): it draws itself once render() is called */
public class TTNativeExpressAd {
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(Context context) {
        view = new FrameLayout(context);
    }

    public View getExpressAdView() {
        return view;
    }

    /** 3 = open a landing page */
    public int getInteractionType() {
        return 3;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback dislike) {
        this.dislike = dislike;
    }

    public void render() {
        if (view.getChildCount() > 0) return;
        FrameLayout creative = AdScreen.creative(view.getContext(), "穿山甲", () -> {
            if (listener != null) listener.onAdClicked(view, getInteractionType());
        });
        // The close reports the first choice at once, without the dislike dialog the real SDK
        // shows first.
        AdScreen.addClose(creative, "×", () -> {
            view.removeAllViews();
            if (dislike != null) dislike.onSelected(0, "不感兴趣", false);
        });
        view.addView(creative, new FrameLayout.LayoutParams(-1, -2));
        if (listener != null) listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
        AdScreen.onShown(view, () -> {
            if (listener != null) listener.onAdShow(view, getInteractionType());
        });
    }

    /** pops an interstitial-type template up; the stand-in loads only in-place templates */
    public void showInteractionExpressAd(Activity activity) {
    }

    public void destroy() {
        view.removeAllViews();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
