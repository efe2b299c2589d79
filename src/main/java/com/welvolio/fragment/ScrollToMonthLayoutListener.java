/*
 * Fires only on the first global layout after ScrollToMonthTask resized the root view, and posts
 * the scroll to the scroll view with the height above the current month.
 */
package com.welvolio.fragment;

import android.view.ViewTreeObserver;

class ScrollToMonthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final ScrollToMonthTask task;
    boolean rightNow;
    final int offset;
    
    ScrollToMonthLayoutListener(final ScrollToMonthTask task, final int offset) {
        this.task = task;
        this.offset = offset;
        this.rightNow = true;
    }
    
    @Override
    public void onGlobalLayout() {
        //只在第一次布局完成时滚动
        if (this.rightNow) {
            this.rightNow = false;
            this.task.fragment.scrollTopView.post(new ScrollToMonthRunnable(this));
        }
    }
}
