/*
 * Checks that a team join request reaches the admin's assistant message list and can be approved
 * there. setUp creates an admin and a team, then signs in as 张三. 张三 searches for the team by key
 * and applies through the confirm dialog. setUp then swaps the stored access token to the admin's,
 * so MessageActivity loads the admin's messages. firstRow and button read the message row by
 * position: the text is child 1 and the buttons are the group at child 2.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/** The system assistant (婚语助手): a join request the team admin approves. */
@RunWith(RobolectricTestRunner.class)
public class AssistantMessageTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private Map<String, String> team;

    /** 张三 asks to join the team through 申请加入团队; then its admin is signed in. */
    @Before
    public void setUp() {
        Map<String, String> admin = PeopleSession.user(backend, "tok-admin", "团长", "1");
        // The returned team map supplies the teamId that is copied onto the admin below.
        team = backend.add("teams", record("name", "喜乐团队", "province", "浙江"), "teamId");
        admin.put("teamId", team.get("teamId"));
        // Together with teamId, this marks the admin as the team's admin in the stub.
        admin.put("teamAdmin", "1");
        PeopleSession.signIn(backend, "tok-z", "张三", "2");
        TeamMemeberApplyAddActivity apply = Robolectric.buildActivity(TeamMemeberApplyAddActivity.class).setup().get();
        ((EditText) apply.findViewById(R.id.edtKey)).setText("喜乐");
        apply.findViewById(R.id.btnSearch).performClick();
        backend.idle();
        ListView teams = apply.findViewById(R.id.listView);
        // Applies to the first search result through its view tagged "buttons", then confirms in
        // the dialog.
        teams.getAdapter().getView(0, null, teams).findViewWithTag("buttons").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.waitForCall("applyJoinTeam.do");
        // Only the access token changes; the role stored for 张三 stays as it was.
        AppPreferenceStore.setAccessToken("tok-admin");
    }

    private View firstRow(MessageActivity screen) {
        ListView list = screen.findViewById(R.id.listView);
        return list.getAdapter().getView(1, null, list); // 0 is the pull-to-refresh header
    }

    private static Button button(View row, int i) {
        // Relies on the row layout: child 2 is the group holding the action buttons.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) row).getChildAt(2);
        return (Button) buttons.getChildAt(i);
    }

    @Test
    public void anAdminApprovesAJoinRequest() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Rows are read only after the message list call has been answered.
        PeopleSession.loaded(backend, "messageList2.do");
        View row = firstRow(screen);
        assertEquals("张三申请加入团队", ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        assertEquals("同意", button(row, 0).getText().toString());

        button(row, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.waitForCall("applyJoinTeamAgree.do");
        assertEquals(team.get("teamId"), backend.find("users", "accessToken", "tok-z").get("teamId"));
        // The row is built again from the adapter, so it reflects the state after the approval.
        View updated = firstRow(screen);
        assertEquals("张三申请加入团队（已同意）", ((TextView) ((ViewGroup) updated).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, button(updated, 0).getVisibility());
    }

    @Test
    public void aMessageGoneFromTheServerIsRefused() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PeopleSession.loaded(backend, "messageList2.do");
        // Clearing the assistant messages after the list has loaded leaves the row on screen while
        // the stub no longer has that message.
        backend.records("assistantMessages").clear();
        button(firstRow(screen), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.waitForCall("applyJoinTeamAgree.do");
        assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
        // The refusal must leave 张三 outside the team.
        assertFalse(team.get("teamId").equals(backend.find("users", "accessToken", "tok-z").get("teamId")));
    }
}
