// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.ads.AdScreen;

/** a template ad that draws itself once render() is called */
public class ExpressResponse {
    private final FrameLayout view;
    private ExpressInteractionListener listener;

    ExpressResponse(Context context) {
        view = new FrameLayout(context);
    }

    public View getExpressAdView() {
        return view;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        if (view.getChildCount() > 0) return;
        view.addView(AdScreen.creative(view.getContext(), "百青藤", () -> {
            if (listener != null) listener.onAdClick();
        }), new FrameLayout.LayoutParams(-1, -2));
        if (listener != null) listener.onAdRenderSuccess(view, view.getWidth(), view.getHeight());
        AdScreen.onShown(view, () -> {
            if (listener != null) listener.onAdExposed();
        });
    }

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String reason, int code);

        void onAdRenderSuccess(View view, float width, float height);

        void onAdUnionClick();
    }
}
