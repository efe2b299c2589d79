/*
 * Wraps one content child in a vertical LinearLayout, with inflated head and foot TextViews above
 * and below it. onInterceptTouchEvent takes a vertical drag from the child once it passes the
 * touch slop and the child cannot scroll further that way. onTouchEvent then shows the head or
 * foot, with a text that depends on whether half the drag has reached barHeight. A release past
 * that point sets refreshing or loading and calls the listener. While either flag is set, new
 * drags are not intercepted; refreshFinish or loadmoreFinish clears the flag and hides the bar.
 */
package com.welvolio.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.view.RefreshableView;

/**
 * Wraps one content view: pulling it down past its top asks for a refresh, pulling it up past
 * its end asks for more. The caller ends each with refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Set only in onFinishInflate, so the layout must be inflated before refreshFinish,
     * loadmoreFinish or a touch reaches it.
     */
    private TextView headView;
    private TextView footView;
    private View content;
    /**
     * 50 dp in pixels: at density 3 this is 150 px, and since pull is half the finger travel, the
     * finger must move 300 px.
     */
    private int barHeight;
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN, the reference for both the intercept check and pull.
     */
    private float downY;
    /**
     * Half the finger distance from downY: positive when dragging down, negative when dragging up,
     * and 0 after each release.
     */
    private float pull;
    /**
     * While this or loading is true, onInterceptTouchEvent lets every move through to the child.
     */
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the bars are added, because addView(headView, 0) shifts the child indices;
        // only the first XML child is used.
        content = getChildCount() > 0 ? getChildAt(0) : null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headView = (TextView) inflater.inflate(R.layout.refresh_head, this, false);
        footView = (TextView) inflater.inflate(R.layout.load_more, this, false);
        headView.setVisibility(GONE);
        footView.setVisibility(GONE);
        // Index 0 puts the head above the content; the foot is appended below it.
        addView(headView, 0);
        addView(footView);
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            // Height 0 with weight 1 makes the content fill whatever the visible bars leave, so
            // showing a bar shrinks the content instead of pushing it out.
            lp.height = 0;
            lp.weight = 1;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int refreshResult) {
        // Lets drags be intercepted again; the head, which kept the in-progress text, is hidden.
        refreshing = false;
        headView.setVisibility(GONE);
    }

    public void loadmoreFinish(int refreshResult) {
        loading = false;
        footView.setVisibility(GONE);
    }

    public void destroryView() {
        // With no listener, a later release still sets the flags and texts but calls nothing.
        listener = null;
    }

    private boolean atTop() {
        // True with no content, or when canScroll(content, -1) is false; the down-drag branch
        // treats this as the top.
        return content == null || !RefreshableView.canScroll(content, -1);
    }

    private boolean atBottom() {
        return content == null || !RefreshableView.canScroll(content, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // A DOWN is never intercepted; clearing pull here keeps the last gesture's value from
            // reaching a release.
            pull = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            // With slop 24, a 30 px downward move returns true only when atTop(); otherwise the
            // child keeps the drag. Once true, the rest of the gesture goes to onTouchEvent.
            return (dy > touchSlop && atTop()) || (dy < -touchSlop && atBottom());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A DOWN reaches here only when no child took it; returning true keeps the gesture
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with barHeight 150, a finger 320 px below downY gives pull 160, so the
                // head gets its release text.
                pull = (ev.getY() - downY) / 2;
                if (pull > 0 && atTop()) {
                    headView.setVisibility(VISIBLE);
                    headView.setText(pull >= barHeight ? "释放立即刷新" : "下拉刷新");
                } else if (pull < 0 && atBottom()) {
                    footView.setVisibility(VISIBLE);
                    footView.setText(-pull >= barHeight ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP. The visibility check means a long pull that never
                // showed the head, because the content was not at the top, starts nothing.
                if (pull >= barHeight && headView.getVisibility() == VISIBLE) {
                    refreshing = true;
                    headView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (-pull >= barHeight && footView.getVisibility() == VISIBLE) {
                    loading = true;
                    footView.setText("正在加载...");
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    // Below the threshold both bars hide; after a refresh or load starts, its bar
                    // stays up with the in-progress text until the finish call.
                    headView.setVisibility(GONE);
                    footView.setVisibility(GONE);
                }
                // Cleared so a later release without a move cannot reuse this value.
                pull = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
