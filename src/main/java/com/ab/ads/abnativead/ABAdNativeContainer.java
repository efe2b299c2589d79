/*
 * FrameLayout subclass with no behaviour of its own. It provides the three standard view
 * constructors so it can be created in code or inflated from layout XML.
 */
package com.ab.ads.abnativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ABAdNativeContainer extends FrameLayout {

    public ABAdNativeContainer(Context context) {
        super(context);
    }

    public ABAdNativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ABAdNativeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
