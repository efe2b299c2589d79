/*
 * Shows schedule-search results in one tab and one CooperationSearchScheduleFragment page for each
 * role code from 2 to 28, starting on the role passed in the launch intent. The date picker opens
 * from the title button or the schedule-search view; a picked date is stored together with its
 * time value and broadcast to the current role's page. selectRole keeps the tab highlight, the
 * pager page and the role field in step, and it resends the stored date and time whenever the tab
 * changes. Tab clicks and page swipes both lead to selectRole.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.welvolio.fragment.CooperationSearchScheduleFragment;
import com.welvolio.util.RoleNames;
import com.welvolio.view.ScheduleDateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按档期搜索合作的结果，按角色分页显示
 */
@SuppressWarnings("deprecation")
public class CooperationSearchScheduleActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Used as a prefix with the role code appended, so role 6 broadcasts "action_search_schedule6"
     * and reaches only the page listening for that role.
     */
    public static final String ACTION_SEARCH_SCHEDULE = "action_search_schedule";

    private LinearLayout lTitleView;
    private List<TitleView> titleViews = new ArrayList<TitleView>();
    private int selectedColor;
    private int unSelectedColor;
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Must match the 27 tabs and fragments built in onCreate (roles 2 through 28); it serves as
     * both page count and offscreen limit.
     */
    private int pageNum = 27;
    private int role = 2;
    private ScheduleDateView scheduleDateView;
    /**
     * Null, with time at 0, until a date is picked; selectRole broadcasts these values even before
     * then.
     */
    private String scheduleDate;
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cooperation_calendar_search);
        setTitleMessage("搜索结果");
        setBackButton();
        // Reveals the date picker; the chosen date comes back through the callback set later in
        // onCreate.
        setTitleButton("搜索", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scheduleDateView.setVisibility(View.VISIBLE);
            }
        });
        lTitleView = (LinearLayout) findViewById(R.id.cooperation_title_panel);

        View view;
        TitleView titleView;
        for (int i = 2; i <= 28; i++) {
            view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.cooperation_title_item, null);
            titleView = new TitleView();
            titleView.view = view;
            titleView.tvRole = (TextView) view.findViewById(R.id.cooperation_item_role);
            titleView.ivCursor = view.findViewById(R.id.cooperation_item_cursor);
            titleView.role = i;
            titleView.tvRole.setText(RoleNames.getRoleNameByCode(String.valueOf(i)));
            if (i == 2) {
                titleView.ivCursor.setVisibility(View.VISIBLE);
            } else {
                titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
            view.setOnClickListener(new CooperationClickListener(i - 2));
            titleViews.add(titleView);
            lTitleView.addView(view);
        }
        viewPager = (ViewPager) findViewById(R.id.cooperation_viewpager);
        fragments = new ArrayList<Fragment>();
        // Uses the same range as the tab loop, so fragment position and tab position both equal
        // role minus 2.
        for (int i = 2; i <= 28; i++) {
            fragments.add(CooperationSearchScheduleFragment.newInstance(i));
        }
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
                fragments));
        viewPager.setOffscreenPageLimit(pageNum);
        // Starts on page 0, then the selectRole call at the end of onCreate moves to the requested
        // role.
        viewPager.setCurrentItem(currIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // scheduleDateView is bound by BaseFragmentActivity.initComponent when setContentView runs,
        // so this call and the search button find it set.
        scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {

            @Override
            public void selectDate(String scheduleDate, int time) {
                scheduleDateView.setEmptyClickHideView();
                CooperationSearchScheduleActivity.this.scheduleDate = scheduleDate;
                CooperationSearchScheduleActivity.this.time = time;
                Intent intent = new Intent(ACTION_SEARCH_SCHEDULE + role);
                intent.putExtra("role", role);
                intent.putExtra("scheduleDate", scheduleDate);
                intent.putExtra("time", time);
                sendBroadcast(intent);
            }
        });
        // The role defaults to 2 and must lie from 2 to 28, because selectRole indexes titleViews
        // by role minus 2; role 10 selects index 8.
        role = getIntent().getIntExtra("role", 2);
        selectRole(role - 2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cooperation_title_schedule_search) {
            scheduleDateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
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
     * Works like a tab switch: it recolors the tabs, records the role and moves the pager, then
     * broadcasts the stored date and time under the new role's action, so the newly shown page
     * searches with the last picked date.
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
        viewPager.setCurrentItem(index);
        Intent intent = new Intent(ACTION_SEARCH_SCHEDULE + role);
        intent.putExtra("role", role);
        intent.putExtra("scheduleDate", scheduleDate);
        intent.putExtra("time", time);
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
            // Returns the fragment at the list position, so position p shows role p plus 2.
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
            // A swipe takes the same path as a tab click, so the highlight and the broadcast
            // follow the page.
            selectRole(arg0);
        }

    }

}
