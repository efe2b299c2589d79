/*
 * Starts MainActivity with an ACTION_VIEW intent for a link and checks which screen it opens and
 * with which extras. Backend calls go to the BackendStub rule, and both tokens are stored before
 * each test, ahead of building the hub. The helper walks the hub's started activities and returns
 * the first one that has a component, carries no data and is not a BaseTable screen; if none is
 * found the test fails with the link in its message.
 */
package com.welvolio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welvolio.MainActivity;
import com.welvolio.activity.LiveDetailActivity;
import com.welvolio.activity.SchoolDetailActivity;
import com.welvolio.activity.WebActivity;
import com.welvolio.backend.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** hyaction:// links handed to the hub open their screens with their parameters. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void signIn() {
        AppPreferenceStore.setAccessToken("tok-me");
        AppPreferenceStore.setAuthToken("auth-me");
    }

    private Intent opened(String link) {
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() drives the activity through create, start and resume, so the link has been
        // handled before the queue is read.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent next;
        while ((next = shadowOf((Activity) hub).getNextStartedActivity()) != null) {
            // Intents that carry data, or that name a BaseTable class, are passed over; the first
            // other explicit intent is the screen under test.
            if (next.getData() == null && next.getComponent() != null && !next.getComponent().getClassName().contains("BaseTable")) return next;
        }
        throw new AssertionError("nothing opened for " + link);
    }

    @Test
    public void aLiveLinkOpensTheLiveWithItsId() {
        Intent live = opened("hyaction://live-detail?liveId=7");
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        // The liveId query parameter is passed on as the text "7".
        assertEquals("7", live.getStringExtra("liveId"));
    }

    @Test
    public void aCourseLinkAndAWebPage() {
        Intent course = opened("hyaction://school-course-detail?schoolCourseId=3");
        assertEquals(SchoolDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("3", course.getStringExtra("schoolCourseId"));
        // A plain https link opens WebActivity with the whole URL in the "href" extra.
        Intent page = opened("https://www.wedding-app.example/a/help.html");
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.wedding-app.example/a/help.html", page.getStringExtra("href"));
    }
}
