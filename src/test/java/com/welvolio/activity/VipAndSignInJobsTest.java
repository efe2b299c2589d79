/*
 * Robolectric tests of buying VIP, earning it with invitation hours, the sign-in center with its
 * interstitial and reward-video ads, and the points ranking, all against the BackendStub rule.
 * Before each test, signIn creates a user through PeopleSession and keeps its record in me. That
 * map is the one the stub answers from and changes, so tests seed points by writing to it and read
 * vipFlag, vipHour and integral from it after the screens act. Each test seeds settings as
 * records, builds an activity, calls backend.idle() so its requests are answered, then clicks and
 * asserts on views, toasts and records.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Buy VIP (the order stays unpaid) or earn it by inviting; the sign-in center. */
@RunWith(RobolectricTestRunner.class)
public class VipAndSignInJobsTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * The signed-in user's live record, replaced before each test; what a test puts into it is
     * what the app gets on its next request.
     */
    private Map<String, String> me;

    @Before
    public void signIn() {
        // "wang" is the accessToken the freeVips record in hoursEarnedByInvitingBecomeVip must
        // carry to match this user.
        me = PeopleSession.signIn(backend, "wang", "王主持", "2");
    }

    @Test
    public void buyingHalfAYearOfVipMakesAnUnpaidOrderOnly() {
        // A yearly price of 298 and a banPrice of 168, each with a per-day text; tvYearPrice must
        // show the yearly one.
        backend.add("vipInfos", BackendStub.record("vipText", "开通会员享特权", "yearPrice", "298", "yearPriceText", "每天0.8元",
                "banPrice", "168", "banPriceText", "每天0.9元", "vipHint", "自动续费可随时取消"));
        MusicVipActivity vip = Robolectric.buildActivity(MusicVipActivity.class).setup().get();
        backend.idle();
        assertEquals("298", ((TextView) vip.findViewById(R.id.tvYearPrice)).getText().toString());
        // l_ban_year selects the 168 plan, the half year of this test's name. That choice is why
        // the popup's title names the half-year membership and the order's type is "2".
        vip.findViewById(R.id.l_ban_year).performClick();
        vip.findViewById(R.id.btn_open_vip).performClick();
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("婚语半年会员", ((TextView) pay.getContentView().findViewById(R.id.tv_vip_buy_title)).getText().toString());
        // btn_vip_weixin only creates the order. Nothing pays it, so paid stays "0" and me gets no
        // vipFlag.
        pay.getContentView().findViewById(R.id.btn_vip_weixin).performClick();
        backend.idle();
        Map<String, String> order = backend.records("orders_vip").get(0);
        assertEquals("2", order.get("type"));
        assertEquals("0", order.get("paid"));
        assertNull(me.get("vipFlag"));
    }

    @Test
    public void hoursEarnedByInvitingBecomeVip() {
        // 48 balance hours for accessToken "wang". Redeeming moves all of them into me as vipHour
        // 48, sets vipFlag "1" and shows the balance as 0.
        backend.add("freeVips", BackendStub.record("accessToken", "wang", "balanceHour", "48", "totalHour", "48"));
        InviteRegisterActivity invite = Robolectric.buildActivity(InviteRegisterActivity.class).setup().get();
        backend.idle();
        assertEquals("48", ((TextView) invite.findViewById(R.id.tvBalanceHour)).getText().toString());
        invite.findViewById(R.id.lFreeVipWithdraw).performClick();
        backend.idle();
        assertEquals("1", me.get("vipFlag"));
        assertEquals("48", me.get("vipHour"));
        assertEquals("0", ((TextView) invite.findViewById(R.id.tvBalanceHour)).getText().toString());
    }

    @Test
    public void withNoHoursNothingBecomesVip() {
        // No freeVips record is seeded, so redeeming only raises the toast saying there are no
        // hours to exchange, and me stays without vipFlag.
        InviteRegisterActivity invite = Robolectric.buildActivity(InviteRegisterActivity.class).setup().get();
        backend.idle();
        invite.findViewById(R.id.lFreeVipWithdraw).performClick();
        backend.idle();
        assertEquals("没有可兑换的会员时长", ShadowToast.getTextOfLatestToast());
        assertNull(me.get("vipFlag"));
    }

    /** The sign-in center's settings as the server holds them (texts, points, the ad to show). */
    private void signCenterSettings(String interstitialId) {
        // Each listed key is set to an empty string so the record carries all of them.
        // signIntegral then makes a sign-in worth 10 points, the interstitial id is the argument
        // and clickAdIntegralOpen is "0". An empty id means no interstitial, as
        // withNoInterstitialTheSignInIsShownAtOnce shows.
        Map<String, String> s = new java.util.LinkedHashMap<>();
        for (String k : ("jiaochengUrl firstWorkIntegral firstScheduleIntegral scheduleAccurate scheduleAccurateIntegral scheduleAccurateDesc"
                + " priceFlag priceIntegral priceDesc autoQiangDanFlag autoQiangDanIntegral autoQiangDanDesc joinTeamIntegral joinTeamDesc"
                + " shareHelpFind shareHelpFindPoint shareHelpFindText shareHelpFindAlert shareScheduleCard shareScheduleCardPoint"
                + " shareScheduleCardText shareScheduleCardAlert shareHome shareHomePoint shareHomeText shareSchedulePoster"
                + " shareSchedulePosterPoint shareSchedulePosterText shareSchedulePosterAlert shareTeamHome shareTeamHomePoint"
                + " shareTeamHomeText shareTeamHomeAlert shareTeamHomeSchedule shareTeamHomeSchedulePoint shareTeamHomeScheduleText"
                + " shareTeamHomeScheduleAlert cycleZan cycleZanPoint cycleZanText cycleZanAlert workRecommendPoint workRecommendText"
                + " inviteRegisterText foreverVipText newSignInterstitalAdType").split(" ")) s.put(k, "");
        s.put("signIntegral", "10");
        s.put("newSignInterstitalAdGuanggaoId", interstitialId);
        s.put("clickAdIntegralOpen", "0");
        backend.add("signCenters", s);
    }

    @Test
    public void openingTheCenterSignsInAndTheAdGoesThroughTheSdk() {
        // me starts at 5 points and li at 12. After the 10-point sign-in me has 15, shown as the
        // total and as rank 1 because 15 is above 12.
        me.put("integral", "5");
        backend.add("users", BackendStub.record("accessToken", "li", "name", "李", "integral", "12"), "hunyu");
        signCenterSettings("youe-1");
        SignInCenterActivity center = Robolectric.buildActivity(SignInCenterActivity.class).setup().get();
        backend.idle();
        assertEquals("15", ((TextView) center.findViewById(R.id.tvTotalIntegral)).getText().toString());
        assertEquals("1", ((TextView) center.findViewById(R.id.tvRank)).getText().toString());
        assertEquals("已经连续签到1天", ((TextView) center.findViewById(R.id.tvContinueLoginDay)).getText().toString());
        // the sign-in interstitial comes from the ad SDK's network; its show and click are reported
        android.content.Intent ad = shadowOf(center).getNextStartedActivity();
        assertEquals(SignInCenterInterstitialActivity.class.getName(), ad.getComponent().getClassName());
        SignInCenterInterstitialActivity interstitial = Robolectric.buildActivity(SignInCenterInterstitialActivity.class, ad).setup().get();
        // The interstitial reports its showing, type "0", by itself; the click on the view tagged
        // "ad" makes the second report, type "1".
        backend.waitFor(() -> backend.records("signInterstitialReports").size() == 1);
        // The ad is drawn inside a dialog, so its views are searched from that dialog window's
        // decor view.
        android.view.View screen = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screen.findViewWithTag("ad").performClick();
        backend.waitFor(() -> backend.records("signInterstitialReports").size() == 2);
        assertEquals("0", backend.records("signInterstitialReports").get(0).get("type"));
        assertEquals("1", backend.records("signInterstitialReports").get(1).get("type"));
        screen.findViewWithTag("close").performClick();
        assertTrue(interstitial.isFinishing());
        // The interstitial's result code is delivered to the center by hand. Only after that does
        // the center show the sign-in dialog with +10 points, so the sign-in popup waits for the
        // ad to close.
        shadowOf(center).receiveResult(ad, shadowOf(interstitial).getResultCode(), null);
        assertEquals("签到成功 +10积分", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_title)).getText().toString());
    }

    @Test
    public void theRewardVideoDoublesTodaysPoints() {
        signCenterSettings("");
        // The doubling settings: signIntegralDoubleSecond 0, at most 3 doubles with 0 used, ad
        // type "4"; the ad config adds the reward video's platform ids.
        backend.records("signCenters").get(0).putAll(BackendStub.record("signIntegralDoubleYoueAndroidId", "youe-video",
                "signIntegralDoubleText", "看视频积分翻倍", "signIntegralDoubleSecond", "0", "signIntegralDoubleMaxCount", "3",
                "signIntegralDoubleCurrentCount", "0", "signIntegralDoubleAdType", "4"));
        com.welvolio.util.AppPreferenceStore.setAdConfig("{\"android\":{\"signAwardVideoAbPlatformId\":\"ab-video\",\"signAwardVideoCsjId\":\"945000001\"}}");
        SignInCenterActivity center = Robolectric.buildActivity(SignInCenterActivity.class).setup().get();
        backend.idle();
        center.findViewById(R.id.tvSignIntegralDouble).performClick();
        backend.waitFor(() -> backend.records("signVideoStarts").size() == 1);
        // Closing the video's dialog completes the play. youeSignIntegralPlaySuccess.do then
        // doubles the day's points: me starts with none, as theCenterSignsInOnceADay shows, so 0 +
        // 10 + 10 = 20, and the sign-in is marked doubled.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        backend.waitForCall("youeSignIntegralPlaySuccess.do");
        assertEquals("20", me.get("integral"));
        assertEquals("1", backend.records("signIns").get(0).get("doubled"));
    }

    @Test
    public void theCenterSignsInOnceADay() {
        signCenterSettings("");
        // Opening the center twice on one day signs in only once: one signIns record and 10
        // points, not 20.
        Robolectric.buildActivity(SignInCenterActivity.class).setup();
        backend.idle();
        Robolectric.buildActivity(SignInCenterActivity.class).setup();
        backend.idle();
        assertEquals(1, backend.records("signIns").size());
        assertEquals("10", me.get("integral"));
    }

    @Test
    public void withNoInterstitialTheSignInIsShownAtOnce() {
        signCenterSettings("");
        Robolectric.buildActivity(SignInCenterActivity.class).setup();
        backend.idle();
        // With an empty interstitial id no ad screen is started, so the sign-in dialog is already
        // the latest one after idle.
        assertEquals("签到成功 +10积分", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_title)).getText().toString());
    }

    @Test
    public void theCenterOpensOnAnAndroid14Phone() {
        signCenterSettings("");
        // the platform's rule for the receivers of an app that targets 34, which Robolectric checks only when asked
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // While the property is set, Robolectric rejects a runtime receiver registration that
        // lacks RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED, making setup fail. finally clears it
        // so later tests run without the check.
        try {
            Robolectric.buildActivity(SignInCenterActivity.class).setup();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        backend.idle();
        // Passing setup with the check on is not enough; the sign-in must still have been recorded
        // exactly once.
        assertEquals(1, backend.records("signIns").size());
    }

    @Test
    public void theRankingListsUsersByTheirPoints() {
        // me has 15 points and li 30, so me ranks second (tvSort "2"). The two-row list starts
        // with li, highest points first.
        me.put("integral", "15");
        backend.add("users", BackendStub.record("accessToken", "li", "name", "李", "role", "4", "integral", "30"), "hunyu");
        SortActivity sort = Robolectric.buildActivity(SortActivity.class).setup().get();
        backend.idle();
        assertEquals("2", ((TextView) sort.findViewById(R.id.tvSort)).getText().toString());
        com.welvolio.view.LinearListView list = sort.findViewById(R.id.listView);
        assertEquals(2, list.getChildCount());
        // Each row's text view tagged "textViews" ends with the user's name.
        assertTrue(((TextView) list.getChildAt(0).findViewWithTag("textViews")).getText().toString().endsWith("李"));
    }
}
