/*
 * Hosts two bottom tabs for a team screen: HOME shows PlannerTeamOrderActivity and ME shows
 * TeamManagerActivity. onCreate sets window options and the layout, then initView collects the
 * label, icon and container views in matching order, with index 0 for HOME and 1 for ME, and
 * registers both tabs. A tap on a container switches the tab by tag and calls setColor with the
 * same index, which highlights that tab's label and icon.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;

public class PlannerTeamTabActivity extends BaseTabActivity {
    protected TabHost tabHost = null;

    protected static final String HOME = "HOME";
    protected static final String ME = "ME";

    /**
     * The three lists are indexed the same way, so each view's position must match its tab's index
     * in setColor.
     */
    List<ImageView> imageViews = new ArrayList<ImageView>();
    List<TextView> textViews = new ArrayList<TextView>();
    List<View> layouts = new ArrayList<View>();
    /**
     * Bounds the label loop in setColor; it must not exceed the number of labels added in
     * initView, or get(i) fails.
     */
    private static final int MAX_TAB = 2;
    public static int noReadMsgCount = 0;

    public static TextView tvMessageCount;
    @Override
    protected void interstitialAfterShow() {

    }


    private Handler handler = new Handler();

    private void setCurrentTabWithAnim(int tabIndex, int newIndex, String iconName) {
        // The tag passed in is replaced whenever newIndex is 0 or 1, so the caller's value is only
        // used for other indexes.
        if (newIndex == 0) {
            iconName = HOME;
        } else if (newIndex == 1) {
            iconName = ME;
        }

        // Moving to a lower index slides the old view out to the right and the new one in from the
        // left; the other branch mirrors this. The second getCurrentView call returns the new
        // tab's view because the tab has already been switched.
        if (tabIndex > newIndex) {
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            setColor(newIndex);
            setCurrentTabByTag(iconName);
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        } else {
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            setColor(newIndex);
            setCurrentTabByTag(iconName);
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        }
    }

    public Drawable getDrawable2(int id) {
        return getResources().getDrawable(id);
    }

    protected void initView() {
        tabHost = getTabHost();

        TextView tvHome = (TextView) findViewById(R.id.tv_home);
        TextView tvMe = (TextView) findViewById(R.id.tv_me);
        textViews.add(tvHome);
        textViews.add(tvMe);

        ImageView imgHome = (ImageView) findViewById(R.id.iv_home);
        ImageView imgMe = (ImageView) findViewById(R.id.iv_me);

        imageViews.add(imgHome);
        imageViews.add(imgMe);


        View layoutHome = findViewById(R.id.ll_home);
        View layoutMe = findViewById(R.id.ll_me);


        layouts.add(layoutHome);
        layouts.add(layoutMe);

        ClickListener click = new ClickListener();
        for (View layout : layouts) {
            layout.setOnClickListener(click);
        }


        // Each tag serves both as the indicator text and as the key that setCurrentTabByTag looks
        // up.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(HOME)
                .setIndicator(HOME)
                .setContent(new Intent(this, PlannerTeamOrderActivity.class));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(ME)
                .setIndicator(ME)
                .setContent(new Intent(this, TeamManagerActivity.class));
        tabHost.addTab(tabSpec);

        setCurrentTabByTag(HOME);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects requestWindowFeature once content has been set, so it has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_plannerteam_tabbar);
        // initView runs after setContentView because it looks up its views in that layout.
        initView();
        tvMessageCount = (TextView) findViewById(R.id.tv_msgcount);
        showTeamCourse();
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_home:
                    setCurrentTabByTag(HOME);
                    setColor(0);
                    break;

                case R.id.ll_me:
                    setCurrentTabByTag(ME);
                    setColor(1);
                    break;

            }
        }

    }

    protected void setColor(int index) {
        int selectedColor = getResources().getColor(R.color.nav_txt);
        // Unselected labels get a fixed grey, while the selected color comes from resources.
        int normalColor = Color.parseColor("#8a8a8a");
        for (int i = 0; i < MAX_TAB; i++) {
            textViews.get(i).setTextColor(normalColor);
        }
        textViews.get(index).setTextColor(selectedColor);

        // Both icons are reset to their normal images first, so only the selected tab shows its
        // clicked image; only 0 or 1 is valid, because textViews.get(index) above fails for other
        // values.
        imageViews.get(0).setImageResource(R.drawable.icon_orders);
        imageViews.get(1).setImageResource(R.drawable.icon_time_team);
        if (index == 0) {
            imageViews.get(0).setImageResource(R.drawable.icon_orders_click);
        } else if (index == 1) {
            imageViews.get(1).setImageResource(R.drawable.icon_time_team_click);
        }

    }

    public void setCurrentTabByTag(String tag) {
        tabHost.setCurrentTabByTag(tag);
    }

}
