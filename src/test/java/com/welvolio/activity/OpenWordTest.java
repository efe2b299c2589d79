/*
 * Robolectric tests for the open-word audio screens: the clip list, the play screen, its like and
 * comment actions, comment rows, previous and next, and pausing by broadcast, all answered by
 * BackendStub. setUp seeds two clips owned by another user and registers their audio with
 * ShadowMediaPlayer. It also resets the service's static play state and keeps the service so the
 * tests can read its position and playing flag. Most tests start from playSecond, which opens the
 * list, waits for it to load, taps the second clip and builds the play screen from the intent the
 * list started.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.service.OpenWordService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Open-word audio clips: the list, playing one, liking it, commenting on it. */
@RunWith(RobolectricTestRunner.class)
public class OpenWordTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own stub instance.
     */
    @Rule
    public BackendStub backend = new BackendStub();
    private OpenWordService service;

    @Before
    public void setUp() {
        // The signed-in user (tok-me) is the one who likes and comments, and the second user
        // (tok-li) owns the clips, so ownership checks compare two different tokens.
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        PeopleSession.user(backend, "tok-li", "李主持", "2");
        // Each pair is a title and a file stem: "b" gives audio/b.mp3 and resources/b.png for the
        // second clip, 执子之手.
        for (String[] w : new String[][]{{"一生一世", "a"}, {"执子之手", "b"}}) {
            String url = backend.url() + "audio/" + w[1] + ".mp3";
            backend.add("openWords", record("title", w[0], "name", "李主持", "role", "2", "accessToken", "tok-li", "musicSecond", "95",
                    "date", "05-01", "url", url, "logo", backend.url() + "resources/" + w[1] + ".png", "word", "0", "musicBgUrl", "0", "avatar", ""), "openWordId");
            // ShadowMediaPlayer can only prepare a data source that has media info registered for
            // it. The duration of 95000 ms matches musicSecond 95, and the second argument is the
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 0));
        }
        // The service keeps the current position and clip in static fields, so they are reset to
        // their values in a fresh process rather than carrying state from an earlier test.
        OpenWordService.currentPlayPostion = -1; // a fresh process
        OpenWordService.currentPlayOpenWord = null;
        service = MediaSession.openWords();
    }

    /**
     * Returns the play screen for the clip at list position 1, after its detail load has been
     * answered and delivered.
     */
    private OpenWordPlayActivity playSecond() {
        OpenWordListActivity list = Robolectric.buildActivity(OpenWordListActivity.class).setup().get();
        // Until listOpenWord.do has been answered and delivered, the adapter is still empty and
        // the count check would fail.
        PeopleSession.loaded(backend, "listOpenWord.do");
        ListView rows = list.findViewById(R.id.scroll_list);
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(1);
        // The play screen is built from the exact intent the list started, so it receives whatever
        // extras the list put there.
        Intent intent = shadowOf(list).getNextStartedActivity();
        OpenWordPlayActivity play = Robolectric.buildActivity(OpenWordPlayActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "openWordDetail.do");
        return play;
    }

    @Test
    public void anOpenWordIsPlayedLikedAndCommented() {
        OpenWordPlayActivity play = playSecond();
        assertEquals("执子之手", ((TextView) play.findViewById(R.id.tv_open_word_name)).getText().toString());
        // The header shows the position as index plus one over the count: index 1 of 2 clips gives
        // 2/2.
        assertEquals("正在播放2/2", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(service.isPlaying());

        // No like is seeded in this test, so after openWordZan.do returns the count shown goes to
        // 1.
        play.findViewById(R.id.l_zan).performClick();
        backend.waitForCall("openWordZan.do");
        assertEquals("点赞1", ((TextView) play.findViewById(R.id.tv_zan)).getText().toString());

        play.findViewById(R.id.l_comment).performClick();
        // The comment screen is built from the intent the play screen started on the comment tap.
        OpenWordCommentListActivity comments = Robolectric.buildActivity(OpenWordCommentListActivity.class,
                shadowOf(play).getNextStartedActivity()).setup().get();
        PeopleSession.loaded(backend, "openWordCommentList.do");
        ((EditText) comments.findViewById(R.id.edtContent)).setText("太感人了");
        comments.findViewById(R.id.btnComment).performClick();
        backend.waitForCall("addOpenWordComment.do");
        // The stored comment takes its name from the signed-in token tok-me, which gives 小王.
        assertEquals("小王", backend.records("openWordComments").get(0).get("name"));
        // After a comment is added, the screen fetches the list again. The row count is checked
        // only after that fetch.
        backend.waitForCall("openWordCommentList.do");
        ListView list = comments.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anotherUsersCommentOffersNoDelete() {
        // The comment belongs to tok-li, not to the signed-in tok-me, and is attached to open word
        // id "2".
        backend.add("openWordComments", record("openWordId", "2", "accessToken", "tok-li", "name", "李主持", "role", "2",
                "avatar", "", "content", "好听", "commentDate", "05-02"), "openWordCommentId");
        OpenWordCommentListActivity comments = Robolectric.buildActivity(OpenWordCommentListActivity.class,
                new Intent().putExtra("openWordId", "2")).setup().get();
        PeopleSession.loaded(backend, "openWordCommentList.do");
        ListView list = comments.findViewById(R.id.listView);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        // In the row's second child, the third child is the delete control. It stays INVISIBLE
        // because the comment belongs to another user.
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(2);
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    @Test
    public void aSecondLikeIsRefused() {
        // A like by tok-me on clip "2" already exists, so the screen opens with a count of 1.
        backend.add("openWordZans", record("accessToken", "tok-me", "openWordId", "2"));
        OpenWordPlayActivity play = playSecond();
        assertEquals("点赞1", ((TextView) play.findViewById(R.id.tv_zan)).getText().toString());
        play.findViewById(R.id.l_zan).performClick();
        backend.settle();
        // The tap is refused: the stub still holds exactly one like record.
        assertEquals(1, backend.records("openWordZans").size());
    }

    @Test
    public void theNextButtonMovesOnAndStopsAtTheEnd() {
        OpenWordPlayActivity play = playSecond();
        // From index 1, the previous button moves to index 0, the first clip.
        play.findViewById(R.id.iv_before).performClick();
        backend.settle();
        assertEquals(0, service.getCurrentPlayPostion());
        assertEquals("一生一世", ((TextView) play.findViewById(R.id.tv_open_word_name)).getText().toString());
        // The first next goes from 0 to 1. The second next is at the last clip and leaves the
        // position at 1.
        play.findViewById(R.id.iv_next).performClick();
        play.findViewById(R.id.iv_next).performClick();
        backend.settle();
        assertEquals(1, service.getCurrentPlayPostion());
    }

    @Test
    public void anotherPlayerPausesTheOpenWord() {
        OpenWordPlayActivity play = playSecond();
        assertTrue(service.isPlaying());
        // The broadcast is sent with the play screen as context, and the service stops playing.
        OpenWordService.sendPauseBroadcast(play); // e.g. a course video starts
        backend.settle();
        assertFalse(service.isPlaying());
    }
}
