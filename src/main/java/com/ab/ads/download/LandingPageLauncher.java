/*
 * Opens an ad's landing page in an in-app web activity. launchLandingPage reads a module flag to
 * choose the X5-based or the standard web activity. Each start method does nothing when the
 * landing URL is null or empty; otherwise it passes the whole WebIntentData as one serializable
 * intent extra. The listener sits in a single static slot shared by all callers.
 */
package com.ab.ads.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import decoder.StringDecoder2;

import com.ab.ads.abadinterface.listener.ABAdLandingPageListener;
import com.ab.ads.abnativead.ABAdWebActivity;
import com.ab.ads.abnativead.ABAdX5WebActivity;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.WebIntentData;
import com.bellalor.commonlib.utils.StringUtils;

public class LandingPageLauncher {

  /**
   * Decoded once when the class loads; both start methods store the data under this one key, so
   * either activity receives it under the same name.
   */
  private static final String EXTRA_WEB_DATA = StringDecoder2.decode(new byte[] {}, "");
  /**
   * Only one listener is held at a time; each setLandingPageListener call replaces the previous
   * one.
   */
  public static ABAdLandingPageListener landingPageListener;

  public static void launchLandingPage(Context contex, WebIntentData data) {
    // Use the X5 web view when the QB SDK is available
    boolean flag = BellalorGlobals.getInstance().getModuleHandler().isHasQbSdk();
    if (flag) {
      startX5WebActivity(contex, data);
    } else {
      startWebActivity(contex, data);
    }
  }

  public static void setLandingPageListener(ABAdLandingPageListener listener) {
    landingPageListener = listener;
  }

  private static void startWebActivity(Context cxt, WebIntentData data) {
    // An ad without a landing URL returns here silently, so no activity is started and no error is
    // raised.
    if (StringUtils.isNullOrEmpty(data.GetLandingUrl())) {
      return;
    }
    Intent intent = new Intent(cxt, ABAdWebActivity.class);
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
    // context such as the application context; an Activity context launches into its own task
    // without it.
    if (!(cxt instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra(EXTRA_WEB_DATA, data);
    cxt.startActivity(intent);
  }

  private static void startX5WebActivity(Context cxt, WebIntentData data) {
    // Same guard and task-flag rule as startWebActivity; only the target activity class differs.
    if (StringUtils.isNullOrEmpty(data.GetLandingUrl())) {
      return;
    }
    Intent intent = new Intent(cxt, ABAdX5WebActivity.class);
    if (!(cxt instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra(EXTRA_WEB_DATA, data);
    cxt.startActivity(intent);
  }
}
