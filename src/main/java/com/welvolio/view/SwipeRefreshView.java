/*
 * Adds pull-up loading to the pull-to-refresh layout. onLayout finds the first child that is a
 * ListView or RecyclerView and attaches a scroll listener to it. On touch moves and scroll-state
 * changes, canLoadMore checks four things: loading is enabled, no load is running, the finger has
 * moved up by at least the touch slop, and the list shows its last item. When all hold, loadData
 * sets the loading flag, which adds a footer to a ListView, and calls the load-more listener. The
 * caller must then call setLoading(false) to remove the footer and reset the touch positions.
 * onInterceptTouchEvent leaves mostly horizontal drags to the children.
 */
package com.welvolio.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welvolio.R;

/**
 * 自定义的SwipeRefreshLayout，解决了高版本SwipeRefreshLayout左右滑动
 * 冲突的问题，并且添加了上拉加载功能。 使用下拉刷新和上拉加载时使用该控件
 * 
 */
public class SwipeRefreshView extends SwipeRefreshLayout {
	/**
	 * True from loadData until setLoading(false); while set, canLoadMore returns false, so only
	 * one load runs at a time.
	 */
	private boolean isLoading; // 是否正在加载
	/**
	 * mDownY is set on ACTION_DOWN and mUpY on ACTION_UP; setLoading(false) sets both back to 0.
	 */
	private float mDownY, mUpY;
	/**
	 * 判断横向拖动的最小距离
	 */
	private int mTouchSlop;
	/**
	 * Same value as mTouchSlop; this one is the vertical threshold for pull-up, mTouchSlop the
	 * horizontal one for drags.
	 */
	private final int mScaledTouchSlop;

	// listview实例
	private ListView mListView;
	// 上拉加载的监听器
	private OnLoadMoreListener mListener;
	// 上拉加载栏布局
	private final View mFooterView;
	private RecyclerView mRecyclerView;

	// 需要去除的子view的个数
	private int mItemCount;

	/**
	 * Package-private and true by default; setLoadMore(false) turns every later canLoadMore call
	 * into false.
	 */
	boolean isLoadMore = true; // 是否可以加载更多
	
	private OnScollListener onScollListener;

	public SwipeRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated once and reused, so each load adds and removes the same footer instance.
		mFooterView = View.inflate(context,
				R.layout.header_footer_black, null);

		// 获得最我们自己移动的距离
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 判断是否能进行加载更多
	 * 
	 * @return
	 */
	private boolean canLoadMore() {
		if (!isLoadMore)
			return false; // 不能加载更多
		// 是否是上拉操作
		boolean condition1 = mDownY - mUpY >= mScaledTouchSlop;

		// 是否滑动到最下端
		boolean condition2 = false;

		if (mListView != null && mListView.getAdapter() != null) {
			// With mItemCount positive, the adapter must also hold at least that many items; with
			// mItemCount 10 and 6 items, the list never counts as at the bottom.
			if (mItemCount > 0) {// 有被去掉少数几个子View的需求
				if (mListView.getAdapter().getCount() >= mItemCount
						&& mListView.getLastVisiblePosition() == mListView
								.getAdapter().getCount() - 1) {
					condition2 = true;
				}

			} else {// 不需要去掉子View的需求

				if (mListView.getLastVisiblePosition() == mListView
						.getAdapter().getCount() - 1) {
					condition2 = true;
				}
			}
		} else if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
			// canScrollVertically(1) is false once nothing is left below; with mItemCount 0 the
			// count check always passes.
			if (mRecyclerView.getAdapter().getItemCount() >= mItemCount
					&& !mRecyclerView.canScrollVertically(1)) {
				condition2 = true;
			}
		}

