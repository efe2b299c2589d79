/*
 * Robolectric tests that drive the app's launch and account screens against the BackendStub rule.
 * They cover refusing privacy into guest access, phone registration followed by sign-in, a refused
 * password, sign-out and an expired session, plus the VIP screen's jump to the orders tab, the
 * start image, a server alert and the splash ad. Each test seeds AppPreferenceStore and the rule's
 * collections, builds activities with Robolectric and clicks their views. After any click that
 * reaches the server it waits on the rule, and only then asserts on the next started activity, the
 * preferences, toasts or the records the rule kept.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolio.MainActivity;
import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start jobs: launch, guest access, register, sign in and out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * Robolectric removes the intent it returns from its queue, so a second call sees the one
     * started after it. The result is the intent's target class name, or null when nothing was
     * started, which is what wrongPasswordIsRefused asserts.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Sets the text directly, with no key events; the view under id must be an EditText or the
     * cast throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Seeds a user with role "2" whose accessToken is "token-" plus the phone, e.g.
     * "token-13800000005"; tests that need a live session put that same token into
     * AppPreferenceStore.
     */
    private void user(String phone, String password) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("phone", phone);
        u.put("password", password);
        u.put("role", "2");
        u.put("accessToken", "token-" + phone);
        backend.add("users", u, "hunyu");
    }

    @Test
    public void refusingPrivacyTwiceEntersAsGuest() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The latest dialog is fetched again for the second refusal, after the first click, so it
        // is whichever dialog that click left as the most recent one.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        backend.waitForCall("youkeLogin.do");

        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("login", false));
        // Nothing was seeded into users, so record 0 is the one created during youkeLogin.do; it
        // must be flagged guest "1" and its token must be the one the app saved.
        Map<String, String> guest = backend.records("users").get(0);
        assertEquals("1", guest.get("guest"));
        assertEquals(guest.get("accessToken"), AppPreferenceStore.getAccessToken());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        type(phone, R.id.edtPhone, "13800000002");
        phone.findViewById(R.id.btn_sendcode).performClick();
        backend.waitForCall("sendSmsCode.do");
        // The code typed is the one the stub put into its smsCodes collection when sendSmsCode.do
        // ran, so the test needs no fixed code.
        type(phone, R.id.edtSmsCode, backend.records("smsCodes").get(0).get("smsCode"));
        phone.findViewById(R.id.btn_next).performClick();
        backend.waitForCall("checkSmsCode.do");

        // Building the info screen from the intent the phone screen started gives it that intent's
        // extras, as the real navigation would.
        RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        // the role and area pickers answer, the gallery gave an avatar
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("role", 3));
        // The role picker's intent, started when the screen was created, was popped and answered
        // with role 3 just above; clicking the area field starts the area picker, the next intent,
        // answered with province, city and county.
        info.findViewById(R.id.edt_area).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("province", "浙江").putExtra("city", "杭州").putExtra("county", "西湖区"));
        // The test sets the activity's photo path field directly, so that field must stay visible
        // to this package; File.createTempFile leaves an empty file at that path.
        info.mPhotoPath = File.createTempFile("avatar", ".jpg").getPath();
        type(info, R.id.edtName, "李四");
        type(info, R.id.edtPassword, "secret1");
        info.findViewById(R.id.btn_submit).performClick();
        backend.waitForCall("registerInfoAvatar.do");
        // The hub must be started by the submit before the stored user is checked; the expected
        // name is the one typed and the expected role is the picker's 3.
        assertEquals(MainActivity.class.getName(), started(info));
        Map<String, String> stored = backend.find("users", "phone", "13800000002");
        assertEquals("李四", stored.get("name"));
        // After registration no password is kept in the preferences under "password";
        // TextUtils.isEmpty accepts null as well as "".
        assertEquals("3", stored.get("role"));
        assertTrue(TextUtils.isEmpty(AppPreferenceStore.getString3("password")));

        // Clearing the token ends the session registration saved, so the login screen starts
        // signed out and only login.do can put a token back; the expected token comes from the
        // record fetched after registration.
        AppPreferenceStore.setAccessToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtPhone, "13800000002");
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        backend.waitForCall("login.do");
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(stored.get("accessToken"), AppPreferenceStore.getAccessToken());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The account's password is right1 but wrong1 is typed, so login.do refuses. No activity
        // starts, the error toast shows and the token preference stays empty.
        user("13800000003", "right1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtPhone, "13800000003");
        type(login, R.id.edtPassword, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        backend.waitForCall("login.do");
        assertNull(started(login));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(AppPreferenceStore.getAccessToken()));
    }

    @Test
    public void logoutReturnsToLogin() {
        user("13800000005", "right1");
        // The session uses the seeded user's token; user() stores no authToken, so the empty
        // authToken asserted at the end was written while the test ran.
        AppPreferenceStore.setAccessToken("token-13800000005");
        AppPreferenceStore.setAuthToken("auth-1");
        Robolectric.buildActivity(MainActivity.class).setup();
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // The logout button opens a sheet dialog; its first child in lLayout_content is the one
        // clicked, so reordering that sheet's rows changes what this test confirms.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        backend.waitForCall("logout.do");

        assertEquals(LoginActivity.class.getName(), started(settings));
        assertTrue(TextUtils.isEmpty(AppPreferenceStore.getAccessToken()));
        // find reads the stub's live record after logout.do, not a copy taken earlier.
        assertEquals("", backend.find("users", "phone", "13800000005").get("authToken"));
    }

    @Test
    public void expiredSessionGoesBackToLoginKeepingThePhone() {
        user("13800000004", "right1");
        AppPreferenceStore.setAccessToken("token-13800000004");
        // The phone under "username" is what the login screen must show in edtPhone after the
        // session is dropped.
        AppPreferenceStore.putString("username", "13800000004");
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.idle();
        // the first tab's loading dialog came after it
        Dialog relogin = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_pos) != null).findFirst().get();
        relogin.findViewById(R.id.btn_pos).performClick();

        // LoginActivity is built from the hub's started intent so that intent's extras reach it;
        // the token must already be empty, proving the relogin button ended the session.
        Intent next = shadowOf((Activity) hub).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(TextUtils.isEmpty(AppPreferenceStore.getAccessToken()));
        assertEquals("13800000004", ((EditText) login.findViewById(R.id.edtPhone)).getText().toString());
    }

    @Test
    public void theVipScreensJumpOpensTheWeddingOrders() {
        AppPreferenceStore.setAccessToken("token-1");
        AppPreferenceStore.setAuthToken("auth-1");
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.idle();
        // The broadcast is delivered through the paused main looper, so idle() is what runs the
        // hub's receiver; the tab host must then be on the tab tagged "订单".
        hub.sendBroadcast(new Intent(MusicVipActivity.ACTION_JUMP_WEDDING_ORDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单", hub.getTabHost().getCurrentTabTag());
    }

    @Test
    public void splashMovesOnToTheHubWhenNoAdComes() {
        AppPreferenceStore.setAccessToken("token-1");
        AppPreferenceStore.setAuthToken("auth-1");
        // With the privacy flag already true, the welcome screen goes on to SplashActivity, as the
        // assertion below checks; refusingPrivacyTwiceEntersAsGuest leaves it unset and meets the
        // privacy dialogs.
        AppPreferenceStore.putBoolean("privacyProtocolNew6", true);
        // The start info names a splash slot and no guangGao start image. The hub is built first
        // so getStartInfo.do runs before the welcome screen starts.
        backend.add("startInfos", java.util.Collections.singletonMap("splashBellaLorId", "splash-slot"));
        Robolectric.buildActivity(MainActivity.class).setup();
        backend.waitForCall("getStartInfo.do");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent splashIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // idleFor moves the paused main looper's clock on by five seconds and runs the tasks
        // posted with delays up to then; by that point the splash must have started the hub and be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aStartImageTheHubGotShowsOnTheNextLaunchAndIsReported() {
        AppPreferenceStore.setAccessToken("token-1");
        AppPreferenceStore.setAuthToken("auth-1");
        // The start image has id 7, a 3-second countdown and start and end times wide enough for
        // any run to fall inside them. Its img is served by the rule itself via backend.url().
        backend.add("startInfos", java.util.Collections.singletonMap("guangGao", "[{\"startImgId\":\"7\",\"second\":\"3\","
                + "\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2999-01-01 00:00:00\","
                + "\"url\":\"https://www.wedding.example/a\",\"img\":\"" + backend.url() + "start.png\"}]"));
        Robolectric.buildActivity(MainActivity.class).setup();
        backend.waitForCall("getStartInfo.do");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown text is the record's second value, 3, followed by the skip word.
        assertEquals("3跳过", ((TextView) welcome.findViewById(R.id.tvTime)).getText().toString());
        welcome.findViewById(R.id.imageView).performClick();
        backend.waitForCall("submitStartImgInfo.do");
        // The click produced report 0, with type "1". Idling three seconds runs the countdown out,
        // which reports again as record 1 with type "0", so the two waits match the order of the
        // records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        backend.waitForCall("submitStartImgInfo.do");
        assertEquals("7", backend.records("startImgReports").get(0).get("startImgId"));
        assertEquals("1", backend.records("startImgReports").get(0).get("type"));
        assertEquals("0", backend.records("startImgReports").get(1).get("type"));
    }

    @Test
    public void aServerMessageAlertShowsInTheHubAndItsButtonReportsAndOpensItsLink() {
        AppPreferenceStore.setAccessToken("token-1");
        AppPreferenceStore.setAuthToken("auth-1");
        Map<String, String> alert = new LinkedHashMap<>();
        alert.put("messageAlertId", "5");
        alert.put("title", "会员活动");
        alert.put("content", "婚礼音乐会员限时优惠");
        // Two buttons: the first, with an empty clickAction, is expected on btn_neg, the second on
        // btn_pos. The click report names the button by its text and the alert by messageAlertId
        // 5.
        alert.put("buttons", "[{\"text\":\"以后再说\",\"clickAction\":\"\"},{\"text\":\"去看看\",\"clickAction\":\"hyaction://hunyu-vip\"}]");
        backend.add("startInfos", alert);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.waitForCall("getStartInfo.do");

        // Dialogs are matched by title because other dialogs may be shown as well, some without a
        // txt_title view.
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.txt_title) != null && "会员活动".equals(((TextView) d.findViewById(R.id.txt_title)).getText().toString()))
                .findFirst().get();
        assertEquals("以后再说", ((TextView) dialog.findViewById(R.id.btn_neg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        backend.waitForCall("submitMessageAlert.do");
        assertEquals("去看看", backend.records("messageAlertClicks").get(0).get("clickButton"));
        assertEquals("5", backend.records("messageAlertClicks").get(0).get("messageAlertId"));
        // Acting on the second button's clickAction makes the hub start the VIP screen.
        assertEquals(MusicVipActivity.class.getName(), started(hub));
    }

    @Test
    public void splashShowsTheNetworksAdReportsItAndGoesOnWhenSkipped() {
        AppPreferenceStore.setAccessToken("token-1");
        AppPreferenceStore.setAuthToken("auth-1");
        AppPreferenceStore.putBoolean("privacyProtocolNew6", true);
        Map<String, String> slots = new LinkedHashMap<>();
        slots.put("splashBellaLorId", "splash-slot");
        // Both slot ids are set. The ad is then expected inside fl_welcome as a view tagged "ad",
        // alongside a view tagged "close".
        slots.put("splashBellaLorCsjId", "887001");
        backend.add("startInfos", slots);
        Robolectric.buildActivity(MainActivity.class).setup();
        backend.waitForCall("getStartInfo.do");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ViewGroup screen = splash.findViewById(R.id.fl_welcome);
        // The first youeSplashSubmit.do report, type "0", comes once the ad view is in the screen
        // and before any click; the click then makes the second report, type "1".
        backend.waitFor(() -> screen.findViewWithTag("ad") != null);
        backend.waitForCall("youeSplashSubmit.do");

        screen.findViewWithTag("ad").performClick();
        backend.waitForCall("youeSplashSubmit.do");
        assertEquals("0", backend.records("splashReports").get(0).get("type"));
        assertEquals("1", backend.records("splashReports").get(1).get("type"));
        // Closing the ad leaves the splash the same way as when no ad comes: the hub starts and
        // the splash finishes.
        screen.findViewWithTag("close").performClick();
        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }
}
