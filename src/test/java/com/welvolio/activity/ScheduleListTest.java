/*
 * Tests the schedule list and the schedule calendar against a per-test BackendStub. The list
 * adapter mixes month header maps with Schedule rows, and only the signed-in token's schedules
 * appear. The calendar fragment is hosted in a bare FragmentActivity, and each grid cell is a map
 * keyed by "day", "lunar", "yuliu" and "list".
 */
package com.welvolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.welvolio.R;
import com.welvolio.backend.BackendStub;
import com.welvolio.domain.Schedule;
import com.welvolio.fragment.ScheduleCalendarFragment;
import com.welvolio.util.LunarCalendar;
import com.welvolio.view.LinearListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 档期列表 and 档期日历: the user's schedules by month, and the month grid with its lunar days. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    /**
     * A new stub for each test, wrapped around it by JUnit.
     */
    @Rule
    public BackendStub backend = new BackendStub();

    @Test
    public void listShowsTheMonthThenItsSchedules() {
        PeopleSession.signIn(backend, "tok-list", "张三", "2");
        String day = ScheduleSession.nextMonth(12);
        ScheduleSession.schedule(backend, "tok-list", day, "1", "1", "company", "金陵饭店");
        // This record has another token and must not be listed, which is why the count is 2 and
        // not 3.
        ScheduleSession.schedule(backend, "someone-else", day, "1", "1", "company", "别人的");

        ScheduleActivity list = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        ScheduleSession.answered(backend, "listSchedule4.do");
        ListView rows = list.findViewById(R.id.scheduleListView);
        // One month header plus the user's single schedule.
        assertEquals(2, rows.getAdapter().getCount());
        // A header row is a Map whose monthCount is the string "1".
        assertEquals("1", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("monthCount"));
        Schedule schedule = (Schedule) rows.getAdapter().getItem(1);
        assertEquals("金陵饭店", schedule.getCompany());
        assertEquals(day, schedule.getScheduleDate());
    }

    @Test
    public void calendarMarksTheDayAndLabelsItInLunar() throws Exception {
        PeopleSession.signIn(backend, "tok-cal", "张三", "2");
        String day = ScheduleSession.nextMonth(1);
        // Time "5" and type "2", with reservedTime "3", which the cell must show as 预留.
        ScheduleSession.schedule(backend, "tok-cal", day, "5", "2", "reservedTime", "3");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the load is awaited.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScheduleCalendarFragment()).commitNow();
        ScheduleSession.answered(backend, "listScheduleCalendar.do");
        LinearListView months = host.findViewById(R.id.list_view_calendar);
        assertEquals(2, months.getChildCount());   // this month and next
        // Child 1 is next month, where nextMonth(1) falls.
        GridView grid = months.getChildAt(1).findViewById(R.id.calendar_dayGrid);
        LunarCalendar.LunarDay lunar = LunarCalendar.getLunarDay(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Map<?, ?> cell = (Map<?, ?>) grid.getAdapter().getItem(i);
            if (day.equals(cell.get("day"))) {
                // The label is getMonthText() plus 月 on lunar day 1 and getDayText() on any other
                // day.
                assertEquals(lunar.getDayOfMonth() == 1 ? lunar.getMonthText() + "月" : lunar.getDayText(), cell.get("lunar"));
                assertEquals("预留", cell.get("yuliu"));
                // The schedule stored for that day is the cell's only entry.
                assertEquals(1, ((List<?>) cell.get("list")).size());
                return;
            }
        }
        // This is reached only if no cell carried the day string.
        assertTrue("no cell for " + day, false);
    }
}
