/*
 * Builds a settings screen that opens sub-settings pages, shares the app, starts a
 * customer-service chat and manages the account. It keeps three switches. Two mirror server flags:
 * they are fetched on create and flipped only after the server accepts the inverse value, and one
 * of them is shown only when the role is not 1. The third switch is stored locally in preferences.
 * Binding a Weixin login registers a receiver on demand; it forwards the broadcast code to the
 * server, reloads the bound avatar, and is unregistered in onDestroy. Logging out cancels the
 * alarms listed in cached schedule JSON, clears login data, finishes the tab activity and this
 * screen, and opens the login screen.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.CustomerServiceUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.ActionSheetDialog.OnSheetItemClickListener;
import com.welvolio.view.ActionSheetDialog.SheetItemColor;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.SharePopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on rows and on the logout views go through the overridden onClick, which calls
 * super.onClick first.
 */
public class SetActivity extends BaseActivity{
	
	private Button btnLogout;
	private TextView tvXieYi, tvYinSi, tvVersion,tvLogout;
	
	private ImageView ivYuliuScheduleFlag, ivSignAlertOpen, ivWeixinAvatar, ivHideFlagOpen;
	
	/**
	 * Local copy of the server flag as "1" or "0". Every tap sends its inverse, so it must match
	 * the server before the first tap; getYuliuScheduleFlag sets it.
	 */
	private String yuliuScheduleFlag = "1";
	
	/**
	 * Local-only switch value, where "1" means on. It is loaded from AppPreferenceStore and
	 * written back there.
	 */
	private String signAlertOpen = "1";
	
	private View lYuliuScheduleFlag,lBindWeixinLogin;
	/**
	 * Created and registered on the first Weixin bind choice and null until then. onDestroy relies
	 * on that null to skip unregistering.
	 */
	private WeixinLoginReceiver weixinLoginReceiver;

	/**
	 * Server hide flag, which stays "0" until getHideFlag answers. The click handler treats "0" as
	 * off and asks for confirmation before enabling.
	 */
	private String hideFlag = "0";
	
