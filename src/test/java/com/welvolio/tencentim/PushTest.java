/*
 * Robolectric tests of the MiPush path. push() sends each message as a broadcast with the MiPush
 * receive action and idles the main looper, so the app's receiver handles it. A register command
 * with result code 0 hands its id to ImServer as the push token, and a pass-through message
 * becomes a notification. NotificationHelper.toNotificationId turns the message id string into the
 * notification id.
 */
package com.welvolio.tencentim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvolio.im.ImServer;
import com.welvolio.util.AppPreferenceStore;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The phone maker's push service hands tokens to IM and messages to the notification bar. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ImServer.reset();
        // Cleared so the token is null before each test, which the failed-registration test
        // expects to stay unchanged.
        PushTokenManager.getInstance().setPushToken(null);
        AppPreferenceStore.setUserId("u1");
        AppPreferenceStore.setRongToken("sig-u1");
        ChatLauncher.login(app, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(Object message) {
        // setPackage limits delivery to this app's receivers, and the message travels as a
        // Serializable extra under key_message.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra("key_message", (java.io.Serializable) message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRegisteredTokenGoesToImAndAPassThroughMessageIsShown() {
        // Result code 0 with a single registration id.
        push(new MiPushCommandMessage("register", Collections.singletonList("reg-1"), 0, ""));
        assertEquals("reg-1", ImServer.pushToken);

        // The message id "123" becomes notification id 123.
        push(new MiPushMessage("123", "婚语", "您有新的预订", false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(123);
        assertEquals("您有新的预订", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFailedRegistrationKeepsTheLastToken() {
        // Cleared so no earlier registration id is reused.
        MiPushMessageReceiver.regId = null;
        // A nonzero result code with an error reason leaves the token null.
        push(new MiPushCommandMessage("register", Collections.singletonList("reg-2"), 70000001, "网络错误"));
        assertNull(ImServer.pushToken);
    }

    @Test
    public void notificationIdsComeFromDigitsOnly() {
        assertEquals(123, NotificationHelper.toNotificationId("123"));
        // One past the int maximum does not throw, and the helper gives 3648.
        assertEquals(3648, NotificationHelper.toNotificationId("2147483648"));
        // A string with no digits gives 0.
        assertEquals(0, NotificationHelper.toNotificationId("abc"));
    }
}
