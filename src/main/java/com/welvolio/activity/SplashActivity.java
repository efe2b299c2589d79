/*
 * Splash screen that shows a welcome image, waits for app initialization, then requests a splash
 * ad into flSplash and moves on to the main screen. A CloseRunnable posted on the Handler for 5
 * seconds is the fallback exit. A successful ad load cancels it, after which leaving depends on
 * the ad being dismissed. Ad shows and clicks are reported through sumitData with adType and a
 * per-launch requestId. Tapping the remove-ads text only sets a flag that is handed to the next
 * screen.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
public class SplashActivity extends BaseFragmentActivity {

	private View lSplash;

	private ImageView ivWelcome;

	private FrameLayout flSplash;

	private TextView tvRemoveGuanggao;

	/**
	 * Launch time in whole seconds, cast to int and sent as requestId with each report.
	 * requestIdStr is a random UUID used for click reporting.
	 */
	private Integer requestId = null;

	private String requestIdStr = "";

	private String adType;

	/**
	 * Does not navigate by itself; toMainActivity passes it on as the "toVip" extra.
	 */
	private boolean toVip = false;

	/**
	 * Fallback exit task. It is set to null once an ad loads, so onDestroy skips removing it.
	 */
	private CloseRunnable closeRunnable;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_activity);

		requestId = (int) (System.currentTimeMillis() / 1000L);
		requestIdStr = UUID.randomUUID().toString();

		handler = new Handler();
		closeRunnable = new CloseRunnable();

		lSplash = findViewById(R.id.l_splash);
		flSplash = (FrameLayout) findViewById(R.id.fl_welcome);
		ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
		tvRemoveGuanggao = (TextView) findViewById(R.id.tv_remove_guanggao);

		String imgUri = "drawable://" + 2131166429;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The welcome image is cached on disk but not in memory. It is decoded as RGB_565, which
		// uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		DisplayImageOptions displayImageOptions = builder.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imgUri, ivWelcome, displayImageOptions);

		adType = "4";

		tvRemoveGuanggao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toVip = true;
			}
		});

		// The ad request starts only when initialization reports success. If that never happens,
		// the 5 second timer is the only way off this screen.
		MyApplication.init(new MyApplication.AppInitCallback() {

			@Override
			public void onSuccess() {
				showBellaLor();
			}
		});

		// The timer starts right after init is requested, so its 5 seconds cover both
		// initialization and ad loading; the ad slot also has its own 5000 ms timeout.
		handler.postDelayed(closeRunnable, 5 * 1000);
	}

	@Override
	protected void onDestroy() {
		if(closeRunnable != null){
			// Removing the pending task keeps it from calling jump after the activity is
			// destroyed.
			handler.removeCallbacks(closeRunnable);	
		}
		
		super.onDestroy();
	}

	class CloseRunnable implements Runnable {
		public void run() {
			// Skips jump when the activity is already finishing, for example after a failed load
			// has already opened the next screen.
			if (!isFinishing()) {
				jump();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys, so the splash cannot be left with them.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// type is 0 when an ad is shown and 1 when it is clicked; the server response is ignored.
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

	private void showBellaLor() {
		String abPlatformId = "";
		String csjId = "";
		// When a splash platform id is stored, the stored ids are used; otherwise fixed default
		// ids apply. Only csjId goes into the union placement map, under kTTPlatform.
		if (!TextUtils.isEmpty(AppPreferenceStore.getSplashBellaLorId())) {
			abPlatformId = AppPreferenceStore.getSplashBellaLorId();
			@SuppressWarnings("unused")
			String ylhId = AppPreferenceStore.getSplashBellaLorYlhId();
			csjId = AppPreferenceStore.getSplashBellaLorCsjId();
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
				// Cancels the fallback timer so a loaded ad can stay longer than 5 seconds; from
				// here, leaving relies on onAdDismiss.
				handler.removeCallbacks(closeRunnable);
				closeRunnable = null;

				awSplashAd.setInteractionListener(new ABSplashInteractionListener() {
					@Override
					public void onAdClicked(View view, ABAdNativeData nativeADDataRef) {
						LogUtils.logMessage("onBright onAdClicked");
						AdClickReporter.report(SplashActivity.this, 2, requestIdStr);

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
				// A failed load leaves at once. The still-pending timer later finds the activity
				// finishing and does nothing.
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
