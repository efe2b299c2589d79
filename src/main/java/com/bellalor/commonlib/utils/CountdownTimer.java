/*
 * Counts down on the main thread against an absolute end time on the uptime clock, so late ticks
 * do not add drift. start arms or re-arms it, cancel stops it, and the running flag makes a tick
 * already in the queue exit silently.
 */
package com.bellalor.commonlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 主线程倒计时：每隔 interval 毫秒回调剩余毫秒数，到时回调 onOver（只一次，cancel 后不再回调）
 */
public class CountdownTimer {

    public interface Callback {
        void onTick(int remainMillis);

        void onOver();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int totalMillis;
    private final int interval;
    private final Callback callback;
    private long endTime;
    private boolean running;

    public CountdownTimer(Context context, int totalMillis, Callback callback) {
        this(context, totalMillis, 1000, callback);
    }

    public CountdownTimer(Context context, int totalMillis, int interval, Callback callback) {
        this.totalMillis = totalMillis;
        // A zero or negative interval falls back to 1000 ms.
        this.interval = interval > 0 ? interval : 1000;
        this.callback = callback;
    }

    public void start() {
        running = true;
        endTime = SystemClock.uptimeMillis() + totalMillis;
        // Removing any queued tick first means calling start twice restarts the countdown instead
        // of running two chains.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long remain = endTime - SystemClock.uptimeMillis();
            if (remain <= 0) {
                // The flag is cleared before onOver so onOver can call start again.
                running = false;
                callback.onOver();
                return;
            }
            callback.onTick((int) remain);
            // Capping the delay at the remaining time lands the last wait on the end, e.g. 2500
            // total at 1000 ticks 2500, 1500 and 500, then waits 500 and calls onOver.
            handler.postDelayed(this, Math.min(interval, remain));
        }
    };
}
