/*
 * Exercises the music library from the type grid to a type's play list. The stub holds one type,
 * one audited item of that type, and one item with audit 2 and no type ids. ShadowMediaPlayer is
 * given the first track's length so it can play, and the MusicService from MediaSession is kept to
 * check playback. openType goes grid, item click, MusicPlayActivity. The first test plays,
 * collects and mails an item, taking freeDownCount from 2 to 1; the second shows a dialog instead
 * of calling musicDownload.do when the count is 0.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

/** The wedding music library: types, a type's music, play, collect, download by mail. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Rule
    public BackendStub backend = new BackendStub();
    /**
     * The bound service instance, kept so a test can ask it whether music is playing.
     */
    private MusicService service;

    @Before
    public void setUp() {
        Map<String, String> me = PeopleSession.signIn(backend, "tok-me", "小王", "2");
        // Two free downloads, so one mailed download leaves 1; the email is what the download
        // dialog starts with.
        me.put("freeDownCount", "2");
        me.put("email", "wang@example.com");
        backend.add("musicTypes", record("name", "开场"), "musicTypeId");
        backend.add("musicItems", record("name", "卡农", "second", "200", "url", "http://music.example/canon.mp3",
                "audit", "1", "musicTypeIds", "1", "playCount", "3"), "musicItemId");
        // With audit 2 and no type ids this item stays out of the type's list, which is why the
        // list count is 1.
        backend.add("musicItems", record("name", "未审核", "second", "60", "url", "", "audit", "2", "musicTypeIds", ""), "musicItemId");
        // Registers a duration of 200000 ms with no preparation delay for the track's data source,
        // matching its second value of 200, so the shadow player has media to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://music.example/canon.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Bound before any screen starts, so the play screen's bindService reaches this instance.
        service = MediaSession.music();
    }

    private MusicPlayActivity openType() {
        MusicTypeActivity types = Robolectric.buildActivity(MusicTypeActivity.class).setup().get();
        PeopleSession.loaded(backend, "listMusicType.do");
        GridView grid = types.findViewById(R.id.gridView);
        View cell = grid.getAdapter().getView(0, null, grid);
        // The cell's second child shows the type's item count in brackets, (1) here.
        assertEquals("(1)", ((TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText().toString());
        // performItemClick goes through the grid's item click listener, which starts
        // MusicPlayActivity with the Intent read next.
        shadowOf(grid).performItemClick(0);
        Intent intent = shadowOf(types).getNextStartedActivity();
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        PeopleSession.loaded(backend, "listMusicItem.do");
        return play;
    }

    @Test
    public void musicIsPlayedCollectedAndMailed() {
        MusicPlayActivity play = openType();
        ListView list = play.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("卡农", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.root_view).performClick();
        // Playback starts after the click, so pending work runs before isPlaying is checked.
        backend.settle();
        assertTrue(service.isPlaying());

        row.findViewById(R.id.iv_collect).performClick();
        backend.waitForCall("collectMusic.do");
        assertEquals(1, backend.records("musicCollects").size());

        row.findViewById(R.id.iv_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("wang@example.com", ((EditText) dialog.findViewById(R.id.edt_email)).getText().toString());
        dialog.findViewById(R.id.btn_download).performClick();
        backend.waitForCall("musicDownload.do");
        // freeDownCount on the stored user record drops from 2 to 1.
        assertEquals("1", backend.find("users", "accessToken", "tok-me").get("freeDownCount"));
        assertEquals("wang@example.com", backend.records("musicDownloads").get(0).get("email"));
    }

    @Test
    public void noFreeDownloadLeftOffersVipInstead() {
        // With no free downloads left, the download button leads to a dialog titled 提示 and no
        // musicDownload.do call.
        backend.find("users", "accessToken", "tok-me").put("freeDownCount", "0");
        MusicPlayActivity play = openType();
        ListView list = play.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        backend.settle();
        assertTrue(backend.calls("musicDownload.do").isEmpty());
        assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
    }
}
