/*
 * Shows a splash ad for the points flow and returns RESULT_OK to the caller once the ad is
 * dismissed or fails to load. onCreate reads adType and splashId from the intent, then sets adType
 * to "4" and calls showBellaLor. showBellaLor chooses placement ids from defaults or stored config
 * and loads a non-express splash into the frame container. Clicks are reported with code 1 and a
 * per-launch requestId. The canJumpImmediately flag works with the pause and resume handlers,
 * which act only when adType equals "3".
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.entity.AdExtraVo;
import com.welvolio.R;
import com.welvolio.util.AdClickReporter;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LogUtils;
import com.welvolio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInClickAdSplashActivity extends BaseFragmentActivity {

    /**
     * A two-step gate. The first call to jumpWhenCanClick only sets it, and a call made while it
     * is set finishes the activity.
     */
    public boolean canJumpImmediately = false;
    private FrameLayout flSplash;
    private View lSplash;
    private String adType;
    private String splashId;
    private String requestId;

    /**
     * Every finish in this class goes through here, so the caller sees RESULT_OK whether or not
     * the ad was shown.
     */
    private void back () {
        setResult(RESULT_OK);
        finish();
    }

    private void jump() {
        back();
    }

    /**
     * Example: with the flag false, the first call sets it to true and stays. A second call then
     * finds it true and goes back.
     */
    private void jumpWhenCanClick() {
        Log.d("AdHubsDemo", "jumpWhenCanClick canJumpImmediately== " + this.canJumpImmediately);
        if (this.canJumpImmediately) {
            back();
        } else {
            this.canJumpImmediately = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_click_ad_splash);

        adType = getIntent().getStringExtra("adType");
        splashId = getIntent().getStringExtra("splashId");
        // A new id per launch, sent with each click report.
        requestId = UUID.randomUUID().toString();
        lSplash = findViewById(2131232086);
        flSplash = findViewById(2131231285);
        if(TextUtils.equals(adType, "1") || TextUtils.equals(adType, "2")) {
        } else if(TextUtils.equals(adType, "3")) {
        }
        // adType ends as "4" whatever the intent carried, and showBellaLor is the splash that gets
        // loaded.
        adType = "4";
        showBellaLor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(TextUtils.equals(adType, "3")) {
            Log.d("AdHubsDemo", "onPause canJumpImmediately== " + this.canJumpImmediately);
            // Clearing the flag on pause means the following resume only re-arms it instead of
            // jumping.
            this.canJumpImmediately = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(TextUtils.equals(adType, "3")) {
            Log.d("AdHubsDemo", "onResume canJumpImmediately== " + this.canJumpImmediately);
            // A resume with the flag already true calls jumpWhenCanClick, which finishes through
            // back. The flag is then set to true in either case.
            if (this.canJumpImmediately) {
                jumpWhenCanClick();
            }
            this.canJumpImmediately = true;
        }
    }

    private void showBellaLor() {
        // These defaults apply unless integralSplashAbPlatformId is stored non-empty. In that case
        // the union id is read from integralSplashCsjId.
        String splashPlacementId = "30076182064853";
        String splashUnionPlacementId = "887508633";
        if(TextUtils.isEmpty(AppPreferenceStore.getAdConfigValue("integralSplashAbPlatformId"))) {

        } else {
            splashPlacementId = AppPreferenceStore.getAdConfigValue("integralSplashAbPlatformId");

            AppPreferenceStore.getAdConfigValue("integralSplashYlhId");
            splashUnionPlacementId = AppPreferenceStore.getAdConfigValue("integralSplashCsjId");
            AppPreferenceStore.getAdConfigValue("integralSplashBqtId");
        }
        // The factory is local to this call and is not kept in a field.
        ABAdFactory mFactory = ABAdSDK.createAdFactory(SignInClickAdSplashActivity.this);
        Map<AdPlatform, String> unionPlacementIdMap = new HashMap<>();
        unionPlacementIdMap.put(AdPlatform.kTTPlatform, splashUnionPlacementId);
        // Non-express splash with a 5000 ms timeout, drawn into flSplash. No width or height is
        // set on the slot.
        ABAdSlot slot = new ABAdSlot.Builder()
                .setTimeout(5000)
                .setAbPlatformId(splashPlacementId)
                .setContext(SignInClickAdSplashActivity.this)
                .setIsExpress(false)
                .setContainer(flSplash)
                .setUnionPlacementMap(unionPlacementIdMap)
                .build();
        mFactory.loadSplashAd(slot, new ABSplashAdListener() {
            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                // A load failure shows the code and message, then still returns RESULT_OK through
                // back.
                LogUtils.logMessage("onBright onAdLoadFailed code:" + code + "\tmessage:" + message);
                ToastUtil.showMessage("加载AdBright广告失败：code=" + code + " message=" + message);
                back();
            }

            @Override
            public void onAdLoadSucceeded(ABSplashAd abSplashAd, AdExtraVo extraVo) {
                abSplashAd.setInteractionListener(new ABSplashInteractionListener() {
                    @Override
                    public void onAdClicked(View abSplashAd, ABAdNativeData abAdNativeData) {
                        LogUtils.logMessage("onBright onAdClicked");
                        // Each click is reported with code 1. The activity stays open until the ad
                        // is dismissed.
                        AdClickReporter.report(SignInClickAdSplashActivity.this, 1, requestId);
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.logMessage("onBright onAdShow");
                    }

                    @Override
                    public void onAdDismiss() {
                        LogUtils.logMessage("onBright onAdDismiss");
                        // Dismissal is the normal exit path back to the caller.
                        back();
                    }

                    @Override
                    public void onAdExposure() {
                        LogUtils.logMessage("onBright onAdExposure");
                    }
                });
                abSplashAd.showAd();
            }
        });
    }

    //优易
    private void showYoue() {

    }
}
