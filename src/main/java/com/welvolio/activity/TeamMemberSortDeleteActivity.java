/*
 * Lets a team manager reorder and delete members across echelons. loadData fetches members per
 * echelon and flattens them into mData as an echelon map (echelonId, echelonName) followed by that
 * echelon's user maps (accessToken, name, avatar). The DragListView and ReorderAdapter edit this
 * list in place. Saving walks the current order and sends each user's position together with the
 * echelon of the nearest header above it. Deleting asks for confirmation, removes the member on
 * the server, then drops the row locally.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.ReorderAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.draglist.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberSortDeleteActivity extends BaseActivity {

	/** 拖拽排序列表 */
	private DragListView dragListView;

	/** 适配器 */
	private ReorderAdapter mAdapter = null;
	/**
	 * One flat list of headers and users; header rows have no accessToken, which is how Save tells
	 * them apart.
	 */
	private ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();

	@Override
	protected void loadData() {
		super.loadData();
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		OkGo.<String>post(MyApplication.baseUrl+"teamEchelonMemberList.do").tag(this).params(params).execute(new JsonCallback() {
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
				ToastUtil.showToast(s);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String dataRaw) throws Exception {
				JSONArray menberArry = data.getJSONArray("members");
				// Cleared and rebuilt on each load, so reloading never duplicates rows.
				mData.clear();
				for (int i = 0; i < menberArry.length(); i++) {
					// 添加梯队信息
					JSONObject jObjData = menberArry.getJSONObject(i);
					Map<String, String> echelonMap = new HashMap<String, String>();
					echelonMap.put("echelonId", jObjData.getString("echelonId"));
					echelonMap.put("echelonName",
							jObjData.getString("echelonName"));
					mData.add(echelonMap);
					JSONArray userArr = jObjData.getJSONArray("userList");
					for (int j = 0; j < userArr.length(); j++) {
						// 添加联系人
						JSONObject jObjData1 = userArr.getJSONObject(j);
						Map<String, String> userMap = new HashMap<String, String>();
						userMap.put("accessToken",
								jObjData1.getString("accessToken"));
						userMap.put("name", jObjData1.getString("name"));
						userMap.put("avatar", jObjData1.getString("avatar"));
						mData.add(userMap);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teammember_sort_delete);

		setBackButton();
		setTitleMessage("排序删除");

		setTitleButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each user becomes one JSON object. The whole array is sent as the single "data"
				// parameter.
				JSONArray jsons = new JSONArray();
				String echelonId = "";
				for (int i = 0; i < mData.size(); i++) {
					Map<String, String> map = mData.get(i);
					// A row without an accessToken is an echelon header, and its id applies to
					// every user after it until the next header. Users above the first header are
					// sent with an empty echelonId.
					if (TextUtils.isEmpty(map.get("accessToken"))) {
						echelonId = map.get("echelonId");
					} else {
						JSONObject json = new JSONObject();
						try {
							json.put("accessToken", map.get("accessToken"));
							// level is the index in the whole mData, headers included, so levels
							// rise but skip numbers. For [E1, u1, u2, E2, u3], it sends u1 at
							// level 1 in E1, u2 at level 2 in E1, and u3 at level 4 in E2.
							json.put("level", i);
							json.put("echelonId", echelonId);
							jsons.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				HttpParams params=new HttpParams();
				params.put("data", jsons.toString());
				OkGo.<String>post(MyApplication.baseUrl+"teamMemberSort.do").tag(TeamMemberSortDeleteActivity.this).params(params).execute(new ProgressJsonCallback(TeamMemberSortDeleteActivity.this,"提交数据") {
					
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String dataRaw) throws Exception {
						if (code == 1) {
							ToastUtil.showToast("保存成功！");
							// The screen closes only on code 1; any other code shows the message
							// and keeps the edited order on screen.
							TeamMemberSortDeleteActivity.this.finish();
						} else {
							showLongToast(msg);
						}
					}
				});
			}
		});

		// The adapter is created before loadData because the load callback notifies it.
		mAdapter = new ReorderAdapter(this, mData,new ReorderAdapter.OnDeleteListener() {
					@Override
					public void clickDelete(final int position) {
						// Removing yourself is refused before any dialog or request.
						if(TextUtils.equals(AppPreferenceStore.getAccessToken(), mData.get(position).get("accessToken"))){
							ToastUtil.showToast("不能从团队成员中移除自己！");
							return;
						}
						AlertDialog dlg = new AlertDialog(
								TeamMemberSortDeleteActivity.this).builder();
						dlg.setTitle("提示")
								.setMsg("确定要删除成员"
										+ mData.get(position).get("name") + "？")
								.setPositiveButton("确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												HttpParams params=new HttpParams();
												// Uses the position captured when delete was tapped;
												// the success callback removes the row at that same
												// index.
												params.put("deleteAccessToken", mData.get(position).get("accessToken"));
												OkGo.<String>post(MyApplication.baseUrl+"deleteTeamMember.do").tag(TeamMemberSortDeleteActivity.this).params(params).execute(new ProgressJsonCallback(TeamMemberSortDeleteActivity.this,"提交数据") {
													@SuppressWarnings("unchecked")
													@Override
													public void onSuccess(int code, String msg, JSONObject data, String dataRaw) throws Exception {
														if (code == 1) {
															ToastUtil.showMessage("删除成员成功！");
															// The row is removed locally only after the server
															// confirms, without reloading the list.
															mData.remove(position);
															mAdapter.notifyDataSetChanged();
														} else{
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
				});
		dragListView.setAdapter(mAdapter);

		loadData();

	}
}
