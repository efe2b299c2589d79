package com.welvolio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算：Calendar arithmetic, the week day as Schedule.getWeekStr reads it (周一 = 1 … 周日 = 7)
 * and the distance between two times in ms, whichever comes first.
 */
public class DateUtil {

    /** date moved by amount in the Calendar field (Calendar.DATE, MONTH, MINUTE …). */
    public static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar carries over and clamps, so 31 January plus one MONTH gives the last day of
        // February.
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDate(Date date, int field, int amount) { return add(date, field, amount); }
    public static Date addToDate(Date date, int field, int amount) { return add(date, field, amount); }
    public static Date addTime(Date date, int field, int amount) { return add(date, field, amount); }
    /** The snooze: setTime(date, Calendar.MINUTE, 10) is date plus 10 minutes. */
    public static Date setTime(Date date, int field, int amount) { return add(date, field, amount); }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /** 周一 = 1 … 周六 = 6, 周日 = 7. */
    public static Integer getWeekDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Minus 1 makes Monday 1, and Sunday's 0
        // becomes 7.
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    public static Integer getWeek(Date date) { return getWeekDay(date); }
    public static Integer getDayOfWeek(Date date) { return getWeekDay(date); }
    public static Integer getWeekIndex(Date date) { return getWeekDay(date); }
    public static Integer getWeekOfDate(Date date) { return getWeekDay(date); }

    /** Whole minutes between two times in ms. */
    public static int minutesBetween(long time1, long time2) {
        // Order does not matter, and part minutes are dropped: 119 999 ms gives 1.
        return (int) (Math.abs(time1 - time2) / (60 * 1000));
    }

    public static int getMinutesBetween(long time1, long time2) { return minutesBetween(time1, time2); }
    public static int timeDiff(long time1, long time2) { return minutesBetween(time1, time2); }
    public static int getTimeDiff(long time1, long time2) { return minutesBetween(time1, time2); }

    /** Whole days between two times in ms. */
    public static int daysBetween(long time1, long time2) {
        // Counts elapsed 24-hour spans, not calendar days: 23 h across midnight gives 0.
        return (int) (Math.abs(time1 - time2) / (24 * 60 * 60 * 1000L));
    }

    public static int getDaysBetween(long time1, long time2) { return daysBetween(time1, time2); }

    /** The 1st of the month, 00:00:00.000. */
    public static Date getMonthStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The last day of the month, 23:59:59.999. */
    public static Date getMonthEnd(Date date) {
        // One millisecond before the next month's start, for example 1 March 00:00 minus 1 ms
        // gives 28 or 29 February 23:59:59.999.
        return new Date(add(getMonthStart(date), Calendar.MONTH, 1).getTime() - 1);
    }
}
