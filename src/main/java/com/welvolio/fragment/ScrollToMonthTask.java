/*
 * Measures the list rows from the current month's header to the end and resizes the fragment's
 * root view to fill whatever part of the usable screen those rows leave empty. It then registers a
 * layout listener that scrolls to the current month. Row heights come from the adapter, and screen
 * size and density come from the fragment. If no header matches the current month, nothing is
 * changed.
 */
package com.welvolio.fragment;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

//滚动到当前月份
class ScrollToMonthTask implements Runnable
{
    final ScheduleListFragment fragment;
    
    ScrollToMonthTask(final ScheduleListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        final int screenHeight = this.fragment.screenSize;
        final float density = this.fragment.density;
        final int headHeight = (int)(48.0f * density);
        final int footHeight = (int)(55.0f * density);
        // Usable height: with screenSize 1920 and density 2, this is 1920 - 96 - 110 = 1714.
        final int maxHeight = screenHeight - headHeight - footHeight;
        int contentHeight = 0;
        final SimpleDateFormat format = new SimpleDateFormat("M\u6708");
        final String monthStr = format.format(new Date());
        //preHeight表示当前月之前的所有项高度
        int preHeight = 0;
        boolean beginScroll = false;
        for (int i = 0; i < this.fragment.scheduleItems.size(); ++i) {
            final Object object = this.fragment.scheduleItems.get(i);
            boolean isMonth = false;
            if (object instanceof Map) {
                isMonth = true;
                if (TextUtils.equals((String)((Map)object).get("date"), monthStr)) {
                    beginScroll = true;
                }
            }
            if (beginScroll) {
                // Each row counts its adapter height plus one pixel, and every Map, whether a
                // header or an other-type entry, counts as a header.
                int oneHeight = this.fragment.adapter.itemHeight + 1;
                if (isMonth) {
                    oneHeight = this.fragment.adapter.headerHeight + 1;
                }
                contentHeight += oneHeight;
            }
            else {
                int oneHeight = this.fragment.adapter.itemHeight + 1;
                if (isMonth) {
                    oneHeight = this.fragment.adapter.headerHeight + 1;
                }
                preHeight += oneHeight;
            }
        }
        // With a current-month header of 40 and three rows of 100, content is 41 + 303 = 344 and
        // the padding is 1714 - 344 = 1370; content taller than the usable height gives 0.
        int rest = maxHeight - contentHeight;
        if (rest < 0) {
            rest = 0;
        }
        if (beginScroll) {
            //补足剩余高度，布局完成后再滚动到当前月份
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, rest);
            this.fragment.rootView.setLayoutParams(params);
            this.fragment.rootView.invalidate();
            final ViewTreeObserver observer = this.fragment.rootView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ScrollToMonthLayoutListener(this, preHeight));
        }
    }
}
