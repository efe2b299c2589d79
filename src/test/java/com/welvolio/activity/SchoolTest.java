/*
 * Walks the school pages against a per-test BackendStub. setUp signs in and stores one role, one
 * paid course with one chapter and one video, and that video's trial settings. openCourse opens
 * the school page, checks the paid course grid, taps the first course and builds the detail screen
 * from the intent it started. One test buys the course and sees it stay unbought; the other plays
 * the video past its trial.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** School courses: the school page, a course, buying (it answers unpaid), the paid video's trial. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        MediaSession.openWords();
        // The role, the course's type and role, and the signed-in user's role are all "2".
        backend.add("schoolRoles", record("role", "2", "name", "主持人"));
        // details and chapters are JSON strings; the chapter's video id "v1" points to the video
        // record below, and "second" gives its length as 300.
        backend.add("schoolCourses", record("name", "主持入门", "type", "2", "role", "2", "price", "99", "lookCount", "12",
                "detail", "1", "details", "[{\"type\":\"2\",\"content\":\"课程介绍\"}]",
                "chapters", "[{\"name\":\"第一章\",\"videos\":[{\"schoolCourseVideoId\":\"v1\",\"name\":\"开场白\",\"second\":\"300\"}]}]"), "schoolCourseId");
        // trySeeSecond "30" is the trial length: the video still plays at 10 seconds and has
        // stopped by 35.
        backend.add("schoolCourseVideos", record("schoolCourseVideoId", "v1", "trySeeSecond", "30",
                "videoUrl", "http://video.example/v1.mp4", "videoVid", ""));
    }

    private SchoolDetailActivity openCourse() {
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        // The page is checked only after schoolInfo.do has loaded.
        PeopleSession.loaded(backend, "schoolInfo.do");
        assertEquals(View.VISIBLE, school.findViewById(R.id.lPayCourse).getVisibility());
        GridView pay = school.findViewById(R.id.payCourseGridView);
        // getView with a null convertView builds row 0 directly, without waiting for layout.
        View course = pay.getAdapter().getView(0, null, pay);
        assertEquals("主持入门", ((TextView) course.findViewById(R.id.name)).getText().toString());
        // item_view starts the detail screen; the recorded intent is replayed to build it.
        course.findViewById(R.id.item_view).performClick();
        Intent intent = shadowOf(school).getNextStartedActivity();
        SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "schoolCourseDetail.do");
        return detail;
    }

    @Test
    public void buyingACourseAnswersUnpaid() {
        SchoolDetailActivity detail = openCourse();
        // The price is shown as ¥ followed by the stored "99".
        assertEquals("¥99", ((TextView) detail.findViewById(R.id.tvType)).getText().toString());
        assertEquals("购买课程", ((TextView) detail.findViewById(R.id.btn_buy)).getText().toString());
        detail.findViewById(R.id.btn_buy).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        sheet.getChildAt(0).performClick(); // 支付宝支付
        backend.waitForCall("schoolCoursePayAlipay.do");
        // The pay call leaves an order in state "unpaid".
        assertEquals("unpaid", backend.records("schoolCourseOrders").get(0).get("state"));
        // Settling lets the answer reach the screen before the checks run.
        backend.settle();
        // No buy record is written, and the buy button stays visible.
        assertTrue(backend.records("schoolCourseBuys").isEmpty());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_buy).getVisibility());
    }

    @Test
    public void theTrialOfAnUnboughtVideoEnds() {
        SchoolDetailActivity detail = openCourse();
        detail.findViewById(R.id.iv_play).performClick();
        backend.waitForCall("schoolCourseVideoGetInfo.do");
        AliyunVodPlayerView player = detail.findViewById(R.id.video_view);
        // idleFor moves the main looper's clock forward 10 seconds, which is inside the 30-second
        // trial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(player.isPlaying());
        // 25 more seconds makes 35, past the trial, so playback has stopped and 试看结束 is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(player.isPlaying());
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("试看结束", ((TextView) end.findViewById(R.id.txt_title)).getText().toString());
    }
}
