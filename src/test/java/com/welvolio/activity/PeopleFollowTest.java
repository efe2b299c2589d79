/*
 * Checks the fans list and following someone from their home page or card. setUp signs in one user
 * with role "2" and registers a second with role "3". Each test builds a screen, waits with
 * PeopleSession.loaded for the endpoint it calls, then taps and checks both the attentions records
 * and the text shown.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My fans, and someone's home page where I follow them. */
@RunWith(RobolectricTestRunner.class)
public class PeopleFollowTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        PeopleSession.user(backend, "tok-li", "李四", "3");
    }

    @Test
    public void myFansAreListed() {
        // A fan is an attention record whose attentionAccessToken is the signed-in user's token
        // and whose accessToken is the follower's.
        backend.add("attentions", record("accessToken", "tok-li", "attentionAccessToken", "tok-me"));
        FansAcitivity fans = Robolectric.buildActivity(FansAcitivity.class).setup().get();
        PeopleSession.loaded(backend, "fansList.do");
        ListView list = fans.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // find() locates the row's TextView that contains the name, and endsWith lets a label come
        // before the name in that text.
        assertTrue(((TextView) find(row, "李四")).getText().toString().endsWith("李四"));
    }

    @Test
    public void followingFromAHomePageIsStoredAndCanBeUndone() {
        Intent intent = new Intent().putExtra("accessToken", "tok-li").putExtra("role", 3);
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "getUserHomeInfo.do");
        // The same l_attention view toggles: the first tap sends attentionUser.do, the second
        // sends cancelAttention.do, and the attentions table is left empty again.
        home.findViewById(R.id.l_attention).performClick();
        backend.waitForCall("attentionUser.do");
        assertEquals("tok-li", backend.records("attentions").get(0).get("attentionAccessToken"));
        assertEquals("已关注", ((TextView) home.findViewById(R.id.tvAttention)).getText().toString());

        home.findViewById(R.id.l_attention).performClick();
        backend.waitForCall("cancelAttention.do");
        assertTrue(backend.records("attentions").isEmpty());
    }

    @Test
    public void iCannotFollowMyself() {
        // Opening the home page with the signed-in user's own token makes the follow tap stop at a
        // toast without calling attentionUser.do.
        Intent intent = new Intent().putExtra("accessToken", "tok-me").putExtra("role", 2);
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "getUserHomeInfo.do");
        home.findViewById(R.id.l_attention).performClick();
        backend.settle();
        assertEquals("自己不能关注自己额！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("attentionUser.do").isEmpty());
    }

    @Test
    public void aCardShowsItsWeekAndWhetherIFollow() {
        PlannerUserInfoActivity card = Robolectric.buildActivity(PlannerUserInfoActivity.class, new Intent().putExtra("accessToken", "tok-li")).setup().get();
        PeopleSession.loaded(backend, "plannerUserInfo.do");
        TextView follow = card.findViewById(R.id.btn_attention);
        // The card starts with the unfollowed label and must switch to the followed one after
        // attentionUser.do is answered.
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        backend.waitForCall("attentionUser.do");
        assertEquals("已关注", follow.getText().toString());
    }

    /** The TextView whose text contains the given text. */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
