package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;

import org.json.JSONObject;

/**
 * The planner's 我的 tab (activity_planner_me), the planner's PlannerInfoActivity: my profile,
 * and the rows to my home page, contracts, wallet, data and settings.
 */
public class PlannerMeActivity extends BaseActivity {
	private ImageView ivAvatar;
	private TextView tvName;

	public void initMenu(int layoutId, int img_id, String text) {
		View layout = findViewById(layoutId);
		layout.setOnClickListener(this);
		((ImageView) layout.findViewById(R.id.id_02e5)).setImageResource(img_id);
		((TextView) layout.findViewById(R.id.id_0a78)).setText(text);
	}

	@Override
	protected void loadData() {
		super.loadData();
		OkGo.<String>post(MyApplication.serverUrl + "userInfo.do")
				.tag(this)
				.params(new HttpParams())
				.execute(new JsonCallback() {

					@Override
					public void onSuccess(int result, String message, JSONObject dataObject, String dataStr) throws Exception {
						JSONObject info = dataObject.getJSONObject("info");
						ImageLoader2.loadThumbnail80(info.getString("avatar"), ivAvatar);
						tvName.setText("" + info.getString("name"));
						AppPreferenceStore.setUserInfo(dataStr);
						AppPreferenceStore.setTeamId(info.getString("teamId"));
						if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId())) {
							PlannerInfoActivity.teamAdmin = info.getString("teamAdmin");
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onClick(View v) {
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
