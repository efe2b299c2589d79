/*
 * Three buttons each open TeamKeFuCenterMemberAcitvity with a title and a type: 1 for schedule
 * management, 2 for works management and 3 for profile editing. That screen uses the type both in
 * its member-list request and to choose what tapping a member opens.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ab.ads.R;

import java.util.HashMap;

public class TeamKeFuCenterActivity extends BaseActivity {

	private Button btnSchedule,btnZuoping,btnZiliao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamkefucenter);
		setTitleMessage("超级客服");
		setBackButton();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		HashMap<String, Object> bundle = null;
		int type=0;
		if(v.getId() == R.id.btnSchedule){
			bundle = new HashMap<String, Object>();
			bundle.put("title", "档期管理");
			type=1;
		}else if(v.getId() == R.id.btnZuoping){
			bundle = new HashMap<String, Object>();
			bundle.put("title", "作品管理");
			type=2;
		}else if(v.getId() == R.id.btnZiliao){
			bundle = new HashMap<String, Object>();
			bundle.put("title", "资料编辑");
			type=3;
		}else {
			// Any other view id returns here, so startIntent is never reached with a null bundle.
			return;
		}
		bundle.put("type", type);
		startIntent(TeamKeFuCenterMemberAcitvity.class,bundle);
	}
}
