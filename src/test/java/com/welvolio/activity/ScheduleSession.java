package com.welvolio.activity;

import com.welvolio.backend.BackendStub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** Test side: schedules of the backend stand-in and the days they fall on. */
class ScheduleSession {

    /** yyyy-MM-dd of the given day of next month (so the lists, which start this month, show it). */
    static String nextMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        // Lenient Calendar rolls an out-of-range day forward. nextMonth(31) into a 30-day month
        // gives the 1st of the month after that.
        c.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static Map<String, String> schedule(BackendStub backend, String owner, String date, String time, String type, String... kv) {
        Map<String, String> s = BackendStub.record("accessToken", owner, "scheduleDate", date, "time", time, "type", type);
        // These pairs go in after the defaults, so they override any of them.
        s.putAll(BackendStub.record(kv));
        return backend.add("schedules", s, "scheduleId");
    }

    /** Waits until the path has been answered more than before times, then lets the answer land. */
    static void answered(BackendStub backend, String path, int before) {
        // Counting past before keeps an earlier call from satisfying a later wait.
        backend.waitFor(() -> backend.calls(path).size() > before);
        backend.settle();
    }

    static void answered(BackendStub backend, String path) {
        answered(backend, path, 0);
    }
}
