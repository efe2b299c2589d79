/*
 * Shows 27 role tabs over a ViewPager of SearchScheduleFragment pages and keeps the tab highlight,
 * the current page and the selected role in step. On start it reads date, time flag and role from
 * the intent. Without a date it defaults to today and opens the date picker. With a date, only the
 * incoming role's page is created with it. Each role change and each date pick sends a broadcast
 * carrying role, date and time flag, whose action is suffixed with the role code.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.ads.R;
import com.welvolio.domain.Schedule;
import com.welvolio.fragment.SearchScheduleFragment;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.RoleNames;
import com.welvolio.view.ScheduleDateView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlannerSearchScheduleActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private LinearLayout lTitleView;
    private List<TitleView> titleViews = new ArrayList<>();
    private int offset = 0;
    private int currIndex = 0;
    private int bmpW;
    private int selectedColor;
    private int unSelectedColor;
    public static final String ACTION_SEARCH_SCHEDULE = "action_planner_search_schedule";
    /**
     * Page count given to both the adapter and setOffscreenPageLimit. It equals the 27 tabs built
     * for role codes 2 through 28, so created pages are kept alive while switching.
     */
    private int pageNum = 27;
    /**
     * Role code of the selected tab. A tab's index equals its role minus 2.
     */
    private int role = 2;
    private View lSearchSchedule;
    private TextView tvDate, tvContent;
    private ScheduleDateView scheduleDateView;
    private HorizontalScrollView lHorizontalScrollView;

    /**
     * One tab's inflated view, its label, its underline cursor and the role code it stands for.
     */
    class TitleView {
        public View view;
        public TextView tvRole;
        public View ivCursor;
        public int role;

    }

    private String scheduleDate;
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_search_schedule);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleDateView.setVisibility(View.VISIBLE);
            }
        });

        // True when the intent carried no date. In that case every page is created from its role
        // alone and the picker opens at once.
        boolean fisrt = false;
        scheduleDate = getIntent().getStringExtra("scheduleDate");
        if (TextUtils.isEmpty(scheduleDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            scheduleDate = format.format(new Date());
            time = 2;
            scheduleDateView.setVisibility(View.VISIBLE);
            fisrt = true;
        } else {
            time = getIntent().getIntExtra("time", 2);
            scheduleDateView.setVisibility(View.GONE);
        }
        // Tabs start at code 2, so role 1 has no tab of its own and falls back to the first tab.
        role = getIntent().getIntExtra("role", 2);
        if (role == 1) {
            role = 2;
        }
        lTitleView = findViewById(R.id.ll_tags);
        viewPager = findViewById(R.id.vPager);
        fragments = new ArrayList();
        // Tab i sits at index i - 2 (role 5 at index 3). Click listeners, selectRole and the pager
        // all use that index.
        for (int i = 2; i <= 28; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_cooperation_title2, null);
            TitleView titleView = new TitleView();
            titleView.view = view;
            titleView.tvRole = ((TextView) view.findViewById(R.id.tv_name));
            titleView.ivCursor = (view.findViewById(R.id.iv_cursor));
            titleView.role = i;
            titleView.tvRole.setText(RoleNames.getRoleNameByCode(String.valueOf(i)));
            // Initial look: the first tab shows its cursor, and all others get black text until
            // selectRole restyles them.
            if (i == 2) {
                titleView.ivCursor.setVisibility(View.VISIBLE);
            } else {
                titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
            }
            view.setOnClickListener(new CooperationClickListener(i - 2));
            titleViews.add(titleView);
            lTitleView.addView(view);

            // Only the page for the incoming role is preset with date and time, and only when a
            // date was passed.
            if (fisrt || role != i) {
                fragments.add(SearchScheduleFragment.newInstanceByRole(i));
            } else {
                fragments.add(SearchScheduleFragment.newInstanceByRoleDateTime(i, scheduleDate, time));
            }

        }


        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(pageNum);
        viewPager.setCurrentItem(currIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // A pick refreshes the header and broadcasts the new date and time flag to the current
        // role's page.
        scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {
            @Override
            public void selectDate(String date, int timeFlag) {
                scheduleDateView.setEmptyClickHideView();
                scheduleDate = date;
                time = timeFlag;
                setDate();
                sendBroadCast();
            }
        });

        setDate();
        // For roles 6 and up the strip is scrolled toward the chosen tab by 78 dp per step of role
        // - 4; role 8 scrolls 4 × 78 dp. The scroll is posted so it runs later on the UI thread,
        // after the tabs added above are in place.
        if (role >= 6) {
            final int x = DensityUtil.dip2px(getApplicationContext(), 78) * (role - 4);
            lHorizontalScrollView.post(new Runnable() {
                @Override
                public void run() {
                    lHorizontalScrollView.smoothScrollBy(x,0);
                }
            });
        }
        // Highlights the starting tab, moves the pager and sends the first broadcast.
        selectRole(role - 2);
    }

    /**
     * Reformats scheduleDate (yyyy-MM-dd) for the header and drops the year when it equals the
     * current one; Schedule.getTimeStr turns the time flag into text. A date that fails to parse
     * is caught and leaves both labels unchanged.
     */
    private void setDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(scheduleDate);
            Date nowDate = new Date();
            if (date.getYear() == nowDate.getYear()) {
                format = new SimpleDateFormat("M月d日");
            } else {
                format = new SimpleDateFormat("yyyy年M月d日");
            }
            tvDate.setText(format.format(date) + " " + Schedule.getTimeStr(time));
            tvContent.setText("TA们都有空:");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the tab index fixed at construction, so a tap selects that tab.
     */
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
     * Dims every tab except index, then colors the chosen tab and shows its cursor. A tap reaches
     * here directly and again through onPageSelected when the page changes. index must lie in
     * 0..26, or titleViews.get throws.
     */
    private void selectRole(int index) {
        for (int i = 0; i < titleViews.size(); i++) {
            if (i != index) {
                TitleView titleView = titleViews.get(i);
                titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
                titleView.ivCursor.setVisibility(View.GONE);
            }
        }
        TitleView titleView = titleViews.get(index);
        role = titleView.role;
        titleView.tvRole.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.main_color));
        titleView.ivCursor.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(index);
        sendBroadCast();
    }

    /**
     * getCount returns pageNum rather than the list size, so the list must hold at least pageNum
     * fragments.
     */
    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragmentList = list;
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
     * * 页卡切换监听 * *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int one = offset * 2 + bmpW;

        @Override
        public void onPageSelected(int position) {
            // Swiping to a page selects the tab with the same index.
            selectRole(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The action ends in the role code, so role 5 gives action_planner_search_schedule5 and only a
     * receiver registered for that exact action gets it.
     */
    private void sendBroadCast() {
        Intent intent = new Intent(ACTION_SEARCH_SCHEDULE + role);
        intent.putExtra("role", role);
        intent.putExtra("scheduleDate", scheduleDate);
        intent.putExtra("time", time);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // A tap on the date label reopens the picker.
        if (v.getId() == R.id.tv_date) {
            scheduleDateView.setVisibility(View.VISIBLE);
        }
    }
}
