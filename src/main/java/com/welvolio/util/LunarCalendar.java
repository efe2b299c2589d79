/*
 * Turns a Gregorian date into a lunar year, month, day and leap flag by counting days from the
 * table's base day, then subtracting whole lunar years and then month lengths, with each leap
 * month following its regular month. The bit helpers read one LUNAR_INFO entry per year, indexed
 * by year minus 1900, and LunarDay turns the result into Chinese month and day names.
 */
package com.welvolio.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历 (Chinese lunar calendar) for 1900-01-31 (农历 1900 正月初一) to 2100. Per year: bits 15..4
 * say whether months 1..12 have 30 days (else 29), bits 3..0 the leap month (0 = none), bit 16
 * whether that leap month has 30 days.
 */
public class LunarCalendar {
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** One lunar day: month 1..12 (leap: the repeated month), day 1..30. */
    public static class LunarDay {
        final int year, month, day;
        final boolean leap;

        LunarDay(int year, int month, int day, boolean leap) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.leap = leap;
        }

        public int getDayOfMonth() {
            return day;
        }

        /** 初一 … 初十, 十一 … 二十, 廿一 … 三十 */
        public String getDayText() {
            // Whole tens are special-cased; without this, day 10 would read TENS[1] + DIGITS[0] =
            // 十十. Other days compose, e.g. day 15 gives 十 + 五 and day 23 gives 廿 + 三.
            if (day == 10) return "初十";
            if (day == 20) return "二十";
            if (day == 30) return "三十";
            return TENS[day / 10] + DIGITS[day % 10];
        }

        /** 正, 二 … 冬, 腊; a leap month is 闰 + its name. */
        public String getMonthText() {
            // Month 1 maps to index 0; the leap flag only adds the 闰 prefix to the repeated
            // month's name.
            return (leap ? "闰" : "") + MONTHS[month - 1];
        }
    }

    private static int leapMonth(int y) {
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapDays(int y) {
        return leapMonth(y) == 0 ? 0 : (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int y, int m) {
        // Shifting 0x10000 right by m selects bit 16 − m, so month 1 reads bit 15 and month 12
        // reads bit 4.
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        // Twelve regular months plus the leap month's length, which is 0 in a year without one.
        int sum = leapDays(y);
        for (int m = 1; m <= 12; m++) sum += monthDays(y, m);
        return sum;
    }

    private static long epochDay(int year, int month, int day) {
        // Counting in UTC keeps every day exactly 24 hours, so midnight millis divide evenly and
        // daylight-saving shifts cannot move a date by one.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day);
        return utc.getTimeInMillis() / (24 * 60 * 60 * 1000L);
    }

    /** The lunar day of date's local calendar day. */
    public static LunarDay getLunarDay(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        // The local calendar fields are recounted in UTC, so the result follows the device's local
        // day; offset 0 is 1900-01-31, lunar 1900 month 1 day 1.
        long offset = epochDay(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
                - epochDay(1900, Calendar.JANUARY, 31);
        // Whole years are subtracted while the remaining offset covers them; the loop stops at
        // 2100 so the table index stays in range.
        int y = 1900;
        while (y < 2100 && offset >= yearDays(y)) offset -= yearDays(y++);
        int leap = leapMonth(y), m = 1;
        boolean inLeap = false;
        while (true) {
            int length = inLeap ? leapDays(y) : monthDays(y, m);
            if (offset < length) break;
            offset -= length;
            // With leap month 4 the walk goes 1, 2, 3, 4, leap 4, 5: after the regular month equal
            // to leap comes the leap month, and only after that does m advance.
            if (!inLeap && leap == m) {
                inLeap = true;
            } else {
                inLeap = false;
                m++;
            }
        }
        // The remaining offset is zero-based within the month: offset 29 with a 29-day month 1 has
        // already moved on to month 2, day 1.
        return new LunarDay(y, m, (int) offset + 1, inLeap);
    }
}
