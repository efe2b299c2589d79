/*
 * Shows one interstitial ad and closes itself when the ad is closed, when it fails to load, or
 * when it has not shown within five seconds. onCreate picks a platform id and a kTTPlatform
 * placement id from built-in defaults, and stored ad config overrides them; when the intent flag
 * isClickAdIntegral is true, a second set of defaults and config keys is used. The load listener
 * attaches an interaction listener to the ad. Its show and click callbacks post events through
 * submitYoueInterstitial, and every event from one activity instance carries the same requestId.
 * The caller gets RESULT_OK only when isClickAdIntegral is false, and onDestroy releases the
 * factory's interstitial.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.entity.AdExtraVo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AdClickReporter;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SignInCenterInterstitialActivity extends BaseActivity {

    private static String TAG = SignInCenterInterstitialActivity.class.getSimpleName();
    private String placementId = "";
    private ABAdFactory mFactory;
    private ABAdSize mSize;
    /**
     * Read from the launching intent. When true, the points-variant ids are used,
     * submitYoueInterstitial is never called, and no RESULT_OK is set on any exit.
     */
    private boolean isClickAdIntegral = false;
    private Map<AdPlatform, String> unionPlacementIdMap;
    /**
     * Set only by onAdShow. The delayed check posted in onCreate reads it to decide whether to
     * close the activity.
     */
    private boolean isLoadAdSuccess = false;
    /**
     * One id per activity instance. It is sent with click reports and with every submit call, so
     * the show and click events carry the same value.
     */
    private String requestId = "";

    /**
     * Posts one event to youeSignInterstitialSubmit.do with requestId, the given type (0 from
     * onAdShow, 1 from onAdClicked) and a fixed adType of 4. The response body is ignored. An
     * empty requestId is replaced with a fresh UUID first, but onCreate already sets one before
     * loading starts.
     */
    private void submitYoueInterstitial(Integer type) {
        if(TextUtils.isEmpty(this.requestId)) {
            this.requestId = UUID.randomUUID().toString();
        }
        HttpParams params = new HttpParams();
        params.put("requestId", requestId);
        params.put("type", String.valueOf(type));
        params.put("adType", "4");
        OkGo.<String>post(MyApplication.serviceUrl + "youeSignInterstitialSubmit.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data, String body) throws Exception {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bellalor_interstitial);
        this.isClickAdIntegral = getIntent().getBooleanExtra("isClickAdIntegral", false);
        // Generated before the load starts, so every ad callback sees the same id.
        this.requestId = UUID.randomUUID().toString();
        FrameLayout container = findViewById(2131231388);

        mSize = new ABAdSize();
        mSize.setWidth(300);
        mSize.setHeight(300);
        // These defaults apply unless the stored key signInterstitialAbPlatformId is non-empty. In
        // that case both ids come from config, and the union id is read from
        // newSignInterstitialCsjId.
        this.placementId = "30075474893839";
        String ablUnionPlacementId = "952361816";
        if(TextUtils.isEmpty(AppPreferenceStore.getAdConfigValue("signInterstitialAbPlatformId"))) {

        } else {
            this.placementId = AppPreferenceStore.getAdConfigValue("signInterstitialAbPlatformId");

            AppPreferenceStore.getAdConfigValue("signInterstitialYlhId");
            ablUnionPlacementId = AppPreferenceStore.getAdConfigValue("newSignInterstitialCsjId");
            AppPreferenceStore.getAdConfigValue("signInterstitialBqtId");
        }
        // The points variant overwrites both ids, so the sign-in values chosen above are
        // discarded. Its own integral* config keys then override its defaults in the same way.
        if(this.isClickAdIntegral) {
            this.placementId = "30076182029752";
            ablUnionPlacementId = "952361817";
            if(TextUtils.isEmpty(AppPreferenceStore.getAdConfigValue("integralInterstitialAbPlatformId"))) {

            } else {
                this.placementId = AppPreferenceStore.getAdConfigValue("integralInterstitialAbPlatformId");

                AppPreferenceStore.getAdConfigValue("integralInterstitialYlhId");
                ablUnionPlacementId = AppPreferenceStore.getAdConfigValue("newIntegralInterstitialCsjId");
                AppPreferenceStore.getAdConfigValue("integralInterstitialBqtId");
            }
        }

        // The map holds one entry, keyed by kTTPlatform.
        this.unionPlacementIdMap = new HashMap<>();
        unionPlacementIdMap.put(AdPlatform.kTTPlatform, ablUnionPlacementId);

        mFactory = ABAdSDK.createAdFactory(SignInCenterInterstitialActivity.this);
        // The dialog stays up until onAdShow, a load failure, the five second check, or onDestroy
        // closes it.
        showProgressDialog("加载中");
        // Express slot of 300 by 450 with a 5000 ms timeout, rendered into the layout's frame
        // container.
        ABAdSlot slot = new ABAdSlot.Builder()
                .setTimeout(5000)
                .setAbPlatformId(this.placementId)
                .setUnionPlacementMap(unionPlacementIdMap)
                .setContext(SignInCenterInterstitialActivity.this)
                .setContainer(container)
                .setWidth(300)
                .setHeight(450)
                .setIsExpress(true)
                .build();
        mFactory.loadInterstitialAd(slot, new ABInterstitialAdListener() {
            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                closeProgressDialog();
                Log.e("test_fail", "code:" + code + "\tmessage:" + message);
                ToastUtil.showMessage("加载广告失败，请重试" + "code=" + code + " " + message);
                // On failure the sign-in caller gets RESULT_OK, the same result as a closed ad.
                // The points variant finishes with no result set.
                if (!isClickAdIntegral) {
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onAdLoadSucceeded(ABInterstitialAd abInterstitialAd, AdExtraVo extraVo) {

                Log.w(TAG, "onAdLoadSucceeded");
                abInterstitialAd.setInteractionListener(new ABInterstitialInteractionListener() {
                    @Override
                    public void onAdClicked(View abInterstitialAd, AdInteractType adInteractType, ABAdNativeData abAdNativeData) {
                        Log.e(TAG, "onAdClicked");
                        // Every click is reported with code 4 and requestId, whichever variant is
                        // running. Only the sign-in variant also submits type 1, and it does so
                        // again on each repeated click.
                        AdClickReporter.report(SignInCenterInterstitialActivity.this, 4, requestId);
                        if (!isClickAdIntegral) {
                            submitYoueInterstitial(1);
                        }
                    }

                    @Override
                    public void onAdShow(View abInterstitialAd, AdInteractType adInteractType) {
                        // If the show arrives before the five second check runs, the activity
                        // stays open. If it arrives later, the check has already finished the
                        // activity.
                        isLoadAdSuccess = true;
                        Log.e(TAG, "onAdShow");

                        closeProgressDialog();
                        if (!isClickAdIntegral) {
                            submitYoueInterstitial(0);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(TAG, "onAdClose");
                        // Closing the ad is the normal exit, with the same result rule as a load
                        // failure.
                        if (!isClickAdIntegral) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                });
                abInterstitialAd.showView();
            }
        });
        // Fallback: if no onAdShow arrives within 5000 ms, the same as the slot timeout, the
        // activity closes, with RESULT_OK only outside the points variant. This can race with
        // onAdLoadFailed, so finish() may be called twice.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.logMessage("判断签到中心插屏广告状态：" + isLoadAdSuccess + " time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if (!isLoadAdSuccess) {
                    closeProgressDialog();
                    if (!isClickAdIntegral) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        },5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog again in case the activity is destroyed while the ad is still loading.
        closeProgressDialog();
        if (null != mFactory) {
            mFactory.destroyInterstitialAd();
        }
    }
}
