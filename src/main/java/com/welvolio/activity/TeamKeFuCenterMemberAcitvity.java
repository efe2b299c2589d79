/*
 * Lists the team's members grouped by echelon, fetched from teamKeCenterMemberList.do with the
 * team id and the type passed in by the intent. Each group is one ListView row that holds a
 * GridView of its members. Tapping a member whose kefuPermission is "0" offers to request
 * permission through askKefuPermission.do. Otherwise the type picks the next screen: 1 opens the
 * schedule screen, 2 adds a video or image-text work depending on role, and 3 opens the profile
 * editor. memberList is shared between the request callback, which rebuilds it, and the adapter,
 * which reads it.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamKeFuCenterMemberAcitvity extends BaseActivity {

	/**
	 * Each entry holds echelonName (a String) and userList (a list of per-member maps). Only
	 * loadMemberList fills it.
	 */
	private List<Map<String, Object>> memberList=new ArrayList<>();
	private ListView listView;
	private int type=0;
	TeamCenterAdapter teamCenterAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamcentermember);
		setBackButton();
		// Type 0 means the intent carried no type, and in that case the title is left unchanged.
		type=getIntent().getIntExtra("type", 0);
		if(type!=0){
			setTitleMessage(getIntent().getStringExtra("title"));
		}
		teamCenterAdapter = new TeamCenterAdapter();
		listView.setAdapter(teamCenterAdapter);
		loadMemberList();
	}
	
	/**
	 * Posts the team id and type. A title progress indicator shows from onBefore until onAfter,
	 * and errors appear as warnings. On success the list is cleared and rebuilt from json.members,
	 * so a repeated load replaces the rows rather than appending to them.
	 */
	private void loadMemberList(){
		HttpParams params = new HttpParams();
		params.put("id",AppPreferenceStore.getTeamId());
		params.put("type",type);
		OkGo.<String>post(MyApplication.serverUrl+"teamKeCenterMemberList.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}

			@Override
			public void onAfter(String response, Exception exception) {
				super.onAfter(response, exception);
				hideTitleProgress();
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				ToastUtil.showWarning(error);
			}

			@Override
			public void onSuccess(int code, String message, JSONObject json, String debug) throws Exception{
				JSONArray jsonArray = json.getJSONArray("members");
				memberList.clear();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject echelonJson= jsonArray.getJSONObject(i);
					Map<String, Object> map=new HashMap<>();
					map.put("echelonName",echelonJson.getString("echelonName"));
					JSONArray userJsonArray = echelonJson.getJSONArray("userList");
					List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
					for(int j=0;j<userJsonArray.length();j++){
						// Member fields are copied generically, so the grid binder reads name,
						// avatar, kefuPermission, accessToken and role by key.
						Map<String, Object> userMap = JsonUtils.jsonToMap(userJsonArray.getJSONObject(j));
						userList.add(userMap);
					}
					map.put("userList", userList);
					memberList.add(map);
				}

				teamCenterAdapter.notifyDataSetChanged();
			}
		});
	}

	class TeamCenterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is created and tagged only when a row view is inflated. Recycled rows
			// fetch it back from the tag.
			ViewHoler viewHoler = null;
			if (convertView == null) {
				viewHoler = new ViewHoler();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.listviewitem_teamcentermember, null);

				viewHoler.lEchelon = convertView.findViewById(R.id.lechelon);
				viewHoler.tvEchelon = (TextView) convertView.findViewById(R.id.tvechelon);
				viewHoler.gridView = (GridView) convertView.findViewById(R.id.gridView);
				convertView.setTag(viewHoler);
			} else {
				viewHoler = (ViewHoler) convertView.getTag();
			}
			
			String echelonName=memberList.get(position).get("echelonName").toString();
			// An empty echelon name hides the group header. The else branch must make the header
			// visible again, because a recycled row may have hidden it.
			if(TextUtils.isEmpty(echelonName)) {
				viewHoler.tvEchelon.setVisibility(View.GONE);
				viewHoler.lEchelon.setVisibility(View.GONE);
			}else {
				viewHoler.tvEchelon.setText(echelonName);
				viewHoler.tvEchelon.setVisibility(View.VISIBLE);
				viewHoler.lEchelon.setVisibility(View.VISIBLE);
			}
			
			List<Map<String, String>> userList = (List<Map<String, String>>) memberList.get(position).get("userList");
			// A new MapListAdapter is built on every bind, so the grid always shows this row's
			// members even when the row view is recycled.
			MapListAdapter adapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
				@Override
				public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
					holder.textViews.get(0).setText(item.get("name"));
					holder.textViews.get(0).setTextColor(getResources().getColor(com.ab.ads.R.color.black));
					ImageLoader2.loadThumbnail80(item.get("avatar"), holder.imageViews.get(0));
					holder.views.get(0).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// kefuPermission "0" blocks management. The dialog's button asks for
							// permission using the member's access token.
							if(TextUtils.equals("0",item.get("kefuPermission"))){
								new AlertDialog(TeamKeFuCenterMemberAcitvity.this).builder()
										.setTitle("提示")
										.setMsg("未开放档期/作品/资料管理权限！")
										.setPositiveButton("请求管理权限", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												HttpParams params = new HttpParams();
												params.put("memberAccessToken",item.get("accessToken"));
												OkGo.<String>post(MyApplication.serverUrl+"askKefuPermission.do").tag(TeamKeFuCenterMemberAcitvity.this).params(params).execute(new ProgressJsonCallback(TeamKeFuCenterMemberAcitvity.this,"提交数据") {
													@Override
													public void onSuccess(int code, String message, JSONObject json, String debug) throws Exception {
														// Code 1 means the request was sent. Code 2 means
														// permission was granted at once, so the item map is
														// set to "1" and the next tap on this member skips
														// the dialog without a reload. Any other code shows
														// the server message.
														if(code==1){
															ToastUtil.showSuccess("发送请求成功！");
														}else if(code==2){
															item.put("kefuPermission","1");
															showAlertDialog("已获得管理权限！");
															
														}else {
															showLongToast(message);
														}
													}
												});

											}
										}).setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										return;
									}
								}).show();
							}else {
							    Map<String, Object> bundle;
								// The schedule screen takes the token under accessToken, while the
								// works and profile screens take it under memberAccessToken.
								if(type==1) {
                                    bundle = new HashMap<String, Object>();
                                    bundle.put("name", item.get("name"));
                                    bundle.put("accessToken", item.get("accessToken"));
                                    startIntent(TeamKeFuCenterScheduleActivity.class, bundle);
                                }else if(type==2){
									// role must be a numeric string, or parseInt throws. Roles 2
									// and 4 go straight to adding a video, and 3 and 5 go to
									// adding an image-text work. Any other role, for example 1,
									// gets a sheet that offers both choices.
									String role=item.get("role").toString();
									int iRole=Integer.parseInt(role);
									if(iRole==2||iRole==4) {
										bundle = new HashMap<String, Object>();
										bundle.put("name", item.get("name"));
										bundle.put("memberAccessToken", item.get("accessToken"));
										startIntent(AddVideoActivity.class, bundle);
									}else if(iRole==3||iRole==5){
										bundle = new HashMap<String, Object>();
										bundle.put("name", item.get("name"));
										bundle.put("memberAccessToken", item.get("accessToken"));
										startIntent(AddTeletextActivity.class, bundle);
									}else {
										new ActionSheetDialog(TeamKeFuCenterMemberAcitvity.this)
												.builder()
												.setCancelable(true)
												.setCanceledOnTouchOutside(true)
												.addSheetItem("添加视频作品", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
													@Override
													public void onClick(int which) {
														Map<String, Object> bundle =new HashMap<String, Object>();
														bundle.put("name", item.get("name"));
														bundle.put("memberAccessToken", item.get("accessToken"));
														startIntent(AddVideoActivity.class, bundle);
													}
												}).addSheetItem("添加图文作品", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												Map<String, Object> bundle =new HashMap<String, Object>();
												bundle.put("name", item.get("name"));
												bundle.put("memberAccessToken", item.get("accessToken"));
												startIntent(AddTeletextActivity.class, bundle);
											}
										}).show();
									}
								}else if(type==3){
									bundle = new HashMap<String, Object>();
									bundle.put("name", item.get("name"));
									bundle.put("memberAccessToken", item.get("accessToken"));
									startIntent(TeamKefuCenterEditInfoActivity.class, bundle);
								}
							}
						}
					});

				}
			}, R.layout.gridviewitem);
			viewHoler.gridView.setAdapter(adapter);
			return convertView;
		}

		class ViewHoler {
			View lEchelon;
			TextView tvEchelon;
			GridView gridView;
		}

	}
}
