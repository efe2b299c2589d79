/*
 * Hosts two tab screens, TeamCenterActivity under HOME and TeamManagerActivity under ME, behind a
 * custom bottom bar. initView collects the bar's text, icon and layout views into parallel lists
 * whose index 0 is HOME and index 1 is ME. It then registers one click listener on the layouts and
 * adds the tabs. A tap switches the tab by tag, and setColor highlights the matching index.
 * onCreate fixes the window to no title, portrait and a hidden keyboard before inflating the
 * layout.
 */
package com.welvolio.activity;

import android.app.TabActivity;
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
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;

public class TeamPlannerActivity extends TabActivity{
	protected static final String HOME = "HOME";
	protected static final String ME   = "ME";

	/**
	 * Number of entries in each view list; setColor greys this many labels.
	 */
	private static final int MAX_TAB = 2;

	protected TabHost tabHost = null;
	List<ImageView> imageViews = new ArrayList<ImageView>();
	List<TextView> textViews = new ArrayList<TextView>();
	List<View> layouts = new ArrayList<View>();

	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	public static int noReadMsgCount; 
	public static TextView tvMessageCount;
	private Handler handler = new Handler();

	/**
	 * The tag argument is overwritten for index 0 or 1 and used only for other indexes. Moving to
	 * a lower index plays the forward animations, otherwise the backward ones; the outgoing view
	 * is animated before the switch and the new current view after it.
	 */
	private void setCurrentTabWithAnim(int oldIndex, int currentIndex, String tag) {
		if (currentIndex == 0) {
			tag = HOME;
		} else if(currentIndex==1){
			tag = ME;
		}
		if (oldIndex > currentIndex) {
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.froword_left_part));
			setColor(currentIndex);
			tabHost.setCurrentTabByTag(tag);
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.froword_right_part));
		} else {
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.backword_right_part));
			setColor(currentIndex);
			tabHost.setCurrentTabByTag(tag);
			tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, R.anim.backword_left_part));
		}
	}
	
	public Drawable getDrawable2(int id) {
		return getResources().getDrawable(id);
	}

	/**
	 * Maps each bar layout to its tag and colour index; ids other than the two are ignored.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.llBottomHome:
					setCurrentTabByTag(HOME);
					setColor(0);
					break;
				case R.id.llBottomMe:
					setCurrentTabByTag(ME);
					setColor(1);
					break;
			}
		}
	}

	protected void initView() {
		this.tabHost = getTabHost();
		

		
		TextView tvBottomHome = (TextView) findViewById(R.id.tvBottomHome);
		TextView tvBottomMe = (TextView) findViewById(R.id.tvBottomMe);
		textViews.add(tvBottomHome);
		textViews.add(tvBottomMe);

		ImageView ivBottomHome = (ImageView) findViewById(R.id.ivBottomHome);
		ImageView ivBottomMe = (ImageView) findViewById(R.id.ivBottomMe);
		imageViews.add(ivBottomHome);
		imageViews.add(ivBottomMe);
		
		View llBottomHome = findViewById(R.id.llBottomHome);
		View llBottomMe = findViewById(R.id.llBottomMe);
		layouts.add(llBottomHome);
		layouts.add(llBottomMe);
		ClickListener clickListener = new ClickListener();
		for (View view : layouts) {
			view.setOnClickListener(clickListener);
		}

		
		TabHost.TabSpec tabSpecHome= tabHost.newTabSpec(HOME).setIndicator(HOME).setContent(new Intent(this, TeamCenterActivity.class));
		tabHost.addTab(tabSpecHome);
		
		TabHost.TabSpec tabSpecMe= tabHost.newTabSpec(ME).setIndicator(ME).setContent(new Intent(this, TeamManagerActivity.class));
		tabHost.addTab(tabSpecMe);
		

		// HOME is shown first; setColor is not called here, so the bar keeps its layout colours
		// until the first tap.
		setCurrentTabByTag(HOME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call precedes
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_team_planner);

		initView();
		// Assigned after initView, so it is null until onCreate reaches this line.
		tvMessageCount = (TextView)findViewById(R.id.tvMessageCount);
	}	
	
	/**
	 * index must be 0 or 1: every label is greyed and both icons are reset, then the chosen one
	 * gets the blue colour and its selected icon; an index of 2 or more makes textViews.get throw.
	 */
	protected void setColor(int index) {
		int strSelected = getResources().getColor(R.color.blue_28b5ec);
		int strUnSelected = Color.parseColor("#8a8a8a");
		for (int i = 0; i < MAX_TAB; i++) {
			textViews.get(i).setTextColor(strUnSelected);
		}
		textViews.get(index).setTextColor(strSelected);
		imageViews.get(0).setImageResource(R.drawable.btn_home);
		imageViews.get(1).setImageResource(R.drawable.btn_me);
		if (index == 0) {
			imageViews.get(0).setImageResource(R.drawable.btn_home_s);
		} else if (index == 1) {
			imageViews.get(1).setImageResource(R.drawable.btn_me_s);
		} 
	}
	
	public void setCurrentTabByTag(String tag){
		tabHost.setCurrentTabByTag(tag);
	}
}
