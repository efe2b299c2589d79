/*
 * Sends the two schedule broadcasts as package-scoped intents through one private send.
 * notifyChanged, refresh and notifyRefresh are aliases that all reach the refresh broadcast, and
 * notifyScheduleListChanged sends the rite-process broadcast.
 */
package com.welvolio.util;

import android.content.Context;
import android.content.Intent;

/**
 * 档期变化通知：广播 SCHEDULE_REFRESH_ACTION，ScheduleActivity、ScheduleCalendarFragment、
 * ScheduleListFragment 收到后重新加载档期；礼仪流程建好后广播 SCHEDULE_DETAIL_RITE_PROCESS_ACTION，
 * 打开着的 ScheduleDetailActivity 切到"查看流程"。
 */
public class ScheduleNotifier {

    public static final String ACTION_SCHEDULE_REFRESH = "com.welvolio.util.ScheduleUtil.SCHEDULE_REFRESH_ACTION";
    public static final String ACTION_RITE_PROCESS = "com.welvolio.util.ScheduleUtil.SCHEDULE_DETAIL_RITE_PROCESS_ACTION";

    /**
     * notifyChanged, refresh and notifyRefresh land here too, so every refresh goes out under this
     * one action string.
     */
    public static void notifyScheduleChanged(Context context) {
        send(context, ACTION_SCHEDULE_REFRESH);
    }

    public static void notifyChanged(Context context) {
        notifyScheduleChanged(context);
    }

    public static void refresh(Context context) {
        notifyScheduleChanged(context);
    }

    public static void notifyRefresh(Context context) {
        notifyScheduleChanged(context);
    }

    /** 礼仪流程已创建（ScheduleDetailRiteProcessAddActivity 在刷新档期之外另发这一条） */
    public static void notifyScheduleListChanged(Context context) {
        send(context, ACTION_RITE_PROCESS);
    }

    private static void send(Context context, String action) {
        Intent intent = new Intent(action);
        // Limiting the intent to the app's own package keeps other apps' receivers from getting
        // it; sendBroadcast returns at once and the receivers run later.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
