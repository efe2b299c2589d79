/*
 * Robolectric tests for the planner's 我的 tab, run against BackendStub. Before each test, a planner
 * (role "1") is signed in with an avatar URL on the stub. meTab opens the tab hub, switches to 我的
 * and waits for userInfo.do. open then taps a row of the tab and builds the screen it started,
 * after checking the screen's class. Tests edit the returned user record directly, for example the
 * avatar or the team, before the screens load it. They check data totals, the contract list, the
 * team wallet, the wallet with no team, and logout.
 */
package com.welvolio.activity;

import static com.welvolio.backend.BackendStub.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The planner's 我的: profile and 主页, 数据, 合同, 钱包, 设置 → 退出登录. */
@RunWith(RobolectricTestRunner.class)
public class PlannerMeTest {

    @Rule
    public BackendStub backend = new BackendStub();

    /**
     * The stub's record for the signed-in planner; tests put fields into it before the screens
     * fetch userInfo.do.
     */
    private Map<String, String> me;

    @Before
    public void signIn() {
        me = PeopleSession.signIn(backend, "planner-1", "李策划", "1");
        // The avatar points at the stub so that the ImageView in meTab ends up with a drawable.
        me.put("avatar", backend.url() + "avatar.png");
    }

    /** The planner opens the hub's 我的: my name and avatar show. */
    private Activity meTab() {
        PlannerTabActivity hub = Robolectric.buildActivity(PlannerTabActivity.class).setup().get();
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
        // The hub hosts each tab as an activity in its LocalActivityManager, so the 我的 screen is
        // whichever activity is current after the tag switch.
        Activity tab = hub.getLocalActivityManager().getCurrentActivity();
        backend.waitForCall("userInfo.do");
        assertEquals("李策划", ((TextView) tab.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) tab.findViewById(R.id.ivAvatar)).getDrawable());
        return tab;
    }

    /** A tap on the row of 我的 opens the screen. */
    private <T extends Activity> T open(Activity tab, int row, Class<T> screen) {
        // Taps the row, checks that the started intent names the expected screen, and builds that
        // screen from the intent.
        tab.findViewById(row).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void myHomePageAndMyDataOpenFromMe() {
        Activity tab = meTab();
        open(tab, R.id.lHome, HomeInfoPlannerActivity.class);
        // The schedule is dated in the current year so that it counts toward the year totals,
        // giving "1单" and "2000元".
        String year = new SimpleDateFormat("yyyy").format(new Date());
        backend.add("schedules", record("accessToken", "planner-1", "scheduleDate", year + "-01-05", "paid", "2000"));
        MeDataActivity data = open(tab, R.id.lData, MeDataActivity.class);
        backend.waitForCall("getMeDataSchedule.do");
        assertEquals("1单", ((TextView) data.findViewById(R.id.tvYearSchedule)).getText().toString());
        // The income tab makes its own call, getMeDataIncome.do, which totals paid to 2000.
        data.findViewById(R.id.rb_medata_income).performClick();
        backend.waitForCall("getMeDataIncome.do");
        assertEquals("2000元", ((TextView) data.findViewById(R.id.tvYearIncome)).getText().toString());
    }

    @Test
    public void myContractsAreListedAndOneOpens() {
        // Both contracts fall in 2030-05, so the list shows one month header above them.
        for (String date : new String[]{"2030-05-01", "2030-05-02"}) {
            backend.add("plannerSchedules", record("accessToken", "planner-1", "scheduleDate", date, "time", "5", "lunar", "",
                    "address", "杭州", "priceTotal", "8000", "pricePaid", "2000", "scheduleType", "1", "tradeType", "1", "state", "1",
                    "scheduleName", "王主持", "scheduleRole", "2", "scheduleAvatar", "", "scheduleTeamName", "", "scheduleComment", "",
                    "protocols", "[]"), "scheduleId");
        }
        PlannerScheduleListActivity list = open(meTab(), R.id.lContract, PlannerScheduleListActivity.class);
        backend.waitForCall("listPlannerSchedule.do");
        ListView contracts = list.findViewById(R.id.listView);
        assertEquals(3, contracts.getAdapter().getCount()); // the month, then both contracts
        // Position 0 is the header, so position 2 is the second contract, dated 2030-05-02.
        shadowOf(contracts).performItemClick(2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("2030-05-02", detail.getStringExtra("scheduleDate"));
        // No assertion follows: the check is only that the detail screen sets up from this intent
        // without throwing.
        Robolectric.buildActivity(PlannerScheduleDetailActivity.class, detail).setup();
    }

    @Test
    public void myCompanysWalletShowsItsBalanceAndRefusesAnEmptyRecharge() {
        Map<String, String> team = backend.add("teams", record("name", "喜乐公司", "balance", "50"), "teamId");
        // The team id is put on the user record before meTab loads it, so the wallet asks for this
        // team's balance. The stored "50" is shown as "50.0".
        me.put("teamId", team.get("teamId"));
        me.put("teamAdmin", "0");
        MeWalletActivity wallet = open(meTab(), R.id.lWallet, MeWalletActivity.class);
        backend.waitForCall("getTeamBalance.do");
        assertEquals("50.0", ((TextView) wallet.findViewById(R.id.tvBalance)).getText().toString());
        wallet.findViewById(R.id.btn_mnewallet_chongzhi).performClick();
        // Submitting the recharge dialog with no amount must show a toast and start no Alipay
        // order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogpaymoney_submit).performClick();
        backend.settle();
        assertEquals("请填写数据", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls("generateAliPayTeamRechargeOrder.do").isEmpty());
    }

    @Test
    public void openingTheWalletWithoutATeamStoresNoTeam() {
        // The seeded user has an empty teamId, and opening the wallet leaves the stored team id
        // empty.
        open(meTab(), R.id.lWallet, MeWalletActivity.class);
        backend.waitForCall("getTeamBalance.do");
        assertEquals("", AppPreferenceStore.getTeamId());
    }

    @Test
    public void settingsLogOutToTheLoginScreen() {
        PlannerSetActivity set = open(meTab(), R.id.lSet, PlannerSetActivity.class);
        set.findViewById(R.id.btn_logout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        backend.waitForCall("logout.do");
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // After logout.do, the stub's user record holds an empty authToken.
        assertEquals("", me.get("authToken"));
    }
}
