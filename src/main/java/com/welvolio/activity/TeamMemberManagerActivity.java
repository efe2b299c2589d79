/*
 * Team management menu. onCreate labels the invite, sort/delete and echelon rows. It also reads
 * the stored team JSON and, when the team's createAccessToken matches the logged-in user's token,
 * shows and labels the add-admin row and its v_add_admin view. onClick maps each row id to the
 * screen it opens.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ab.ads.R;
import com.welvolio.util.AppPreferenceStore;

import org.json.JSONObject;

public class TeamMemberManagerActivity extends BaseActivity{
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Ids that match no row return early, so startIntent is never reached with a null class.
		Class<?>  activityClass=null;
		if (v.getId()==R.id.l_add_member) {
			activityClass=TeamMemeberAddActivity.class;
		}else if (v.getId()==R.id.l_sort_delete) {
			activityClass=TeamMemberSortDeleteActivity.class;
		}else if (v.getId()==R.id.l_echelon) {
			activityClass=EchelonManagerActivity.class;
		}else if (v.getId()==R.id.l_add_admin) {
			activityClass=TeamAdminAddActivity.class;
		} else {
			return;
		}
		startIntent(activityClass);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_meember_manager);
		setTitleMessage("团队管理");
		setBackButton();
		
		initInfo(R.id.l_add_member, "邀请新成员", "");
		initInfo(R.id.l_sort_delete, "排序与删除", "");
		initInfo(R.id.l_echelon, "梯队管理", "");
		
		try {
			// Any parse failure falls into the catch below, leaving the screen with its three
			// basic rows and the admin row at its layout visibility.
			String teamJson=AppPreferenceStore.getTeamInfo();
			if(!TextUtils.isEmpty(teamJson)){
				JSONObject jObj=new JSONObject(teamJson);
				int result= jObj.getInt("result");
				String message= jObj.getString("message");
				if (result == 1) {
					JSONObject data = jObj.getJSONObject("data");
					JSONObject teamInfo = data.getJSONObject("teamInfo");
					String createAccessToken=teamInfo.getString("createAccessToken");
					String userAccessToken=AppPreferenceStore.getAccessToken();
					// The creator check compares the team's createAccessToken with the token of
					// the logged-in user.
					if(TextUtils.equals(createAccessToken, userAccessToken)){
						// 管理员管理
						findViewById(R.id.l_add_admin).setVisibility(View.VISIBLE);
						findViewById(R.id.v_add_admin).setVisibility(View.VISIBLE);
						initInfo(R.id.l_add_admin, "添加管理员", "");
					}
				} else {
					showLongToast(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
