/*
 * Tests editing the signed-in user's home-page address in HomeUrlEditActivity. The user record is
 * kept in the field me, so tests can preset it, as the third does with homeCount, and read back
 * what updateHomeUrl.do stored. A change goes save button, confirm dialog, then the update call; a
 * digits-only address is stopped before any call, and a third change is sent but refused with the
 * old address kept.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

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

import java.util.Map;

/** My own home page; here its address, changed at most twice. */
@RunWith(RobolectricTestRunner.class)
public class HomeUrlTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private Map<String, String> me;

    @Before
    public void setUp() {
        me = PeopleSession.signIn(backend, "tok-me", "小王", "2");
        me.put("homeUrl", "wang1");
        // Waiting for userInfo.do here means the profile already holds the preset address when
        // each test opens the edit screen, which is why the first test reads it back as the
        // field's starting text.
        Robolectric.buildActivity(InfoActivity.class).setup(); // 个人资料 keeps the profile as userInfo.do answers it
        backend.waitForCall("userInfo.do");
    }

    @Test
    public void aNewAddressIsSavedAfterConfirming() {
        HomeUrlEditActivity edit = Robolectric.buildActivity(HomeUrlEditActivity.class).setup().get();
        assertEquals("wang1", ((EditText) edit.findViewById(R.id.edtHomeUrl)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtHomeUrl)).setText("xiaowang2020");
        edit.findViewById(R.id.btn_save).performClick();
        confirm();
        backend.waitForCall("updateHomeUrl.do");
        assertEquals("xiaowang2020", me.get("homeUrl"));
        // homeCount goes from unset to 1 after this first change.
        assertEquals("1", me.get("homeCount"));
    }

    @Test
    public void anAddressOfDigitsOnlyIsRefused() {
        HomeUrlEditActivity edit = Robolectric.buildActivity(HomeUrlEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edtHomeUrl)).setText("2020");
        edit.findViewById(R.id.btn_save).performClick();
        // No request is waited for here, since none should be made; the empty call list shows the
        // refusal happened in the app.
        backend.settle();
        assertEquals("个人网址不能全为数字", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("updateHomeUrl.do").isEmpty());
    }

    @Test
    public void theServerRefusesAThirdChange() {
        // With two changes already counted the update call is still made, but the stored address
        // stays as it was.
        me.put("homeCount", "2");
        HomeUrlEditActivity edit = Robolectric.buildActivity(HomeUrlEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edtHomeUrl)).setText("xiaowang3");
        edit.findViewById(R.id.btn_save).performClick();
        confirm();
        backend.waitForCall("updateHomeUrl.do");
        assertEquals("个人网址已修改过两次", ShadowToast.getTextOfLatestToast());
        assertEquals("wang1", me.get("homeUrl"));
    }

    /**
     * Presses the positive button of the most recent dialog, which is the confirmation shown after
     * save.
     */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_pos).performClick();
    }
}
