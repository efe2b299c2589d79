/*
 * Shows a team's echelons as a list loaded from the server and lets the user add one, rename one,
 * move one up or delete one. loadData posts the stored team id to listEchelon.do, refills listData
 * from the returned "echelons" array and refreshes the adapter. Every successful add, rename,
 * move-up or delete calls loadData again, so the list follows the server's order and fields.
 * listData is shared by the adapter, the level given to a new echelon and the rename dialog.
 * editText is reassigned whenever a dialog is built, so a confirm handler reads the input of the
 * dialog opened last.
 */
package com.welvolio.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 梯队管理
 */
public class EchelonManagerActivity extends BaseActivity {
	private			ListView					listView;
	/**
	 * One string map per echelon, as parsed from the server. The adapter renders this same list
	 * object, so it is changed in place (clear, add, remove) and then followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	List<Map<String, String>>					listData	= new ArrayList<Map<String, String>>();
	/**
	 * Input box of the add or rename dialog that was built most recently. Each dialog overwrites
	 * it when it opens.
	 */
	private			EditText					editText	= null;
	private			MapListAdapter				adapter		= null;

	
	@Override
	protected void loadData() {
		// Fetches every echelon of the stored team. The title-bar progress is shown in onBefore
		// and hidden in onAfter, which runs after both success and error.
		super.loadData();
		HttpParams params = new HttpParams();
		
		//添加公共参数
		params.put("teamId", AppPreferenceStore.getTeamId());

		PostRequest request = OkGo.post(MyApplication.baseUrl + "listEchelon.do").tag(this)
		.params(params);
		request.execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			
			@Override
			public void onAfter(String body, Exception e) {
				super.onAfter(body, e);
				hideTitleProgress();
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				ToastUtil.showError(error);
			}

			@Override
			public void onSuccess(int code, String body, JSONObject object, String message) throws Exception {
				JSONArray jsonArray = object.getJSONArray("echelons");
				// The list is cleared only once a successful response arrives, so a failed request
				// leaves the previous rows on screen.
				listData.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
					listData.add(map);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_echelon_manager);
		setBackButton();
		setTitleMessage("梯队管理");
		setTitleButton("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(EchelonManagerActivity.this, R.style.mydialog);
				// Tapping outside does not close the dialog. Only the cancel button or a
				// successful save dismisses it.
				dialog.setCanceledOnTouchOutside(false);

				//一个自定义的布局，作为显示的内容
				View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.echelon_update, null);
				
				editText = (EditText) contentView.findViewById(R.id.etInput);
				//取消dialog
				((TextView) contentView.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//确认添加
				((TextView) contentView.findViewById(R.id.tvConfirm)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String editTextStr = editText.getText().toString();
						// The check uses the trimmed text, so a name made only of spaces is
						// rejected with a toast and the dialog stays open.
						if (TextUtils.isEmpty(editTextStr.trim())) {
							ToastUtil.showToast("梯队名称不能为空");
						} else {
							// The new level is the current row count plus one. For example, with 3
							// echelons loaded the new one is sent as level 4, after the last. The
							// count comes from listData, which reflects the last successful load.
							HttpParams params = new HttpParams();
							
							//添加公共参数
							params.put("teamId", AppPreferenceStore.getTeamId());

							//设置要添加的梯队名称
							params.put("name", editText.getText().toString().trim());
							
							//设置梯队等级，实际是根据集合的大小
							params.put("level", listData.size() + 1);
							
							OkGo.post(MyApplication.baseUrl + "addEchelon.do").tag(EchelonManagerActivity.this)
							.params(params).execute(new ProgressJsonCallback(EchelonManagerActivity.this, "提交数据") {
								@Override
								public void onSuccess(int code, String body, JSONObject object, String message) throws Exception {
									ToastUtil.showToast("保存成功!");
									dialog.dismiss();
									// Reloads instead of inserting locally, so the new row gets
									// server fields such as echelonId that the move-up, delete and
									// rename handlers need.
									EchelonManagerActivity.this.loadData();
								}
							});
						}
					}
				});
				dialog.setContentView(contentView);
				dialog.show();

			}
		});
		
		//设置列表管理
		adapter = new MapListAdapter(getApplicationContext(), listData, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(final MapListAdapter.ViewHolder holder, final Map<String, String> map, final int position) {
				//设置名称
				holder.textViews.get(0).setText(map.get("name"));
				
				//处理顶的事件
				holder.actions.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//最顶上的不能再顶了
						if (position == 0) {
							ToastUtil.showToast("顶不动了额！");
							return;
						}
						
						final HttpParams params = new HttpParams();
						
						//添加公共参数
						params.put("teamId", AppPreferenceStore.getTeamId());
						
						//设置梯队id，用来找到要上移的对象
						params.put("id", map.get("echelonId"));

						// Sends the team id and the row's echelonId. The new order is shown only
						// after the reload in onSuccess.
						OkGo.post(MyApplication.baseUrl + "upEchelon.do").tag(EchelonManagerActivity.this)
						.params(params).execute(new ProgressJsonCallback(EchelonManagerActivity.this, "提交数据") {
							@Override
							public void onSuccess(int code, String body, JSONObject object, String message) throws Exception {
								ToastUtil.showToast("操作成功!");
								EchelonManagerActivity.this.loadData();
							}
						});
					}
				});

				//处理删除
				holder.actions.get(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//由于是删除，给个确认操作
						new AlertDialog(EchelonManagerActivity.this).builder().setTitle("提示").setMsg("确定要删除梯队？").setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The delete request carries only the echelonId, without a team
								// id.
								HttpParams params = new HttpParams();
								
								//设置梯队id，用来找到要删除的对象
								params.put("id", map.get("echelonId"));

								OkGo.post(MyApplication.baseUrl + "deleteEchelon.do").tag(EchelonManagerActivity.this)
								.params(params).execute(new ProgressJsonCallback(EchelonManagerActivity.this, "提交数据") {
									@Override
									public void onSuccess(int code, String body, JSONObject object, String message) throws Exception {
										ToastUtil.showToast("删除梯队成功！");
										//手动删除item
										listData.remove(position);
										adapter.notifyDataSetChanged();
												
										//重新加载数据
										EchelonManagerActivity.this.loadData();
									}
								});

							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				});
			}
		}, R.layout.echelon_item);
		listView.setAdapter(adapter);
		
		//设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				//设置框
				final Dialog dialog = new Dialog(EchelonManagerActivity.this, R.style.mydialog);
				dialog.setCanceledOnTouchOutside(false);
						
				//一个自定义的布局，作为显示的内容
				View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.echelon_update, null);

				editText = (EditText) contentView.findViewById(R.id.etInput);
				// arg2 is the tapped row's index into listData. The dialog is pre-filled with that
				// echelon's current name.
				editText.setText(listData.get(arg2).get("name"));
						
				//取消键
				((TextView) contentView.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
						
				//确定键
				((TextView) contentView.findViewById(R.id.tvConfirm)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String editTextStr = editText.getText().toString();
						if (TextUtils.isEmpty(editTextStr.trim())) {
							 ToastUtil.showToast("梯队名称不能为空");
 						} else {
							HttpParams params = new HttpParams();
							params.put("teamId", AppPreferenceStore.getTeamId());
							params.put("name", editText.getText().toString().trim());
							// Posts to the same endpoint as adding, but sends the row's echelonId
							// and its existing level so the level is unchanged.
							params.put("id", listData.get(arg2).get("echelonId"));
							params.put("level", listData.get(arg2).get("level"));

							OkGo.post(MyApplication.baseUrl + "addEchelon.do").tag(EchelonManagerActivity.this)
							.params(params).execute(new ProgressJsonCallback(EchelonManagerActivity.this, "提交数据") {
								@Override
								public void onSuccess(int code, String body, JSONObject object, String message) throws Exception {
									ToastUtil.showToast("保存成功!");
									dialog.dismiss();
											
									//重新加载数据
									EchelonManagerActivity.this.loadData();
								}
							});
						}
					}
				});
						
				dialog.setContentView(contentView);
				dialog.show();
			}
		});

		// The first load runs after the adapter exists, because the success callback calls
		// adapter.notifyDataSetChanged.
		loadData();
	}
}
