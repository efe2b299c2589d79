/*
 * ListView with a pull-down header and a load-more footer. The header is hidden by a negative top
 * padding equal to its 50 dp height and is revealed as the user drags down from the first row.
 * Touches drive a state machine through IDLE, PULL, RELEASE and REFRESHING, and lifting the finger
 * in RELEASE asks the listener for onRefresh until the owner calls onRefreshComplete.
 * Independently, when scrolling stops with the footer visible, onLoadMore fires once, and it does
 * not fire again until onLoadMoreComplete clears the flag.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;

/**
 * List with pull-down refresh (header) and load-more when scrolled to the end (footer).
 */
public class RefreshAndLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * IDLE means the header is hidden. PULL means it is partly shown, RELEASE means it is dragged
     * far enough that letting go refreshes, and REFRESHING means it is fully shown while data
     * loads.
     */
    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private View headView;
    private TextView tvState;
    private View footView;
    private int headHeight;
    private int state = IDLE;
    private boolean loadingMore;
    /**
     * -1 means no pull is being tracked; a real start position is recorded only while the first
     * row is visible.
     */
    private float startY = -1;
    private OnRefreshListener listener;

    public RefreshAndLoadMoreListView(Context context) {
        this(context, null);
    }

    public RefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.refreshandloadmore_listview_head, this, false);
        tvState = (TextView) headView.findViewById(R.id.tv_refresh_state);
        // 50 dp converted to pixels: at density 3 this gives 150 px, and padding of -150 then
        // pushes the whole header above the top.
        headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headView.setPadding(0, -headHeight, 0, 0);
        // Passing false for isSelectable keeps the header from being treated as a selectable list
        // item; the footer below is added the same way.
        addHeaderView(headView, null, false);
        View foot = inflater.inflate(R.layout.refreshandloadmore_listview_footer, this, false);
        footView = foot.findViewById(R.id.tv_load_more);
        footView.setVisibility(View.GONE);
        addFooterView(foot, null, false);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the header as refreshing and asks the listener for fresh data. */
    public void showRefreshView() {
        // Padding 0 shows the whole header. The owner can also call this method directly to start
        // a refresh without a drag.
        setState(REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        setState(IDLE);
    }

    public void onLoadMoreComplete() {
        // Clearing the flag is what lets the next scroll to the end request another page.
        loadingMore = false;
        footView.setVisibility(View.GONE);
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case IDLE:
                headView.setPadding(0, -headHeight, 0, 0);
                tvState.setText("下拉刷新");
                break;
            case PULL:
                tvState.setText("下拉刷新");
                break;
            case RELEASE:
                tvState.setText("松开刷新");
                break;
            default:
                headView.setPadding(0, 0, 0, 0);
                tvState.setText("正在刷新...");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag that starts while the list is scrolled down is not tracked as a pull.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the list reaches its first row in the middle of a drag, tracking starts from
                // the finger's position at that moment.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && state != REFRESHING) {
                    // The finger distance is halved to give resistance. With headHeight 150, a 400
                    // px drag gives dy 200, padding 50 and state RELEASE; a 200 px drag gives dy
                    // 100, padding -50 and state PULL.
                    int dy = (int) ((ev.getY() - startY) / 2);
                    // Moving back up (dy ≤ 0) leaves the padding and state as the last downward
                    // move set them.
                    if (dy > 0) {
                        headView.setPadding(0, dy - headHeight, 0, 0);
                        setState(dy >= headHeight ? RELEASE : PULL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting in RELEASE starts the refresh; lifting in PULL snaps the header back to
                // hidden.
                if (state == RELEASE) {
                    showRefreshView();
                } else if (state == PULL) {
                    setState(IDLE);
                }
                startY = -1;
                break;
            default:
                break;
        }
        // The event still reaches ListView, so normal scrolling and item clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // more is asked for when the user's scroll stops at the footer
        if (scrollState == SCROLL_STATE_IDLE && listener != null && !loadingMore && state != REFRESHING
                && getCount() > 2 && getLastVisiblePosition() >= getCount() - 1) {
            loadingMore = true;
            footView.setVisibility(View.VISIBLE);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
