package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 档期提醒: the reminder form and its time pickers. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmTest {

    static View withText(View v, String text) {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddScheduleAlarmActivity.class)
                .putExtra("type", "2").putExtra("scheduleDate", "2030-05-20").putExtra("scheduleTime", 1)
                .putExtra("specificTime", "00:00");
        AddScheduleAlarmActivity form = Robolectric.buildActivity(AddScheduleAlarmActivity.class, intent).setup().get();
        form.findViewById(R.id.ll_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择约见时间", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        form.findViewById(R.id.edt_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.edt_alarm_time1).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.ll_right).performClick();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("2", result.getStringExtra("type"));
        assertTrue(result.getStringExtra("time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(result.getStringExtra("time"), result.getStringExtra("alarmTime1"));
        assertEquals("", result.getStringExtra("alarmTime2"));
    }
}
