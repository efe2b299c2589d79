/*
 * Thin static wrappers over SystemClock for monotonic elapsed time and blocking sleeps.
 */
package app.danmaku.util;

import android.os.SystemClock;

public class TimeUtils {
    public static final long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static final void sleep(long ms) {
        SystemClock.sleep(ms);
    }
}
