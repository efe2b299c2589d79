/*
 * One test walks the 我的 tab in PlannerInfoActivity, driven by the user record me that the stub
 * serves. It adds data only the server holds (an avatar served by the stub, a team), checks name
 * and avatar after userInfo.do, and follows each entry by the Intent it starts. It then changes
 * the stored name and checks the tab shows it after a pause and resume, so the tab must reload its
 * profile on resume.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The 我的 tab: my name and avatar, my team, and the way to my profile, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void theMeTabLoadsMyProfileAndTeamAndLeadsToSettingsAndFeedback() {
        Map<String, String> me = PeopleSession.signIn(backend, "tok-me", "小王", "2");
        // The avatar URL points at the stub itself, so the image is answered locally and the
        // ImageView can get a drawable.
        me.put("avatar", backend.url() + "avatar.png");
        me.put("teamId", "team-1"); // joined on another device: only the server knows
        me.put("teamAdmin", "0");
        // The controller is kept so the same tab can be paused and resumed later; get alone gives
        // no way to drive its lifecycle.
        ActivityController<PlannerInfoActivity> opened = Robolectric.buildActivity(PlannerInfoActivity.class).setup();
        PlannerInfoActivity tab = opened.get();
        backend.waitForCall("userInfo.do");
        assertEquals("小王", ((TextView) tab.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) tab.findViewById(R.id.ivAvatar)).getDrawable());

        // id_0578 is checked only by the screen its click starts, TeamCenterActivity.
        tab.findViewById(R.id.id_0578).performClick();
        assertEquals(TeamCenterActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.lInfo).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity only records the Intent, so the profile screen is built here on
        // its own.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        backend.idle();
        backend.settle();
        assertTrue(info.findViewById(R.id.lWeight).hasOnClickListeners()); // the profile was read to its last row
        me.put("name", "小王婚礼"); // edited there; back on the tab it shows
        // The changed name is checked only after this pause and resume, which is what makes the
        // tab read the profile again.
        opened.pause().resume();
        backend.idle();
        backend.settle();
        assertEquals("小王婚礼", ((TextView) tab.findViewById(R.id.tvName)).getText().toString());

        // As with id_0578, id_0541 and id_044f are checked only by the screens they start.
        tab.findViewById(R.id.id_0541).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.id_044f).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
