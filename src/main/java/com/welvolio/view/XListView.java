/*
 * ListView with a hidden header label and a hidden footer label. onTouchEvent shows the header
 * when the finger drags down far enough at the top; on release it sets refreshing and calls
 * onRefresh. A footer tap, or an idle scroll that reaches the last row, calls loadMore, which sets
 * loading and calls onLoadMore. The two flags block repeat calls until stopRefresh and
 * stopLoadMore clear them, and a pending refresh also blocks loading more.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表：pulling down at the top and letting go asks the listener to refresh;
 * with pull-load on, scrolling to the end (or tapping the footer) asks it to load more. The
 * listener ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Pixels of downward drag past the press point, measured in raw screen coordinates.
     */
    private static final int PULL_DISTANCE = 60;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private final TextView header, footer;
    private boolean pullLoad, refreshing, loading;
    /**
     * -1 means this view has seen no press; it is set on ACTION_DOWN and cleared after each
     * release.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = label(context, "下拉刷新");
        header.setVisibility(View.GONE);
        // The header takes list position 0, so getFirstVisiblePosition() == 0 means the top of the
        // list is showing.
        addHeaderView(header, null, false);
        footer = label(context, "查看更多");
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        // Clearing loading here is what lets loadMore fire again.
        footer.setText("查看更多");
    }

    private void loadMore() {
        if (pullLoad && !loading && !refreshing && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a press at rawY 500 moved to 570 is 70 past the 60 threshold, so the
                // header appears with 松开刷新.
                if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
                    header.setVisibility(View.VISIBLE);
                    header.setText(refreshing ? "正在刷新..." : "松开刷新");
                }
                break;
            // Any action other than press and move counts as a release; a visible header then
            // starts one refresh.
            default:
                if (header.getVisibility() == View.VISIBLE && !refreshing && listener != null) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    listener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this holds when the footer row is on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
