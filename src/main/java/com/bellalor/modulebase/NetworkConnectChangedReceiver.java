/*
 * Resets NetworkUtils' cached network type to -1 on every broadcast, whatever the intent's action,
 * so the next lookup recomputes it.
 */
package com.bellalor.modulebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalor.commonlib.utils.NetworkUtils;

/**
 * 网络变化时清掉缓存的网络类型，下次取时重新判断
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtils.cachedNetworkType = -1;
    }
}
