/*
 * Checks the team home pages against a per-test BackendStub. Before each test, the signed-in
 * creator gets a team whose homeUrl is "xile" and homeCount is "0", and the team id and team info
 * JSON are written to preferences, which the editor reads to prefill its field. typeAddress opens
 * the editor, checks the prefill, types an address and saves. The tests then confirm a change,
 * refuse an all-digit address, or open the team home with a second member.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Team home pages: the members shown on the team home, and its address, changed twice at most. */
@RunWith(RobolectricTestRunner.class)
public class TeamHomeJobsTest {

    /**
     * A new stub for each test, wrapped around it by JUnit.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * Set before each test, and read by the tests for the team's id.
     */
    private Map<String, String> team;

    @Before
    public void aTeamOfItsCreator() throws Exception {
        Map<String, String> me = PeopleSession.signIn(backend, "boss", "李老板", "2");
        // homeCount starts at "0" and goes to "1" after one change.
        team = backend.add("teams", BackendStub.record("name", "喜乐团队", "createAccessToken", "boss", "homeUrl", "xile", "homeCount", "0"), "teamId");
        me.put("teamId", team.get("teamId"));
        // The team info is stored as result, message and data.teamInfo, built from the team map;
        // this is where the editor's "xile" comes from.
        AppPreferenceStore.setTeamId(team.get("teamId"));
        AppPreferenceStore.setTeamInfo(new JSONObject().put("result", 1).put("message", "")
                .put("data", new JSONObject().put("teamInfo", new JSONObject(team))).toString());
    }

    private TeamHomeUrlEditActivity typeAddress(String url) {
        TeamHomeUrlEditActivity edit = Robolectric.buildActivity(TeamHomeUrlEditActivity.class).setup().get();
        assertEquals("xile", ((EditText) edit.findViewById(R.id.edtHomeUrl)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtHomeUrl)).setText(url);
        edit.findViewById(R.id.button_save).performClick();
        return edit;
    }

    @Test
    public void theCreatorChangesTheTeamAddress() {
        // Saving asks for confirmation first, and btn_pos accepts it.
        typeAddress("xile2030");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.idle();
        assertEquals("xile2030", backend.find("teams", "teamId", team.get("teamId")).get("homeUrl"));
        assertEquals("1", backend.find("teams", "teamId", team.get("teamId")).get("homeCount"));
        // The new address is also written back to the stored team info.
        assertTrue(AppPreferenceStore.getTeamInfo().contains("xile2030"));
    }

    @Test
    public void anAddressOfDigitsOnlyIsRefused() {
        // An all-digit address is refused on the device, so updateTeamHomeUrl.do is never called.
        typeAddress("2030");
        // Settling lets the toast post before it is read.
        backend.settle();
        assertEquals("团队网址不能全为数字", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("updateTeamHomeUrl.do").isEmpty());
    }

    @Test
    public void theTeamHomeShowsItsMembersWithWorksFirst() {
        // A second team member; "hunyu" is the key the id is stored under.
        backend.add("users", BackendStub.record("accessToken", "anna", "name", "安娜", "role", "3", "teamId", team.get("teamId")), "hunyu");
        backend.add("dynamics", BackendStub.record("userAccessToken", "anna", "type", "1", "title", "婚礼跟拍", "images", "a.jpg"), "dynamicId");
        android.content.Intent open = new android.content.Intent().putExtra("teamId", team.get("teamId"));
        TeamHomeActivity home = Robolectric.buildActivity(TeamHomeActivity.class, open).setup().get();
        backend.idle();
        assertEquals("喜乐团队", ((android.widget.TextView) home.findViewById(R.id.tvName)).getText().toString());
        com.welvolio.view.LinearListView members = home.findViewById(R.id.member_list);
        // One member row shows at first, and tv_more_member expands the list to both members.
        assertEquals(1, members.getChildCount());
        home.findViewById(R.id.tv_more_member).performClick();
        assertEquals(2, members.getChildCount());
    }
}
