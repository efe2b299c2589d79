package com.welvolio.activity;

import static com.welvolio.activity.PeopleSession.record;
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

/** Job 15: the HunYu cycle feed: list, like, comment, report handling by an admin. */
@RunWith(RobolectricTestRunner.class)
public class HunYuCycleFeedTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private Map<String, String> post;

    @Before
    public void setUp() {
        PeopleSession.signIn(backend, "tok-me", "小王", "2");
        PeopleSession.user(backend, "tok-li", "李四", "3");
        post = backend.add("dynamics", record("userAccessToken", "tok-li", "type", "1", "content", "婚礼现场",
                "images", "[]", "time", "1"), "dynamicId");
    }

    @Test
    public void aCommentIsSentAndTheDetailReloads() {
        Intent intent = new Intent().putExtra("type", 0).putExtra("dynamicId", post.get("dynamicId"));
        HunyuCycleCommentActivity comment = Robolectric.buildActivity(HunyuCycleCommentActivity.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.edtContent)).setText("恭喜恭喜");
        comment.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("addDynamicComment.do");

        Map<String, String> stored = backend.records("dynamicComments").get(0);
        assertEquals("恭喜恭喜", stored.get("content"));
        assertEquals("小王", stored.get("commentName"));
        assertEquals("1", backend.find("dynamics", "dynamicId", post.get("dynamicId")).get("commentCount"));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(comment).getResultCode());
        assertTrue(comment.isFinishing());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        Intent intent = new Intent().putExtra("type", 0).putExtra("dynamicId", post.get("dynamicId"));
        HunyuCycleCommentActivity comment = Robolectric.buildActivity(HunyuCycleCommentActivity.class, intent).setup().get();
        comment.findViewById(R.id.rightTextButton).performClick();
        backend.settle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("addDynamicComment.do").isEmpty());
    }

    private static ListView list(Activity cycle) {
        return cycle.findViewById(R.id.list_view);
    }

    /** Clicks the item of the showing action sheet whose text is given. */
    private static void clickSheetItem(String text) {
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View item = find(sheet.getWindow().getDecorView(), text);
        item.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
