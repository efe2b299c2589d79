/*
 * Hosts the three tabs of a feed screen (HunyuCycleFragment instances 0, 1 and 2) in a custom
 * ViewPager. A two-button segmented control selects pages 0 and 1, and a right title button
 * labelled "收藏" selects page 2. Each select method moves the pager, syncs the controls and sends a
 * broadcast whose action ends in the page index, with the same number in its "index" extra.
 * Swiping to page 0 or 1 calls the same select methods through the page listener. Admin users also
 * get a long-press shortcut to HunYuCycleReportActivity and, on open, a prompt when the server
 * reports unhandled reports.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.fragment.HunyuCycleFragment;
import com.welvolio.util.ActivityHelper;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.HunyuCycleViewPager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HunYuCycleActivity extends FragmentActivity implements View.OnClickListener {
    private HunyuCycleViewPager viewPager;
    /**
     * Drives getCount. getItem indexes fragments directly, so this value must not exceed the
     * number of fragments added in InitViewPager.
     */
    private int pageNum = 3;
    private List<Fragment> fragments;

    private TextView tvRightButton;
    private View lSearch;
    private TextView tvFriendMessageCount;

    RadioButton rbRecommend;
    RadioButton rbSquare;
    SegmentedGroup segmented;

    @Override
    public Resources getResources() {
        // Each call resets the Resources configuration to defaults, which sets the font scale to
        // 1, so text here ignores the system font-size setting.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right_button) {
            // The collection page needs a login; selectCollect runs only when
            // LoginChecker.checkLogin returns true.
            if (LoginChecker.checkLogin(this)) {
                selectCollect();
            }
        } else if (v.getId() == R.id.rb_recommend) {
            selectRecommend();
        } else if (v.getId() == R.id.rb_firend) {
            selectSquare();
        } else if (v.getId() == R.id.l_search) {
            startActivity(new Intent(this, HunyuCycleSearchActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hunyu_cycle);
        // The layout resizes for the keyboard, and the keyboard stays hidden when the screen
        // opens. Orientation is fixed to portrait.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        InitViewPager();
        segmented = (SegmentedGroup) findViewById(R.id.segmented);
        segmented.setTintColor(ContextCompat.getColor(this,R.color.mainColor));
        rbRecommend=(RadioButton)findViewById(R.id.rb_recommend);
        rbSquare=(RadioButton)findViewById(R.id.rb_firend);
        rbRecommend.setOnClickListener(this);
        rbSquare.setOnClickListener(this);
        lSearch = (View) findViewById(R.id.l_search);
        lSearch.setOnClickListener(this);
        tvRightButton = (TextView) findViewById(R.id.tv_right_button);
        tvFriendMessageCount = (TextView) findViewById(R.id.tv_friend_message_count);
        tvRightButton.setOnClickListener(this);
        // Badge for the unread followed-dynamics count. Values above 99 show as 99 (150 shows
        // "99"). Zero or less hides the badge but keeps its layout space.
        int friendMessage = AppPreferenceStore.getAttentionDynamicCount();
        if (friendMessage > 0) {
            if (friendMessage > 99) {
                friendMessage = 99;
            }
            tvFriendMessageCount.setText(String.valueOf(friendMessage));
            tvFriendMessageCount.setVisibility(View.VISIBLE);
        } else {
            tvFriendMessageCount.setVisibility(View.INVISIBLE);
        }

        if (MyApplication.isAdmin()) {
            // Returning false leaves the long press unconsumed, so on release the normal click
            // handler for this button also runs.
            tvRightButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    jumpReportActivity();
                    return false;
                }
            });

            //判断是否需要跳转举报页面
            HttpParams params = new HttpParams();
            // The response must carry an integer dynamicReportCount. A positive value asks the
            // admin whether to open the report screen right away.
            OkGo.post(MyApplication.apiUrl + "hunyuCycleDynamicReportCount.do").tag(this).params(params).execute(new JsonCallback() {
                @Override
                public void onSuccess(int requestCode, String request, JSONObject requestObject, String result) throws Exception {
                    int dynamicReportCount = requestObject.getInt("dynamicReportCount");
                    if (dynamicReportCount > 0) {
                        new AlertDialog(HunYuCycleActivity.this).builder()
                                .setTitle("提示")
                                .setMsg(dynamicReportCount + "条婚语圈举报未处理")
                                .setPositiveButton("立即处理", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jumpReportActivity();
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //取消这个弹出框
                                    }
                                }).show();
                    }
                }
            });
        }

        // Logged-out users never see the collection button.
        if (LoginChecker.isNotLoggedIn(this)) {
            tvRightButton.setVisibility(View.INVISIBLE);
        }

        ActivityHelper.register(this, new Handler());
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

            // Only pages 0 and 1 are synced. Arriving at page 2 by swipe leaves the segmented
            // control and the button text unchanged.
            if (arg0 == 0) {
                selectRecommend();
            } else if (arg0 == 1) {
                selectSquare();
            }
        }

    }

    private void InitViewPager() {
        viewPager = (HunyuCycleViewPager) findViewById(R.id.vpPager);
        fragments = new ArrayList<Fragment>();
        fragments.add(HunyuCycleFragment.newInstance(0)); // 推荐
        fragments.add(HunyuCycleFragment.newInstance(1)); // 广场
        fragments.add(HunyuCycleFragment.newInstance(2));
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps one page on each side of the current one alive, so from the middle page both
        // neighbours stay loaded.
        viewPager.setOffscreenPageLimit(1); // 预加载页数
        viewPager.setCurrentItem(0); // 初始页
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener()); //监听viewPager的滑动
    }

    private void jumpReportActivity() {
        Intent intent = new Intent();
        intent.setClass(HunYuCycleActivity.this, HunYuCycleReportActivity.class);
        startActivity(intent);
    }

    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragList) {
            super(fm);
            this.fragmentList = fragList;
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

    // 收藏
    private void selectCollect() {
        segmented.clearCheck();
        // Index 3 is past the last page (count 3, pages 0 to 2), and ViewPager clamps it to page
        // 2, the collection fragment. clearCheck above unselects both segment buttons because this
        // page has none.
        viewPager.setCurrentItem(3);

        Intent intent = new Intent();
        intent.putExtra("index", 2);
        intent.setAction("hunyuCycleFragment2");
        this.sendBroadcast(intent);
    }

    // 推荐
    private void selectRecommend() {
        segmented.check(rbRecommend.getId());
        viewPager.setCurrentItem(0);
        // Restores the right button label; this method and selectSquare set the same text.
        tvRightButton.setText("收藏");

        Intent intent = new Intent();
        intent.putExtra("index", 0);
        intent.setAction("hunyuCycleFragment0");
        this.sendBroadcast(intent);
    }

    // 广场
    private void selectSquare() {
        segmented.check(rbSquare.getId());
        viewPager.setCurrentItem(1);
        // Opening the square page hides the unread badge. The stored count itself is not changed
        // here.
        tvFriendMessageCount.setVisibility(View.INVISIBLE);
        tvRightButton.setText("收藏");

        Intent intent = new Intent();
        intent.putExtra("index", 1);
        intent.setAction("hunyuCycleFragment1");
        this.sendBroadcast(intent);
    }
}
