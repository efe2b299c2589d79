package com.welvolio.activity;

import static com.welvolio.activity.PeopleSession.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 34, the system assistant (婚语助手): a join request the team admin approves. */
@RunWith(RobolectricTestRunner.class)
public class AssistantMessageTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-admin", "团长", "1");
        PeopleSession.user(backend, "tok-z", "张三", "2");
        backend.add("assistantMessages", record("accessToken", "tok-admin", "msgDate", "05-01 10:00", "content", "张三申请加入团队",
                "button", "同意,拒绝", "type", "2", "extras", "{\"applyName\":\"张三\",\"teamId\":7,\"applyAccessToken\":\"tok-z\"}"), "messageId");
    }

    private View firstRow(MessageActivity screen) {
        ListView list = screen.findViewById(R.id.listView);
        return list.getAdapter().getView(1, null, list); // 0 is the pull-to-refresh header
    }

    private static Button button(View row, int i) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) row).getChildAt(2);
        return (Button) buttons.getChildAt(i);
    }

    @Test
    public void anAdminApprovesAJoinRequest() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PeopleSession.loaded(backend, "messageList2.do");
        View row = firstRow(screen);
        assertEquals("张三申请加入团队", ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        assertEquals("同意", button(row, 0).getText().toString());

        button(row, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.waitForCall("applyJoinTeamAgree.do");
        assertEquals("7", backend.find("users", "accessToken", "tok-z").get("teamId"));
        View updated = firstRow(screen);
        assertEquals("张三申请加入团队（已同意）", ((TextView) ((ViewGroup) updated).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, button(updated, 0).getVisibility());
    }

    @Test
    public void aMessageGoneFromTheServerIsRefused() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PeopleSession.loaded(backend, "messageList2.do");
        backend.records("assistantMessages").clear();
        button(firstRow(screen), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        backend.waitForCall("applyJoinTeamAgree.do");
        assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
        assertFalse("7".equals(backend.find("users", "accessToken", "tok-z").get("teamId")));
    }
}
