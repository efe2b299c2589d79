/*
 * Checks, under Robolectric, that AlarmScheduler.setAlarm registers an AlarmManager alarm at
 * exactly the given time, and that sending its operation starts ScheduleDetailActivity with the
 * schedule id, the date text and the alarm id as extras. It also checks that cancelAlarm with the
 * same id leaves nothing scheduled. After the operation is sent, the main looper is idled so that
 * the activity start is recorded before the started-activity queue is read.
 */
package com.welvolio.util;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvolio.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A schedule reminder set for a time opens the schedule with it when that time comes; a cancelled one never fires. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void reminderOpensItsScheduleAndCancelRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow records alarms in a list instead of handing them to the system, so the test
        // can read and clear them.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Schedule schedule = new Schedule();
        schedule.setScheduleId(42L);
        // The alarm time is one hour ahead, so it lies in the future, and getTriggerAtMs must
        // equal it to the millisecond.
        Date when = new Date(System.currentTimeMillis() + 3600_000L);

        AlarmScheduler.setAlarm(app, 7, when, "6月1日 上午 周六", 1, "西湖", "2024-06-01 09:00", "带戒指", schedule);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(when.getTime(), alarm.getTriggerAtMs());
        // Sending fires the PendingIntent at once, without waiting for the trigger time.
        alarm.operation.send();
        // Idling runs the work the intent posted, so the activity start shows up in the shadow.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welvolio.activity.ScheduleDetailActivity", opened.getComponent().getClassName());
        // The long id 42L arrives as the text "42", so it is read with getStringExtra.
        assertEquals("42", opened.getStringExtra("scheduleId"));
        assertEquals("6月1日 上午 周六", opened.getStringExtra("marryDate"));
        assertEquals(7, opened.getIntExtra("alarmId", 0));

        // Clearing the list means the null check below can only see alarm 8; alarm 7 would
        // otherwise still be found.
        alarms.getScheduledAlarms().clear();
        AlarmScheduler.setAlarm(app, 8, when, "", 1, "", "", "", schedule);
        AlarmScheduler.cancelAlarm(app, 8);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
