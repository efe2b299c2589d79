package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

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
        // The searcher's province is set before the tab opens, so the vendor query is for 浙江.
        AppPreferenceStore.setProvince("浙江");
        PeopleSession.user(backend, "tok-a", "摄影甲", "2");
        PeopleSession.user(backend, "tok-b", "化妆乙", "5");
        SearchScheduleActivity tab = Robolectric.buildActivity(SearchScheduleActivity.class).setup().get();
        ScheduleSession.answered(backend, "searchScheduleData.do");
        ViewPager users = tab.findViewById(R.id.user_vp);
        GridView page = users.getChildAt(0).findViewById(R.id.gridView);
        // Page 0 holds one user. The role "5" vendor is not on it.
        assertEquals(1, page.getAdapter().getCount());
        View first = page.getAdapter().getView(0, null, page);
        assertEquals("摄影甲", ((TextView) first.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void oneTapSearchOfAVendorOpensTheVendorSearch() {
        PeopleSession.signIn(backend, "tok-host", "主持人", "2");
        SearchScheduleActivity tab = Robolectric.buildActivity(SearchScheduleActivity.class).setup().get();
        tab.findViewById(R.id.l_search_schedule).performClick();
        ScheduleSession.answered(backend, "getSearchScheduleType.do");
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(PlannerSearchScheduleActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in role "2" is passed on as the int extra role.
        assertEquals(2, next.getIntExtra("role", 0));
    }

    @Test
    public void onlyVendorsFreeOnThatSlotAreListed() {
        PeopleSession.signIn(backend, "tok-planner", "策划", "1");
        AppPreferenceStore.setProvince("浙江");
        PeopleSession.user(backend, "tok-free", "空闲摄影", "2");
        PeopleSession.user(backend, "tok-busy", "忙碌摄影", "2");
        PeopleSession.user(backend, "tok-dress", "化妆师", "5");
        // The busy vendor is booked on the searched date in slot "1", the same slot as the
        // intent's time 1.
        ScheduleSession.schedule(backend, "tok-busy", "2030-05-20", "1", "1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlannerSearchScheduleActivity.class)
                .putExtra("scheduleDate", "2030-05-20").putExtra("time", 1).putExtra("role", 2);
        PlannerSearchScheduleActivity search = Robolectric.buildActivity(PlannerSearchScheduleActivity.class, intent).setup().get();
        ScheduleSession.answered(backend, "plannerSearchSchedule.do");
        Map<String, String> asked = backend.calls("plannerSearchSchedule.do").get(0);
        // The role goes to the server as the string "2".
        assertEquals("2", asked.get("role"));
        ListView free = search.findViewById(R.id.listView);
        // Only the free vendor is left: the busy one holds the slot, and the role "5" user is not
        // role 2.
        assertEquals(1, free.getAdapter().getCount());
        assertEquals("空闲摄影", ((Map<?, ?>) free.getAdapter().getItem(0)).get("name"));
    }
}
