/*
 * Covers the schedule search tab, the vendor search it opens, the planner home's team row and its
 * area picker. Users, schedules and teams are seeded through PeopleSession, ScheduleSession and
 * backend.add, and the province and city go into AppPreferenceStore. Each test waits on the
 * endpoint the screen calls before it reads the adapters.
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.util.AppPreferenceStore;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 查档期: the trade's vendors of the searcher's province, and who of them is free on a day and slot. */
@RunWith(RobolectricTestRunner.class)
public class SearchScheduleTest {

    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void tabShowsTheTradesVendorsOfTheArea() {
        PeopleSession.signIn(backend, "tok-planner", "策划", "1");
        // The province is stored before the tab is built, so it is already in place when the tab
        // loads.
        AppPreferenceStore.setProvince("浙江");
        PeopleSession.user(backend, "tok-a", "摄影甲", "2");
        // Two vendors with roles "2" and "5" are seeded, and only the role "2" one is expected on
        // the first grid page.
        PeopleSession.user(backend, "tok-b", "化妆乙", "5");
        SearchScheduleActivity tab = Robolectric.buildActivity(SearchScheduleActivity.class).setup().get();
        ScheduleSession.answered(backend, "searchScheduleData.do");
        ViewPager users = tab.findViewById(R.id.user_vp);
        // The grid is looked up inside the first child page of user_vp.
        GridView page = users.getChildAt(0).findViewById(R.id.gridView);
        assertEquals(1, page.getAdapter().getCount());
        View first = page.getAdapter().getView(0, null, page);
        assertEquals("摄影甲", ((TextView) first.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void oneTapSearchOfAVendorOpensTheVendorSearch() {
        PeopleSession.signIn(backend, "tok-host", "主持人", "2");
        SearchScheduleActivity tab = Robolectric.buildActivity(SearchScheduleActivity.class).setup().get();
        // Signed in with role "2", the one-tap search asks getSearchScheduleType.do and then must
        // start PlannerSearchScheduleActivity with the int extra role 2.
        tab.findViewById(R.id.l_search_schedule).performClick();
        ScheduleSession.answered(backend, "getSearchScheduleType.do");
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(PlannerSearchScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("role", 0));
    }

    @Test
    public void onlyVendorsFreeOnThatSlotAreListed() {
        PeopleSession.signIn(backend, "tok-planner", "策划", "1");
        AppPreferenceStore.setProvince("浙江");
        PeopleSession.user(backend, "tok-free", "空闲摄影", "2");
        PeopleSession.user(backend, "tok-busy", "忙碌摄影", "2");
        PeopleSession.user(backend, "tok-dress", "化妆师", "5");
        // tok-busy holds a schedule on the searched day and slot, and tok-dress has role "5" while
        // role 2 is searched, so of the three vendors only tok-free should be listed.
        ScheduleSession.schedule(backend, "tok-busy", "2030-05-20", "1", "1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlannerSearchScheduleActivity.class)
                .putExtra("scheduleDate", "2030-05-20").putExtra("time", 1).putExtra("role", 2);
        PlannerSearchScheduleActivity search = Robolectric.buildActivity(PlannerSearchScheduleActivity.class, intent).setup().get();
        ScheduleSession.answered(backend, "plannerSearchSchedule.do");
        // The request carries the role as the string "2", although the Intent passed it as an int.
        Map<String, String> asked = backend.calls("plannerSearchSchedule.do").get(0);
        assertEquals("2", asked.get("role"));
        ListView free = search.findViewById(R.id.listView);
        assertEquals(1, free.getAdapter().getCount());
        assertEquals("空闲摄影", ((Map<?, ?>) free.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void threeTeamsOfTheAreaShowInTheTeamRow() {
        PeopleSession.signIn(backend, "tok-planner", "策划", "1");
        // Three teams with role "2" are added in the planner's province, each with an empty logo.
        for (int i = 1; i <= 3; i++) backend.add("teams", BackendStub.record("teamId", "t" + i, "name", "团" + i, "role", "2", "province", "浙江", "logo", ""));
        PlannerHomeActivity home = Robolectric.buildActivity(PlannerHomeActivity.class).setup().get();
        ScheduleSession.answered(backend, "homeHotMember.do");
        assertEquals("团1", ((TextView) home.findViewById(R.id.tvTeam1)).getText().toString());
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        assertTrue(home.findViewById(R.id.rlTeam1).isShown());
    }

    @Test
    public void aProvinceOnlyLookedAtIsNotSavedWithTheCityPickedAfterReopening() {
        PeopleSession.signIn(backend, "tok-planner", "策划", "1");
        AppPreferenceStore.setProvince("广东省");
        AppPreferenceStore.setCity("广州市");
        PlannerHomeActivity home = Robolectric.buildActivity(PlannerHomeActivity.class).setup().get();
        home.findViewById(R.id.tvArea).performClick();
        // Both lists are kept from the first opening of the popup, and the city tap after
        // reopening goes to the same cities list.
        PopupWindow area = shadowOf(home.getApplication()).getLatestPopupWindow();
        ListView provinces = area.getContentView().findViewById(R.id.popup_left_area);
        ListView cities = area.getContentView().findViewById(R.id.popup_right_area);
        provinces.getAdapter().getView(11, null, provinces).performClick(); // 河南省, then closed with back
        // Dismissing discards the province only looked at, so the city picked after reopening must
        // be saved with the province stored before, giving the asserted pair.
        area.dismiss();
        home.findViewById(R.id.tvArea).performClick();
        cities.getAdapter().getView(1, null, cities).performClick();
        assertEquals("广东省 深圳市", AppPreferenceStore.getProvince() + " " + AppPreferenceStore.getCity());
    }
}
