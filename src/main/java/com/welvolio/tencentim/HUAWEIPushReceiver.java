/*
 * Receives the push token from the HMS push SDK, logs it, and stores it in PushTokenManager before
 * reporting it, so that the report carries the new token.
 */
package com.welvolio.tencentim;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

public class HUAWEIPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.i("HUAWEIPushReceiver", "onToken:" + token);
        PushTokenManager.getInstance().setPushToken(token);
        PushTokenManager.getInstance().reportPushToken();
    }
}
