/*
 * Pages over a fixed list of views supplied by the caller, and each page's key object is the view
 * itself.
 */
package com.welvolio.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of ready-made views, one view a page (the guide pages).
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Held as given, so getCount reflects the caller's list as it is at that moment.
     */
    private final ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This comparison works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in the list and is added again when its page comes
        // back.
        container.removeView((View) object);
    }
}
