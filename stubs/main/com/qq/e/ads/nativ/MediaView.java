// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/** where a native ad's video plays; the stand-in plays none */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /** inflated from the SDK's layouts */
    public MediaView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
