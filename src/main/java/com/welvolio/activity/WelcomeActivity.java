/*
 * Runs the launch screen: it gates the first launch behind a privacy prompt, optionally shows a
 * scheduled start image with a skip countdown, and then routes to the next screen. onCreate either
 * shows the privacy dialogs or calls nextAction directly, and refusing both dialogs performs a
 * guest login instead. nextAction may forward a deep link or hand off to SplashActivity; otherwise
 * it displays the default or scheduled image and starts TimeRunnable, which counts delay down once
 * per second and calls enterNextActivity at zero. isBack makes enterNextActivity act only once,
 * and an image tap and onDestroy also set it so the countdown cannot navigate afterward.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.MainActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.ImageUtils;
import com.welvolio.view.PrivacyDialog;
import com.welvolio.view.PrivacyYoukeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Set once navigation has begun or the activity is destroyed; enterNextActivity does nothing
	 * while it is true.
	 */
	private boolean isBack = false;
	private View lWelcome;
	private View lPrivacy;
	private ImageView imageView;
	private Handler baseHandler = new Handler();
	/**
	 * Countdown length in milliseconds, 2000 unless a scheduled start image supplies its own;
	 * TimeRunnable subtracts 1000 per tick.
	 */
	int delay =2000;
	private TextView tvTime;
	/**
	 * Id of the scheduled start image being shown; it stays empty when the default image is used,
	 * which turns submitStartImgInfo into a no-op.
	 */
	private String startImgId = "";
	private TimeRunnable timeRunnable = null;
	/**
	 * Read once in onCreate; an empty value marks a user who is not logged in, and it decides the
	 * privacy-prompt, deep-link and splash branches.
	 */
	private String accessToken = "";

	/**
	 * Reports the start image with type 0, then routes. With the guide already shown, a stored
	 * token sends role 1 to PlannerTabActivity and any other role to MainActivity, while no token
	 * goes to LoginActivity. On a first run the guide is marked shown and skipped, with the same
	 * routing, only for a matching manufacturer or when LoginChecker allows it; otherwise
	 * GuideActivity opens.
	 */
	private void enterNextActivity() {
		if(!isBack) {
			isBack = true;

			submitStartImgInfo(0);

			Intent i  = null;
			if(AppPreferenceStore.isGuideShown()) {
				if(!TextUtils.isEmpty(AppPreferenceStore.getAccessToken())){
					if(AppPreferenceStore.getRole() == 1){
						i = new Intent(this, PlannerTabActivity.class);
					}else{
						i = new Intent(this, MainActivity.class);
					}
				}else{
					i = new Intent(this, LoginActivity.class);
				}
			} else {
				if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("xiaomi") || LoginChecker.shouldSkipGuide(this)) {
					AppPreferenceStore.setGuideShown();
					if(!TextUtils.isEmpty(AppPreferenceStore.getAccessToken())){
						if(AppPreferenceStore.getRole() == 1){
							i = new Intent(this, PlannerTabActivity.class);
						}else{
							i = new Intent(this, MainActivity.class);
						}
					}else{
						i = new Intent(this, LoginActivity.class);
					}
				}else {
					i = new Intent(this, GuideActivity.class);
				}
			}
			startActivity(i);
			finish();
		}
	}

	private void nextAction(){
		lPrivacy.setVisibility(View.GONE);
		lWelcome.setVisibility(View.VISIBLE);

		timeRunnable = new TimeRunnable();
		Intent i = null;

		// A launch that carries a data Uri from a logged-in user is forwarded, with that Uri, to
		// the main screen for the stored role.
		Uri d = getIntent().getData();
		if(d != null && !TextUtils.isEmpty(accessToken)){
			i = new Intent();
			if(AppPreferenceStore.getRole() == 1){
				i.setClass(this,PlannerTabActivity.class);
			}else{
				i.setClass(this,MainActivity.class);
			}
			i.setData(d);
			startActivity(i);
			finish();
		}

		boolean flag = true;
		// Defaults used when no scheduled entry applies: the bundled welcome drawable, with flag
		// left true to mean no start image was picked.
		String img = "drawable://" + R.drawable.welcome_default;
		DisplayImageOptions options;
		try {
			String json = AppPreferenceStore.getGuangGao();
			Date lastShowTime = AppPreferenceStore.getStartImgLastShowTime();
			// Scheduled images are considered only when some are stored and either none has been
			// shown yet or DateUtil reports a gap above 10 since the last showing.
			if (!TextUtils.isEmpty(json) && (lastShowTime == null || DateUtil.getTimeDiff(new Date().getTime(), lastShowTime.getTime()) > 10)) {
				JSONArray jsonArr = new JSONArray(json);
				Date d1 = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Entries are checked in stored order, and the first whose startTime to endTime
				// window (both ends inclusive) contains now is used, ending the loop. Times must
				// match yyyy-MM-dd HH:mm:ss; a parse or JSON error abandons the search and keeps
				// whatever fields were already set.
				for (int j = 0; j < jsonArr.length(); j++) {
					JSONObject obj = jsonArr.getJSONObject(j);
					String beginTime = obj.getString("startTime");
					String endTime = obj.getString("endTime");
					Date d3 = sdf.parse(beginTime);
					Date d4 = sdf.parse(endTime);
					if(d3.getTime() <= d1.getTime() && d4.getTime() >= d1.getTime()){
						final String url = obj.getString("url");
						if (!TextUtils.isEmpty(url)) {
							// A tap reports type 1 and, only once the guide has been shown, jumps
							// straight to the role's screen or to login with the entry's url as an
							// extra; setting isBack stops the countdown from navigating again.
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StatisticsUtil.recordEvent("0hunyu_welcome");
									submitStartImgInfo(1);
									if (AppPreferenceStore.isGuideShown()) {
										isBack = true;
										Intent i = null;
										if(!TextUtils.isEmpty(AppPreferenceStore.getAccessToken())){
											if(AppPreferenceStore.getRole() == 1){
												i = new Intent(WelcomeActivity.this, PlannerTabActivity.class);
											}else{
												i = new Intent(WelcomeActivity.this, MainActivity.class);
											}
										}else{
											i = new Intent(WelcomeActivity.this, LoginActivity.class);
										}
										i.putExtra("url", url);
										startActivity(i);
										finish();
									}
								}
							});
						}
						// Prefers the 1080 by 1920 asset and falls back to img when that key is
						// null or missing.
						img = obj.getString(obj.isNull("img_1080_1920") ? "img" : "img_1080_1920");
						// The entry's "second" value, in seconds, is converted to milliseconds and
						// replaces the default 2000 delay.
						delay = Integer.parseInt(obj.getString("second")) * 1000;
						startImgId = obj.getString("startImgId");
						tvTime.setVisibility(View.VISIBLE);
						// Recording the show time here feeds the interval check above on the next
						// launch.
						AppPreferenceStore.setStartImgLastShowTime(new Date());
						flag = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no start image chosen and a logged-in user, any of three stored splash settings
		// sends the launch to SplashActivity; the three branches differ only in which setting they
		// check.
		if (!TextUtils.isEmpty(accessToken) && flag && !TextUtils.isEmpty(AppPreferenceStore.getSplashBellaLorId())) {
			i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		} else if (!TextUtils.isEmpty(accessToken) && flag && !TextUtils.isEmpty(AppPreferenceStore.getSplashAdMoreAndroidId())) {
			i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		}else if (!TextUtils.isEmpty(accessToken) && flag && TextUtils.equals(AppPreferenceStore.getYoueFlag(),"1")) {
			i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		}else {
			// The image is cached on disk but not in memory and decoded as RGB_565, which uses
			// half the per-pixel memory of ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(img, imageView, options);
			tvTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					enterNextActivity();
				}
			});
			baseHandler.post(timeRunnable);
		}
	}

	/**
	 * Each tick shows the remaining seconds while the skip label is visible, subtracts 1000, and
	 * then either navigates at zero or reschedules itself a second later. With second 5, delay
	 * 5000 shows 5, 4, 3, 2 and 1 on ticks at 0 to 4 seconds and navigates on the 4-second tick;
	 * the default 2000 navigates after about one second.
	 */
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			if (tvTime.getVisibility() == View.VISIBLE) {
				tvTime.setText(delay / 1000 + "跳过");
			}
			delay -= 1000;
			if (delay <= 0) {
				enterNextActivity();
			} else {
				baseHandler.postDelayed(timeRunnable, 1000);
			}
		}
	}

	/**
	 * Sends the start image id with the given type only when a scheduled image was shown; the
	 * server reply is ignored.
	 */
	private void submitStartImgInfo(Integer type) {
		if(!TextUtils.isEmpty(startImgId)){
			HttpParams params = new HttpParams();
			params.put("type",type);
			params.put("startImgId",startImgId);

			OkGo.<String>post(MyApplication.baseUrl + "submitStartImgInfo.do").tag(this).params(params).execute(new JsonCallback() {
				@Override
				public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {

				}
			});
		}
	}

	/**
	 * Guest login used when both privacy dialogs are refused: it posts the app version and the
	 * device brand and model, then stores the returned session.
	 */
	private void youkeLogin() {
		HttpParams params = new HttpParams();

		params.put("versionCode", AppUtils.getVersionCode(getApplicationContext()));
		params.put("varsionName", AppUtils.getVersionName(getApplicationContext()));

		String brand = null;
		String model = null;
		// Brand and model are read by reflection over Build's declared fields, matching names
		// case-insensitively; either stays null if no field matches or reading fails.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field f : fields) {
			try {
				f.setAccessible(true);
				if (TextUtils.equals(f.getName().toLowerCase(), "brand")) {
					brand = f.get(null).toString();
				} else if (TextUtils.equals(f.getName().toLowerCase(), "model")) {
					model = f.get(null).toString();
				}
			} catch (Exception ignored) {
			}
		}

		params.put("brand", brand);
		params.put("model", model);

		OkGo.<String>post(MyApplication.baseUrl + "youkeLogin.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "获取数据") {
			@Override
			public void onSuccess(int result, String msg, JSONObject obj, String response) throws Exception {
				if (result == 1) {
					String userId = obj.getString("hunyu");
					String accessToken = obj.getString("accessToken");
					String checkSign = obj.getString("checkSign");

					// The session is kept only when checkHashMatch accepts the user id, token and
					// signature together; otherwise nothing is stored and a failure toast appears,
					// and a result other than 1 does nothing at all.
					if (AppUtils.checkHashMatch(userId, accessToken, checkSign)) {
						MyApplication.onLoginSuccess();
						// authToken is optional. The other keys are read with getString or getInt,
						// which throw when a key is absent and stop the handler partway through
						// the stores.
						if(!obj.isNull("authToken")){
							AppPreferenceStore.setAuthToken(obj.getString("authToken"));
						}
						AppPreferenceStore.setAccessToken(accessToken);
						AppPreferenceStore.setUserId(userId);
						AppPreferenceStore.setLastLoginToken(obj.getString("lastLoginToken"));
						// Stored username and password are blanked, since a guest session has
						// neither.
						AppPreferenceStore.putString("username", "");
						AppPreferenceStore.putString("password", "");
						AppPreferenceStore.setProvince(obj.getString("province"));
						AppPreferenceStore.setCity(obj.getString("city"));
						AppPreferenceStore.setRole(obj.getInt("role"));
						AppPreferenceStore.setRongToken(obj.getString("rongToken"));

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("login", true);
						// Unlike the other routes, this opens MainActivity whatever role was
						// stored, passing login as true.
						startIntent(MainActivity.class, map);
						finish();
					} else {
						ToastUtil.show("登录失败！签名校验错误！");
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		// The token is read before the privacy check because a logged-in user skips the prompt
		// even if consent was never recorded.
		accessToken = AppPreferenceStore.getAccessToken();
		//隐私协议弹窗
		if (!AppPreferenceStore.getBooleanWithDefault("privacyProtocolNew6",false) && TextUtils.isEmpty(accessToken)) {
			lPrivacy.setVisibility(View.VISIBLE);
			lWelcome.setVisibility(View.GONE);
			PrivacyDialog dialog = new PrivacyDialog(WelcomeActivity.this);
			dialog.setmActivity(this);
			// Agreeing in either dialog records consent and continues to nextAction; refusing the
			// first opens the second, and refusing that one too falls back to a guest login.
			dialog.setCallBack(new PrivacyDialog.CallBack() {
				@Override
				public void agree() {
					AppPreferenceStore.putBoolean("privacyProtocolNew6", true);
					nextAction();
				}

				@Override
				public void refuse() {
					PrivacyYoukeDialog privacyYoukeDialog = new PrivacyYoukeDialog(WelcomeActivity.this);
					privacyYoukeDialog.setmActivity(WelcomeActivity.this);
					privacyYoukeDialog.setCallBack(new PrivacyYoukeDialog.CallBack() {
						@Override
						public void agree() {
							AppPreferenceStore.putBoolean("privacyProtocolNew6", true);
							nextAction();
						}

						@Override
						public void refuse() {
							//有客登录
							youkeLogin();
						}
					});
					privacyYoukeDialog.show();
				}
			});
			dialog.show();
		} else {
			nextAction();
		}

	}

	@Override
	protected void onDestroy() {
		// Removing the pending tick and setting isBack keep the countdown from starting another
		// activity after destruction.
		ImageUtils.recycleImageView(imageView);
		baseHandler.removeCallbacks(timeRunnable);
		super.onDestroy();
		isBack = true;
	}
}
