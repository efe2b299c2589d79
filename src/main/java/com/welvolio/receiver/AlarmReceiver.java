package com.welvolio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvolio.activity.ScheduleDetailActivity;

/**
 * 档期提醒 at its time (AlarmScheduler). It is sent on as the ordered broadcast ACTION: an open
 * ScheduleDetailActivity takes it first (priority 1000) and aborts it; otherwise Opener gets it and
 * opens the schedule with the reminder.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.welvolio.receiver.AlarmReceiver.ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the extras. Clearing the component lets every receiver of ACTION see it,
        // and the package keeps it inside this app.
        Intent ordered = new Intent(intent).setComponent(null).setAction(ACTION).setPackage(context.getPackageName());
        context.sendOrderedBroadcast(ordered, null);
    }

    /** The last, lowest-priority receiver of ACTION. */
    public static class Opener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The original extras go to ScheduleDetailActivity. NEW_TASK is needed to start an
            // activity from a receiver's context.
            Intent open = new Intent(intent).setAction(null).setPackage(null)
                    .setClass(context, ScheduleDetailActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
