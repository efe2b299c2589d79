/*
 * Robolectric tests of the conversation list screen against ImServer and a BackendStub. The screen
 * fills its list asynchronously, so until() polls while idling the main looper, and indexOf finds
 * rows by their name text rather than by a fixed position. The tests cover the system row and its
 * server-loaded icon, opening a chat and the system row, deleting an older chat with a long press
 * and confirm, refusing to delete a system row, and destroying the screen before the chat login
 * has run.
 */
package com.welvolio.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.MessageActivity;
import com.welvolio.backend.BackendStub;
import com.welvolio.im.ImServer;
import com.welvolio.util.AppPreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The 消息 tab: system rows, chats with unread counts, opening each. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    /**
     * The stub answers backend calls and records requested paths, which the icon test reads.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        ImServer.reset();
        // Cleared so each screen starts out not logged in to chat.
        ChatLauncher.isReady = false;
        AppPreferenceStore.setUserId("u1");
        AppPreferenceStore.setRongToken("sig-u1");
        // Gives u2 a profile name, so its conversation row is titled with it.
        ImServer.profile("u2", "张三", "");
    }

    /**
     * Polls up to 200 rounds 10 ms apart, about two seconds, idling the main looper each round,
     * then asserts once more so a timeout fails the test.
     */
    private static void until(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Builds each row by position and compares its name text, returning -1 when nothing matches,
     * so positions are always looked up fresh.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void aChatWithUnreadMessagesOpens() throws Exception {
        TencentImConversationListActivity screen = Robolectric.buildActivity(TencentImConversationListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_tencentim_conversationlist_listview);
        // The screen has loaded once the system row appears.
        until(() -> indexOf(list, "婚语助手") >= 0);

        ImServer.deliver("u2", "档期还有吗？");
        until(() -> indexOf(list, "张三") >= 0);
        View row = list.getAdapter().getView(indexOf(list, "张三"), null, list);
        assertEquals("档期还有吗？", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // A single delivered message gives an unread count of 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.unread)).getText().toString());

        shadowOf(list).performItemClick(indexOf(list, "张三"));
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(TencentImConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("identifier"));
        // Opening the chat marks its message read.
        assertTrue(ImServer.messages().get(0).read);

        shadowOf(list).performItemClick(indexOf(list, "婚语助手"));
        // The system row opens MessageActivity instead of a chat.
        assertEquals(MessageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSystemRowsShowTheServersIcons() throws Exception {
        TencentImConversationListActivity screen = Robolectric.buildActivity(TencentImConversationListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_tencentim_conversationlist_listview);
        until(() -> indexOf(list, "婚语助手") >= 0);
        // getChildAt takes a visible index, so the adapter position is shifted by the first
        // visible position.
        ImageView icon = list.getChildAt(indexOf(list, "婚语助手") - list.getFirstVisiblePosition()).findViewById(R.id.avatar);
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader hands its results on after a moment
            // Done once the avatar no longer comes from the default head drawable.
            return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.head;
        });
        // The stub's path log shows the logo was requested as an image.
        assertTrue(backend.paths().contains("resources/images/logo.png -> image"));
    }

    @Test
    public void anOlderChatIsDeleted() throws Exception {
        ImServer.profile("u3", "李四", "");
        TencentImConversationListActivity screen = Robolectric.buildActivity(TencentImConversationListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_tencentim_conversationlist_listview);
        until(() -> indexOf(list, "婚语助手") >= 0);
        ImServer.deliver("u2", "档期还有吗？");
        until(() -> indexOf(list, "张三") >= 0);
        Thread.sleep(1100); // the chat server stamps messages in whole seconds
        ImServer.deliver("u3", "在吗？");
        // The later message gives the chat with u3 a newer time than the chat with u2.
        until(() -> indexOf(list, "李四") >= 0);

        // A long press on the older chat, then confirmation in the dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(list, "张三"), 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        until(() -> indexOf(list, "张三") < 0);
        // The newer chat stays in the list.
        assertTrue(indexOf(list, "李四") >= 0);
    }

    @Test
    public void leavingBeforeTheChatLoginRanDoesNotCrash() {
        // An empty signature, and the test passes as long as setup and destroy throw nothing.
        AppPreferenceStore.setRongToken("");
        Robolectric.buildActivity(TencentImConversationListActivity.class).setup().destroy();
    }

    @Test
    public void aSystemRowCannotBeDeleted() throws Exception {
        TencentImConversationListActivity screen = Robolectric.buildActivity(TencentImConversationListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_tencentim_conversationlist_listview);
        until(() -> indexOf(list, "婚语助手") >= 0);
        int count = list.getAdapter().getCount();
        int row = indexOf(list, "婚语助手");
        // A long press and confirm on the system row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("系统消息，不能删除！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The toast appears and the row count is unchanged.
        assertEquals(count, list.getAdapter().getCount());
    }
}
