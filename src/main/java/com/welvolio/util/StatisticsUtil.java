package com.welvolio.util;

/**
 * 统计：usage events by id ("1schedue_1_…", tab number first). The statistics SDK they went to is
 * not part of the app; the events are written to the log (tag "StatisticsUtil").
 */
public class StatisticsUtil {

    public static void onEvent(String eventId) {
        // Written at info level in every build; each alias below ends here.
        android.util.Log.i("StatisticsUtil", eventId);
    }

    public static void recordEvent(String eventId) { onEvent(eventId); }
    public static void logEvent(String eventId) { onEvent(eventId); }
    public static void trackEvent(String eventId) { onEvent(eventId); }
    public static void record(String eventId) { onEvent(eventId); }
}
