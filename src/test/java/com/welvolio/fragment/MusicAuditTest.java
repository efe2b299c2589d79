/*
 * Robolectric tests for the music audit screen, added by hand to a bare FragmentActivity, against
 * a BackendStub seeded with two music types and one item awaiting audit. openAudit waits until
 * both the audit-list and type-list requests have gone out, then lets their replies land. Each
 * test takes the first data row, presses pass or refuse, fills the dialog, and reads the stored
 * item back from the stub. Passing needs a type picked in the dialog's grid, and refusing stores
 * the typed cause.
 */
package com.welvolio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.welvolio.backend.BackendStub.record;

/** Music audit: uploaded music is passed into music types or refused (MusicAuditFragment; nothing hosts it, the test does). */
@RunWith(RobolectricTestRunner.class)
public class MusicAuditTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        // Every audit request goes out under this signed-in token.
        AppPreferenceStore.setAccessToken("tok-admin");
        // Two types give the dialog grid positions 0 and 1, and picking position 1 is expected to
        // store type id 2.
        backend.add("musicTypes", record("name", "开场", "musicCount", "0"), "musicTypeId");
        backend.add("musicTypes", record("name", "入场", "musicCount", "0"), "musicTypeId");
        // The single item awaiting audit, which becomes the list's one data row.
        backend.add("musicItems", record("name", "卡农", "userName", "小李", "role", "2", "second", "200", "audit", "2", "url", ""), "musicItemId");
    }

    private ListView openAudit() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MusicAuditFragment.newInstance(0, 0)).commitNow();
        // The two requests start separately, so both are awaited before idle and settle let their
        // replies reach the list.
        backend.waitFor(() -> !backend.calls("listMusicAudit.do").isEmpty() && !backend.calls("listMusicType.do").isEmpty());
        backend.idle();
        backend.settle();
        return host.findViewById(R.id.listview);
    }

    private static View row(ListView list) {
        // The first position after the headers is the first data row, and getView builds it
        // directly, with no layout needed.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void uploadedMusicIsPassedIntoAType() {
        ListView list = openAudit();
        View row = row(list);
        row.findViewById(R.id.tongguo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView types = dialog.findViewById(R.id.gridview);
        // The click lands on the second type's text view, which selects that type.
        types.getAdapter().getView(1, null, types).findViewById(R.id.textView).performClick();
        dialog.findViewById(R.id.okbutton).performClick();
        backend.waitForCall("auditMusic.do");
        // The item is read only after the stub has received auditMusic.do.
        Map<String, String> music = backend.find("musicItems", "name", "卡农");
        assertEquals("1", music.get("audit"));
        assertEquals("2", music.get("musicTypeIds"));
        backend.waitForCall("listMusicAudit.do");
        // After the reload, only headers and footers are counted, so the passed item has left the
        // list awaiting audit.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void passingNeedsAType() {
        View row = row(openAudit());
        row.findViewById(R.id.tongguo).performClick();
        // OK is pressed with no type picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        backend.settle();
        assertEquals("请选择音乐类型", ShadowToast.getTextOfLatestToast());
        // The toast is the only result, and auditMusic.do is never sent.
        assertTrue(backend.calls("auditMusic.do").isEmpty());
    }

    @Test
    public void refusingKeepsTheCause() {
        View row = row(openAudit());
        row.findViewById(R.id.jujue).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.cause)).setText("音质太差");
        dialog.findViewById(R.id.okbutton).performClick();
        backend.waitForCall("auditMusic.do");
        Map<String, String> music = backend.find("musicItems", "name", "卡农");
        // Refusing stores audit 0 together with the cause typed into the dialog.
        assertEquals("0", music.get("audit"));
        assertEquals("音质太差", music.get("cause"));
    }
}
