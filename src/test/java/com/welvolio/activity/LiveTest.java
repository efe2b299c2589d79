/*
 * Tests the live detail, player and comment screens against two stored lives from one host user:
 * one priced 0 with button text 预约, one priced 99 with 购买. Each test opens a detail screen through
 * open, which waits for liveDetail.do. The free live is reserved through generateFreeLiveOrder.do,
 * leaving a liveBuys entry; once its liveState changes, a reopened detail starts
 * LivePlayerActivity. The paid live goes through a pay sheet and leaves a liveOrders entry in
 * state unpaid and no liveBuys entry. The last test writes a comment and checks the stored
 * liveComments entry.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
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

/** Live streams: a free live is reserved, a paid one answers unpaid, the room, comments. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        PeopleSession.user(backend, "tok-t", "王老师", "1");
        // The tests open these lives as 1 and 2, the ids the stub assigns under liveId in the
        // order they are added.
        backend.add("lives", record("title", "婚礼主持公开课", "price", "0", "liveState", "1", "accessToken", "tok-t",
                "buttonText", "预约", "pullUrl", "rtmp://live.example/1"), "liveId");
        backend.add("lives", record("title", "高级策划课", "price", "99", "liveState", "1", "accessToken", "tok-t",
                "buttonText", "购买", "pullUrl", "rtmp://live.example/2"), "liveId");
    }

    /**
     * Builds the detail screen for the given liveId and waits for its liveDetail.do answer, so the
     * returned screen already shows the loaded live.
     */
    private LiveDetailActivity open(String liveId) {
        LiveDetailActivity detail = Robolectric.buildActivity(LiveDetailActivity.class, new Intent().putExtra("liveId", liveId)).setup().get();
        PeopleSession.loaded(backend, "liveDetail.do");
        return detail;
    }

    @Test
    public void aFreeLiveIsReservedThenEntered() {
        LiveDetailActivity detail = open("1");
        assertEquals("婚礼主持公开课", ((TextView) detail.findViewById(R.id.tvLiveTitle)).getText().toString());
        detail.findViewById(R.id.btn_bottom).performClick();
        backend.waitForCall("generateFreeLiveOrder.do");
        assertEquals("tok-me", backend.records("liveBuys").get(0).get("accessToken"));

        // Only the stored record changes; the screen sees the new state through a later
        // liveDetail.do request.
        backend.find("lives", "liveId", "1").put("liveState", "0"); // the live begins
        backend.waitForCall("liveDetail.do");
        // A fresh detail screen is opened so its button reflects the changed state instead of the
        // one loaded before it.
        LiveDetailActivity again = open("1");
        again.findViewById(R.id.btn_bottom).performClick();
        Intent room = shadowOf(again).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), room.getComponent().getClassName());
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, room).setup().get();
        PeopleSession.loaded(backend, "liveEnter.do");
        // The count shown comes from the liveEnter.do answer and reads 1 here.
        assertEquals("1", ((TextView) player.findViewById(R.id.tvOnlineCount)).getText().toString());
    }

    @Test
    public void aPaidLiveAnswersUnpaid() {
        LiveDetailActivity detail = open("2");
        detail.findViewById(R.id.btn_bottom).performClick();
        // The pay choices are the children of lLayout_content in the latest dialog; the first
        // child is the one clicked.
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        sheet.getChildAt(0).performClick(); // 支付宝支付
        backend.waitForCall("generateAliPayLiveOrder.do");
        // Remaining work is let finish after the order call, so a liveBuys entry made late would
        // still fail the empty check.
        backend.settle();
        assertEquals("unpaid", backend.records("liveOrders").get(0).get("state"));
        assertTrue(backend.records("liveBuys").isEmpty());
    }

    @Test
    public void aCommentIsWrittenAndListed() {
        LiveDetailActivity detail = open("1");
        // The comment list is opened first; the write button then starts
        // LiveDetailCommentActivity, whose Intent is built into that screen directly.
        detail.findViewById(R.id.tv_comment).performClick();
        backend.waitForCall("liveCommentList.do");
        detail.findViewById(R.id.btn_comment).performClick();
        LiveDetailCommentActivity write = Robolectric.buildActivity(LiveDetailCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) write.findViewById(R.id.edtContent)).setText("期待");
        write.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("addLiveComment.do");
        assertEquals("期待", backend.records("liveComments").get(0).get("content"));
        // name is filled from the signed-in user, not typed.
        assertEquals("小王", backend.records("liveComments").get(0).get("name"));
        assertTrue(write.isFinishing());
    }
}
