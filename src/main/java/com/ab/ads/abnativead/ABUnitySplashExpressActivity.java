/*
 * Full-screen, back-blocking host that displays a splash ad handed over through the static
 * splashAd and interactionListener fields, which must be set before the activity starts. The ad is
 * shown into the root layout the first time the window attaches, with a listener that forwards
 * clicks, exposure and show events to the static listener. A dismiss arriving while the activity
 * is paused is held in dismissPending and replayed from onResume. Finishing clears both static
 * fields.
 */
package com.ab.ads.abnativead;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ab.ads.R;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;

public class ABUnitySplashExpressActivity extends AppCompatActivity {

    public static ABSplashAd splashAd;
    public static ABSplashInteractionListener interactionListener;
    /**
     * resumed tracks onResume/onPause; dismissPending holds a dismiss that arrived while paused;
     * showOnAttach makes the ad show only on the first attach.
     */
    boolean resumed, dismissPending, showOnAttach;
    private FrameLayout rootLayout;

    public ABUnitySplashExpressActivity() {
        super();
        resumed = false;
        dismissPending = false;
        showOnAttach = true;
    }

    private void dismissAndFinish() {
        if (interactionListener != null)
            interactionListener.onAdDismiss();
        finish();
    }

    /**
     * Disables the closing animation and drops the static ad and listener so they are not held
     * after the activity ends.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        ABUnitySplashExpressActivity.splashAd = null;
        ABUnitySplashExpressActivity.interactionListener = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (showOnAttach) {
            splashAd.setInteractionListener(new ABSplashInteractionListener() {
                @Override
                public void onAdClicked(View view, ABAdNativeData data) {
                    if (interactionListener != null)
                        interactionListener.onAdClicked(view, data);
                }

                @Override
                public void onAdDismiss() {
                    // Finishing is deferred while paused so the dismiss callback and finish happen
                    // only once the activity is back in the foreground.
                    if (resumed)
                        dismissAndFinish();
                    else
                        dismissPending = true;
                }

                @Override
                public void onAdExposure() {
                    if (interactionListener != null)
                        interactionListener.onAdExposure();
                }

                @Override
                public void onAdShow() {
                    if (interactionListener != null)
                        interactionListener.onAdShow();
                }
            });
            splashAd.showAd(rootLayout);
            showOnAttach = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Block back button.
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Without an ad there is nothing to show, so the activity finishes immediately;
        // super.onCreate still runs first, as the platform requires.
        if (ABUnitySplashExpressActivity.splashAd == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // since window features have to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_activity_unity_splash);
        rootLayout = findViewById(R.id.fl_root);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Clears the flag before dismissing so the pending dismiss is delivered only once.
        if (dismissPending) {
            dismissPending = false;
            dismissAndFinish();
        }
    }
}
