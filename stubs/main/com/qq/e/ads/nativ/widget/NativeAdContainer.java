// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** the view a native ad is bound to */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }

    /** inflated from the SDK's layouts */
    public NativeAdContainer(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
