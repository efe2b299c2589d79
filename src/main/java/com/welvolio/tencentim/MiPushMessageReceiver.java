/*
 * Handles MiPush callbacks. A register result updates the shared regId and passes it to
 * PushTokenManager. A pass-through message is turned into a local notification through
 * NotificationHelper. A tapped notification opens WelcomeActivity. The arrival and command-result
 * callbacks only log. Every override calls super first.
 */
package com.welvolio.tencentim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvolio.activity.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Static, so the last registration id survives across receiver instances. Only a successful
     * register command sets it; until then it stays null.
     */
    public static String regId;

    @SuppressLint("SimpleDateFormat")
    private static String formatCurrentTime() {
        // hh is a 12-hour clock with no AM/PM marker, so 13:05 and 01:05 both print as 01:05. The
        // result is used only in log lines.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * onReceiveRegisterResult 收到客户端向服务器发送注册命令消息后的响应
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.e("MiPushMessageReceiver", "小米离线通知onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // For a register command, the first argument holds the registration id. A null or empty
        // argument list yields null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Log.e("MiPushMessageReceiver", "cmd: " + command + " | arg: " + cmdArg1 + " | result: " + message.getResultCode() + " | reason: " + message.getReason());
        if ("register".equals(command)) {
            // A result code of 0 means success. On any other code, or any other command, regId
            // keeps its previous value.
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
            }
        }
        Log.e("MiPushMessageReceiver", "regId: " + regId);
        // Runs for every register result, whether or not it succeeded, so whatever regId currently
        // holds is stored and reported, null included.
        PushTokenManager.getInstance().setPushToken(regId);
        PushTokenManager.getInstance().reportPushToken();
    }

    /**
     * onReceivePassThroughMessage 接收服务器发来的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        Log.e("MiPushMessageReceiver", "小米离线通知onReceivePassThroughMessage is called. " + message.toString());
        // A pass-through message is not shown by the system, so it is shown here.
        NotificationHelper.showNotification(context, message.getMessageId(), message.getTitle(), message.getContent());
    }

    /**
     * onNotificationMessageClicked 接收服务器发来的通知栏消息被用户点击时回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Log.e("MiPushMessageReceiver", "小米离线通知onNotificationMessageClicked is called. " + message.toString());
        Log.e("MiPushMessageReceiver", formatCurrentTime() + " " + message.getContent());
        Intent intent = new Intent(context, WelcomeActivity.class);
        // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP removes any
        // activities above an existing WelcomeActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * onNotificationMessageArrived 接收服务器发来的通知栏消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        Log.e("MiPushMessageReceiver", "小米离线通知onNotificationMessageArrived is called. " + message.toString());
        Log.e("MiPushMessageReceiver", formatCurrentTime() + " " + message.getContent());
    }

    /**
     * onCommandResult 向服务器发送客户端的命令后的响应。
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        Log.e("MiPushMessageReceiver", "小米离线通知onCommandResult is called. " + message.toString());
    }
}
