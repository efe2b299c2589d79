/*
 * Pins LunarDate text, LunarCalendar day fields and DateUtil's week, month and span arithmetic to
 * fixed dates built at local midnight in the default time zone.
 */
package com.welvolio.util;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** 农历 text and the date arithmetic the schedule screens show and send. */
public class DateRulesTest {

    /**
     * Months are 1-based here and converted to Calendar's 0-based field; clear() zeroes the time
     * fields, so the result is midnight and equals another day() call for the same date.
     */
    private static Date day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c.getTime();
    }

    private static String lunar(int y, int m, int d) {
        return new LunarDate(day(y, m, d)).toString();
    }

    @Test
    public void lunarDatesFollowTheChineseCalendar() {
        // 10 Feb 2024 is the first day of the lunar year, so the day before is 腊月三十.
        assertEquals("农历正月初一", lunar(2024, 2, 10));
        assertEquals("农历腊月三十", lunar(2024, 2, 9));
        assertEquals("农历七月初七", lunar(2012, 8, 23));   // new moon just before midnight in Beijing
        // Leap months carry the 闰 prefix, and month eleven is written 冬月.
        assertEquals("农历闰二月初一", lunar(2023, 3, 22));
        assertEquals("农历闰六月初一", lunar(1987, 7, 26));
        assertEquals("农历闰冬月初一", lunar(2033, 12, 22));
        // Day 21 is written 廿一.
        assertEquals("农历十月廿一", lunar(2000, 11, 16));
        LunarCalendar.LunarDay first = LunarCalendar.getLunarDay(day(2025, 1, 29));
        assertEquals(1, first.getDayOfMonth());
        // getMonthText gives the bare month name "正", without 月.
        assertEquals("正", first.getMonthText());
    }

    @Test
    public void weekDaysRunFromMondayOneToSundaySeven() {
        // 3 Jun 2024 is a Monday and gives 1; 9 Jun 2024 is a Sunday and gives 7.
        assertEquals(Integer.valueOf(1), DateUtil.getWeekDay(day(2024, 6, 3)));
        assertEquals(Integer.valueOf(7), DateUtil.getDayOfWeek(day(2024, 6, 9)));
    }

    @Test
    public void spansAndMonthBounds() {
        Date end = DateUtil.getMonthEnd(day(2024, 2, 15));
        // February 2024 has 29 days, and the month end is 29 Feb midnight plus 86,400,000 ms minus
        // 1, its last millisecond.
        assertEquals(day(2024, 2, 29).getTime() + 24 * 3600 * 1000L - 1, end.getTime());
        assertEquals(day(2024, 2, 1), DateUtil.getMonthStart(day(2024, 2, 15)));
        assertEquals(day(2024, 3, 1), DateUtil.addToDate(day(2024, 2, 29), Calendar.DATE, 1));
        long now = day(2024, 5, 1).getTime();
        // 90 min 59 s counts as 90 minutes, and swapping the two arguments still gives 90.
        assertEquals(90, DateUtil.minutesBetween(now, now + 90 * 60000L + 59000));
        assertEquals(90, DateUtil.minutesBetween(now + 90 * 60000L, now));
        // From 1 May to 1 June is 31 days, because May has 31 days.
        assertEquals(31, DateUtil.daysBetween(now, day(2024, 6, 1).getTime()));
    }
}
