/*
 * Declares how a load-more view is reset, given a listener, and told load results.
 */
package com.yanzhenjie.loadmore;

public interface LoadMoreView {

    void reset();

    void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener);

    void notifyLoadFinished(boolean hasLoadMore, boolean loadSuccess);
}
