package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager inside a scroll view: it takes the height of the page registered for the current
 * position (setObjectForPosition), so a short page does not keep a tall one's height.
 */
public class ScrollViewPager extends ViewPager {
    /**
     * Keyed by position; entries are never removed, and a later put replaces the earlier view.
     */
    private final Map<Integer, View> pages = new HashMap<Integer, View>();
    private int current;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    /**
     * Call on every page change; requestLayout makes onMeasure pick up the new page.
     */
    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no view registered for the position, the pager measures as a plain ViewPager.
        View page = pages.get(current);
        if (page != null) {
            // Measured with unbounded height to get the page's full content height, which then
            // fixes the pager's height exactly.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
