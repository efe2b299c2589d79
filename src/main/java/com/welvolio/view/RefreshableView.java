/*
 * LinearLayout that treats its first inflated child as the content and, once inflation finishes,
 * inserts a hidden text header above it. onInterceptTouchEvent claims a gesture only when the
 * finger moves down past the touch slop while the content cannot scroll further up, refreshing is
 * enabled and no refresh is running. onTouchEvent then shows the header with the pull or release
 * text. On lift past barHeight it sets the refreshing flag and calls the listener; finishRefresh
 * clears the flag and hides the header.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.R;

/**
 * Wraps one content view; pulling it down past its top asks the listener for a refresh, which
 * the caller ends with finishRefresh().
 */
public class RefreshableView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }

    private TextView headView;
    private View content;
    private int barHeight;
    private int touchSlop;
    private float downY;
    private float pull;
    private boolean refreshing;
    private boolean enabled = true;
    private String releaseText = "松开刷新";
    private String pullText = "下拉刷新";
    private RefreshListener listener;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 50 dp in pixels; the halved pull distance must reach this value before a release
        // triggers a refresh.
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        // The system's minimum movement that counts as a drag rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is read before the header is inserted at index 0; with no children it stays
        // null, and atTop() then always answers true.
        content = getChildCount() > 0 ? getChildAt(0) : null;
        headView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
        headView.setVisibility(GONE);
        addView(headView, 0);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Texts shown when letting go would refresh, and while still pulling. */
    public void setRefreshText(String releaseText, String pullText) {
        this.releaseText = releaseText;
        this.pullText = pullText;
    }

    public void finishRefresh() {
        refreshing = false;
        headView.setVisibility(GONE);
    }

    private boolean atTop() {
        // Direction -1 asks about scrolling up, so the content is at its top when neither it nor
        // any visible child inside it can scroll up any further.
        return content == null || !canScroll(content, -1);
    }

    /** Whether v, or a view inside it, can still scroll that way (negative: up). */
    public static boolean canScroll(View v, int direction) {
        // The check recurses depth-first and stops at the first scrollable view. A wrapper holding
        // a scrolled-down list therefore counts as scrollable, and children that are not VISIBLE
        // are skipped.
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).getVisibility() == VISIBLE && canScroll(g.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // pull is reset at every new gesture so a value left over from an earlier one cannot
            // trigger a refresh.
            pull = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && enabled && !refreshing) {
            // Returning true takes the rest of the gesture away from the content, and onTouchEvent
            // then gets the moves, measured from the downY stored here.
            return ev.getY() - downY > touchSlop && atTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming DOWN keeps the following MOVE and UP events coming when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The distance is halved. With barHeight 150, a 320 px drag gives pull 160, so the
                // release text is shown; a 200 px drag gives 100 and the pull text.
                pull = (ev.getY() - downY) / 2;
                if (pull > 0 && enabled && !refreshing) {
                    headView.setVisibility(VISIBLE);
                    headView.setText(pull >= barHeight ? releaseText : pullText);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The visibility check requires that the header was actually shown during this
                // gesture, which is not the case when refresh is disabled.
                if (pull >= barHeight && headView.getVisibility() == VISIBLE && !refreshing) {
                    refreshing = true;
                    headView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (!refreshing) {
                    headView.setVisibility(GONE);
                }
                // While a refresh runs the header stays visible; it is hidden only by
                // finishRefresh.
                pull = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
