package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the HunYu cycle tabs (recommend, square, collect).
 */
public class HunyuCycleViewPager extends ViewPager {

    /**
     * Adds nothing to ViewPager; the two constructors allow building from code or XML.
     */
    public HunyuCycleViewPager(Context context) {
        super(context);
    }

    public HunyuCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
