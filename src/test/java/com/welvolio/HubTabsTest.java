/*
 * Checks that the two tab hubs, MainActivity (signed in as role 2) and PlannerTabActivity (role
 * 1), open the expected child screens and fragments under each tab tag. signIn writes the tokens
 * and role into AppPreferenceStore, and each test calls it before building a hub. tab switches the
 * hub's TabHost by tag, idles the stub and returns the child activity from the hub's
 * LocalActivityManager. page selects a ViewPager page on that child and returns the fragment that
 * is both visible and resumed. Targets that leave the hub are checked through the next started
 * intent rather than by building them.
 */
package com.welvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.welvolio.activity.AddActivity;
import com.welvolio.activity.AddScheduleTypeActivity;
import com.welvolio.activity.DiscoveryActivity;
import com.welvolio.activity.HunYuCycleActivity;
import com.welvolio.activity.PlannerTabActivity;
import com.welvolio.activity.PlannerTeamTabActivity;
import com.welvolio.backend.BackendStub;
import com.welvolio.fragment.PlannerOrderListFragment;
import com.welvolio.fragment.ScheduleCalendarFragment;
import com.welvolio.fragment.ScheduleListFragment;
import com.welvolio.fragment.WeddingOrderListFragment;
import com.welvolio.fragment.WeddingOrderPlannerListFragment;
import com.welvolio.tencentim.TencentImConversationListActivity;
import com.welvolio.util.AppPreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hubs' tabs open the roots that only they can open: fragments, 发现, 订单, 团队 and 消息. */
@RunWith(RobolectricTestRunner.class)
public class HubTabsTest {

    @Rule
    public BackendStub backend = new BackendStub();

    private Activity tab(ActivityGroup hub, String tag) {
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Lets the stub finish pending work from the tab switch before the current child activity
        // is read.
        backend.idle();
        return hub.getLocalActivityManager().getCurrentActivity();
    }

    /** The fragment on the tab's page (of a FragmentTabActivity or WeddingOrderMeTabActivity). */
    private Fragment page(Activity tab, int page) {
        // The pager id depends on the child's type: vp_pages for a FragmentTabActivity, vp_orders
        // for any other, such as WeddingOrderMeTabActivity.
        ViewPager pager = (ViewPager) ((FragmentActivity) tab).findViewById(
                tab instanceof com.welvolio.activity.FragmentTabActivity ? R.id.vp_pages : R.id.vp_orders);
        pager.setCurrentItem(page);
        // Idling the main looper applies the page change, so the new page's fragment is resumed
        // before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) tab).getSupportFragmentManager().getFragments()) {
            // Loaded but off-screen pages are resumed too, so the user-visible hint is what picks
            // out the selected page. If no fragment matches, the AssertionError names the
            // requested page.
            if (f.getUserVisibleHint() && f.isResumed()) return f;
        }
        throw new AssertionError("no page " + page);
    }

    private void signIn(int role) {
        AppPreferenceStore.setAccessToken("tok-hub");
        AppPreferenceStore.setAuthToken("auth-hub");
        AppPreferenceStore.setRole(role);
    }

    @Test
    public void theHomeHubOpensScheduleModesDiscoveryWeddingOrdersAndMessages() {
        signIn(2);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.idle();
        Activity schedule = tab(hub, "档期");
        assertTrue(page(schedule, 0) instanceof ScheduleCalendarFragment);
        assertTrue(page(schedule, 1) instanceof ScheduleListFragment);

        Activity discovery = tab(hub, "发现");
        discovery.findViewById(R.id.llHunYuCycle).performClick();
        // Only the started intent's class is compared; the HunYuCycle screen itself is never
        // built.
        assertEquals(HunYuCycleActivity.class.getName(), shadowOf(discovery).getNextStartedActivity().getComponent().getClassName());

        tab(hub, "我的").findViewById(R.id.lMessage).performClick();
        assertEquals(TencentImConversationListActivity.class.getName(),
                shadowOf(hub.getLocalActivityManager().getCurrentActivity()).getNextStartedActivity().getComponent().getClassName());

        assertTrue(page(tab(hub, "订单"), 0) instanceof WeddingOrderListFragment);
        // Besides showing the fragment, the 订单 tab must have asked the server for the wedding
        // order list.
        backend.waitForCall("listWeddingOrder.do");
    }

    @Test
    public void thePlannerHubOpensTheOrderWorkbookPublishedOrdersDiscoveryAndTheTeam() {
        signIn(1);
        PlannerTabActivity hub = Robolectric.buildActivity(PlannerTabActivity.class).setup().get();
        backend.idle();
        Activity orders = tab(hub, "订单");
        assertTrue(page(orders, 0) instanceof PlannerOrderListFragment);
        assertTrue(page(orders, 1) instanceof WeddingOrderPlannerListFragment);
        assertTrue(tab(hub, "发现") instanceof DiscoveryActivity);
        assertTrue(tab(hub, "团队") instanceof PlannerTeamTabActivity);
    }

    @Test
    public void publishOpensItsMenuAsItsOwnScreenAndNoTabClosesTheHub() {
        signIn(2);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.idle();
        // The third tab view (index 2) is the publish entry. Clicking it starts AddActivity as a
        // separate screen instead of loading a child into the hub.
        hub.getTabWidget().getChildTabViewAt(2).performClick();
        Intent menu = shadowOf((Activity) hub).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), menu.getComponent().getClassName());
        AddActivity add = Robolectric.buildActivity(AddActivity.class, menu).setup().get();
        add.findViewById(R.id.civ_add_schedule).performClick();
        assertEquals(AddScheduleTypeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Choosing a schedule closes the menu screen while the hub underneath stays open.
        assertTrue(add.isFinishing());
        assertFalse(hub.isFinishing());

        // The same test switches to a planner session to check that back in the 合作 tab does not
        // finish the planner hub.
        signIn(1);
        PlannerTabActivity planner = Robolectric.buildActivity(PlannerTabActivity.class).setup().get();
        backend.idle();
        tab(planner, "合作").findViewById(R.id.l_back).performClick();
        assertFalse(planner.isFinishing());
    }
}
