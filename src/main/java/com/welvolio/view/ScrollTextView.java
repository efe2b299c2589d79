package com.welvolio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滚动文字: shows the rows of a list one after another, each row as its values joined by blanks,
 * moving to the next row every three seconds between startScroll and stopScroll.
 */
public class ScrollTextView extends TextView {
    private static final long INTERVAL = 3000;
    /**
     * The main looper makes setText in the runnable run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> lines = new ArrayList<String>();
    private int index;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // An empty list ends the loop; after setList, startScroll must be called again to
            // resume.
            if (lines.isEmpty()) {
                return;
            }
            // The modulo wraps to the start: with 3 rows the order is 0, 1, 2, 0, ...
            setText(lines.get(index % lines.size()));
            index++;
            handler.postDelayed(this, INTERVAL);
        }
    };

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<Map<String, String>> list) {
        lines.clear();
        for (Map<String, String> row : list) {
            // Values are joined in the map's iteration order.
            lines.add(TextUtils.join(" ", row.values()));
        }
        // Does not restart a running loop; it continues with the new rows from the first.
        index = 0;
    }

    public void startScroll() {
        // Removing first stops repeated starts from running two loops at double speed.
        stopScroll();
        // The first row shows at once, then one every three seconds.
        handler.post(next);
    }

    public void stopScroll() {
        handler.removeCallbacks(next);
    }
}
