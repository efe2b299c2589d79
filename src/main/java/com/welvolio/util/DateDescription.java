/*
 * Turns a date into a relative day word counted in calendar days from today, such as 今天, 明天 or
 * 3天后.
 */
package com.welvolio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Says how far a day is from today: 今天, 明天, 后天, N天后, 昨天, N天前.
 */
public class DateDescription {
    private final Date date;

    public DateDescription(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Both days are moved to noon before subtracting, and rounding absorbs 23- or 25-hour
        // days. Tomorrow at 09:00 compared with now at 22:00 gives 1, which shows as 明天.
        int days = (int) Math.round((dayStart(date) - dayStart(new Date())) / (24 * 60 * 60 * 1000.0));
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == 2) {
            return "后天";
        } else if (days == -1) {
            return "昨天";
        }
        // 3 gives "3天后" and -5 gives "5天前".
        return days > 0 ? days + "天后" : (-days) + "天前";
    }

    private static long dayStart(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
