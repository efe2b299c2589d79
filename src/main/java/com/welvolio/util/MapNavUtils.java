/*
 * Opens an installed map app at a coordinate through a geo: intent, showing a toast when none can
 * handle it.
 */
package com.welvolio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a place (longitude, latitude) to a map app on the phone for navigation.
 */
public class MapNavUtils {

    public static void openNavigation(Activity activity, String longitude, String latitude) {
        // geo: URIs put latitude first, so the parameters appear swapped; the q part marks the
        // point.
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("请先安装地图应用");
        }
    }

    public static void startNavigation(Activity activity, String longitude, String latitude) {
        openNavigation(activity, longitude, latitude);
    }
}
