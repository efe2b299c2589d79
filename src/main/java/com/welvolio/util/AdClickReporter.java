package com.welvolio.util;

import android.app.Activity;

/**
 * 广告点击：the ad placement (1 签到开屏, 2 开屏, 4 插屏, 5 激励视频) and the request id of the
 * showing; the ad statistics service is not part of the app, so it is recorded as a usage event.
 */
public class AdClickReporter {

    public static void report(Activity activity, int adType, String requestId) {
        // For example, type 4 with request "r1" gives "adClick_4_r1". A null requestId is written
        // as "null".
        StatisticsUtil.onEvent("adClick_" + adType + "_" + requestId);
    }
}
