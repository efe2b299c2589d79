/*
 * Team settings screen that reads and toggles two server-side switches and lets the user leave the
 * team. onCreate loads the kefu permission from getPermission.do and, unless the stored role is 1,
 * the schedule-team switch. Each toggle posts a request and changes the local state and icon only
 * when the server returns code 1. Role 1 hides the llJiatuan, llDiuqian and llSchedule rows and
 * relabels the kefu texts. Leaving the team clears the stored team id and finishes with RESULT_OK.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TeamSetActivity extends BaseActivity {

	private ImageView ivScheduleTeam;

	private Button btnExitTeam;

	private ImageView ivKefu;

	/**
	 * Local copy of the server's kefu flag, with 1 shown as the open icon. It decides which value
	 * the next toggle sends.
	 */
	private Integer kefu=0;

	/**
	 * Server id of the permission record, sent back as "id" when the kefu switch is toggled.
	 */
	private Integer permissionId;

	/**
	 * Switch state as the server's string: "1" is open and "0" is closed. It starts as "1" before
	 * the fetch returns. Any other value makes the toggle click do nothing.
	 */
	private String scheduleTeamOpen = "1";

	/**
	 * Fetches the switch state. The icon changes only for exactly "1" or "0", so any other value
	 * leaves it untouched.
	 */
	private void getScheduleTeamSet() {
		HttpParams params = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl + "getScheduleTeamSet.do").tag(this).params(params).execute(new JsonCallback() {

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
				if (code == 1) {
					scheduleTeamOpen = data.getString("scheduleTeamOpen");
					if (TextUtils.equals(scheduleTeamOpen, "1")) {
						ivScheduleTeam.setImageResource(R.drawable.ic_intelligence_ussb_open);
					} else if (TextUtils.equals(scheduleTeamOpen, "0")) {
						ivScheduleTeam.setImageResource(R.drawable.ic_intelligence_usb_close);
					}
				}
			}
		});
	}

	/**
	 * Both close and open update scheduleTeamOpen only after code 1. After a failed request, the
	 * next click tries the same action again.
	 */
	private void scheduleTeamSetClose() {
		HttpParams params = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl + "scheduleTeamSetClose.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
				if (code == 1) {
					scheduleTeamOpen = "0";
					ivScheduleTeam.setImageResource(R.drawable.ic_intelligence_usb_close);
				}
			}
		});
	}

	private void scheduleTeamSetOpen() {
		HttpParams params = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl + "scheduleTeamSetOpen.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
				if (code == 1) {
					scheduleTeamOpen = "1";
					ivScheduleTeam.setImageResource(R.drawable.ic_intelligence_ussb_open);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.btnExitTeam){
			// Asks for confirmation first. On code 1 the stored team id is cleared, RESULT_OK is
			// set and the screen finishes. Otherwise the server message is shown.
			new AlertDialog(TeamSetActivity.this)
					.builder()
					.setTitle("提示")
					.setMsg("确定要退出" + RoleNames.getOrgName() + "？")
					.setPositiveButton("退出" + RoleNames.getOrgName(),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									HttpParams params = new HttpParams();
									OkGo.<String>post(MyApplication.baseUrl + "exitTeam.do").tag(TeamSetActivity.this).params(params).execute(new ProgressJsonCallback(TeamSetActivity.this, "提交数据") {

										@Override
										public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
											if (code == 1) {
												AppPreferenceStore.setTeamId(null);
												setResult(RESULT_OK);
												ToastUtil.show("退出" + RoleNames.getOrgName() + "成功!");
												finish();
											} else {
												showLongToast(msg);
											}
										}
									});
								}
							})
					.setNegativeButton("取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
		}
		// This is a separate if from the exit check, but the ids differ, so at most one branch
		// acts per click.
		if (v.getId() == R.id.llYinsi) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("teamSet", true);
			startIntent(PrivacySetActivity.class, map);
		}else if(v.getId() == R.id.ivKefu){
			HttpParams params = new HttpParams();
			// permissionId is null until getPermission.do succeeds, so a click before that is
			// ignored.
			if (permissionId == null) {
				return;
			}
			params.put("id", permissionId.intValue());
			// Sends the opposite of the current flag: 0 sends 1, and any other value sends 0. The
			// local state is then taken from the response, not from the value sent.
			params.put("kefu", kefu == 0?1:0);
			OkGo.<String>post(MyApplication.baseUrl + "updatePermission.do").tag(TeamSetActivity.this).params(params).execute(new ProgressJsonCallback(TeamSetActivity.this, "提交数据") {
				@Override
				public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
					if (code != 1) {
						showLongToast(msg);
						return;
					}
					JSONObject permission = data.getJSONObject("permission");
					kefu = permission.getInt("kefu");
					permissionId = permission.getInt("permissionId");
					ivKefu.setImageResource((kefu==1?R.drawable.ic_intelligence_ussb_open:R.drawable.ic_intelligence_usb_close));
					ToastUtil.showSuccess("保存成功");
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_set);
		setTitleMessage(RoleNames.getOrgName() + "设置");
		setBackButton();
		initInfo(R.id.llYinsi, RoleNames.getOrgName() + "隐私", "");
		btnExitTeam.setText("退出" + RoleNames.getOrgName());

		ivKefu.setOnClickListener(this);

		// Role 1 hides three rows, relabels the kefu texts and skips the schedule switch entirely,
		// so ivScheduleTeam gets no listener.
		if(AppPreferenceStore.getRole() == 1) {
			findViewById(R.id.llJiatuan).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvKefu)).setText("允许客服管理作品/资料");
			((TextView)findViewById(R.id.tvKefuRemark)).setText("打开此功能之后客服即可对您的作品/资料进行编辑");
			findViewById(R.id.llDiuqian).setVisibility(View.GONE);
			findViewById(R.id.llSchedule).setVisibility(View.GONE);
		}else{
			getScheduleTeamSet();
			// Each click sends close when the state is "1" and open when it is "0".
			ivScheduleTeam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.equals(scheduleTeamOpen, "1")) {
						scheduleTeamSetClose();
					} else if (TextUtils.equals(scheduleTeamOpen, "0")) {
						scheduleTeamSetOpen();
					}
				}
			});
		}
		//查询客服权限
		HttpParams params = new HttpParams();
		// The title progress is shown in onBefore and hidden in onAfter.
		OkGo.<String>post(MyApplication.baseUrl + "getPermission.do").tag(TeamSetActivity.this).params(params).execute(new JsonCallback() {

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}

			@Override
			public void onError(String s) {
				super.onError(s);
				ToastUtil.show(s);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
				// The raw response is stored before any check, so even an empty or non-1 response
				// replaces the saved permission.
				AppPreferenceStore.setPermission(rawData);
				if (TextUtils.isEmpty(rawData)) {
					return;
				}
				// kefu keeps its default 0 until a code-1 response arrives here or from
				// updatePermission.do.
				if (code == 1) {

					JSONObject permission = data.getJSONObject("permission");
					kefu = permission.getInt("kefu");
					permissionId = permission.getInt("permissionId");

					ivKefu.setImageResource((kefu==1?R.drawable.ic_intelligence_ussb_open:R.drawable.ic_intelligence_usb_close));
				}
			}
		});
	}
}
