/*
 * Subclasses ViewPager with only the two standard constructors, so layouts can inflate it by this
 * name.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the full-screen photo viewer (HomePhotoActivity).
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
