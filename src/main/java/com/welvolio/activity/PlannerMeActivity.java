/*
 * The planner's 我的 screen. onCreate sets up five menu rows, and every tap on one comes back to
 * onClick, which opens the matching screen by the row's id. The avatar and name are fetched
 * through PlannerInfoActivity.loadUserInfo on every resume.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;

/**
 * The planner's 我的 tab (activity_planner_me), the planner's PlannerInfoActivity: my profile,
 * and the rows to my home page, contracts, wallet, data and settings.
 */
public class PlannerMeActivity extends BaseActivity {
	private ImageView ivAvatar;
	private TextView tvName;

	/**
	 * Each row layout must contain the icon and label child views; the activity itself becomes the
	 * row's click listener.
	 */
	public void initMenu(int layoutId, int img_id, String text) {
		View layout = findViewById(layoutId);
		layout.setOnClickListener(this);
		((ImageView) layout.findViewById(R.id.id_02e5)).setImageResource(img_id);
		((TextView) layout.findViewById(R.id.id_0a78)).setText(text);
	}

	@Override
	protected void loadData() {
		super.loadData();
		PlannerInfoActivity.loadUserInfo(this, ivAvatar, tvName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so edits made on another screen show when the user comes back.
		loadData();
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first; ids other than the five rows fall through with nothing more
		// done.
		super.onClick(v);
		if (v.getId() == R.id.lHome) {
			startIntent(HomeInfoPlannerActivity.class);
		} else if (v.getId() == R.id.lContract) {
			startIntent(PlannerScheduleListActivity.class);
		} else if (v.getId() == R.id.lWallet) {
			startIntent(MeWalletActivity.class);
		} else if (v.getId() == R.id.lData) {
			startIntent(MeDataActivity.class);
		} else if (v.getId() == R.id.lSet) {
			startIntent(PlannerSetActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planner_me);
		setTitleMessage("我的");
		initMenu(R.id.lHome, R.drawable.drawable_0229, "主页");
		initMenu(R.id.lContract, R.drawable.icon_order, "合同");
		initMenu(R.id.lWallet, R.drawable.planner_schedule_state_pay, "钱包");
		initMenu(R.id.lData, R.drawable.icon_ranking2, "数据");
		initMenu(R.id.lSet, R.drawable.icon_setting, "设置");
	}
}
