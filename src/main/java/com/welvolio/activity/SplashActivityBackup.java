/*
 * Splash screen that shows a welcome image, requests a splash ad into flSplash right away, and
 * opens the main screen when the ad is dismissed or fails to load. No timer is posted, so the
 * screen waits for an ad SDK callback. Ad shows and clicks are reported through sumitData.
 * onPause, onResume and jumpWhenCanClick share a canJumpImmediately flag that is consulted only
 * while adType equals "3".
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.entity.AdExtraVo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.MainActivity;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AdClickReporter;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 
 * 开屏广告页面
 * 
 */
public class SplashActivityBackup extends BaseFragmentActivity {

	private View lSplash;

	private ImageView ivWelcome;

	private FrameLayout flSplash;

	private TextView tvRemoveGuanggao;

	/**
	 * Launch time in whole seconds, cast to int and sent as requestId in reports. requestIdStr is
	 * a random UUID used for click reporting.
	 */
	private Integer requestId = null;

	private String requestIdStr = "";

	private String adType;

	private String youeSplashId;

	/**
	 * Set only by the remove-ads text; toMainActivity passes it on as the "toVip" extra.
	 */
	private boolean toVip = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_activity_backup);

		requestId = (int) (System.currentTimeMillis() / 1000L);
		requestIdStr = UUID.randomUUID().toString();

		lSplash = findViewById(R.id.l_splash);
		flSplash = (FrameLayout) findViewById(R.id.fl_welcome);
		ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
		tvRemoveGuanggao = (TextView) findViewById(R.id.tv_remove_guanggao);

		String imgUri = "drawable://" + 2131166429;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		DisplayImageOptions displayImageOptions = builder.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imgUri, ivWelcome, displayImageOptions);

		// The stored value is replaced by "4" two lines later. "4" is what sumitData sends and
		// what the adType "3" checks compare against.
		adType = AppPreferenceStore.getAdType();
		youeSplashId = AppPreferenceStore.getYoueSplashId();

		adType = "4";

		// The ad is requested before the remove-ads listener is attached; nothing here waits for
		// app initialization.
		showBellaLor();

		tvRemoveGuanggao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toVip = true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Used only while adType is "3": onPause clears it, and onResume checks it and then sets it.
	 */
	public boolean canJumpImmediately = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A pause clears the flag, so the next onResume enters with false and does not leave.
		if (TextUtils.equals(adType, "3")) {
			Log.d("AdHubsDemo", "onPause canJumpImmediately== " + canJumpImmediately);
			canJumpImmediately = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (TextUtils.equals(adType, "3")) {
			Log.d("AdHubsDemo", "onResume canJumpImmediately== " + canJumpImmediately);
			// Leaves through jumpWhenCanClick only if the flag was already true on entry; the flag
			// is then set to true in either case.
			if (canJumpImmediately) {
				jumpWhenCanClick();
			}
			canJumpImmediately = true;
		}
	}

	private void jumpWhenCanClick() {
		Log.d("AdHubsDemo", "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
		// If the flag is set, opens the main screen; otherwise sets it, so the next call will
		// leave.
		if (this.canJumpImmediately) {
			toMainActivity();
		} else {
			this.canJumpImmediately = true;
		}
	}

	private void jump() {
		/**
		 * 直接进入app
		 */
		toMainActivity();
	}

	/**
	 * 提交数据
	 */
	private void sumitData(int type) {
		// type is 0 for an ad show and 1 for a click; adType is "4" here, and the response is
		// ignored.
		HttpParams params = new HttpParams();
		params.put("type", type);
		params.put("adType", adType);
		params.put("requestId", requestId);

		OkGo.post(MyApplication.baseUrl + "youeSplashSubmit.do").tag(this).params(params)
				.execute(new JsonCallback() {

					@Override
					public void onSuccess(int code, String msg, JSONObject data, String status) throws Exception {
					}
				});
	}

	private void showAdMore() {

	}

	private void showBellaLor() {
		String abPlatformId = "";
		String csjId = "";
		// When a splashAbPlatformId value is configured, ids come from the ad config keys;
		// otherwise fixed default ids are used. Only csjId goes into the union map, under
		// kTTPlatform.
		if (!TextUtils.isEmpty(AppPreferenceStore.getAdConfigValue("splashAbPlatformId"))) {
			abPlatformId = AppPreferenceStore.getAdConfigValue("splashAbPlatformId");
			@SuppressWarnings("unused")
			String ylhId = AppPreferenceStore.getAdConfigValue("splashYlhId");
			csjId = AppPreferenceStore.getAdConfigValue("splashCsjId");
			@SuppressWarnings("unused")
			String bqtId = AppPreferenceStore.getAdConfigValue("splashBqtId");
		} else {
			abPlatformId = "YOUR_AB_PLATFORM_ID";
			csjId = "YOUR_CSJ_PLACEMENT_ID";
		}

		ABAdFactory adFactory = ABAdSDK.createAdFactory(this);
		Map<AdPlatform, String> unionPlacementMap = new HashMap<AdPlatform, String>();
		unionPlacementMap.put(AdPlatform.kTTPlatform, csjId);

		ABAdSlot abAdSlot = new ABAdSlot.Builder().setTimeout(5000).setAbPlatformId(abPlatformId).setContext(this)
				.setIsExpress(false).setContainer(flSplash).setUnionPlacementMap(unionPlacementMap).build();

		adFactory.loadSplashAd(abAdSlot, new ABSplashAdListener() {
			@Override
			public void onAdLoadSucceeded(ABSplashAd awSplashAd, AdExtraVo adExtraVo) {
				// With no timer to cancel, leaving after a successful load relies on onAdDismiss.
				awSplashAd.setInteractionListener(new ABSplashInteractionListener() {
					@Override
					public void onAdClicked(View view, ABAdNativeData nativeADDataRef) {
						LogUtils.logMessage("onBright onAdClicked");
						AdClickReporter.report(SplashActivityBackup.this, 2, requestIdStr);

						sumitData(1);
					}

					@Override
					public void onAdExposure() {
						LogUtils.logMessage("onBright onAdExposure");
					}

					@Override
					public void onAdShow() {
						// Hides the welcome image once the ad is displayed, reports a show (type
						// 0) and shows the configured toast if one is stored.
						ivWelcome.setVisibility(View.GONE);
						sumitData(0);

						LogUtils.logMessage("onBright onAdShow");

						String adShowToast = AppPreferenceStore.getOpenAppAdToast();
						if (!TextUtils.isEmpty(adShowToast)) {
							ToastUtil.showToast(adShowToast);
						}
					}

					@Override
					public void onAdDismiss() {
						/**
						 * 可以在onAdDismiss方法里进行出页面逻辑操作
						 */
						LogUtils.logMessage("onBright onAdDismiss");
						jump();
					}
				});
				awSplashAd.showAd();
			}

			@Override
			public void onAdLoadFailed(int code, String msg, AdExtraVo adExtraVo) {
				LogUtils.logMessage("onBright onAdLoadFailed code:" + code + "\tmessage:" + msg);
				// Shows the failure code and message in a toast before leaving, so a failed load
				// is visible on screen.
				ToastUtil.showToast("加载AdBright广告失败：" + "code=" + code + " message=" + msg);
				jump();
			}
		});
	}

	private void toMainActivity() {
		Intent it;
		// 角色 1 进入策划师页面
		if (AppPreferenceStore.getRole() == 1) {
			it = new Intent(this, PlannerTabActivity.class);
		} else {
			it = new Intent(this, MainActivity.class);
		}
		it.putExtra("toVip", toVip);
		startActivity(it);
		finish();
	}
}
