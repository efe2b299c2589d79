/*
 * Wraps the Tencent IM SDK: login sets connection, user-status and refresh listeners, then logs in
 * with the stored user id and token. Every event is sent as a package-limited broadcast and kept
 * in connectionEvent, and isReady records whether the login holds. startChat opens the
 * conversation screen with the other user's details and the own id.
 */
package com.welvolio.tencentim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;

import java.util.List;

/**
 * 腾讯云聊天：logs the user into Tencent IM (identifier: the user id, signature: the token the
 * login answer stored), tells the chat screens the connection state with the broadcast
 * "TencentIM:Message" (extra "cmd", last one kept in connectionEvent) and opens a chat.
 */
public class ChatLauncher {
    /**
     * True only after a successful login; failures, forced offline, an expired signature and
     * logout set it back to false.
     */
    public static boolean isReady;
    /**
     * Lets a screen created after a broadcast read the last connection state.
     */
    public static String connectionEvent;
    /** The 在线客服 chat shows this avatar; the names below are the same value. */
    public static String customerServiceAvatar = MyApplication.baseUrl + "resources/images/kefu.png";
    public static String CONVERSATION_TYPE = customerServiceAvatar;
    public static String chatType = customerServiceAvatar;
    public static String defaultChatType = customerServiceAvatar;
    public static String defaultType = customerServiceAvatar;

    public interface LoginCallback {
        void callBack();
    }

    /**
     * Records the command before broadcasting it only to this app's receivers.
     */
    private static void send(Context context, String cmd) {
        connectionEvent = cmd;
        context.sendBroadcast(new Intent("TencentIM:Message").putExtra("cmd", cmd).setPackage(context.getPackageName()));
    }

    /** callback runs once the login succeeded; a failure is only broadcast ("TencentIM:loginFail"). */
    public static void login(Context context, final LoginCallback callback) {
        // The listeners outlive the caller, so they hold the application context rather than an
        // activity.
        final Context app = context.getApplicationContext();
        try {
            // The user config is set on the manager before login so the listeners are in place for
            // the first events.
            TIMUserConfig config = new TIMUserConfig().setConnectionListener(new TIMConnListener() {
                @Override
                public void onConnected() {
                    send(app, "TencentIM:Connected");
                }

                @Override
                public void onDisconnected(int code, String desc) {
                    // A disconnect is only broadcast; isReady keeps its value.
                    send(app, "TencentIM:Disconnected");
                }

                @Override
                public void onWifiNeedAuth(String name) {
                    send(app, "TencentIM:WifiNeedAuth");
                }
            }).setUserStatusListener(new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    isReady = false;
                    send(app, "TencentIM:ForceOffline");
                }

                @Override
                public void onUserSigExpired() {
                    isReady = false;
                    send(app, "TencentIM:UserSigExpired");
                }
            }).setRefreshListener(new TIMRefreshListener() {
                @Override
                public void onRefresh() {
                    // A general refresh and a conversation refresh both send the same command.
                    send(app, "TencentIM:onRefresh");
                }

                @Override
                public void onRefreshConversation(List<TIMConversation> list) {
                    send(app, "TencentIM:onRefresh");
                }
            });
            TIMManager.getInstance().setUserConfig(config);
            // Logs in with the stored user id as identifier and the stored token from getRongToken
            // as signature.
            TIMManager.getInstance().login(AppPreferenceStore.getUserId(), AppPreferenceStore.getRongToken(), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    isReady = false;
                    send(app, "TencentIM:loginFail");
                }

                @Override
                public void onSuccess() {
                    isReady = true;
                    send(app, "TencentIM:loginSuccess");
                    // The push token is reported before the caller's callback runs.
                    PushTokenManager.getInstance().reportPushToken();
                    if (callback != null) callback.callBack();
                }
            });
        } catch (Throwable e) {
            // the IM library could not start on this device (its native part is missing)
            isReady = false;
            // A start failure looks the same to listeners as a rejected login.
            send(app, "TencentIM:loginFail");
        }
    }

    public static void logout() {
        isReady = false;
        try {
            // Logs out with no callback; any error from the library is ignored, and isReady is
            // already false.
            TIMManager.getInstance().logout(null);
        } catch (Throwable ignored) {
        }
    }

    /** Opens the chat with identifier, titled name. */
    public static void startChat(Context context, String identifier, String avatar, String name) {
        Intent intent = new Intent(context, TencentImConversationActivity.class);
        intent.putExtra("identifier", identifier);
        intent.putExtra("avatar", avatar);
        intent.putExtra("name", name);
        intent.putExtra("selfIdentifier", AppPreferenceStore.getUserId());
        // A non-activity context has no task to join, so the chat opens in a new one.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as startChat with an activity as context.
     */
    public static void launch(Activity activity, String identifier, String avatar, String name) {
        startChat(activity, identifier, avatar, name);
    }
}
