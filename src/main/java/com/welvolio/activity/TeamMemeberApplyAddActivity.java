/*
 * Searches teams on the server and lets the user apply to join one. On creation it reads the
 * stored user info and, when its result is 1, lists the teams in the user's province; the search
 * button instead searches by the typed team name. Each response replaces dataList in place and
 * toggles between the list and the empty label. Every row shows the team's logo, name and
 * province, with an apply button that confirms, posts the teamId and closes the screen once the
 * server accepts. Tapping the row opens the team's home page in WebActivity.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamMemeberApplyAddActivity extends BaseActivity{

	private ListView listView;
	private EditText edtKey;
	private Button btnSearch;
	private TextView tvEmpty;
	
	private MapListAdapter adapter;
	/**
	 * Shared with the adapter by reference, so it is only cleared and refilled, never replaced.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	
	/**
	 * At least one of province or teamName must be non-empty, otherwise a warning toast is shown
	 * and no request is sent; province is sent only when present, while name is always put.
	 */
	protected void loadData(String province, String teamName) {
		if(TextUtils.isEmpty(province)&&TextUtils.isEmpty(teamName)){
			ToastUtil.showWarning("团队名称不能为空");
			return;
		}
		HttpParams params = new HttpParams();
	    if(!TextUtils.isEmpty(province)) params.put("province", province);
		params.put("name", teamName);
		OkGo.<String>post(MyApplication.baseUrl+ "teamSearchList.do")
		.tag(this)
		.params(params)
		.execute(new ProgressJsonCallback(this, "加载数据") {
			
			@Override
			public void onSuccess(int result, String message, JSONObject data, String rawBody)
					throws Exception {
				JSONArray teams = data.getJSONArray("teams");
				// Clearing first makes each response replace the previous results rather than
				// append to them.
				dataList.clear();
				for(int i=0; i<teams.length();i++){
					Map<String, String> map = JsonUtils.jsonToMap(teams.getJSONObject(i));
					dataList.add(map);
				}
				// An empty result hides the list and shows the empty label; any rows reverse that.
				if(dataList.isEmpty()){
					tvEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					tvEmpty.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
			case R.id.btnSearch:
				// Search sends no province, and because the text is trimmed, input of only spaces
				// counts as empty and is rejected by loadData.
				loadData(null,edtKey.getText().toString().trim());
				break;
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memeber_applyadd);
		setTitleMessage("申请加入团队");
		edtKey.setHint("请输入团队名称");
		setBackButton();
		btnSearch.setOnClickListener(this);
		adapter = new MapListAdapter(getApplicationContext(), dataList,new MapListAdapter.ItemBinder() {
			public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, final int position) {
				ImageLoader2.loadThumbnail100(item.get("logo"), holder.images.get(0));
				holder.texts.get(0).setText(item.get("name"));
				holder.texts.get(1).setText(item.get("province"));
				holder.buttons.get(0).setText("申请加入");
				holder.buttons.get(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The prompt names the team from dataList at the bound position, while the
						// request below uses teamId from the map captured when the row was bound.
						new AlertDialog(TeamMemeberApplyAddActivity.this).builder().setTitle("提示")
						.setMsg("确定要申请加入"+dataList.get(position).get("name")+"团队?")
						.setPositiveButton("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								HttpParams params = new HttpParams();
							    params.put("teamId", item.get("teamId"));
								OkGo.<String>post(MyApplication.baseUrl+ "applyJoinTeam.do")
								.tag(TeamMemeberApplyAddActivity.this)
								.params(params)
								.execute(new ProgressJsonCallback(TeamMemeberApplyAddActivity.this, "提交数据") {
									
									@Override
									public void onSuccess(int result, String message, JSONObject data, String rawBody)
											throws Exception {
										// Only result 1 counts as success: confirming the dialog
										// finishes this activity; any other result shows the
										// server's message.
										if(result==1){
											new AlertDialog(TeamMemeberApplyAddActivity.this).builder().setTitle("提示")
											.setMsg("发送申请成功，等待团队管理员处理！")
											.setPositiveButton("确定", new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													TeamMemeberApplyAddActivity.this.finish();
												}
											}).show();
										}else{
											showLongToast(message);
										}
									}
								});
							}
						}).setNegativeButton("取消",  new View.OnClickListener() {
							public void onClick(View arg0) {
								
							}
						}).show();
					}
				});
			}
		}, R.layout.page_team_manager_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// The WebActivity title is the team name followed by a fixed suffix, and href is
				// the team's homeUrl.
				Map<String, String> bundle = new HashMap<String, String>();
				bundle.put("title",dataList.get(position).get("name") + "团队主页");
				bundle.put("href", dataList.get(position).get("homeUrl"));
				startIntent(WebActivity.class, bundle);
			}
		});
		

		// Initial load: any missing key or malformed JSON in the stored user info is caught here,
		// so the screen stays empty and no request is made; an empty store skips loading too.
		try{
			String userInfo = AppPreferenceStore.getUserInfo();
			if(!TextUtils.isEmpty(userInfo)){
				JSONObject jsonObject = new JSONObject(userInfo);
				int result = jsonObject.getInt("result");
				String message = jsonObject.getString("message");
				if(result==1){
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject info = data.getJSONObject("info");
					String province = info.getString("province");
					loadData(province, null);
				}else{
					showLongToast(message);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