		if (!isLoading && condition1 && condition2) {
			return true;
		}
		return false;
	}

	private void loadData() {
		// Without a listener nothing happens and isLoading stays false.
		if (mListener != null) {
			// 设置状态
			setLoading(true);
			// 加载数据
			mListener.onLoadMore();
		}
	}

	private void setListViewOnScroll() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (canLoadMore()) {
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(onScollListener != null) onScollListener.scroll(firstVisibleItem, visibleItemCount, totalItemCount);
				// True when the last item is visible: 20 items, 8 visible and first 12. It runs on
				// every onScroll callback, so it can fire repeatedly.
				if (firstVisibleItem == (totalItemCount - visibleItemCount)) {
					if (onScollListener != null) onScollListener.scrollBottom();
				}
				// Also fires on the first onScroll while the list is still at its top.
				if(firstVisibleItem == 0){
					if(onScollListener != null) onScollListener.scrollTop();
				}
			}

		});
	}

	private void setRecyclerViewOnScroll() {
		// addOnScrollListener adds to the listeners the RecyclerView already has instead of
		// replacing them.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (canLoadMore()) {
					loadData();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// getAction is not masked, so pointer actions that carry an index match no case and only
		// go to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Checked on every move, so a load can start before the finger lifts.
			if (canLoadMore()) {
				loadData();
			}
			break;

		case MotionEvent.ACTION_UP:
			mUpY = getY(); // 获得距离上方Y的距离
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private float mStartX = 0, mStartY = 0;
	/**
	 * Once set, later moves in the same gesture return false without measuring again, until the
	 * next DOWN, UP or CANCEL.
	 */
	private boolean mIsVpDrag;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			mIsVpDrag = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mIsVpDrag) {
				return false;
			}
			float endY = ev.getY();
			float distanceX = Math.abs(ev.getX() - mStartX);
			float distanceY = Math.abs(endY - mStartY);
			// dx 30, dy 10 with a slop of 24 is horizontal, so the child keeps the gesture and
			// refresh is not triggered.
			if (distanceX > mTouchSlop && distanceX > distanceY) {
				mIsVpDrag = true;
				return false;
			} else {
				mIsVpDrag = false;
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			mIsVpDrag = false;
		}
			break;
		case MotionEvent.ACTION_UP: {
			mIsVpDrag = false;
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Binds only once, to the first child only; while that child is neither list type, the
		// check repeats on each layout.
		if (mListView == null && mRecyclerView == null) {
			if (getChildCount() > 0) {
				if (getChildAt(0) instanceof ListView) {
					mListView = (ListView) getChildAt(0);
					// 设置滚动监听
					setListViewOnScroll();
				} else if (getChildAt(0) instanceof RecyclerView) {
					mRecyclerView = (RecyclerView) getChildAt(0);
					setRecyclerViewOnScroll();
				}
			}
		}
	}

	/**
	 * 设置如果有的需要去掉item的数量
	 * 
	 * @param mItemCount
	 *            the mItemCount to set
	 */
	public void setItemCount(int mItemCount) {
		this.mItemCount = mItemCount;
	}

	/**
	 * 设置是否可以上拉 false为不能上拉，否则能
	 * 
	 * @param load
	 */
	public void setLoadMore(boolean load) {
		isLoadMore = load;
	}

	/**
	 * @param loading
	 *            the isLoading to set
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (isLoading) { // 开始加载
			if (mListView != null) {
				mListView.addFooterView(mFooterView);
				// Posted so the selection runs after the list has taken in the new footer,
				// scrolling it to the last adapter row.
				mListView.post(new Runnable() {

					@Override
					public void run() {
						mListView.setSelection(mListView.getAdapter().getCount() - 1);
					}
				});
			}
		} else { // 取消加载
			if (mListView != null) {
				// The footer is removed only above API level 18; otherwise it stays on the list.
				if (Integer.parseInt(Build.VERSION.SDK) > 18) {
					mListView.removeFooterView(mFooterView);
				}
			}
			// Zeroing both makes the pull-up test fail until a new gesture records fresh
			// positions.
			mDownY = 0;
			mUpY = 0;
		}
	}

	/**
	 * @param listener
	 *            the OnLoadMoreListener to set
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.mListener = listener;
	}
	
	public void setOnScollListener(OnScollListener listener){
		this.onScollListener = listener;
	}

	/**
	 * 上拉加载的监听器
	 * 
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
	public interface OnScollListener {
		void scrollTop();
		void scroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
		void scrollBottom();
	}
}
