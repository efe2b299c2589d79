/*
 * Checks the schedule card screen against a per-test BackendStub. The card is requested with the
 * signed-in token, and its settings screen shows or hides the card text through the backend.
 * Sharing goes through a runtime storage-permission round trip that shareAndAnswer drives by hand:
 * it taps share and allow, reads the permission request that Robolectric recorded, and feeds back
 * a result. A test can therefore deny first and then grant on the same activity.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 档期卡: the card is generated for the signed-in user, and its settings switch what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCardTest {

    /**
     * A new stub for each test, wrapped around it by JUnit.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void cardIsGeneratedAndItsTextSwitchedOn() {
        PeopleSession.signIn(backend, "tok-card", "李四", "2");
        ScheduleCardActivity card = Robolectric.buildActivity(ScheduleCardActivity.class).setup().get();
        ScheduleSession.answered(backend, "generateScheduleCard2.do");
        // The first recorded card request must carry the signed-in token.
        assertEquals("tok-card", backend.calls("generateScheduleCard2.do").get(0).get("accessToken"));
        View image = card.findViewById(R.id.rlImage); // the drawn card (a placeholder here) is fitted to the screen's width once loaded
        backend.waitFor(() -> image.getLayoutParams().width == card.getWindowManager().getDefaultDisplay().getWidth());

        // btn_set starts the settings screen; the recorded intent is replayed to build it.
        card.findViewById(R.id.btn_set).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        ScheduleCardSetActivity set = Robolectric.buildActivity(ScheduleCardSetActivity.class, next).setup().get();
        ScheduleSession.answered(backend, "getScheduleCardInfo.do");
        // Before the toggle, the text block is GONE.
        assertEquals(View.GONE, set.findViewById(R.id.lText).getVisibility());
        // Tapping iv_text sends the new setting: this token's stored record gets textShow "1", and
        // the block turns visible.
        set.findViewById(R.id.iv_text).performClick();
        backend.waitForCall("setScheduleCardInfo.do");
        assertEquals("1", backend.find("scheduleCardInfos", "accessToken", "tok-card").get("textShow"));
        assertEquals(View.VISIBLE, set.findViewById(R.id.lText).getVisibility());
    }

    /** 分享 → 允许, and the user answers the system's storage ask with result (granted / denied) for each. */
    private static void shareAndAnswer(ScheduleCardActivity card, int result) {
        card.findViewById(R.id.rightTextButton).performClick(); // 分享
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick(); // 允许
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request shows up as an activity started for result, with the permission
        // names in its extras.
        Intent ask = shadowOf(card).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One result for each permission asked, all of them equal.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Granting on the application shadow makes later permission checks pass.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(card.getApplication()).grantPermissions(names);
        else for (String n : names) shadowOf(card.getPackageManager()).setShouldShowRequestPermissionRationale(n, true); // asked again next time
        // The names and results go back in the platform's own extras, which the activity receives
        // as its permission result.
        shadowOf(card).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Idling lets the toast or download that the result triggers run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareAsksForStorageRefusesOnDenialAndShowsTheShareSheetOnGrant() {
        PeopleSession.signIn(backend, "tok-card", "李四", "2");
        ScheduleCardActivity card = Robolectric.buildActivity(ScheduleCardActivity.class).setup().get();
        ScheduleSession.answered(backend, "generateScheduleCard2.do");
        shareAndAnswer(card, PackageManager.PERMISSION_DENIED);
        // A denial ends in the 获取权限失败 toast and nothing is shared.
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        shareAndAnswer(card, PackageManager.PERMISSION_GRANTED);
        backend.waitFor(() -> shadowOf(card.getApplication()).getLatestPopupWindow() != null); // the card is downloaded, then the share sheet shows
        assertTrue(shadowOf(card.getApplication()).getLatestPopupWindow().isShowing());
    }
}
