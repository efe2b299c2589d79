/*
 * Reports every scroll change, and at or past the end a bottom event, to one listener. When a head
 * image is set, a downward drag while scrolled to the top stretches its layout height by half the
 * drag, and release or cancel puts back the height it had when the pull began.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Scroll view whose head image grows while the content is pulled down at the top, and which tells
 * its listener about scrolling and reaching the bottom.
 */
public class HeadZoomScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int currentX, int currentY, int oldX, int oldY);

        void onScrollBottom();
    }

    private ImageView zoomView;
    private int zoomViewHeight;
    /**
     * -1 marks no pull in progress; otherwise the finger y where the top-of-list pull began.
     */
    private float downY = -1;
    private OnScrollListener onScrollListener;

    public HeadZoomScrollView(Context context) {
        super(context);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomView(ImageView zoomView) {
        this.zoomView = zoomView;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(l, t, oldl, oldt);
            View child = getChildAt(0);
            // Bottom means scroll offset plus visible height reaches the child's height, e.g.
            // child 2000, view 800, t 1200; it fires on each such change, so it can repeat.
            if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
                onScrollListener.onScrollBottom();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The start point is taken on the first move at the top, not on down, so a
                        // drag that reaches the top mid-gesture starts stretching from there.
                        if (downY < 0) {
                            downY = ev.getY();
                            zoomViewHeight = zoomView.getHeight();
                        }
                        // Half the finger travel: 200 px down adds 100 px to the head, and
                        // consuming the event keeps the list from scrolling meanwhile.
                        int distance = (int) ((ev.getY() - downY) * 0.5f);
                        // Upward or zero movement falls through to normal scrolling.
                        if (distance > 0) {
                            setZoomHeight(zoomViewHeight + distance);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (downY >= 0) {
                        setZoomHeight(zoomViewHeight);
                        downY = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        // Ignores a missing layout params object and heights of zero or less.
        if (lp != null && height > 0) {
            lp.height = height;
            zoomView.setLayoutParams(lp);
        }
    }
}
