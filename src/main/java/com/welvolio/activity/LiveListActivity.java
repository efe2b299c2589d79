/*
 * Hosts two LiveListFragment pages in a ViewPager, switched by swiping or by two radio buttons in
 * a SegmentedGroup. select1 and select2 are where page swipes, button clicks and group check
 * changes all end up. Each one checks its button, moves the pager and sends a broadcast for that
 * page, which keeps the three paths in step. The liveType extra picks the starting page and which
 * fragment gets true as its second argument. The activity is locked to portrait, and getResources
 * resets the configuration to defaults.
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
import com.welvolio.fragment.LiveListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * getCount returns pageNum rather than the list size, so fragmentList must hold at least
     * pageNum fragments.
     */
    class myPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    private int pageNum = 2;
    private List<Fragment> fragments;
    private View lBack;
    SegmentedGroup segmented;
    RadioButton rbButton1;
    RadioButton rbButton2;
    private ViewPager viewPager;

    /**
     * Taken from the liveType extra; selects the starting page and the fragment flag.
     */
    private Integer liveType = 0;

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        fragments = new ArrayList<>();
        // The flag is true only for the fragment whose position equals liveType; for example,
        // liveType 1 gives false for page 0 and true for page 1.
        fragments.add(LiveListFragment.newInstance(0, liveType == 0));
        fragments.add(LiveListFragment.newInstance(1, liveType == 1));
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        // With pageNum 2 the limit is 1, so the other page stays created while it is off screen.
        viewPager.setOffscreenPageLimit(pageNum - 1);
        viewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so that first selection calls neither
        // select method.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * viewPager的监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {

                case 0:
                    select1();
                    break;

                case 1:
                    select2();
                    break;

            }
        }
    }

    /**
     * Selection can re-enter: check fires the group listener, which calls select again, and
     * setCurrentItem can fire onPageSelected. The calls stop because RadioGroup.check ignores an
     * id that is already checked and ViewPager does not re-select its current page.
     */
    private void select1() {
        segmented.check(rbButton1.getId());
        viewPager.setCurrentItem(0);
        Intent intent = new Intent();
        intent.putExtra("index", 0);
        // The action names the page, liveListFragment0 or liveListFragment1, and the page index
        // goes in the index extra.
        intent.setAction("liveListFragment0");
        sendBroadcast(intent);
    }

    private void select2() {
        segmented.check(rbButton2.getId());
        viewPager.setCurrentItem(1);
        Intent intent = new Intent();
        intent.putExtra("index", 1);
        intent.setAction("liveListFragment1");
        sendBroadcast(intent);
    }

    @Override
    public Resources getResources() {
        // Each call resets these Resources to a default Configuration, which for example sets
        // fontScale back to 1, so text sizes do not follow the system font setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rbButton1) {
            select1();
        } else if (view.getId() == R.id.rbButton2) {
            select2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager
                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Defaults to 0 when the extra is missing.
        liveType = getIntent().getIntExtra("liveType", 0);

        lBack = (View) findViewById(R.id.lBack);
        lBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The pager is built before segmented is found; this works because nothing in
        // InitViewPager reaches select1 or select2.
        InitViewPager();
        segmented = (SegmentedGroup) findViewById(R.id.segmented);
        segmented.setTintColor(ContextCompat.getColor(this, R.color.orange));
        //get reference to each button
        rbButton1 = (RadioButton) findViewById(R.id.rbButton1);
        rbButton2 = (RadioButton) findViewById(R.id.rbButton2);
        //add listeners to each button
        rbButton1.setOnClickListener(this);
        rbButton2.setOnClickListener(this);
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (i == R.id.rbButton1) {
                    select1();
                } else {
                    select2();
                }
            }
        });

        // This runs after every listener exists. liveType 1 fires onPageSelected, so select2
        // checks rbButton2 and broadcasts. liveType 0 leaves the pager on page 0 with no callback.
        // ViewPager clamps other values to the first or last page.
        viewPager.setCurrentItem(liveType);
    }
}
