/*
 * Covers the HunYu cycle feed, its comment screen and the admin report list, all built around one
 * dynamics record that setUp stores for a second user. post holds that stored map, so tests can
 * add report fields to it and look it up by its generated dynamicId. Each test goes from a click
 * to a backend call, then checks the stub: zanCount and a dynamicZans entry after a like, a
 * dynamicComments entry and commentCount after a comment, the record gone after an admin delete.
 * The helpers find the feed list and search view trees for text.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The HunYu cycle feed: list, like, comment, report handling by an admin. */
@RunWith(RobolectricTestRunner.class)
public class HunYuCycleFeedTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private Map<String, String> post;

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        PeopleSession.user(backend, "tok-li", "李四", "3");
        // The returned map is later read for dynamicId, so the id is the one the stub assigns
        // under that key name.
        post = backend.add("dynamics", record("userAccessToken", "tok-li", "type", "1", "content", "婚礼现场",
                "images", "[]", "time", "1"), "dynamicId");
    }

    @Test
    public void feedListsAWorkAndALikeIsStored() {
        Activity cycle = Robolectric.buildActivity(HunYuCycleActivity.class).setup().get();
        // The condition re-reads the list until its adapter holds the one post; the null check
        // keeps it from throwing before an adapter has been set.
        backend.waitFor(() -> list(cycle).getAdapter() != null && list(cycle).getAdapter().getCount() == 1);
        ListView list = list(cycle);
        View row = list.getAdapter().getView(0, null, list);
        // find searches the whole row for a TextView containing the content, so the text may sit
        // at any depth.
        assertTrue(find(row, "婚礼现场") != null);

        row.findViewById(R.id.zanButton).performClick();
        backend.waitForCall("hunyuCycleZan.do");
        // zanCount is read from the stored record as a string and goes from unset to 1 after one
        // like.
        assertEquals("1", backend.find("dynamics", "dynamicId", post.get("dynamicId")).get("zanCount"));
        assertEquals("tok-me", backend.records("dynamicZans").get(0).get("accessToken"));
    }

    @Test
    public void aCommentIsSentAndTheDetailReloads() {
        // The extras give type 0 and the post's dynamicId, which the comment screen is opened
        // with.
        Intent intent = new Intent().putExtra("type", 0).putExtra("dynamicId", post.get("dynamicId"));
        HunyuCycleCommentActivity comment = Robolectric.buildActivity(HunyuCycleCommentActivity.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.edtContent)).setText("恭喜恭喜");
        comment.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("addDynamicComment.do");

        Map<String, String> stored = backend.records("dynamicComments").get(0);
        assertEquals("恭喜恭喜", stored.get("content"));
        // commentName is filled from the signed-in user's name, not typed into the form.
        assertEquals("小王", stored.get("commentName"));
        assertEquals("1", backend.find("dynamics", "dynamicId", post.get("dynamicId")).get("commentCount"));
        // The shadow exposes the result code the screen set before finishing; RESULT_OK together
        // with isFinishing shows the send closed the screen.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(comment).getResultCode());
        assertTrue(comment.isFinishing());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        Intent intent = new Intent().putExtra("type", 0).putExtra("dynamicId", post.get("dynamicId"));
        HunyuCycleCommentActivity comment = Robolectric.buildActivity(HunyuCycleCommentActivity.class, intent).setup().get();
        comment.findViewById(R.id.rightTextButton).performClick();
        // Nothing should be sent, so pending work is only let run before the toast is read.
        backend.settle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("addDynamicComment.do").isEmpty());
    }

    @Test
    public void anAdminDeletesAReportedWork() {
        // The admin flag goes into the saved user info before the report screen is built, so it is
        // in place when the screen starts.
        AppPreferenceStore.setUserInfo("{\"result\":1,\"data\":{\"info\":{\"isAdmin\":\"1\"}}}"); // as userInfo.do answers
        // Marking the stored post as reported is what puts it into the report list answer.
        post.put("reported", "1");
        post.put("reportContent", "举报1次");
        Activity reports = Robolectric.buildActivity(HunYuCycleReportActivity.class).setup().get();
        ListView list = reports.findViewById(R.id.listview);
        PeopleSession.loaded(backend, "hunyuCycleDynamicReportList.do");
        // The list has a header, so its adapter is a HeaderViewListAdapter; the wrapped adapter
        // holds only the reported posts, hence a count of 1.
        android.widget.ListAdapter reported = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, reported.getCount());
        View row = reported.getView(0, null, list);
        row.findViewById(R.id.report_bar_view).performClick();
        // the action sheet: 不在婚语圈显示, 直接删除, ...
        clickSheetItem("直接删除");
        backend.waitForCall("handleReportDynamic.do");
        assertNull(backend.find("dynamics", "dynamicId", post.get("dynamicId")));
        // The delete choice is checked through the cmd parameter of the handleReportDynamic.do
        // request, which is 6.
        assertEquals("6", backend.calls("handleReportDynamic.do").get(0).get("cmd"));
    }

    private static ListView list(Activity cycle) {
        return cycle.findViewById(R.id.list_view);
    }

    /** Clicks the item of the showing action sheet whose text is given. */
    private static void clickSheetItem(String text) {
        // The sheet is taken as the most recent dialog, and its items are found by their text from
        // the window's decor view rather than by id.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View item = find(sheet.getWindow().getDecorView(), text);
        item.performClick();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text contains the given text, or null when none does.
     */
    private static View find(View v, String text) {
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
