/*
 * Shows two SendOrderMeFragment pages, of types 1 and 2, in a ViewPager with a two-button
 * segmented control above it. Swiping, tapping a button or a change in the checked button all lead
 * to select1 or select2. Each of these checks the matching button, moves the pager and sends a
 * broadcast whose action and "index" extra name the page. The activity runs portrait-only with no
 * title bar and resets its resource configuration to defaults.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.ads.R;
import com.welvolio.fragment.SendOrderMeFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class SendOrderMeActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * The page count reported to the adapter. It must match the number of fragments added in
     * InitViewPager.
     */
    private int pageNum = 2;
    SegmentedGroup segmented;
    RadioButton rbButton1;
    RadioButton rbButton2;

    private void InitViewPager() {
        viewPager = findViewById(R.id.send_order_me_viewpager);

        fragments = new ArrayList<>();
        fragments.add(SendOrderMeFragment.newInstanceByType(1));
        fragments.add(SendOrderMeFragment.newInstanceByType(2));

        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        // With a limit of 1 and only two pages, both fragments stay alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial move does not call
        // select1 before segmented is assigned in onCreate.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Only indexes 0 and 1 exist, and each maps to the matching select method.
            if (arg0 == 0) {
                select1();
            } else if (arg0 == 1) {
                select2();
            }
        }
    }

    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm,
                              List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            // Returns the fixed pageNum and not fragmentList.size(), so the adapter and the list
            // must be kept the same length by hand.
            return pageNum;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

    }

    /**
     * Checks the first button, shows page 0 and broadcasts the "hunyuCycleFragment0" action with
     * index 0. select2 does the same for page 1 and its own action.
     */
    private void select1() {
        segmented.check(rbButton1.getId());

        viewPager.setCurrentItem(0);
        Intent intent = new Intent();
        intent.putExtra("index", 0);
        intent.setAction("hunyuCycleFragment0");
        sendBroadcast(intent);
    }

    private void select2() {
        segmented.check(rbButton2.getId());

        viewPager.setCurrentItem(1);
        Intent intent = new Intent();
        intent.putExtra("index", 1);
        intent.setAction("hunyuCycleFragment1");
        sendBroadcast(intent);
    }

    @Override
    public Resources getResources() {
        // On every call the resource configuration is reset to defaults, font scale 1.0 among
        // them, so system display settings do not carry into this screen's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.rb_button1) {
            select1();
        } else if (arg0.getId() == R.id.rb_button2) {
            select2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_sendorder_me);
        // Keeps the soft keyboard hidden on entry and resizes the window when the keyboard does
        // appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        InitViewPager();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These views are looked up after InitViewPager, which is why the page listener is
        // attached only after the first page is set.
        segmented = (SegmentedGroup) findViewById(R.id.segmented);
        segmented.setTintColor(ContextCompat.getColor(this, 2131034517));
        rbButton1 = (RadioButton) findViewById(R.id.rb_button1);
        rbButton2 = (RadioButton) findViewById(R.id.rb_button2);

        rbButton1.setOnClickListener(this);
        rbButton2.setOnClickListener(this);

        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any checked id other than rb_button1 is treated as the second button.
                if (checkedId == R.id.rb_button1) {
                    select1();
                } else {
                    select2();
                }
            }
        });
    }
}
