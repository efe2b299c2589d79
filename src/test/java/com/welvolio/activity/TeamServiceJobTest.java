/*
 * Drives the team customer-service profile flow through Robolectric screens backed by BackendStub.
 * Setup signs in a service account, creates a team, and puts one member in it. tapAnnaForProfile
 * walks from the service center to that member's cell and taps it. With a permission record the
 * tap opens the editor, and an edited intro is written to the member's record. Without one, the
 * tap shows a request dialog, and once the member agrees from the message list the same tap opens
 * the editor.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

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

import java.util.Map;

/** The team's customer service edits a member's profile, as far as the member allows. */
@RunWith(RobolectricTestRunner.class)
public class TeamServiceJobTest {

    /**
     * The tests call idle() on this rule after each action that sends a request, and only then
     * read its records, recorded calls or the views filled from them.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * Kept so the first test can read the member's intro from this map after the editor saves,
     * without looking the record up again.
     */
    private Map<String, String> anna;

    @Before
    public void aServiceAndAMember() {
        // The service signs in with role "0"; teamId and teamKefu are then put on the returned
        // user map so the signed-in record carries the team and the service flag.
        Map<String, String> me = PeopleSession.signIn(backend, "kefu", "客服小美", "0");
        Map<String, String> team = backend.add("teams", BackendStub.record("name", "喜乐团队"), "teamId");
        me.put("teamId", team.get("teamId"));
        me.put("teamKefu", "1");
        // The member has role "3", the same teamId and empty optional fields; intro starts empty
        // so the edited value is the only one that can match later.
        anna = backend.add("users", BackendStub.record("accessToken", "anna", "name", "安娜", "role", "3", "teamId", team.get("teamId"),
                "avatar", "", "sex", "0", "phone", "13800000002", "province", "浙江", "city", "杭州", "county", "", "birthday", "",
                "age", "", "height", "", "weight", "", "intro", ""), "hunyu");
        AppPreferenceStore.setTeamId(team.get("teamId"));
    }

    /** 超级客服 → 资料编辑 → tap the member. */
    private Activity tapAnnaForProfile() {
        // Robolectric only records started activities, so each screen is built from the intent the
        // previous one tried to start.
        TeamKeFuCenterActivity center = Robolectric.buildActivity(TeamKeFuCenterActivity.class).setup().get();
        center.findViewById(R.id.btnZiliao).performClick();
        Intent members = shadowOf(center).getNextStartedActivity();
        TeamKeFuCenterMemberAcitvity list = Robolectric.buildActivity(TeamKeFuCenterMemberAcitvity.class, members).setup().get();
        // The member list fills from a backend answer; idling first makes the adapter hold the
        // members before it is read.
        backend.idle();
        ListView groups = list.findViewById(R.id.listView);
        // Members come grouped: row 0 of the outer ListView holds a GridView of member cells.
        GridView grid = groups.getAdapter().getView(0, null, groups).findViewById(R.id.gridView);
        // Each cell is built fresh and its item compared by name, so only the matching member's
        // view tagged "views" is clicked even when the team has other members.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((Map<?, ?>) grid.getAdapter().getItem(i)).get("name").equals("安娜")) cell.findViewWithTag("views").performClick();
        }
        // The list activity is returned so callers can ask what the tap started, an activity or a
        // dialog.
        return list;
    }

    @Test
    public void theServiceChangesTheIntroOfAMemberWhoAllowsIt() {
        // A permission record with kefu "1" for the member's token is what lets the tap open the
        // editor directly.
        backend.add("permissions", BackendStub.record("accessToken", "anna", "kefu", "1"), "permissionId");
        Intent edit = shadowOf(tapAnnaForProfile()).getNextStartedActivity();
        // The editor is told whose profile to load through the member's access token, not an id.
        assertEquals("anna", edit.getStringExtra("memberAccessToken"));
        TeamKefuCenterEditInfoActivity editor = Robolectric.buildActivity(TeamKefuCenterEditInfoActivity.class, edit).setup().get();
        backend.idle();
        // The intro row starts an input screen; rather than running it, the test returns RESULT_OK
        // with a "value" extra as that screen would.
        editor.findViewById(R.id.__layout_intro).performClick();
        Intent intro = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(intro, Activity.RESULT_OK, new Intent().putExtra("value", "十年婚礼跟拍经验"));
        backend.idle();
        assertEquals("十年婚礼跟拍经验", anna.get("intro"));
        // The first editInfo.do call carries the service's own token as kefuAccessToken next to
        // the member being edited.
        assertEquals("kefu", backend.calls("editInfo.do").get(0).get("kefuAccessToken"));
    }

    @Test
    public void aMemberWhoHasNotAllowedItIsAskedFirst() {
        Activity list = tapAnnaForProfile();
        // Without permission no activity starts; the tap shows a dialog instead, whose positive
        // button sends the request.
        assertNull(shadowOf(list).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.idle();
        // The request is stored as a kefuPermissionAsks record naming the member's token.
        assertEquals("anna", backend.records("kefuPermissionAsks").get(0).get("memberAccessToken"));

        // the member agrees in 婚语助手; then the service's tap opens the editor
        AppPreferenceStore.setAccessToken("anna");
        // Switching the stored token to the member makes the message screen load that member's
        // messages.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PeopleSession.loaded(backend, "messageList2.do");
        // Row 1 is the permission request; its third child holds the agree button, and waiting for
        // tongyiKefuPermission.do makes sure the answer is stored before the service retries.
        ListView rows = messages.findViewById(R.id.listView);
        ((ViewGroup) ((ViewGroup) rows.getAdapter().getView(1, null, rows)).getChildAt(2)).getChildAt(0).performClick(); // 同意
        backend.waitForCall("tongyiKefuPermission.do");
        // Back as the service, the same walk now ends in the editor intent for the member.
        AppPreferenceStore.setAccessToken("kefu");
        assertEquals("anna", shadowOf(tapAnnaForProfile()).getNextStartedActivity().getStringExtra("memberAccessToken"));
    }
}
