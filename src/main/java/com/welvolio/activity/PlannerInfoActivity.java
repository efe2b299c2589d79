/*
 * Builds the planner's profile page: a header with avatar and name, menu rows wired by initMenu,
 * and one onClick that sends each row to another screen. The header is first filled from the user
 * info cached in AppPreferenceStore, then refreshed by the static loadUserInfo request on resume
 * while isRefresh is true. Both paths also store the team id and, when it is non-empty, the static
 * teamAdmin value that the team row uses to choose where to go.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.tencentim.TencentImConversationListActivity;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.view.ActionSheetDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class PlannerInfoActivity extends BaseActivity {
	private View lInfo;
	private ImageView ivAvatar;
	private TextView tvName;
	public static TextView tvMessageCount;

	/**
	 * Shared static flag checked by onResume; it starts true, so the profile is requested again on
	 * every resume until something sets it to false.
	 */
	public static boolean isRefresh = true;
	/**
	 * Left unchanged when the user info has an empty team id, so it keeps whatever value an
	 * earlier load stored.
	 */
	public static String teamAdmin;
	private View lMessage;

	/**
	 * Makes a menu row clickable through this activity's onClick, sets its icon and label in the
	 * row's child views and hides a third child; it is also called again after a click to redraw
	 * the row.
	 */
	public void initMenu(int layoutId, int img_id, String text) {
		View layout = findViewById(layoutId);
		layout.setOnClickListener(this);
		((ImageView) layout.findViewById(2131231461)).setImageResource(img_id);
		((TextView) layout.findViewById(2131233400)).setText(text);
		((ImageView) layout.findViewById(2131231482)).setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadUserInfo(this, ivAvatar, tvName);
	}

	/** userInfo.do for 我的 (PlannerInfoActivity, the planner's PlannerMeActivity): avatar and name shown; profile, team id and team role kept. */
	static void loadUserInfo(Object tag, final ImageView ivAvatar, final TextView tvName) {
		HttpParams params = new HttpParams();

		OkGo.<String>post(MyApplication.serverUrl + "userInfo.do")
				.tag(tag)
				.params(params)
				.execute(new JsonCallback() {

					@Override
					public void onSuccess(int result, String message, JSONObject dataObject, String dataStr) throws Exception {

						// org.json getJSONObject and getString throw when a key is absent, so a
						// missing info, avatar, name or teamId stops the later steps, including
						// the caching and team fields.
						JSONObject info = dataObject.getJSONObject("info");
						String avatar = info.getString("avatar");
						String name = info.getString("name");
						ImageLoader2.loadThumbnail80(avatar, ivAvatar);
						tvName.setText("" + name);
						// The whole dataStr is cached before the team fields are stored, and
						// onCreate reads it back to fill the header without waiting for the
						// network.
						AppPreferenceStore.setUserInfo(dataStr);
						AppPreferenceStore.setTeamId(info.getString("teamId"));
						if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId())) {
							teamAdmin = info.getString("teamAdmin");
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result acts: request 111, started from the no-team action sheet, opens
		// TeamTabActivity, while request 100 from the info row and any other code, such as 121
		// from the home URL row, do nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 100:
					break;
				case 111:
					startIntent(TeamTabActivity.class);
					break;

				default:
					break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.lInfo:
				startIntentForResult(InfoActivity.class, 100);
				break;
			case 2131231977:
				startIntent(HomeInfoActivity.class);
				break;
			case 2131232065:
				startIntent(SetActivity.class);
				break;
			case 2131231931:
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("title", "");
				params.put("href", "");
				startIntent(WebActivity.class, params);
				break;
			case 2131232194:
				HashMap<String, Object> params3 = new HashMap<String, Object>();
				params3.put("title", "");
				params3.put("href", "");
				startIntent(WebActivity.class, params3);
				break;

			default:
				break;
		}
		// Both the switch above and this chain run for every click, one comparing ids in cases and
		// the other comparing ids or the view itself.
		if (v.getId() == 2131231823) {
			startIntent(FeedBackActivity.class);
		} else if (v.getId() == 2131232120) {
			// Without a team id, an action sheet offers TeamAddActivity, whose OK result comes
			// back as request 111, or TeamMemeberApplyAddActivity; with a team id, teamAdmin equal
			// to 1 opens TeamTabActivity and any other value opens TeamCenterActivity.
			if (TextUtils.isEmpty(AppPreferenceStore.getTeamId())) {
				new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startIntentForResult(TeamAddActivity.class, 111);
							}
						}).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startIntent(TeamMemeberApplyAddActivity.class);
					}
				}).show();
			} else {
				Class<?> cl = TextUtils.equals(teamAdmin, "1") ? TeamTabActivity.class : TeamCenterActivity.class;
				startIntent(cl);
			}
			// Records the flag in preferences and redraws the row with initMenu.
			AppPreferenceStore.setTeamNew(1);
			initMenu(2131232120, 2131165745, "");
		} else if (v.getId() == 2131231841) {
			startIntentForResult(HomeUrlActivity.class, 121);
			AppPreferenceStore.setHomeUrlNew(1);
			initMenu(2131231841, 2131166033, "");

		} else if (v == lMessage) {
			startIntent(TencentImConversationListActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_me);
		setTitleMessage("");

		tvMessageCount = (TextView) findViewById(R.id.tvMessageCount);
		lInfo.setOnClickListener(this);
		initMenu(2131231977, 2131165737, "");
		initMenu(2131231841, 2131166033, "");

		String userInfo = AppPreferenceStore.getUserInfo();
		if (!TextUtils.isEmpty(userInfo)) {
			JSONObject dataObject;
			try {
				// The cached string is expected to hold a top-level data object that contains
				// info; any parse failure is printed and the header stays empty until the network
				// load fills it.
				dataObject = new JSONObject(userInfo).getJSONObject("data");

				JSONObject info = dataObject.getJSONObject("info");
				String avatar = info.getString("avatar");
				String name = info.getString("name");
				ImageLoader2.loadThumbnail80(avatar, ivAvatar);
				tvName.setText("" + name);
				AppPreferenceStore.setTeamId(info.getString("teamId"));
				if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId())) {
					teamAdmin = info.getString("teamAdmin");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

}
