package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvolio.R;
import com.welvolio.fragment.WeddingOrderMeListFragment;

/**
 * 我的订单: the recommended orders and the orders I grabbed, one tab each; "recommend" opens on
 * the first, otherwise on the second.
 */
public class WeddingOrderMeTabActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_order_me_tab);
        setTitleMessage("婚礼订单");
        setBackButton();
        tabs = new View[]{findViewById(R.id.tv_tab_recommend), findViewById(R.id.tv_tab_qiangdan)};
        viewPager = (ViewPager) findViewById(R.id.vp_orders);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return WeddingOrderMeListFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        int first = getIntent().getBooleanExtra("recommend", false) ? 0 : 1;
        viewPager.setCurrentItem(first);
        select(first);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }
}
