/*
 * Shows music of one type, read from the musicTypeId intent extra, in a two-page ViewPager of
 * MusicItemFragment instances built with second argument 0 and 1. Two segmented radio buttons act
 * as tabs. Swipes, button clicks and check changes all lead into select1 or select2, which line up
 * the buttons and pager and broadcast the chosen index. onCreate builds the pager before it looks
 * up the segmented views.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvolio.R;
import com.welvolio.fragment.MusicItemFragment;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.StatisticsUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class MusicItemActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View backButton;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private String musicTypeId;
    /**
     * Returned as the adapter's page count, so it must match the number of fragments added in
     * InitViewPager; getItem indexes that list directly.
     */
    private int pageNum = 2;

    SegmentedGroup segmented;
    RadioButton rbButton1;
    RadioButton rbButton2;

    /**
     * musicTypeId must already hold a decimal integer string, or Integer.parseInt throws. An
     * offscreen limit of pageNum-1, here 1, keeps both fragments alive. The listener is attached
     * after setCurrentItem(0), so the initial selection cannot reach select1 while segmented is
     * still null.
     */
    private void InitViewPager() {
        viewPager = this.findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        fragments.add(MusicItemFragment.newInstanceWithType(Integer.parseInt(musicTypeId), 0));
        fragments.add(MusicItemFragment.newInstanceWithType(Integer.parseInt(musicTypeId), 1));
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(pageNum-1);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    /**
     * Hands out the prebuilt fragments by index instead of creating them in getItem; the count
     * comes from pageNum, not the list size.
     */
    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentList = fragments;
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
    /**
     * Checking the button and moving the pager each fire the other listeners, which call back
     * here. The chain ends once the group and pager already show page 0, because neither then
     * reports a further change.
     */
    private void select1() {
        segmented.check(rbButton1.getId());
        viewPager.setCurrentItem(0);
        Intent intent = new Intent();
        intent.putExtra("index", 0);
        intent.setAction("musicItemFragment0");
        sendBroadcast(intent);
    }
    /**
     * Same as select1 for page 1, broadcasting action musicItemFragment1 with index 1.
     */
    private void select2() {
        segmented.check(rbButton2.getId());
        viewPager.setCurrentItem(1);
        Intent intent = new Intent();
        intent.putExtra("index", 1);
        intent.setAction("musicItemFragment1");
        sendBroadcast(intent);
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float v, int i1) {

        }
        @Override
        public void onPageSelected(int position) {
            if(position == 0) {
                select1();
            }else if(position == 1) {
                select2();
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_first) {
            select1();
        }
        else if (view.getId() == R.id.button_second) {
            select2();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.magazineitem);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        musicTypeId = this.getIntent().getStringExtra("musicTypeId");

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.historybutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentmagadiene = new Intent(MusicItemActivity.this, MusicCollectActivity.class);
                startActivity(intentmagadiene);
                StatisticsUtil.onEvent("5me_5_05_collect");
            }
        });
        // Resets the static field shared by MusicItemFragment before the new pages exist, so a
        // value from an earlier visit does not carry over.
        MusicItemFragment.playingPosition = -1;
        InitViewPager();

        segmented = (SegmentedGroup) findViewById(R.id.segmented);
        segmented.setTintColor(ContextCompat.getColor(this, R.color.themedominantcolor));
        rbButton1 = (RadioButton) findViewById(R.id.button_first);
        rbButton2 = (RadioButton) findViewById(R.id.button_second);
        rbButton1.setOnClickListener(this);
        rbButton2.setOnClickListener(this);
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Any id other than button_first, including -1 when the group is cleared, falls
                // through to select2.
                if(checkedId == R.id.button_first) {
                    select1();
                }else {
                    select2();
                }
            }
        });

        OpenWordService.sendPauseBroadcast(this);
    }
}
