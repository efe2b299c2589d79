/*
 * Covers settings screens: privacy and notification switches, feedback, the price list and price
 * text, the phone change, and the QR scanner. setUp signs in one user and blanks the profile
 * fields, and next() follows the activity a tap started. Each test waits with PeopleSession.loaded
 * or backend.waitForCall before it checks the backend's tables, icons, toasts and finishing
 * screens.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Settings, privacy, notifications, feedback, prices, phone, QR codes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Before
    public void setUp() {
        // signIn returns the user's record as a map that can be changed. The listed fields become
        // empty strings, and the phone gives the phone test an old number to compare with.
        Map<String, String> u = PeopleSession.signIn(backend, "tok-me", "小王", "2");
        for (String k : new String[]{"avatar", "sex", "birthday", "age", "height", "weight", "county", "newPrice", "intro", "signature"}) u.put(k, "");
        u.put("phone", "13800000001");
    }

    /**
     * Takes the next started intent, checks that it targets screen, and sets up that screen from
     * the same intent so its extras carry over. The caller must have made a tap that starts an
     * activity.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * getCreatedFromResId returns the drawable resource the image came from, so the icons are
     * compared by resource id.
     */
    private int shownIcon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void privacyFromTheSettingsReachesTheServer() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.item_privite).performClick();
        PrivacySetActivity privacy = next(set, PrivacySetActivity.class);
        PeopleSession.loaded(backend, "getPermission.do");
        privacy.findViewById(R.id.lSchedule).performClick();
        Intent detailIntent = shadowOf(privacy).getNextStartedActivity();
        // The privacy row passes prefix "schedule", and the field updated below is
        // scheduleAttention.
        assertEquals("schedule", detailIntent.getStringExtra("prefix"));
        PrivacySetDetailActivity detail = Robolectric.buildActivity(PrivacySetDetailActivity.class, detailIntent).setup().get();

        detail.findViewById(R.id.lAttention).performClick();
        backend.waitForCall("updatePermission.do");
        // One tap on the attention row stores "1" for scheduleAttention and shows icon_yes.
        assertEquals("1", backend.find("permissions", "accessToken", "tok-me").get("scheduleAttention"));
        assertEquals(R.drawable.icon_yes, shownIcon(detail.findViewById(R.id.ivAttention)));

        // Returning RESULT_OK with no data must make the privacy screen relabel its schedule row.
        shadowOf(privacy).receiveResult(detailIntent, Activity.RESULT_OK, null);
        assertEquals("向我关注的公开", ((TextView) privacy.findViewById(R.id.tvSchedule)).getText().toString());
    }

    @Test
    public void aTeamScheduleSwitchTappedBeforeThePermissionsLoadDoesNothing() {
        PrivacySetTeamScheduleActivity team = Robolectric.buildActivity(PrivacySetTeamScheduleActivity.class,
                new Intent().putExtra("prefix", "tmSchedule")).setup().get();
        // The tap comes before any getPermission.do answer, and even after settle() no
        // updatePermission.do may be sent.
        team.findViewById(R.id.l_schedule).performClick();
        backend.settle();
        assertTrue(backend.calls("updatePermission.do").isEmpty());
    }

    @Test
    public void aNotificationSwitchTurnsOff() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.item_notice).performClick();
        NoticeSetActivity notice = next(set, NoticeSetActivity.class);
        PeopleSession.loaded(backend, "getPermission.do");
        notice.findViewById(R.id.lNoticeZan).performClick();
        backend.waitForCall("updatePermission.do");
        // One tap on the notification row turns noticeZan to "0" and shows drawable_0283.
        assertEquals("0", backend.find("permissions", "accessToken", "tok-me").get("noticeZan"));
        assertEquals(R.drawable.drawable_0283, shownIcon(notice.findViewById(R.id.ivNoticeZan)));
    }

    @Test
    public void feedbackNeedsText() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.btnSubmit).performClick();
        backend.settle();
        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edtText)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The empty submit stops at a toast, and only the second submit reaches submitFeekBack.do
        // with the typed text.
        backend.waitForCall("submitFeekBack.do");
        assertEquals("希望增加夜间模式", backend.records("feedbacks").get(0).get("content"));
    }

    @Test
    public void aPriceIsAddedEditedAndMovedUp() {
        backend.add("prices", record("accessToken", "tok-me", "area", "杭州", "price", "3000"), "priceId");
        PriceInputActivity prices = Robolectric.buildActivity(PriceInputActivity.class).setup().get();
        PeopleSession.loaded(backend, "listPrice.do");
        prices.findViewById(R.id.btn_add).performClick();
        PriceAddActivity add = next(prices, PriceAddActivity.class);
        ((EditText) add.findViewById(R.id.edtArea)).setText("上海");
        // An area without a price stops at a toast; the add screen finishes once addPrice.do has
        // been answered.
        add.findViewById(R.id.rightTextButton).performClick();
        backend.settle();
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edtPrice)).setText("5000");
        add.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("addPrice.do");
        assertTrue(add.isFinishing());

        // peekNextStartedActivityForResult gives the intent the list started for the add screen,
        // so the result answers that request and triggers the reload.
        shadowOf(prices).receiveResult(shadowOf(prices).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        backend.waitForCall("listPrice.do");
        android.widget.ListView list = prices.findViewById(R.id.listView);
        // The reloaded list holds the seeded price and the new one in row 1. Tapping that row's
        // view tagged "views" sends priceFirst.do, and the new area moves to the front of the
        // prices table.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View second = list.getAdapter().getView(1, null, list);
        second.findViewWithTag("views").performClick();
        backend.waitForCall("priceFirst.do");
        assertEquals("上海", backend.records("prices").get(0).get("area"));
    }

    @Test
    public void aPriceTextSavedWithoutPricesIsShownAgain() {
        // A saved answer with a price text and an empty prices array is passed as the userInfo
        // extra, and the text must still fill edtPriceDesc.
        String info = "{\"result\":1,\"message\":\"\",\"data\":{\"info\":{\"priceDesc\":\"面议\",\"prices\":[],\"province\":\"浙江\",\"city\":\"杭州\"}}}";
        PriceManagerActivity prices = Robolectric.buildActivity(PriceManagerActivity.class, new Intent().putExtra("userInfo", info)).setup().get();
        assertEquals("面议", ((EditText) prices.findViewById(R.id.edtPriceDesc)).getText().toString());
    }

    @Test
    public void thePhoneChangesOnlyWithItsSmsCode() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.lPhone).performClick();
        InfoChangePhoneActivity change = next(info, InfoChangePhoneActivity.class);
        ((EditText) change.findViewById(R.id.edtPhone)).setText("13900000009");
        change.findViewById(R.id.btnSendCode).performClick();
        backend.waitForCall("sendSmsCode.do");
        ((EditText) change.findViewById(R.id.edtSmsCode)).setText("000000x");
        change.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("changePhone.do");
        assertEquals("13800000001", backend.find("users", "accessToken", "tok-me").get("phone"));

        ((EditText) change.findViewById(R.id.edtSmsCode)).setText(backend.records("smsCodes").get(0).get("smsCode"));
        change.findViewById(R.id.rightTextButton).performClick();
        backend.waitForCall("changePhone.do");
        assertEquals("13900000009", backend.find("users", "accessToken", "tok-me").get("phone"));
        assertEquals("13900000009", AppPreferenceStore.getString3("username"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aScannedCodeOpensWhatTheServerSays() {
        // The camera permission is granted before the scanner is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The seeded qrCodes row gives code "team-42" resultType "2" with a link as its action,
        // and the scan must then open WebActivity.
        backend.add("qrCodes", record("qrcode", "team-42", "resultType", "2", "action", "https://www.wedding-app.example/team/42", "msg", ""));
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        // The decode callback is called directly with the text and no image.
        scan.analyzeCallback.onAnalyzeSuccess(null, "team-42");
        backend.waitForCall("handleQrCode.do");
        assertEquals(WebActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());

        QrScanActivity again = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        // A second scanner gets a code that has no row, which must end in a toast and no started
        // activity.
        again.analyzeCallback.onAnalyzeSuccess(null, "unknown");
        backend.waitForCall("handleQrCode.do");
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
