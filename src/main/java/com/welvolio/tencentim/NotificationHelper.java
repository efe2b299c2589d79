/*
 * Posts and clears the app's message notifications. showNotification picks a path by Android
 * version. From Oreo on it posts a channel-based notification; from Lollipop up to Oreo it posts a
 * heads-up notification that is replaced after three seconds by a silent one; below Lollipop it
 * goes through showLegacyNotification. Each notification id comes from toNotificationId applied to
 * the identifier. clearNotifications cancels notifications by the same mapping, as well as the
 * offline ids kept in AppPreferenceStore as a comma-separated string, and it resets the app icon
 * badge. getDisplayName overrides the nickname for five fixed identifiers.
 */
package com.welvolio.tencentim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.welvolio.R;
import com.welvolio.activity.WelcomeActivity;
import com.welvolio.util.AppPreferenceStore;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {
    /**
     * Clears in this order: id 0, then the stored offline ids, then the badge, then the ids
     * derived from each conversation's unread messages. The last step is asynchronous, so those
     * cancels happen in callbacks after this method has returned.
     */
    public static void clearNotifications(Context context) {
        final List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 0 is what toNotificationId returns for a non-numeric or unparsable id, so anything
        // posted under such an identifier is removed here.
        notificationManager.cancel(0);
        cancelOfflineNotifications(notificationManager);

        // The badge is removed only when the stored count is positive, but the count is reset to 0
        // on every call.
        if (AppPreferenceStore.getBadgerCount() > 0) {
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        }
        AppPreferenceStore.setBadgerCount(0);

        for (int i = 0; i < conversations.size(); i++) {
            TIMConversation conversation = conversations.get(i);
            long unreadNum = conversation.getUnreadMessageNum();

            // Conversations with no unread messages are skipped. For the others, unreadNum
            // messages are requested with a null last message, and each one's derived id is
            // cancelled in the callback.
            if (unreadNum <= 0) {
                continue;
            }

            conversation.getMessage((int) unreadNum, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    Log.d("TencentImUtil", "get message failed. code: " + code + " errmsg: " + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    Log.e("TencentImUtil", "清空通知栏消息数量：" + timMessages.size());
                    for (TIMMessage message : timMessages) {
                        Log.e("TencentImUtil", "清除通知栏msgId=" + message.getMsgId());
                        // toNotificationId yields the same id that showNotification uses when it
                        // is given this msgId as its identifier.
                        notificationManager.cancel(toNotificationId(message.getMsgId()));
                    }
                }
            });
        }
    }

    public static void cancelOfflineNotifications(NotificationManager notificationManager) {
        // The stored value is a comma-separated list. For example, ",12,,34" splits into "", "12",
        // "", "34"; the empty pieces are skipped, and 12 and 34 are cancelled.
        String ids = AppPreferenceStore.getString3("tencentImOfflineMessageNotificationId");
        Log.e("TencentImUtil", "清除离线通知ids=" + ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] parts = ids.split(",");
            for (String notificationId : parts) {
                if (!TextUtils.isEmpty(notificationId)) {
                    Log.e("TencentImUtil", "清除离线通知id=" + notificationId);
                    // Integer.parseInt throws NumberFormatException on a piece that is not an int.
                    // That ends the method before the stored list is emptied.
                    notificationManager.cancel(Integer.parseInt(notificationId));
                }
            }

            // Emptied after cancelling, so the same ids are not cancelled again on the next call.
            AppPreferenceStore.putString("tencentImOfflineMessageNotificationId", "");
        }
    }

    /**
     * 将纯数字的 id 转为通知 id，超出 int 范围时取除以 10000 的余数，其他情况返回 0
     */
    public static int toNotificationId(String msgId) {
        if (TextUtils.isDigitsOnly(msgId)) {
            try {
                Long value = Long.parseLong(msgId);
                // Examples: "123" gives 123. "9876543210" is at least Integer.MAX_VALUE
                // (2147483647), so it becomes 9876543210 % 10000 = 3210, and 2147483647 itself
                // becomes 3647. Distinct large ids that share their last four digits therefore map
                // to the same notification. A digit string too long for a long makes parseLong
                // throw, and the result is 0.
                if (value >= Integer.MAX_VALUE) {
                    value = value % 10000;
                }
                return value.intValue();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * 获取显示的名称
     */
    public static String getDisplayName(TIMUserProfile profile) {
        // The nickname is kept unless the identifier equals one of the five strings below; all
        // five get the same fixed display name.
        String displayName = profile.getNickName();

        if (TextUtils.equals("hunyu", profile.getIdentifier()) ||
                TextUtils.equals("zan", profile.getIdentifier()) ||
                TextUtils.equals("comment", profile.getIdentifier()) ||
                TextUtils.equals("access", profile.getIdentifier()) ||
                TextUtils.equals("recommend", profile.getIdentifier())) {
            displayName = "婚语";
        }

        return displayName;
    }

    /**
     * 显示通知
     */
    public static void showNotification(final Context context, final String identifier, final String displayName, final String content) {
        // From Oreo on, a notification must name an existing channel. The channel is created here
        // before notify is called; creating it again on later calls does not change its importance
        // or sound once it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder;
            builder = new Notification.Builder(context, "channel_hunyu_id")
                    .setContentTitle(displayName)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true);

            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 and flags 0 are used for every notification, so each tap opens
            // WelcomeActivity in the same way.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            NotificationChannel notificationChannel = new NotificationChannel("channel_hunyu_id", "channel_hunyu_name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Posted under "channel_hunyu_id", the same id that was passed to the builder, so the
            // channel created above applies to this notification.
            notificationManager.notify(toNotificationId(identifier), notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(displayName);
            builder.setContentText(content);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder.setContentIntent(launchIntent);
            // A full-screen intent lets the system show the notification as a heads-up popup
            // instead of only in the shade.
            builder.setFullScreenIntent(launchIntent, true);
            builder.setAutoCancel(true);

            Notification notification = builder.build();
            notification.sound = null;
            notificationManager.notify(toNotificationId(identifier), notification);
            // 3 秒后撤下悬浮通知，改为无声的普通通知
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    notificationManager.cancel(toNotificationId(identifier));
                    showLegacyNotification(context, identifier, displayName, content, false);
                }
            }, 3000);
        } else {
            // Below Lollipop there is no popup step, so the legacy path is used once, with sound
            // on.
            showLegacyNotification(context, identifier, displayName, content, true);
        }
    }

    /**
     * 显示通知
     */
    public static void showLegacyNotification(Context context, String identifier, String displayName, String content, boolean enableSound) {
        Intent intent = new Intent();
        intent.setClass(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int requestCode = 0;
        // FLAG_UPDATE_CURRENT together with the fixed request code 0 means all legacy
        // notifications share one PendingIntent. Its extras would be refreshed each time, but this
        // intent carries none.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        // The builder is used only from Honeycomb on. Before Jelly Bean the notification comes
        // from getNotification; from Jelly Bean on it comes from build, which is not available on
        // earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("您收到一条新消息")
                        .setContentTitle(displayName)
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                // With sound on, all defaults apply, which means sound, vibration and lights. With
                // sound off, the only thing set is a null sound, and no defaults are requested.
                if (enableSound) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                } else {
                    builder.setSound(null);
                }
                notification = builder.getNotification();
            } else {
                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("您收到一条新消息")
                        .setContentTitle(displayName)
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                if (enableSound) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                } else {
                    builder.setSound(null);
                }
                notification = builder.build();
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the same derived id as in showNotification, so a cancel in
        // clearNotifications keyed on the same msgId also removes this one.
        notificationManager.notify(toNotificationId(identifier), notification);
    }
}
