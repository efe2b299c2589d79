/*
 * Forwards each scroll change to the listener's scroll() and, when the new vertical offset is 0,
 * also to scrollTop(). Nothing is reported while no listener is set.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that tells its listener about each scroll, and when it is back at the top.
 */
public class ScrollTopScrollView extends ScrollView {

    public interface ScrollTopListener {
        void scroll();

        void scrollTop();
    }

    private ScrollTopListener scrollTopListener;

    public ScrollTopScrollView(Context context) {
        super(context);
    }

    public ScrollTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollTopListener(ScrollTopListener scrollTopListener) {
        this.scrollTopListener = scrollTopListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollTopListener != null) {
            scrollTopListener.scroll();
            // t is the new vertical offset, so this fires when a scroll lands exactly at the top
            // and not for every change.
            if (t == 0) {
                scrollTopListener.scrollTop();
            }
        }
    }
}
