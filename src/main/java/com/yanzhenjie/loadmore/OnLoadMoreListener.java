/*
 * A single no-argument callback, the listener type that LoadMoreView accepts.
 */
package com.yanzhenjie.loadmore;

public interface OnLoadMoreListener {
  void onLoadMore();
}
