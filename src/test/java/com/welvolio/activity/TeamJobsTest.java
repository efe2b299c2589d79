/*
 * Covers creating, joining and running a team against a per-test BackendStub. teamWithMember signs
 * in a creator, stores that creator's team and one more member, and puts the team id in
 * preferences. The screen tests start from that state. confirm presses the positive button of the
 * latest dialog, and row builds an adapter row fresh each time, so a row read after a change shows
 * the new data. Most steps tap, confirm, then idle the backend before checking its records.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Create, join and manage a team. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    /**
     * A new stub for each test, wrapped around it by JUnit.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    /** The team of a signed-in creator with one more member, as the stand-in holds it. */
    private Map<String, String> teamWithMember() {
        // The creator's token "boss" is also the team's createAccessToken, and the map signIn
        // returned is given the team id and teamAdmin "1".
        Map<String, String> me = PeopleSession.signIn(backend, "boss", "李老板", "2");
        Map<String, String> team = backend.add("teams", BackendStub.record("name", "喜乐团队", "createAccessToken", "boss"), "teamId");
        me.put("teamId", team.get("teamId"));
        me.put("teamAdmin", "1");
        // Member "anna" with role "3" is in the same team.
        backend.add("users", BackendStub.record("accessToken", "anna", "name", "安娜", "role", "3", "teamId", team.get("teamId")), "hunyu");
        AppPreferenceStore.setTeamId(team.get("teamId"));
        return team;
    }

    private static void confirm() {
        // Must follow a step that opened a dialog; it presses whichever dialog is latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view from its current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void createATeamThenInviteAUserIntoIt() {
        PeopleSession.signIn(backend, "boss", "李老板", "2");
        // The user to invite has no team yet.
        backend.add("users", BackendStub.record("accessToken", "wang", "name", "王摄像", "role", "4", "phone", "13800000001"), "hunyu");

        TeamAddActivity add = Robolectric.buildActivity(TeamAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edtName)).setText("喜乐团队");
        add.findViewById(R.id.btn_submit).performClick();
        backend.idle();
        Map<String, String> team = backend.find("teams", "name", "喜乐团队");
        // Creating the team stores its new id in preferences and returns RESULT_OK.
        assertEquals(team.get("teamId"), AppPreferenceStore.getTeamId());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Robolectric.buildActivity(PlannerInfoActivity.class).setup(); // the creator's 我的 learns it is the admin
        backend.waitForCall("userInfo.do");

        TeamMemeberAddActivity invite = Robolectric.buildActivity(TeamMemeberAddActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.edtKey)).setText("王");
        invite.findViewById(R.id.btnSearch).performClick();
        backend.idle();
        ListView users = invite.findViewById(R.id.userListView);
        assertEquals(1, users.getAdapter().getCount());
        // The row's invite control is found by its "buttons" tag.
        row(users, 0).findViewWithTag("buttons").performClick();
        confirm();
        backend.idle();
        // The invite stores the invitee's token and the team's id.
        assertEquals("wang", backend.records("teamInvites").get(0).get("inviteAccessToken"));
        assertEquals(team.get("teamId"), backend.records("teamInvites").get(0).get("teamId"));
        confirm();
        // searching again shows the invitation as sent
        row(users, 0).findViewWithTag("buttons").performClick();
        // A second invite to the same user is refused with a message instead of being sent.
        assertEquals("您的邀请已经发送过了！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());

        // the invitee agrees in 婚语助手 and is in the team
        AppPreferenceStore.setAccessToken("wang");
        // From here on the app acts as the invitee, because the stored token is now "wang".
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PeopleSession.loaded(backend, "messageList2.do");
        ListView rows = messages.findViewById(R.id.listView);
        ((ViewGroup) ((ViewGroup) row(rows, 1)).getChildAt(2)).getChildAt(0).performClick(); // 同意
        // Agreeing needs a confirm too; after it, the invitee's stored teamId is the team's id.
        confirm();
        backend.waitForCall("inviteJoinTeamAgree.do");
        assertEquals(team.get("teamId"), backend.find("users", "accessToken", "wang").get("teamId"));
        // the new member's 我的 loads and 我的团队 opens the member's team page
        PlannerInfoActivity me = Robolectric.buildActivity(PlannerInfoActivity.class).setup().get();
        backend.waitForCall("userInfo.do");
        // For this plain member, id_0578 opens TeamCenterActivity; for an admin, the last test
        // shows it opening TeamTabActivity.
        me.findViewById(R.id.id_0578).performClick();
        assertEquals(TeamCenterActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeamWithoutANameIsNotCreated() {
        PeopleSession.signIn(backend, "boss", "李老板", "2");
        TeamAddActivity add = Robolectric.buildActivity(TeamAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edtName)).setText("  ");
        // A name made only of spaces counts as empty, so the app toasts and createTeam.do is never
        // called.
        add.findViewById(R.id.btn_submit).performClick();
        backend.settle();
        assertEquals("请输入团队名称", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("createTeam.do").isEmpty());
    }

    @Test
    public void aUserAppliesToJoinAFoundTeam() {
        PeopleSession.signIn(backend, "wang", "王摄像", "4");
        // The team was not created by the applicant; its province is only data on the record.
        Map<String, String> team = backend.add("teams", BackendStub.record("name", "喜乐团队", "province", "浙江"), "teamId");

        TeamMemeberApplyAddActivity apply = Robolectric.buildActivity(TeamMemeberApplyAddActivity.class).setup().get();
        ((EditText) apply.findViewById(R.id.edtKey)).setText("喜乐");
        apply.findViewById(R.id.btnSearch).performClick();
        backend.idle();
        ListView teams = apply.findViewById(R.id.listView);
        // Applying uses the same "buttons" tag, and confirming stores an apply with the team id
        // and the applicant's token.
        row(teams, 0).findViewWithTag("buttons").performClick();
        confirm();
        backend.idle();
        assertEquals(team.get("teamId"), backend.records("teamApplies").get(0).get("teamId"));
        assertEquals("wang", backend.records("teamApplies").get(0).get("accessToken"));
    }

    @Test
    public void theCreatorMakesAMemberAdminAndTheRowTurnsToCancel() {
        teamWithMember();
        TeamAdminAddActivity admins = Robolectric.buildActivity(TeamAdminAddActivity.class).setup().get();
        backend.idle();
        ListView list = admins.findViewById(R.id.country_lvcountry);
        // Both team users are listed: the creator and the member.
        assertEquals(2, list.getAdapter().getCount());
        // 安娜 (an) sorts before 李老板 (li)
        View anna = row(list, 0);
        assertEquals("安娜", ((TextView) anna.findViewById(R.id.tv_name)).getText().toString());
        // Making the member admin takes a confirm, then sets their teamAdmin to "1"; the rebuilt
        // row offers 取消管理员 instead.
        anna.findViewById(R.id.btn_admin).performClick();
        confirm();
        backend.idle();
        assertEquals("1", backend.find("users", "accessToken", "anna").get("teamAdmin"));
        assertEquals("取消管理员", ((TextView) row(list, 0).findViewById(R.id.btn_admin)).getText().toString());
    }

    @Test
    public void echelonsAreAddedAndMovedUpButNotAboveTheFirst() {
        Map<String, String> team = teamWithMember();
        EchelonManagerActivity echelons = Robolectric.buildActivity(EchelonManagerActivity.class).setup().get();
        backend.idle();
        for (String name : new String[]{"一梯队", "二梯队"}) {
            // Each echelon is added through an input dialog: rightTextButton opens it, and
            // tvConfirm saves.
            echelons.findViewById(R.id.rightTextButton).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etInput)).setText(name);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
            backend.idle();
        }
        ListView list = echelons.findViewById(R.id.listView);
        // The first row has nothing above it, so moving it up only toasts.
        row(list, 0).findViewWithTag("actions").performClick();
        backend.settle();
        assertEquals("顶不动了额！", ShadowToast.getTextOfLatestToast());
        // Moving row 1 up swaps the two, putting 二梯队 first; the echelon keeps the team's id.
        row(list, 1).findViewWithTag("actions").performClick();
        backend.idle();
        assertEquals("二梯队", ((TextView) row(list, 0).findViewWithTag("textViews")).getText().toString());
        assertEquals(team.get("teamId"), backend.find("echelons", "name", "二梯队").get("teamId"));
    }

    @Test
    public void aMemberIsRemovedButNotYourself() {
        Map<String, String> team = teamWithMember();
        TeamMemberSortDeleteActivity sort = Robolectric.buildActivity(TeamMemberSortDeleteActivity.class).setup().get();
        backend.idle();
        ListView list = sort.findViewById(R.id.dragListView);
        // no echelon yet: one group header, then 李老板 and 安娜
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the creator, whom the list will not remove.
        row(list, 1).findViewById(R.id.del_icon).performClick();
        backend.settle();
        assertEquals("不能从团队成员中移除自己！", ShadowToast.getTextOfLatestToast());
        // Removing row 2, the member, blanks their teamId to an empty string and leaves a header
        // plus one row.
        row(list, 2).findViewById(R.id.del_icon).performClick();
        confirm();
        backend.idle();
        assertEquals("", backend.find("users", "accessToken", "anna").get("teamId"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(team.get("teamId"), backend.find("users", "accessToken", "boss").get("teamId"));
    }

    @Test
    public void theCreatorHandsTheTeamToAMember() {
        Map<String, String> team = teamWithMember();
        TeamTransferCreaterActivity transfer = Robolectric.buildActivity(TeamTransferCreaterActivity.class).setup().get();
        // Transferring before anyone is picked shows 请选择转让人 in a dialog.
        transfer.findViewById(R.id.tvTransfer).performClick();
        assertEquals("请选择转让人", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        backend.idle();
        ListView list = transfer.findViewById(R.id.listView);
        // The first listed member, "anna", is picked, so the confirmed transfer makes that token
        // the createAccessToken.
        shadowOf(list).performItemClick(0);
        transfer.findViewById(R.id.tvTransfer).performClick();
        confirm();
        backend.idle();
        assertEquals("anna", backend.find("teams", "teamId", team.get("teamId")).get("createAccessToken"));
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
    }

    @Test
    public void aMemberLetsTheServiceActThenLeavesTheTeam() {
        Map<String, String> team = teamWithMember();
        TeamSetActivity set = Robolectric.buildActivity(TeamSetActivity.class).setup().get();
        backend.idle();
        // ivKefu stores kefu "1" in this token's permissions record.
        set.findViewById(R.id.ivKefu).performClick();
        backend.idle();
        assertEquals("1", backend.find("permissions", "accessToken", "boss").get("kefu"));
        // Leaving takes a confirm, blanks only the leaver's teamId and closes the screen with
        // RESULT_OK.
        set.findViewById(R.id.btnExitTeam).performClick();
        confirm();
        backend.idle();
        assertEquals("", backend.find("users", "accessToken", "boss").get("teamId"));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        assertEquals(team.get("teamId"), backend.find("users", "accessToken", "anna").get("teamId"));
    }

    @Test
    public void aTeamAdminReachesTheTeamTabsFromTheMeTab() {
        teamWithMember();
        PlannerInfoActivity me = Robolectric.buildActivity(PlannerInfoActivity.class).setup().get();
        backend.waitForCall("userInfo.do"); // the tab's own load tells it I am the team's admin
        // As an admin, this user is sent by id_0578 to TeamTabActivity.
        me.findViewById(R.id.id_0578).performClick();
        android.content.Intent tabs = shadowOf(me).getNextStartedActivity();
        assertEquals(TeamTabActivity.class.getName(), tabs.getComponent().getClassName());
        TeamTabActivity teamTabs = Robolectric.buildActivity(TeamTabActivity.class, tabs).setup().get();
        backend.idle();
        // The tabs open on "HOME"; layout_tab_me switches them to "ME".
        assertEquals("HOME", teamTabs.getTabHost().getCurrentTabTag());
        teamTabs.findViewById(R.id.layout_tab_me).performClick();
        assertTrue(teamTabs.getTabHost().getCurrentView() != null);
        assertEquals("ME", teamTabs.getTabHost().getCurrentTabTag());
    }
}
