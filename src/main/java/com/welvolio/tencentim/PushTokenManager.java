package com.welvolio.tencentim;

import android.text.TextUtils;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.welvolio.util.Welvolio;

/**
 * The phone maker's push token (Mi, Huawei, Meizu receivers), handed to Tencent IM for offline
 * messages once the user is logged in. The IM push certificate id is the setting "pushBussid".
 */
public class PushTokenManager {
    /**
     * One instance per process, so one token is kept for the whole app.
     */
    private static final PushTokenManager instance = new PushTokenManager();
    private String pushToken;

    public static PushTokenManager getInstance() {
        return instance;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    /** Sends the token to Tencent IM when there is one and the chat login is done. */
    public void reportPushToken() {
        // Needs both a token and a finished login. A token set earlier is sent when ChatLauncher's
        // login succeeds.
        if (TextUtils.isEmpty(pushToken) || !ChatLauncher.isReady) return;
        // A missing setting gives certificate id 0.
        long bussid = Long.parseLong(Welvolio.setting("pushBussid", "0"));
        try {
            TIMManager.getInstance().setOfflinePushToken(new TIMOfflinePushToken(bussid, pushToken), null);
        } catch (Throwable ignored) {
            // the IM library could not start on this device
        }
    }

    /** Reports a token received earlier (the receivers report new ones themselves). */
    public void registerPushToken() {
        reportPushToken();
    }
}
