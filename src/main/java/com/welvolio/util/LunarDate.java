package com.welvolio.util;

import java.util.Date;

/**
 * A date as its 农历 text, e.g. "农历腊月初八" (LunarCalendar).
 */
public class LunarDate {
    private final LunarCalendar.LunarDay day;

    public LunarDate(Date date) {
        day = LunarCalendar.getLunarDay(date);
    }

    @Override
    public String toString() {
        // Month 12, day 8 gives "农历" + "腊" + "月" + "初八"; a leap month reads "农历闰…".
        return "农历" + day.getMonthText() + "月" + day.getDayText();
    }
}
