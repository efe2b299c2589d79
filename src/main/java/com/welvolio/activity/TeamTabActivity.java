/*
 * Hosts a two-tab TabHost whose tabs embed TeamCenterActivity and TeamManagerActivity, and
 * replaces the built-in indicators with its own bar of label, icon and layout views. onCreate
 * prepares the window, inflates the layout and calls initView, which fills three parallel lists in
 * tab order (index 0 for HOME, 1 for ME) and gives the bar layouts one shared click listener. A
 * tap switches the tab by tag and then calls setColor with the matching index, so the bar
 * highlights the chosen tab. The message-count view and unread counter are public static fields
 * shared across instances.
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;

public class TeamTabActivity extends BaseTabActivity  {
    /**
     * Number of labels setColor loops over; it must match how many entries initView adds to
     * textViews, or get(i) throws IndexOutOfBoundsException.
     */
    private static final int MAX_TAB = 2;
    /**
     * Tags used to switch tabs; they must equal the strings given to newTabSpec in initView, or
     * setCurrentTabByTag finds no tab.
     */
    protected static final String HOME = "HOME";
    protected static final String ME = "ME";
    protected TabHost tabHost = null;
    /**
     * Parallel lists indexed by tab position, filled once by initView; setColor depends on that
     * order.
     */
    List<ImageView> imageViews = new ArrayList<>();
    List<TextView> textViews = new ArrayList<>();
    List<View> layouts = new ArrayList<>();
    private Handler handler = new Handler();
    public static TextView tvMessageCount;
    public static int noReadMsgCount = 0;
    /**
     * Switches to wantTab with a slide whose direction comes from comparing indices: from 1 to 0
     * slides right, from 0 to 1 (or equal) slides left. The tag argument is replaced for indices 0
     * and 1, so it only matters for other values.
     */
    private void setCurrentTabWithAnim(int haveTab, int wantTab, String tag) {
        if (wantTab == 0) {
            tag = HOME;
        } else if (wantTab == 1) {
            tag = ME;
        }
        if (haveTab > wantTab) {
            // The outgoing view is animated before the switch; after setCurrentTabByTag,
            // getCurrentView returns the new tab's view, which gets the incoming animation.
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            setColor(wantTab);
            tabHost.setCurrentTabByTag(tag);
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        } else {
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            setColor(wantTab);
            tabHost.setCurrentTabByTag(tag);
            tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        }
    }

    public Drawable getDrawable2(int id) {
        return getResources().getDrawable(id);
    }

    /**
     * Must run after setContentView, because it looks views up in the inflated layout and reads
     * the TabHost. Calling it again would append duplicate entries to the three lists.
     */
    protected void initView() {
        tabHost = getTabHost();
        TextView tv1 = (TextView) findViewById(R.id.tv_tab_dan);
        TextView tv2 = (TextView) findViewById(R.id.tv_tab_me);
        textViews.add(tv1);textViews.add(tv2);
        ImageView iv1 = (ImageView) findViewById(R.id.iv_tab_dan);
        ImageView iv2 = (ImageView) findViewById(R.id.iv_tab_me);
        imageViews.add(iv1);imageViews.add(iv2);
        View e1 = findViewById(R.id.layout_tab_dan);
        View e2 = findViewById(R.id.layout_tab_me);
        layouts.add(e1); layouts.add(e2);
        // One listener instance serves both layouts and tells them apart by view id.
        ClickListener clickListener = new ClickListener();
        for (View layout:layouts) {
            layout.setOnClickListener(clickListener);
        }
        // Each tab's content is a whole activity started from an Intent; the tag string must match
        // HOME or ME.
        TabSpec spec1 = tabHost.newTabSpec("HOME").setIndicator("HOME")
                .setContent(new Intent(this, TeamCenterActivity.class));
        tabHost.addTab(spec1);
        TabSpec spec2 = tabHost.newTabSpec("ME").setIndicator("ME")
                .setContent(new Intent(this, TeamManagerActivity.class));
        tabHost.addTab(spec2);
        setCurrentTabByTag(HOME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 键盘弹出layout变化
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_teamtab);
        initView();
        // Stored in a static field, so after this line it refers to this instance's view.
        tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
        showTeamCourse();
    }
    /**
     * Resets every label to grey and both icons to their default images, then gives only index
     * param the colour from getColor and its alternate icon. Example: param 1 recolours label 1
     * and swaps icon 1 while tab 0 stays default. A param outside 0..1 throws at textViews.get
     * before the icons change.
     */
    protected void setColor(int param) {
        int g = getResources().getColor(2131034517);
        int black = Color.parseColor("#8a8a8a");
        for (int i = 0; i < MAX_TAB; i ++) {
            textViews.get(i).setTextColor(black);
        }
        textViews.get(param).setTextColor(g);
        imageViews.get(0).setImageResource(2131165974);
        imageViews.get(1).setImageResource(2131165979);
        if (param == 0) {
            imageViews.get(0).setImageResource(2131165973);
        } else if (param == 1) {
            imageViews.get(1).setImageResource(2131165978);
        }
    }

    @Override
    protected void interstitialAfterShow() {

    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switches the tab by tag, then passes the matching list index to setColor so the bar
            // follows the selection.
            switch (v.getId()) {
                case R.id.layout_tab_dan:
                    setCurrentTabByTag(TeamTabActivity.HOME);
                    setColor(0);
                    break;
                case R.id.layout_tab_me:
                    setCurrentTabByTag(TeamTabActivity.ME);
                    setColor(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * tabHost is null until initView runs, so this must not be called earlier.
     */
    public void setCurrentTabByTag(String tab) {
		tabHost.setCurrentTabByTag(tab);
	}
}
