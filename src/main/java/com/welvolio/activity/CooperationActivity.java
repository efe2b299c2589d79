/*
 * Shows a cooperation screen with one tab and one CooperationFragment page for each role code from
 * 2 to 28, keeping the highlighted tab, the ViewPager page and the role field in step through
 * selectRole. Tab clicks and page swipes both lead to selectRole, which recolors the tabs and
 * broadcasts a role-suffixed action to the chosen page. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy takes an open flag and a URL, shows or hides the web
 * hint, and keeps the URL for the hint's dialog. The schedule-search view sends a role-suffixed
 * action for the currently selected role.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.ads.R;
import com.welvolio.fragment.CooperationFragment;
import com.welvolio.util.RoleNames;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作页面，按角色分页显示
 */
@SuppressWarnings("deprecation")
public class CooperationActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    public static final String ACTION_OPEN_WEB = "com.welvolio.activity.CooperationActivity.ACTION_OPEN";
    /**
     * Used as a prefix with the role code appended, so role 4 sends the action ending in
     * "ACTION_SCHEDULE_SEARCH4" and only a listener for that role matches.
     */
    public static final String ACTION_SCHEDULE_SEARCH = "com.welvolio.activity.CooperationActivity.ACTION_SCHEDULE_SEARCH";

    private LinearLayout lTitleView;
    private List<TitleView> titleViews = new ArrayList<TitleView>();
    private View lScheduleSearch;
    private View lWebHint;
    private int selectedColor;
    private int unSelectedColor;
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Must match the 27 tabs built in onCreate (roles 2 through 28); the adapter reports it as the
     * page count and the pager uses it as its offscreen limit.
     */
    private int pageNum = 27;
    private CooperationOpenReceiver cooperationOpenReceiver;
    String cooperationOpen = "0";
    String cooperationUrl = "";
    /**
     * Role code of the selected tab, updated only by selectRole; the start value 2 matches the
     * first tab.
     */
    private int role = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cooperation);
        setBackButton();
        setTitleMessage("合作");

        // Every registration here needs the matching unregisterReceiver in onDestroy, or Android
        // reports the receiver as leaked when the activity is destroyed.
        cooperationOpenReceiver = new CooperationOpenReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_OPEN_WEB);
        registerReceiver(cooperationOpenReceiver, myIntentFilter);

        lTitleView = (LinearLayout) findViewById(R.id.cooperation_title_panel);
        lScheduleSearch = findViewById(R.id.cooperation_title_schedule_search);
        lWebHint = findViewById(R.id.lCooperation);
        lScheduleSearch.setOnClickListener(this);
        lWebHint.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.cooperation_viewpager);

        fragments = new ArrayList<Fragment>();
        View view;
        TitleView titleView;
        // Each pass adds one tab and one fragment for the same role, so list position is always
        // role minus 2; role 2 sits at position 0 and role 28 at position 26.
        for (int i = 2; i <= 28; i++) {
            view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.cooperation_title_item, null);
            titleView = new TitleView();
            titleView.view = view;
            titleView.tvRole = (TextView) view.findViewById(R.id.cooperation_item_role);
            titleView.ivCursor = view.findViewById(R.id.cooperation_item_cursor);
            titleView.role = i;
            titleView.tvRole.setText(RoleNames.getRoleNameByCode(String.valueOf(i)));
            // Only the first tab starts with its cursor visible and keeps the layout's own text
            // color; the rest start black, matching currIndex 0.
            if (i == 2) {
                titleView.ivCursor.setVisibility(View.VISIBLE);
            } else {
                titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
            // The listener stores the tab position rather than the role, because selectRole
            // indexes titleViews and the pager by position.
            view.setOnClickListener(new CooperationClickListener(i - 2));
            titleViews.add(titleView);
            lTitleView.addView(view);
            fragments.add(CooperationFragment.newInstance(i));
        }
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
                fragments));

        // A limit of 27 pages on each side exceeds the largest distance between any two of the 27
        // pages, so the pager keeps every page loaded.
        viewPager.setOffscreenPageLimit(pageNum);
        viewPager.setCurrentItem(currIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cooperationOpenReceiver);
        super.onDestroy();
    }

    class CooperationClickListener implements View.OnClickListener {
        private int index = 0;

        public CooperationClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            selectRole(index);
        }
    }

    /**
     * Blackens and hides the cursor of every other tab, highlights the chosen one, records its
     * role, moves the pager there and broadcasts "cooperationFragment" plus the role with a role
     * extra; index 3 gives role 5 and the action "cooperationFragment5". The index must lie from 0
     * to 26, or titleViews.get throws.
     */
    private void selectRole(int index) {
        for (int i = 0; i < titleViews.size(); i++) {
            if (i != index) {
                TitleView titleView = titleViews.get(i);
                titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                titleView.ivCursor.setVisibility(View.GONE);
            }
        }
        TitleView titleView = titleViews.get(index);
        role = titleView.role;
        titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionBar_bg_color));
        titleView.ivCursor.setVisibility(View.VISIBLE);
        // When called from onPageSelected, the pager is already on this index.
        viewPager.setCurrentItem(index);
        Intent intent = new Intent("cooperationFragment" + titleView.role);
        intent.putExtra("role", titleView.role);
        sendBroadcast(intent);

    }

    /**
     * 头部按钮的封装实体类
     */
    class TitleView {
        public View view;
        public TextView tvRole;
        public View ivCursor;
        public int role;
    }

    /**
     * 角色Pager Adapter
     */
    class myPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the activity's list by reference; getItem indexes it directly, so it must contain
         * at least pageNum fragments.
         */
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm,
                              List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

    /**
     * ViewPager 切换监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int one = offset * 2 + bmpW;
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(final int arg0) {
            selectRole(arg0);
        }

    }

    @Override
    public void onClick(View v) {
        // The search request goes only to the selected role's listener, because the role code is
        // appended to the action.
        if (v.getId() == R.id.cooperation_title_schedule_search) {
            Intent intent = new Intent(ACTION_SCHEDULE_SEARCH + role);
            intent.putExtra("role", role);
            sendBroadcast(intent);
        } else if (v.getId() == R.id.lCooperation) {
            // The message shows whatever URL the receiver last stored; before any broadcast this
            // is the empty string the field starts with.
            new AlertDialog(CooperationActivity.this).builder().setTitle("提示")
                    .setMsg("婚语电脑版已经上线，请访问\n" + cooperationUrl)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

    }

    class CooperationOpenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null, and TextUtils.equals treats null as unequal to "1", so
            // the hint is hidden.
            cooperationOpen = intent.getStringExtra("cooperationOpen");
            cooperationUrl = intent.getStringExtra("cooperationUrl");
            if (TextUtils.equals(cooperationOpen, "1")) {
                lWebHint.setVisibility(View.VISIBLE);
            } else {
                lWebHint.setVisibility(View.GONE);
            }
        }
    }
}
