/*
 * Wraps AlarmManager so that each reminder is an exact wake-up alarm keyed by its alarm id,
 * delivering the reminder details to AlarmReceiver as extras. setAlarm builds those extras, and
 * cancelAlarm rebuilds the same PendingIntent without extras to remove it. refreshAlarms parses a
 * schedule's JSON alarm list and its date, builds the date text once, then calls setAlarm for each
 * future time. The remaining methods are aliases.
 */
package com.welvolio.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvolio.domain.Schedule;
import com.welvolio.receiver.AlarmReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 档期提醒：one system alarm per alarm id. At its time AlarmReceiver hands it to the open schedule
 * screen, or opens the schedule with the reminder (extras: alarmId, alarmDate "yyyy-MM-dd HH:mm",
 * marryDate = the schedule's date text, type, address, time, comment, schedule, scheduleId).
 */
public class AlarmScheduler {

    /**
     * The alarm id is the PendingIntent request code. Setting the same id again replaces the
     * earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
     */
    private static PendingIntent pending(Context context, int alarmId, Intent extras) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (extras != null) intent.putExtras(extras);
        // PendingIntent matching ignores extras, so cancelAlarm's extra-less intent with the same
        // id and receiver finds the alarm that was set.
        return PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setAlarm(Context context, int alarmId, Date when, String marryDate, int type, String address,
                                String time, String comment, Schedule schedule) {
        Intent extras = new Intent();
        extras.putExtra("alarmId", alarmId);
        // alarmDate is the trigger time in the same "yyyy-MM-dd HH:mm" form that refreshAlarms
        // parses.
        extras.putExtra("alarmDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when));
        extras.putExtra("marryDate", marryDate);
        extras.putExtra("type", type);
        extras.putExtra("address", address);
        extras.putExtra("time", time);
        extras.putExtra("comment", comment);
        if (schedule != null) {
            extras.putExtra("schedule", schedule);
            // scheduleId is sent as a string in addition to the schedule object itself.
            extras.putExtra("scheduleId", String.valueOf(schedule.getScheduleId()));
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and setExact fires at that moment
        // rather than within a window. The application context is used so the intent does not hold
        // an activity.
        manager.setExact(AlarmManager.RTC_WAKEUP, when.getTime(), pending(context.getApplicationContext(), alarmId, extras));
    }

    public static void scheduleAlarm(Context context, int alarmId, Date when, String marryDate, int type, String address,
                                     String time, String comment, Schedule schedule) {
        setAlarm(context, alarmId, when, marryDate, type, address, time, comment, schedule);
    }

    public static void cancelAlarm(Context context, int alarmId) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pending(context.getApplicationContext(), alarmId, null));
    }

    public static void cancel(Context context, int alarmId) {
        cancelAlarm(context, alarmId);
    }

    /**
     * Sets the future reminders of the schedule's alarm list (JSON: alarmTime1/2 "yyyy-MM-dd HH:mm",
     * alarmAndroidId1/2, type, address, time, comment), shown with the schedule's date text
     * ("M月d日 " or "yyyy年M月d日 ", then its time or time-of-day, then the week day).
     */
    public static void refreshAlarms(Context context, Schedule schedule) {
        try {
            String alarms = schedule.getAlarms();
            // A missing alarm list, or an empty JSON array, sets nothing.
            if (TextUtils.isEmpty(alarms) || TextUtils.equals(alarms, "[]")) return;
            Date now = new Date();
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(schedule.getScheduleDate());
            // The year is shown only when the schedule is not in the current year. A specific time
            // of "00:00" is read as unset, so the schedule's time-of-day text from getTimeStr is
            // used instead.
            String text = new SimpleDateFormat(now.getYear() == day.getYear() ? "M月d日 " : "yyyy年M月d日 ").format(day)
                    + (TextUtils.equals("00:00", schedule.getSpecificTime()) ? Schedule.getTimeStr(schedule.getTime()) : schedule.getSpecificTime())
                    + " " + Schedule.getWeekStr(DateUtil.getDayOfWeek(day));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            JSONArray array = new JSONArray(alarms);
            for (int i = 0; i < array.length(); i++) {
                JSONObject alarm = array.getJSONObject(i);
                // Each list entry carries up to two reminders, numbered 1 and 2. Each has its own
                // time and its own alarm id.
                for (int n = 1; n <= 2; n++) {
                    String at = alarm.optString("alarmTime" + n);
                    if (TextUtils.isEmpty(at)) continue;
                    Date when = format.parse(at);
                    // Times at or before now are skipped, so refreshing never fires old reminders
                    // at once.
                    if (when.getTime() <= now.getTime()) continue;
                    // A missing alarmAndroidId or type throws JSONException, and a non-numeric one
                    // throws NumberFormatException. Either jumps to the catch, so entries after it
                    // are not set.
                    setAlarm(context, Integer.parseInt(alarm.getString("alarmAndroidId" + n)), when, text,
                            Integer.parseInt(alarm.getString("type")), alarm.optString("address"),
                            alarm.optString("time"), alarm.optString("comment"), schedule);
                }
            }
        } catch (Exception e) {
            // Any parse failure is only logged. Alarms already set in this pass remain.
            e.printStackTrace();
        }
    }

    public static void setScheduleAlarms(Context context, Schedule schedule) {
        refreshAlarms(context, schedule);
    }
}
