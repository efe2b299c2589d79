/*
 * Sends a broadcast with a fixed action string; any receiver registered for that action reacts to
 * it.
 */
package com.welvolio.util;

import android.content.Context;
import android.content.Intent;

public class PlannerRefreshSender {

    public static void sendRefreshBroadcast(Context context){
        Intent intent = new Intent();
        intent.setAction("com.welvolio.util.PlannerOrderUtil.ACTION_REFRESH");
        context.sendBroadcast(intent);
    }
}
