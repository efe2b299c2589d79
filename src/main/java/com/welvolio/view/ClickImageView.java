/*
 * Handles its own touches: a press scales it to 90%, release or cancel restores it, and a release
 * inside the bounds calls the listener. performClick also calls the listener, for clicks that do
 * not come through this touch handling.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image button that shrinks a little while pressed and tells its ClickListener when released on it.
 */
public class ClickImageView extends ImageView {

    public interface ClickListener {
        void onClick();
    }

    private ClickListener listener;

    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setScaleX(0.9f);
                setScaleY(0.9f);
                // Returning true on down is what makes the view receive the move, up and cancel
                // events that follow.
                return true;
            case MotionEvent.ACTION_UP:
                setScaleX(1f);
                setScaleY(1f);
                // A finger released outside the bounds, e.g. at x -5, only restores the size; with
                // no listener set nothing is called.
                if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
                        && event.getY() <= getHeight() && listener != null) {
                    listener.onClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1f);
                setScaleY(1f);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onClick();
        }
        return super.performClick();
    }
}
