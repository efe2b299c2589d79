/*
 * Defines the refresh action and a helper broadcasting it; the planner order list reloads page 1
 * on receipt.
 */
package com.welvolio.fragment;

import android.content.Context;
import android.content.Intent;

public class WeddingOrderUtil {

    public static final String ACTION_REFRESH = "com.welvolio.fragment.WeddingOrderUtil.ACTION_REFRESH";

    public static void sendRefreshBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH));
    }

}
