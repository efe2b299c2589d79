/*
 * Scrolls the fragment's scroll view to the offset from the layout listener plus 2 plus
 * DensityUtil.dip2px of 24, then shows the month hint.
 */
package com.welvolio.fragment;

import android.view.View;

import com.welvolio.util.DensityUtil;

class ScrollToMonthRunnable implements Runnable
{
    final ScrollToMonthLayoutListener listener;
    
    ScrollToMonthRunnable(final ScrollToMonthLayoutListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        final int scroll = this.listener.offset + 2 + DensityUtil.dip2px(this.listener.task.fragment.getActivity(), 24.0f);
        this.listener.task.fragment.scrollTopView.scrollTo(0, scroll);
        //滑动后显示月份提示
        this.listener.task.fragment.monthHint.setVisibility(View.VISIBLE);
    }
}
