/*
 * Lets the user pick one team member from a server list and hand the team creator permission to
 * that member. loadData fetches the members into listDatas; tapping a row marks it with select 1,
 * marks every other row 0 and records that row's userAccessToken. The transfer label checks that a
 * token was picked, asks for confirmation, then posts the token and, when the reply code is 1,
 * returns RESULT_OK and closes.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.MapListAdapter.ItemBinder;
import com.welvolio.adapter.MapListAdapter.ViewHolder;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamTransferCreaterActivity extends BaseActivity {
	private TextView tvTransfer;
	private ListView listView;
	MapListAdapter adapter = null;
	private List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
	/**
	 * An empty value means no member has been picked yet; the transfer click checks this before
	 * sending anything.
	 */
	private String userAccessToken = "";
	
	/**
	 * Posts without parameters and, on success, rebuilds the list from the members array, one map
	 * per JSON object.
	 */
	@Override
	public void loadData() {
		HttpParams params = new HttpParams();
		OkGo.post(MyApplication.baseUrl + "teamTransferCreaterMemberList.do").tag(this)
				.params(params)
				.execute(new JsonCallback() {
					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
					}
					@Override
					public void onError(String msg) {
						super.onError(msg);
						ToastUtil.showToast(msg);
					}
					

					@Override
					public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
						// Cleared only when a response succeeds, so an error leaves the previous
						// rows in place.
						listDatas.clear();
						JSONArray jsonArray = data.getJSONArray("members");
						for(int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
							listDatas.add(map);
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_transfer_creater);
		setTitleMessage("创建人权限转移");
		setBackButton();
		
		adapter = new MapListAdapter(getApplicationContext(), listDatas,
				new ItemBinder() {

					@Override
					public void handle(ViewHolder holder, Map<String, String> map, int pos) {
						((VipImageView)holder.vipViews.get(0)).setImage(map.get("avatar"), 32);
						holder.textViews.get(0).setText(map.get("name"));

						// Only the exact string 1 counts as selected, so freshly loaded rows
						// without a select key show the unselected image.
						boolean selected = TextUtils.equals(map.get("select"), "1");
						holder.imageViews.get(0).setImageResource(selected? 2131166078 : 2131166079);
					}
				}, R.layout.activity_team_transfer_creater_item);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single selection is kept by hand: the tapped row gets 1, every other row 0, then
				// one notify redraws them all. Example with three rows, tapping position 2 leaves
				// flags 0, 0, 1.
				listDatas.get(position).put("select", "1");
				userAccessToken = listDatas.get(position).get("userAccessToken");
				for(int i = 0; i < listDatas.size(); i++) {
					if(i != position) {
						listDatas.get(i).put("select", "0");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		loadData();
		
		tvTransfer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty also treats null as empty, so a picked member whose map has no
				// userAccessToken counts as no choice.
				if(TextUtils.isEmpty(userAccessToken)) {
					showAlertDialog("请选择转让人");
					return;
				} else {
					new AlertDialog(TeamTransferCreaterActivity.this).builder().setTitle("提示").setMsg("确认转让团队创建人权限？")
					.setPositiveButton("确认", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							HttpParams params = new HttpParams();
							params.put("userAccessToken", userAccessToken);
							OkGo.post(MyApplication.baseUrl + "teamTransferCreaterAuth.do").tag(TeamTransferCreaterActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(TeamTransferCreaterActivity.this, "提交数据") {
										@Override
										public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
											// Only code 1 finishes the screen; for any other code
											// this override does nothing and the user can try
											// again.
											if(code == 1) {
												ToastUtil.showToast("转让权限成功！");
												setResult(RESULT_OK);
												finish();
											}
										}
									});
						} 
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
				}
				
			}
		});
	}

}