	/**
	 * Fetches the current hide flag and redraws its switch. Any result other than 1 leaves the
	 * default "0" and the image untouched.
	 */
	private void getHideFlag(){
		HttpParams httpParams = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl+ "getHideFlag.do").tag(this).params(httpParams).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
				if(result == 1){
					hideFlag = data.getString("hideFlag");
					if(TextUtils.equals(hideFlag,"1")){
						ivHideFlagOpen.setImageResource(R.drawable.switch_open);
					}else{
						ivHideFlagOpen.setImageResource(R.drawable.switch_close);
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern as getHideFlag but for the schedule flag. It is called only when the role is
	 * not 1.
	 */
	private void getYuliuScheduleFlag(){
		HttpParams httpParams = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl+ "getYuliuScheduleFlag.do").tag(this).params(httpParams).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
				if(result == 1){
					yuliuScheduleFlag = data.getString("yuliuScheduleFlag");
					if(TextUtils.equals(yuliuScheduleFlag,"1")){
						ivYuliuScheduleFlag.setImageResource(R.drawable.switch_open);
					}else{
						ivYuliuScheduleFlag.setImageResource(R.drawable.switch_close);
					}
				}
			}
		});
	}
	

	/**
	 * Shows the bound Weixin avatar as a thumbnail; an empty avatar leaves the image view as it
	 * was. It runs on create and again after each successful bind.
	 */
	private void loadBindWeixinInfo(){
		HttpParams httpParams = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl+ "getWeixinLoginBindInfo.do").tag(this).params(httpParams).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
				if(result == 1){
					String avatar = data.getString("avatar");
					if(!TextUtils.isEmpty(avatar)){
						ImageLoader2.loadThumbnail38(avatar, ivWeixinAvatar);	
					}
				}
			}
		});
	}
	
	private void setHideFlag(){
		HttpParams httpParams = new HttpParams();
		// Sends the inverse of the current flag, so "1" sends "0" and anything else sends "1". The
		// field itself changes only in onSuccess.
		httpParams.put("hideFlag", TextUtils.equals(hideFlag, "1") ? "0" : "1");
		OkGo.<String>post(MyApplication.baseUrl+ "setHideFlag.do").tag(this).params(httpParams).execute(new ProgressJsonCallback(this,"") {
			@Override
			public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
				if(result == 1){
					// The field is still unchanged here, so inverting it again yields exactly the
					// value that was sent. A result other than 1 keeps both field and image as
					// they were.
					hideFlag = TextUtils.equals(hideFlag, "1") ? "0" : "1";
					if(TextUtils.equals(hideFlag,"1")){
						ivHideFlagOpen.setImageResource(R.drawable.switch_open);
					}else{
						ivHideFlagOpen.setImageResource(R.drawable.switch_close);
					}
					ToastUtil.show("");
				}
			}
		});
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);

		setTitleMessage("");
		setBackButton();

		// onClick below branches on these same row ids.
		initInfo(R.id.item_homeurl, "", "");
		initInfo(R.id.item_privite, "", "");
		initInfo(R.id.item_notice, "", "");
		initInfo(R.id.item_changepwd, "", "");
		initInfo(R.id.item_share,"","");
		initInfo(R.id.item_kefu, "", "");

		tvXieYi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(UserXieYiActivity.class);
			}
		});
		
		tvYinSi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openPrivacyPolicy(SetActivity.this);
			}
		});

		// Concatenating with "" makes the argument a String even when the version name is null.
		tvVersion.setText(""+ AppUtils.getVersionName(this.getApplicationContext()));
		// Account deletion is routed through the tvLogout branch of onClick.
		tvLogout.setOnClickListener(this);
		
		// A long press on the logout button turns on debug logging, both in memory and in
		// preferences, and consumes the event by returning true.
		btnLogout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LogUtils.debugEnabled = true;
				AppPreferenceStore.setLogDebug(true);
				ToastUtil.show("\u6253\u5f00\u8c03\u8bd5\u65e5\u5fd7");
				return true;
			}
		});
		
		lBindWeixinLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActionSheetDialog(SetActivity.this).builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The null check stops repeated bind attempts from registering a second
						// receiver for the same action.
						if(weixinLoginReceiver == null){
							weixinLoginReceiver = new WeixinLoginReceiver();
							IntentFilter intentFilter = new IntentFilter();
							intentFilter.addAction("com.welvolio.WEIXIN_LOGIN_SUCCESS_ACTION");
							// On API 33 and above the receiver is registered as not exported, so
							// only this app's broadcasts reach it. Older versions instead require
							// the sender to hold the named permission.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
								registerReceiver(weixinLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
							}else{
								registerReceiver(weixinLoginReceiver, intentFilter, "com.welvolio.permission.WEIXIN_LOGIN", null);
							}
						}
						// Login starts after registration, so a receiver already exists when the
						// success broadcast is sent.
						CustomerServiceUtil.startWeixinLogin(SetActivity.this);						
					}
				}).show();
			}
		});
		
		loadBindWeixinInfo();
		
		// Role 1 hides the schedule-flag row entirely and skips both its fetch and its click
		// handler.
		if(AppPreferenceStore.getRole() != 1){
			lYuliuScheduleFlag.setVisibility(View.VISIBLE);
			getYuliuScheduleFlag();
			
			ivYuliuScheduleFlag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpParams httpParams = new HttpParams();
					// Uses the same send-inverse, flip-on-success scheme as setHideFlag, written
					// inline here.
					httpParams.put("yuliuScheduleFlag", TextUtils.equals(yuliuScheduleFlag, "1") ? "0" : "1");
					OkGo.<String>post(MyApplication.baseUrl+ "setYuliuScheduleFlag.do").tag(SetActivity.this).params(httpParams).execute(new ProgressJsonCallback(SetActivity.this,"") {
						@Override
						public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
							if(result == 1){
								yuliuScheduleFlag = TextUtils.equals(yuliuScheduleFlag, "1") ? "0" : "1";
								if(TextUtils.equals(yuliuScheduleFlag,"1")){
									ivYuliuScheduleFlag.setImageResource(R.drawable.switch_open);
								}else{
									ivYuliuScheduleFlag.setImageResource(R.drawable.switch_close);
								}
								ToastUtil.show("");
							}
						}
					});
				}
			});
			
			
		}else{
			lYuliuScheduleFlag.setVisibility(View.GONE);
		}
		
		
		// The initial switch image follows the stored value; anything other than "1" shows as off.
		signAlertOpen = AppPreferenceStore.getSignAlertOpen();
		if(TextUtils.equals(signAlertOpen, "1")){
			ivSignAlertOpen.setImageResource(R.drawable.switch_open);
		}else{
			ivSignAlertOpen.setImageResource(R.drawable.switch_close);
		}
		
		ivSignAlertOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips at once with no server call and persists the new "1" or "0".
				if(TextUtils.equals(signAlertOpen, "1")){
					ivSignAlertOpen.setImageResource(R.drawable.switch_close);
					signAlertOpen = "0";
				}else{
					ivSignAlertOpen.setImageResource(R.drawable.switch_open);
					signAlertOpen = "1";
				}
				AppPreferenceStore.setSignAlertOpen(signAlertOpen);
			}
		});
		
		getHideFlag();
		ivHideFlagOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabling, which starts from "0", needs confirmation in a dialog whose negative
				// button has an empty handler. Disabling calls setHideFlag directly.
				if(TextUtils.equals(hideFlag, "0")){
					new AlertDialog(SetActivity.this).builder().setTitle("")
					.setMsg("\u6253\u5f00\u9690\u8eab\u529f\u80fd\u540e\uff0c\u7cfb\u7edf\u5c06\u81ea\u52a8\u5c4f\u853d\u60a8\u7684\u6392\u540d\u3001\u6863\u671f\u53ca\u4eba\u540d\u641c\u7d22")
					.setPositiveButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
							setHideFlag();
						}
					}).setNegativeButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
					setHideFlag();
				}
			}
		});
		
		
	}
	
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		
		// Branches on the clicked view id. An id that matches no branch gets only what
		// super.onClick does.
		if(v.getId() == R.id.btn_logout){
			StatisticsUtil.onEvent("5me_6_04_exit");
			//弹出退出提示框
			new ActionSheetDialog(this)
			.builder()
			.setTitle("\u786e\u5b9a\u8981\u9000\u51fa\u767b\u5f55\uff1f")
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem("", SheetItemColor.Red,
					new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					HttpParams httpParams = new HttpParams();
					// The cleanup lives in onAfter while onSuccess is empty, so the local logout
					// steps do not test the result code of the logout response.
					OkGo.<String>post(MyApplication.baseUrl+ "logout.do").tag(SetActivity.this).params(httpParams).execute(new ProgressJsonCallback(SetActivity.this,"") {
						@Override
						public void onAfter(String s, Exception e) {
							super.onAfter(s, e);
							// The cached schedules JSON is read as
							// {"result":1,"data":{"schedules":[{"list":[{"alarms":"..."}]}]}},
							// where alarms is itself a JSON array string. Each entry's
							// alarmAndroidId1 and alarmAndroidId2 are parsed as int alarm ids and
							// cancelled. For example, alarms of
							// [{"alarmAndroidId1":"12","alarmAndroidId2":""}] cancels only alarm
							// 12.
							String newschedules = AppPreferenceStore.getNewschedules();
							if(!TextUtils.isEmpty(newschedules)){
								try {
									JSONObject jsonObject = new JSONObject(newschedules);
									int result = jsonObject.getInt("result");
									if(result == 1){
										JSONObject data = jsonObject.getJSONObject("data");
										JSONArray schedules = data.getJSONArray("schedules");
										for(int a = 0; a < schedules.length(); a++){
											JSONObject o = schedules.getJSONObject(a);
											JSONArray list = o.getJSONArray("list");
											for(int b = 0; b < list.length(); b++){
												JSONObject obj = list.getJSONObject(b);
												// Null, empty or "[]" alarms mean nothing to cancel
												// for this entry.
												if(obj.isNull("alarms")){
													continue;
												}
												String alarms = obj.getString("alarms");
												if(TextUtils.isEmpty(alarms) || TextUtils.equals(alarms, "[]")){
													continue;
												}
												JSONArray alarmsArray = new JSONArray(alarms);
												for(int i = 0; i < alarmsArray.length(); i++){
													String alarmAndroidId1 = alarmsArray.getJSONObject(i).getString("alarmAndroidId1");
													String alarmAndroidId2 = alarmsArray.getJSONObject(i).getString("alarmAndroidId2");
													if(!TextUtils.isEmpty(alarmAndroidId1)){
														AlarmScheduler.cancelAlarm(SetActivity.this, Integer.parseInt(alarmAndroidId1));	
													}
													if(!TextUtils.isEmpty(alarmAndroidId2)){
														AlarmScheduler.cancelAlarm(SetActivity.this, Integer.parseInt(alarmAndroidId2));
													}
												}
											}
										}
									}
								} catch (Exception e1) {
									// A malformed cache or a non-numeric id stops the remaining
									// cancellations. Because the try sits inside onAfter, logout
									// still continues after this catch.
									e1.printStackTrace();
								}
							}
							// Login data is cleared and chat is logged out first. The tab activity
							// is then finished and its static reference nulled, the login screen
							// starts, and this screen closes.
							MyApplication.clearLoginData();
							ChatLauncher.logout();
							ToastUtil.show("\u9000\u51fa\u767b\u5f55\u6210\u529f");
							BaseTabActivity.instance.finish();
							BaseTabActivity.instance = null;
							startIntent(LoginActivity.class);
							SetActivity.this.finish();
						}
						
						@Override
						public void onSuccess(int result, String resultMsg,JSONObject data, String s) throws Exception {
							
						}
					});
				}
			}).show();
		}else if(v.getId() == R.id.item_changepwd){
			startIntent(ChangePwdActivity.class);
			StatisticsUtil.onEvent("5me_6_02_changepwd");
		}else if(v.getId() == R.id.item_homeurl){
			startIntent(HomeUrlActivity.class);
		}else if(v.getId() == R.id.item_privite){
			startIntent(PrivacySetActivity.class);
			StatisticsUtil.onEvent("5me_6_01_prviteset");
		}else if(v.getId() == R.id.item_notice){
			startIntent(NoticeSetActivity.class);
			StatisticsUtil.onEvent("5me_6_01_prviteset");
		}else if(v.getId() == R.id.item_share){
			// Defaults to the app share URL and a fixed title. Stored share info, when present,
			// replaces the title, description and URL, and the same object is also passed to the
			// popup.
			String url = MyApplication.appShareUrl;
			String title = "";
			String desc = "";

			WeixinProgramShareInfo weixinProgramShareInfo = null;
			String shareInfoString = AppPreferenceStore.getWeixinProgramShareInfo();
			if (!TextUtils.isEmpty(shareInfoString)) { //已配置小程序分享信息，使用配置的url

				weixinProgramShareInfo = new WeixinProgramShareInfo(shareInfoString);

				title = weixinProgramShareInfo.getShareTitle();
				desc = weixinProgramShareInfo.getShareDesc();
				url = weixinProgramShareInfo.getShareWebUrl();
			}else{
				title = "\u6211\u6b63\u5728\u7528\u201c\u5a5a\u8bed\u201d\u5a5a\u793c\u4eba\u5de5\u5177\uff0c\u63a8\u8350\u7ed9\u4f60\u3002";
				desc = "";
			}
			SharePopupWindow menuWindow = new SharePopupWindow(
					SetActivity.this, this, title, desc, null,url
					, new ShareHelper.ShareCallback() {
				@Override
				public void start() {
				}

				@Override
				public void success() {
				}
			});
			if (weixinProgramShareInfo != null) {
				menuWindow.setWeixinProgramShareInfo(weixinProgramShareInfo);
			}
			menuWindow.show(SetActivity.this);
			StatisticsUtil.onEvent("5me_6_03_share");
		}else if(v.getId() == R.id.item_kefu){
			// Opens a chat with the stored customer-service id, using the default chat type.
			ChatLauncher.startChat(this, AppPreferenceStore.getPutKeFu(), ChatLauncher.defaultChatType, "");
		}else if(v.getId()== R.id.item_order){
			startIntent(PlannerOrderActivity.class);
		}else if(v.getId() == R.id.tvLogout){
			// Account deletion posts userLogout.do only after the positive button of this warning
			// dialog is pressed.
			new AlertDialog(this).builder().setTitle("").setMsg("\u6ce8\u9500\u8d26\u53f7\u4e4b\u540e\u8be5\u8d26\u53f7\u5173\u8054\u7684\u6863\u671f\u3001\u4f5c\u54c1\u3001\u4e2a\u4eba\u8d44\u6599\u7b49\u90fd\u5c06\u81ea\u52a8\u5220\u9664\uff0c\u4e14\u4e0d\u53ef\u6062\u590d\u3002\u8bf7\u8c28\u614e\u64cd\u4f5c\uff01")
					.setPositiveButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
							HttpParams httpParams = new HttpParams();
							OkGo.<String>post(MyApplication.baseUrl+ "userLogout.do").tag(SetActivity.this).params(httpParams).execute(new ProgressJsonCallback(SetActivity.this,"") {

								@Override
								public void onAfter(String s, Exception e) {
									super.onAfter(s, e);
								}

								@Override
								public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
									// Runs without testing result. It clears login data and, like
									// logout, replaces the tab activity and this screen with the
									// login screen.
									MyApplication.clearLoginData();
									ToastUtil.show("");
									BaseTabActivity.instance.finish();
									BaseTabActivity.instance = null;
									startIntent(LoginActivity.class);
									SetActivity.this.finish();
								}
							});
						}
					}).setNegativeButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters only when a receiver was created, since Android throws
		// IllegalArgumentException when unregistering a receiver that was never registered.
		if(weixinLoginReceiver != null){
			unregisterReceiver(weixinLoginReceiver);
		}
		super.onDestroy();
	}
	

	/**
	 * Posts the code from the Weixin login broadcast to weixinAuthLogin.do. Errors are shown as a
	 * toast; success reloads the avatar and shows the server message in a dialog that cannot be
	 * cancelled.
	 */
	class WeixinLoginReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			
			HttpParams httpParams = new HttpParams();
			httpParams.put("code", code);
			OkGo.<String>post(MyApplication.baseUrl+ "weixinAuthLogin.do").tag(SetActivity.this).params(httpParams)
			.execute(new ProgressJsonCallback(SetActivity.this,"") {

				@Override
				public void onError(String s) {
					super.onError(s);
					ToastUtil.showError(s);
				}

				@Override
				public void onSuccess(int result, String resultMsg, JSONObject data, String s) throws Exception {
					loadBindWeixinInfo();
					new AlertDialog(SetActivity.this)
					.builder()
					.setTitle("")
					.setMsg(resultMsg).setCancelable(false)
					.setPositiveButton("", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			});
		}
	}	
	
}
