// Stand-in for the Huawei HMS push receiver base (com.huawei.hms, not served; a push service is
// not rebuilt): the token broadcast (extra "device_token") reaches onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            onToken(context, extras.getString("device_token"), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
