/*
 * Tests ScheduleDetailActivity and one HomePhotoActivity case. Schedules are seeded with
 * ScheduleSession.schedule, the detail screen is opened on the scheduleId extra, and
 * ScheduleSession.answered waits for the endpoint under test before views and backend records are
 * checked. Confirm and delete both pass through confirmDialog before their request is sent.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 档期详情: a reserved schedule is confirmed, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * Clicks btn_pos on the most recently shown dialog, so it must run right after the tap that
     * opens the confirm dialog.
     */
    private void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void aBridesAnswerShowsOnTheQuestionnaire() {
        PeopleSession.signIn(backend, "tok-det", "张三", "1");
        Map<String, String> s = ScheduleSession.schedule(backend, "tok-det", ScheduleSession.nextMonth(8), "1", "1");
        // The questionnaire answer is linked to the schedule only by scheduleId; one answer must
        // show the badge with "1".
        backend.add("wenJuanUsers", BackendStub.record("scheduleId", s.get("scheduleId"), "marryRole", "2", "name", "新娘李"), "wenJuanUserId");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
                .putExtra("scheduleId", s.get("scheduleId"));
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        ScheduleSession.answered(backend, "getWenjuanDialogInfo.do");
        TextView badge = detail.findViewById(R.id.tvWenJuanNew);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void reservedScheduleIsConfirmedThenDeleted() {
        PeopleSession.signIn(backend, "tok-det", "张三", "2");
        // The extra reservedTime and company pairs seed a reserved schedule, which shows the
        // lYuLiu block until it is confirmed.
        Map<String, String> s = ScheduleSession.schedule(backend, "tok-det", ScheduleSession.nextMonth(8), "1", "2",
                "reservedTime", "3", "company", "金陵饭店");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
                .putExtra("scheduleId", s.get("scheduleId"));
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        ScheduleSession.answered(backend, "getScheduleDetail.do");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lYuLiu).getVisibility());
        detail.findViewById(R.id.btnConfirm).performClick();
        confirmDialog();
        ScheduleSession.answered(backend, "confirmSchedule.do");
        // s is the map held by the backend, so the confirmed type "1" is read from it directly.
        assertEquals("1", s.get("type"));
        assertTrue(detail.isFinishing());

        // A new activity from the same Intent loads the confirmed schedule again, and the reserved
        // block is now gone.
        detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        ScheduleSession.answered(backend, "getScheduleDetail.do", 1);
        assertEquals(View.GONE, detail.findViewById(R.id.lYuLiu).getVisibility());
        detail.findViewById(R.id.lDelete).performClick();
        confirmDialog();
        ScheduleSession.answered(backend, "deleteSchedule.do");
        // After deletion, find() returns null for the scheduleId, and the screen finishes again.
        assertNull(backend.find("schedules", "scheduleId", s.get("scheduleId")));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theSchedulesPicturesOpenOnAnAndroid14Phone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePhotoActivity.class)
                .putExtra("scheduleEdit", true).putExtra("position", 1).putExtra("images", "http://x/a.jpg,http://x/b.jpg");
        ActivityController<HomePhotoActivity> photos = Robolectric.buildActivity(HomePhotoActivity.class, intent);
        // the platform's rule for the receivers of an app that targets 34, which Robolectric checks only when asked
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The property is cleared in finally, so it does not carry over into later tests in the
        // same JVM, even when create() throws.
        try {
            photos.create();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertEquals("2/2", ((TextView) photos.get().findViewById(R.id.textView)).getText().toString());
    }
}
