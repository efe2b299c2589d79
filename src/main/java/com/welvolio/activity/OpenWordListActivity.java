/*
 * Shows two OpenWordListFragment pages, built with index 0 and 1, in a ViewPager kept in step with
 * a two-button segmented control. A button click, a checked-state change and a page swipe all go
 * through selectNew or selectSort. Each of those checks the button, moves the pager and sends a
 * broadcast whose action and "index" extra name the selected page. Because checking a button and
 * moving the pager fire the listeners again, one user action can run a select method more than
 * once. Calls after the first find the target already current and leave the views as they are, but
 * each still sends its broadcast.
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
import com.welvolio.fragment.OpenWordListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class OpenWordListActivity extends FragmentActivity implements View.OnClickListener{

	private ViewPager viewPager;  //对应的viewPager
	private List<Fragment> fragments;//Fragment集合
	private int pageNum=2;
	
	SegmentedGroup segmented;
	RadioButton rbButton1,rbButton2;
	
	@Override
	public Resources getResources() {
		// Each call resets the resources to a default Configuration (for example font scale 1), so
		// system-level settings such as a larger font size do not change this screen's layout.
		Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.rbButton1){
			selectNew();
		}else if(v.getId()==R.id.rbButton2){
			selectSort();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout._activity_open_word_list);
		
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Keeps the keyboard hidden on entry and resizes the window rather than panning it when
		// the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		InitViewPager();
		
		segmented = (SegmentedGroup) findViewById(R.id.segmented);
		segmented.setTintColor(ContextCompat.getColor(this, R.color.colorAccent));
		
		rbButton1 = (RadioButton)findViewById(R.id.rbButton1);
		rbButton2 = (RadioButton)findViewById(R.id.rbButton2);
        rbButton1.setOnClickListener(this);
        rbButton2.setOnClickListener(this);
        
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {  
            	if(checkedId==R.id.rbButton1)
            		selectNew();
            	else
            		selectSort();
            }  
        });  
        
	}
	/**
	 * Index 0 and action "openWordListFragment0" match the fragment created with newInstance(0).
	 */
	private void selectNew(){
		segmented.check(rbButton1.getId());
		viewPager.setCurrentItem(0);
		Intent intent = new Intent();
		intent.putExtra("index", 0);
		intent.setAction("openWordListFragment0");
		sendBroadcast(intent);
	}
	private void selectSort(){
		segmented.check(rbButton2.getId());
		viewPager.setCurrentItem(1);
		Intent intent = new Intent();
		intent.putExtra("index", 1);
		intent.setAction("openWordListFragment1");
		sendBroadcast(intent);
	}
	//初始化ViewPager
	private void InitViewPager(){
		viewPager=(ViewPager) findViewById(R.id.vPager);
		fragments=new ArrayList<Fragment>();

		// The list order must match the pager positions and the broadcast indexes in selectNew and
		// selectSort.
		fragments.add(OpenWordListFragment.newInstance(0));
		fragments.add(OpenWordListFragment.newInstance(1));

		viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),fragments));
		// With only two pages a limit of 1 keeps both fragments alive, so switching does not
		// recreate either.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setCurrentItem(0);//初始页
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Hands out the prebuilt fragments by position; getCount returns pageNum, which must equal the
	 * list size or getItem goes out of range.
	 */
	class myPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragmentList;
		public myPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList=fragmentList;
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
		public CharSequence getPageTitle(int arg0) {
			// No title is returned because the segmented control above the pager labels the pages.
			return null;
		}
	}

	//切页监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
			
		}
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixel) {
			}

		/**
		 * Swiping to a page calls the same select method as tapping its button, so the button,
		 * pager and broadcast stay in step.
		 */
		public void onPageSelected(int index) {
			if(index == 0){
				selectNew();
			}else if(index == 1){
				selectSort();
			}
		}
	}
}
