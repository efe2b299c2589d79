/*
 * Exercises the schedule reminder screens under Robolectric against a per-test BackendStub. The
 * form test builds AddScheduleAlarmActivity straight from intent extras and checks its validation
 * and its result intent. The two alarm tests share a helper that signs in, stores a schedule
 * holding one reminder and opens ScheduleActivity so that the app registers the reminder with
 * AlarmManager. Each alarm test then sends the registered PendingIntent itself and starts the
 * ScheduleDetailActivity it opened. Media info for the default alarm ringtone must be registered
 * before that screen is built.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** 档期提醒: the reminder form and its time pickers; a reminder set from the list rings in its schedule and is cancelled there. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own stub, and the rule
     * wraps each test in it.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * Searches the view tree depth-first, children in index order, for the first TextView whose
     * text equals the string exactly, and returns null when nothing matches; dialog buttons are
     * found this way by their label.
     */
    static View withText(View v, String text) {
        // contentEquals compares characters against any CharSequence, so styled text still
        // matches, and a Button counts because it is a TextView.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = withText(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    @Test
    public void meetingReminderNeedsItsTimeWhichThePickerSets() {
        // Type "2" is the case that requires a meeting time; the date and the "00:00" specific
        // time only seed the form, and scheduleTime is put as an int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddScheduleAlarmActivity.class)
                .putExtra("type", "2").putExtra("scheduleDate", "2030-05-20").putExtra("scheduleTime", 1)
                .putExtra("specificTime", "00:00");
        AddScheduleAlarmActivity form = Robolectric.buildActivity(AddScheduleAlarmActivity.class, intent).setup().get();
        // ll_right saves; with no meeting time picked it must only toast 请选择约见时间 and leave the
        // form open.
        form.findViewById(R.id.ll_right).performClick();
        // Draining the main looper lets the posted toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择约见时间", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The time picker is accepted unchanged with 确定, so the meeting time is whatever value the
        // picker opens on.
        form.findViewById(R.id.edt_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        // The first reminder is picked the same way, and the result must equal the meeting time,
        // so both pickers must open on the same value.
        form.findViewById(R.id.edt_alarm_time1).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.ll_right).performClick();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("2", result.getStringExtra("type"));
        // The time is "yyyy-MM-dd HH:mm", for example ten characters of date, a space and five of
        // time.
        assertTrue(result.getStringExtra("time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(result.getStringExtra("time"), result.getStringExtra("alarmTime1"));
        // The unpicked second reminder comes back as an empty string, not null.
        assertEquals("", result.getStringExtra("alarmTime2"));
    }

    @Test
    public void reminderIsSetFiresIntoItsScheduleAndConfirmCancelsIt() throws Exception {
        String at = signInWithAScheduleReminderOpenTheCalendar();
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm set = shadowOf(manager).getNextScheduledAlarm();
        // The trigger must equal the helper's "tomorrow 09:30" parsed in the default zone, down to
        // the millisecond, so seconds and milliseconds must be zero.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(at).getTime(), set.triggerAtTime);

        set.operation.send();                       // the system fires it
        // Idling runs what the send posted, so the activity it starts can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), open.getComponent().getClassName());
        // 1001 is alarmAndroidId1 from the helper's alarms JSON, so the reminder's id travels into
        // the alarm and back out as an int extra.
        assertEquals(1001, open.getIntExtra("alarmId", 0));

        // The ringtone source gets a 1000 ms length and no preparation delay, so the detail screen
        // can play it when it rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(ScheduleDetailActivity.class, open).setup();
        ScheduleSession.answered(backend, "getScheduleDetail.do");
        android.app.AlertDialog ring = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ring.isShowing());
        // The positive button stops the ring and also cancels the reminder, leaving no alarm
        // scheduled.
        ring.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(manager).getNextScheduledAlarm());
    }

    @Test
    public void aSecondAlarmWhileTheFirstRingsIsSilencedByConfirm() throws Exception {
        signInWithAScheduleReminderOpenTheCalendar();
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The PendingIntent is kept so that the same alarm can be sent twice.
        PendingIntent fire = shadowOf(manager).getNextScheduledAlarm().operation;
        fire.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player made from here on is recorded, so that both rings are counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Robolectric.buildActivity(ScheduleDetailActivity.class, open).setup();
        ScheduleSession.answered(backend, "getScheduleDetail.do");
        fire.send();                                // the alarm comes again while the screen rings
        shadowOf(Looper.getMainLooper()).idle();
        // A single confirm has to silence both players.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One player for each send, and neither may still be STARTED.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) assertFalse(player.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** A signed-in user with a schedule next month whose reminder rings tomorrow at 09:30; the calendar sets it. */
    private String signInWithAScheduleReminderOpenTheCalendar() throws Exception {
        // The token ties the schedule below to this signed-in user.
        PeopleSession.signIn(backend, "tok-alarm", "张三", "2");
        // Day 20 of next month, which the list shows because it starts at this month.
        String day = ScheduleSession.nextMonth(20);
        // 86400000 ms is one day, so this is tomorrow's date at 09:30, well before the schedule's
        // own 14:00 next month.
        String at = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 09:30";
        // The two Android ids are 1001 and 1002; only the first reminder has a time.
        JSONObject alarm = new JSONObject().put("type", "1").put("alarmAndroidId1", "1001").put("alarmAndroidId2", "1002")
                .put("alarmTime1", at).put("alarmTime2", "").put("address", "金陵饭店").put("time", day + " 14:00").put("comment", "").put("alarmIosId", "");
        // Time "1" and type "1" come before the key/value pair that stores the alarms array as a
        // JSON string.
        ScheduleSession.schedule(backend, "tok-alarm", day, "1", "1", "alarms", new JSONArray().put(alarm).toString());
        Robolectric.buildActivity(ScheduleActivity.class).setup();
        // The alarm is only set once the list load has been answered.
        ScheduleSession.answered(backend, "listSchedule4.do");
        return at;
    }
}
