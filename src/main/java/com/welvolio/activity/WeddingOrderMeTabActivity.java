package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvolio.R;
import com.welvolio.fragment.WeddingOrderListFragment;
import com.welvolio.fragment.WeddingOrderMeListFragment;

/**
 * 婚礼订单 (the home hub's 订单 tab): the orders to grab, the recommended orders and the orders I
 * grabbed, one tab each; "recommend" opens on the recommended ones, otherwise on those to grab.
 */
public class WeddingOrderMeTabActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_order_me_tab);
        setTitleMessage("婚礼订单");
        if (getParent() == null) {
            // opened on its own, not as a hub tab
            setBackButton();
        }
        // Tab order must match pager positions 0, 1 and 2.
        tabs = new View[]{findViewById(R.id.tv_tab_grab), findViewById(R.id.tv_tab_recommend), findViewById(R.id.tv_tab_qiangdan)};
        viewPager = (ViewPager) findViewById(R.id.vp_orders);
        // the visibility hint, which the list to grab loads on
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the list to grab. Positions 1 and 2 map to
                // WeddingOrderMeListFragment indices 0 (recommended) and 1 (grabbed).
                return position == 0 ? new WeddingOrderListFragment() : WeddingOrderMeListFragment.newInstance(position - 1);
            }

            @Override
            public int getCount() {
                // Must equal tabs.length, or select() and the tab clicks fall out of step with the
                // pages.
                return 3;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes.
                select(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager. The highlight follows through onPageSelected.
                    viewPager.setCurrentItem(index);
                }
            });
        }
        int first = getIntent().getBooleanExtra("recommend", false) ? 1 : 0;
        viewPager.setCurrentItem(first);
        // Called directly because setCurrentItem(0) on a fresh pager is already current and does
        // not fire onPageSelected.
        select(first);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }
}
