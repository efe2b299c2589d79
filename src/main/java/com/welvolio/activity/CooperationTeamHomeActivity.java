/*
 * Shows one team's home page, lets the user add or cancel cooperation with that team, searches the
 * team's schedule for a chosen date and time slot, and shares either the team or the search
 * result. onCreate reads teamId from the intent, attaches click listeners, binds three grids to
 * their lists, then calls loadData, whose response fills the header, the member grid and the share
 * fields. teamId is sent with every request, and the cooperation flag ("1" or "0") is set by
 * loadData and by the add and cancel responses. The click handler reads that flag to choose
 * between adding and cancelling. Share fields set by the network callbacks are later read by the
 * share dialogs.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.UserListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.CooperationShareDialog;
import com.welvolio.view.CooperationUserAddDialog;
import com.welvolio.view.ScheduleDateDialog;
import com.welvolio.view.ScrollGridView;
import com.welvolio.view.SharePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationTeamHomeActivity extends BaseActivity {
	/**
	 * lMember and lSearchScheduleResult are swapped by visibility: a search shows the result
	 * panel, and tapping lTopView shows the member panel again.
	 */
	private View lShareResult, lScheduleSearch,
    lShare, lCooperation, lTopView, lYiDing, lMember, lSearchScheduleResult;


	private ImageView  ivTeamLogo, ivCooperation;
	private TextView tvTeamName, tvCity, tvCooperation, tvPercent, tvAdvice, 
	tvScheduleDate;
	
	/**
	 * Each list below is wrapped directly by its adapter, so the code changes the list in place
	 * and then calls notifyDataSetChanged rather than replacing it.
	 */
	private List<Map<String,String>> userListDatas = new ArrayList<Map<String,String>>();
	private ScrollGridView userGridView;
	private UserListAdapter userAdapter;
	
	/**
	 * Filled from the search response's "users" array; cleared before each search fills it again.
	 */
	private List<Map<String,String>> userWeiDingListDatas = new ArrayList<Map<String,String>>();
	private ScrollGridView userWeiDingGridView;
	private UserListAdapter userWeiDingAdapter;
	
	/**
	 * Filled from the search response's "yiDingUsers" array; cleared before each search fills it
	 * again.
	 */
	private List<Map<String,String>> yiDingListDatas = new ArrayList<Map<String,String>>();
	private ScrollGridView yiDingUserGridView;
	private UserListAdapter yingDingAdapter;
      

    /**
     * The plain share fields come from loadData, the Cooperation ones feed the second share
     * target, and the SearchResult ones stay null until a search succeeds.
     */
    private String shareLogo,shareTitle,shareUrl, teamId, shareCooperationUrl,
    shareCooperationLogo, shareCooperationTitle, cooperation,shareSearchResultUrl,
    shareSearchResultTitle,shareSearchResultLogo;
    
    private CooperationUserAddDialog cooperationUserAddDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation_team_home);
		setTitleMessage("团队主页");
		setBackButton();

		// getStringExtra returns null when the extra is absent, and that null is still put into
		// every request's params.
		teamId = getIntent().getStringExtra("teamId");

		lScheduleSearch.setOnClickListener(this);
		lShareResult.setOnClickListener(this);
		lTopView.setOnClickListener(this);
		lCooperation.setOnClickListener(this);
	
		userAdapter = new UserListAdapter(this,getApplicationContext() , userListDatas);
		userGridView.setAdapter(userAdapter);
		userWeiDingAdapter = new UserListAdapter(this, getApplicationContext(), userWeiDingListDatas);
		userWeiDingGridView.setAdapter(userWeiDingAdapter);
		yingDingAdapter = new UserListAdapter(this, getApplicationContext(), yiDingListDatas);
		yiDingUserGridView.setAdapter(yingDingAdapter);
		
		loadData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		HttpParams params = new HttpParams();
		params.put("teamId", teamId);
		// POSTs teamId; onBefore shows a progress dialog, onAfter closes it, and onError shows a
		// toast instead of touching the views.
		OkGo.post(MyApplication.baseUrl+"getCooperationTeamHomeInfo.do")
		.tag(this)
		.params(params).execute(new com.welvolio.callback.JsonCallback() {
			@Override
			public void onSuccess(int result, String msg, JSONObject jsonObject, String body) throws Exception {
				//加载图片
				ImageLoader2.loadThumbnail100(jsonObject.getString("logo"), ivTeamLogo);
				tvTeamName.setText(jsonObject.getString("name"));
				tvCity.setText(jsonObject.getString("province")+" "+jsonObject.getString("city"));
				setTitleMessage(jsonObject.getString("name"));
				
				// Appends to the current list without clearing it first.
				userListDatas.addAll(JsonUtils.jsonArrayToMapList( jsonObject.getJSONArray("users")));
				userAdapter.notifyDataSetChanged();
				
				// The team share button gets its listener only here, so it does nothing until the
				// share fields below have been read.
				lShare.setOnClickListener(CooperationTeamHomeActivity.this);
				shareLogo = jsonObject.getString("shareLogo");
				shareTitle = jsonObject.getString("shareTitle");
				shareUrl = jsonObject.getString("shareUrl");
				shareCooperationUrl = jsonObject.getString("shareCooperationUrl");
				shareCooperationTitle = jsonObject.getString("shareCooperationTitle");
				shareCooperationLogo = jsonObject.getString("shareCooperationLogo");
				
				cooperation = jsonObject.getString("cooperation");
				// Only the exact string "1" shows the cooperated state; any other value shows the
				// default icon and black "合作" label.
				if(TextUtils.equals(cooperation, "1")) {
					ivCooperation.setImageResource(R.drawable.icon_co_opertion_sel);
					tvCooperation.setText("已合作");
					tvCooperation.setTextColor(getResources().getColor(R.color.red));
				}else {
					ivCooperation.setImageResource(R.drawable.icon_co_opertion);
					tvCooperation.setText("合作");
					tvCooperation.setTextColor(getResources().getColor(R.color.black));
				}
				
			}
	
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showProgressDialog("加载中");
			}
			
			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				ToastUtil.showError(errorMsg);
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				closeProgressDialog();
			}
			  
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.lShareResult){
			// Uses the search-result share fields, which are set only by a successful
			// searchSchedule response.
			new SharePopupWindow(this,this, shareSearchResultTitle, "",
			 shareSearchResultLogo, shareSearchResultUrl, new ShareHelper.ShareCallback() {
				
				@Override
				public void success() {}
				
				@Override
				public void start() {}
			}).show(this);
		}else if(v.getId()==R.id.lTopView) {
			lMember.setVisibility(View.VISIBLE);
			lSearchScheduleResult.setVisibility(View.GONE);
		}else if(v.getId()==R.id.lCooperation) {
			// Only the exact string "0" sends an add request; any other value, including "1" or a
			// null flag before loadData returns, opens the cancel confirmation.
			if(TextUtils.equals(cooperation, "0")) {
				
	    		//添加合作
	    		HttpParams params = new HttpParams();
				params.put("teamId", teamId);
				OkGo.post(MyApplication.baseUrl+"addCooperationTeam.do")
				.tag(this)
				.params(params).execute(new ProgressJsonCallback(
				CooperationTeamHomeActivity.this, "提交数据") {
					@Override
					public void onSuccess(int result, String msg, JSONObject jsonObject, String body) throws Exception {
						// The flag and the views change only when the server returns result 1; any
						// other result leaves the state as it was.
						if(result==1) {
							ToastUtil.showSuccess(msg);
							cooperation = "1";
							ivCooperation.setImageResource(R.drawable.icon_co_opertion_sel);
							tvCooperation.setText("已合作");
							tvCooperation.setTextColor(getResources().getColor(R.color.red));
						}
					}	
				});
	    	}else {
	    		// Cancelling needs a confirmation; the negative button only closes the dialog.
	    		new AlertDialog(this).builder()
	    		.setTitle("提示")
	    		.setMsg("确定取消团队合作？")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HttpParams params = new HttpParams();
						params.put("teamId", teamId);
						OkGo.post(MyApplication.baseUrl+"cancelCooperationTeam.do")
						.tag(CooperationTeamHomeActivity.this)
						.params(params).execute(new ProgressJsonCallback(
						CooperationTeamHomeActivity.this, "提交数据") {
							@Override
							public void onSuccess(int result, String msg, JSONObject jsonObject, String body) throws Exception {
								if(result==1) {
									ToastUtil.showSuccess(msg);
									// Resetting the flag to "0" makes the next tap send an add
									// request again.
									cooperation = "0";
									tvCooperation.setText("+合作");
									ivCooperation.setImageResource(R.drawable.icon_co_opertion);
									tvCooperation.setTextColor(getResources().getColor(R.color.black));
								}
							}	
						});
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {}
				}).show();
	    	}

		}else if(v.getId() == R.id.lScheduleSearch) {
		    // The dialog hands back the chosen date string and time slot, and searchSchedule runs
		    // with both.
		    BottomPushPopupWindow<Void> menuDialog = new ScheduleDateDialog(this, new ScheduleDateDialog.CallBack() {
		    		@Override
		    		public void selectDate(String schduleDate, int time) {
		    			searchSchedule(schduleDate, time);
		    		}
		    	});
		    	menuDialog.show(CooperationTeamHomeActivity.this);
		}else if(v.getId() == R.id.lShare) {
			// Offers two share targets: the team page and the cooperation link, both read by
			// loadData.
			new CooperationShareDialog(this, this, shareLogo,
			shareTitle, shareUrl, shareCooperationLogo, shareCooperationTitle, 
			shareCooperationUrl).show(CooperationTeamHomeActivity.this);
		}
		
	}

	/**
	 * 查询
	 * @param scheduleDate
	 */
	private void searchSchedule(String scheduleDate, int time) {
		// Sends teamId, the date string and the time slot; progress, error and cleanup handling
		// follow the same pattern as loadData.
		HttpParams params = new HttpParams();
		params.put("teamId", teamId);
		params.put("scheduleDate", scheduleDate);
		params.put("time", time);
		OkGo.post(MyApplication.baseUrl+"searchCooperationTeamHomeSchedule.do")
		.tag(this)
		.params(params).execute(new com.welvolio.callback.JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showProgressDialog("查询中");
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				closeProgressDialog();
			}
			
			@Override
			public void onError(String errorMsg) {
				super.onError(errorMsg);
				ToastUtil.showError(errorMsg);
			}
			  
			@Override
			public void onSuccess(int result, String msg, JSONObject jsonObject, String body) throws Exception {
				//重新加载数据
				lSearchScheduleResult.setVisibility(View.VISIBLE);
				lMember.setVisibility(View.GONE);
			    try {
					// The date is expected as yyyy-MM-dd and shown as yyyy年M月d日 (zero-padded month
					// and day lose their padding), followed by the label from Schedule.getTimeStr;
					// a parse failure is only logged, and the rest of the response is still
					// applied.
					tvScheduleDate.setText(new SimpleDateFormat("yyyy年M月d日").format(new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate))+
					" "+Schedule.getTimeStr(time));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Both lists are cleared first so a new search replaces, rather than adds to, the
				// previous result.
				userWeiDingListDatas.clear();
				yiDingListDatas.clear();
				
				shareSearchResultUrl = jsonObject.getString("shareUrl");
				shareSearchResultTitle = jsonObject.getString("shareTitle");
				shareSearchResultLogo = jsonObject.getString("shareLogo");
				
				
				JSONArray usersJsonArray = jsonObject.getJSONArray("users");
				// Each JSON array is turned into a list of string maps and added to the list its
				// grid adapter holds; both adapters are then notified.
				userWeiDingListDatas.addAll(JsonUtils.jsonArrayToMapList(usersJsonArray));
				JSONArray yiDingUsersJsonArray = jsonObject.getJSONArray("yiDingUsers");
				yiDingListDatas.addAll(JsonUtils.jsonArrayToMapList(yiDingUsersJsonArray));
				userWeiDingAdapter.notifyDataSetChanged();
				yingDingAdapter.notifyDataSetChanged();
				
				//百分比
				int percent = jsonObject.getInt("percent");
				tvPercent.setText(percent+"%");
				
				//建议
				tvAdvice.setText(jsonObject.getString("advice"));
				
				// With both lists empty the share-result button is hidden and lYiDing keeps
				// whatever visibility it had; otherwise the button is shown and lYiDing is shown
				// only if the second list has entries.
				if(userWeiDingListDatas.isEmpty() && yiDingListDatas.isEmpty()) {
					lShareResult.setVisibility(View.GONE);
				}else {
					lShareResult.setVisibility(View.VISIBLE);
					if(yiDingListDatas.isEmpty()) {
						lYiDing.setVisibility(View.GONE);
					}else {
						lYiDing.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
	}
}
