/*
 * Robolectric test of one chat through ImServer. Before the test, the user logs in through
 * ChatLauncher and the main looper is idled so the login can finish. The test sends a message from
 * the conversation screen, has the partner reply, and checks the reply's row and read flag.
 */
package com.welvolio.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.im.ImServer;
import com.welvolio.util.AppPreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void logIn() {
        // Reset so that message index 0 is this test's first message.
        ImServer.reset();
        AppPreferenceStore.setUserId("u1");
        AppPreferenceStore.setRongToken("sig-u1");
        ChatLauncher.login(RuntimeEnvironment.getApplication(), null);
        // Idling lets any work login posted to the main looper run before isReady is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatSendsAndReceives() {
        assertTrue(ChatLauncher.isReady);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TencentImConversationActivity.class)
                .putExtra("identifier", "u2").putExtra("name", "张三");
        TencentImConversationActivity chat = Robolectric.buildActivity(TencentImConversationActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.edtMessage)).setText("你好");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("你好", ImServer.messages().get(0).text);
        assertEquals("u2", ImServer.messages().get(0).to);

        ImServer.deliver("u2", "在的");
        // The delivered reply reaches the list only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chat.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        // Two rows, the sent message and the reply, and the reply's second child reads the
        // partner's name, a full-width colon, then the text.
        assertEquals("张三：在的", ((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString());
        // The reply is marked read because its chat is open.
        assertTrue(ImServer.messages().get(1).read);
    }
}
