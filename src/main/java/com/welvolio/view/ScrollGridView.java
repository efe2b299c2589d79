/*
 * A grid that takes the full height of its content and never scrolls by itself, for placing inside
 * a scrolling parent.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ScrollGridView extends GridView {
    public boolean hasScrollBar = true;

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are consumed before they reach the grid, so it cannot scroll. Down and up
        // events still pass through, so taps keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true; // 禁止GridView滚动
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        if (hasScrollBar) {
            // AT_MOST with a size of MAX_VALUE >> 2 lets every row be measured, and the shift
            // keeps the size out of the two mode bits. When hasScrollBar is false, the parent's
            // spec is used unchanged.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
