// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.AdScreen;

/** a template ad that draws itself once render() is called */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        FrameLayout creative = AdScreen.creative(getContext(), "GDT", () -> listener.onADClicked(this));
        AdScreen.addClose(creative, "×", () -> {
            removeAllViews();
            listener.onADClosed(this);
        });
        addView(creative, new LayoutParams(-1, -2));
        listener.onRenderSuccess(this);
        AdScreen.onShown(this, () -> listener.onADExposure(this));
    }

    public void destroy() {
        removeAllViews();
    }
}
