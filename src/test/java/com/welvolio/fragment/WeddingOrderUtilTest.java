/*
 * Checks that WeddingOrderUtil.sendRefreshBroadcast sends exactly one broadcast with action
 * ACTION_REFRESH, read back from Robolectric's record of the application's broadcasts.
 */
package com.welvolio.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WeddingOrderUtilTest {

    @Test
    public void refreshReachesThePlannerListAsABroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        WeddingOrderUtil.sendRefreshBroadcast(app);
        // Robolectric keeps every intent broadcast on the application, so the count also catches a
        // second, unwanted broadcast.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(WeddingOrderUtil.ACTION_REFRESH, sent.get(0).getAction());
    }
}
