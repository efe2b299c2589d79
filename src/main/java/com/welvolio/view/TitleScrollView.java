/*
 * Reports every scroll change to a listener, and when the bottom is reached it also calls
 * onScrollBottom and posts a scroll to the very end.
 */
package com.welvolio.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带滚动监听的ScrollView
 * 
 *
 */
public class TitleScrollView extends ScrollView {
	private Handler handler = new Handler();
	private OnScrollListener onScrollListener;

	public TitleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(onScrollListener!=null){
			onScrollListener.onScroll(l, t, oldl, oldt);
		}
		
		// Bottom test: the top offset plus the visible height reaches the content height, so t
		// 1200 plus height 800 meets a range of 2000. Without a listener nothing here runs.
		if(t + getHeight() >= computeVerticalScrollRange()){
			if (onScrollListener!=null) {
				onScrollListener.onScrollBottom();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs after this callback returns.
						fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}
		
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public interface OnScrollListener {
		void onScrollBottom();
		void onScroll(int l, int t, int oldl, int oldt);
	}

}
