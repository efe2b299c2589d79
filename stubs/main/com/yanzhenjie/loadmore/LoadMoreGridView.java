// Stand-in for LoadMoreGridView of the LoadMore library (com.yanzhenjie.loadmore; not served by a
// registry): a GridView that asks its listener for the next page when it is scrolled to the end.
package com.yanzhenjie.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener loadMoreListener;
    private boolean autoLoadMore;
    private boolean loading;
    private boolean hasMore = true;

    public LoadMoreGridView(Context context) {
        this(context, null);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /** Loads the next page by itself once the last item shows. */
    public void useDefaultLoadMore() {
        autoLoadMore = true;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** Ends a load; hasMore says whether a further page may be asked for. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore && !dataEmpty;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && hasMore && !loading && loadMoreListener != null
                && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
