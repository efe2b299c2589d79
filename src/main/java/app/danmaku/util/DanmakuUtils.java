/*
 * Static helpers for danmaku items that order them by time and index, test whether two items of
 * the same type collide on screen, and render an item into a reusable drawing cache. Collision
 * checks start in isCollision, which filters by type, timeout and start gap, then asks
 * isOverlappingAt to fetch both rectangles at a moment and isOverlapping to compare them.
 */
package app.danmaku.util;

import android.text.TextUtils;

import app.danmaku.engine.core.model.AndroidDisplayer;
import app.danmaku.engine.core.model.BaseDanmaku;
import app.danmaku.engine.core.model.IDisplayer;

import master.flame.danmaku.danmaku.model.android.DrawingCache;
import master.flame.danmaku.danmaku.model.android.DrawingCacheHolder;

public class DanmakuUtils {
    /**
     * Multiplies in int arithmetic, so a product beyond the int range wraps around.
     */
    public static int multiply3(int a, int b, int c) {
        return a * b * c;
    }

    public static void setText(BaseDanmaku item, CharSequence text) {
        item.text = text;
        if (!TextUtils.isEmpty(text) && text.toString().contains("")) {
            String[] parts = String.valueOf(item.text).split("", -1);
            if (parts.length > 1) {
                item.splitText = parts;
            }
        }
    }

    /**
     * Null sorts before any item, then items order by getTime and then by index.
     */
    public static final int compareDanmaku(BaseDanmaku d1, BaseDanmaku d2) {
        if (d1 == d2) {
            return 0;
        }
        if (d1 == null) {
            return -1;
        }
        if (d2 == null) {
            return 1;
        }
        // Only the sign of the long difference is returned, so a large gap is never narrowed to
        // int; times 500 and 300 give 1 however far apart they are.
        long result = d1.getTime() - d2.getTime();
        if (result > 0) {
            return 1;
        }
        if (result < 0) {
            return -1;
        }
        int index = d1.index - d2.index;
        if (index != 0) {
            return index >= 0 ? 1 : -1;
        }
        return d1.hashCode() - d2.hashCode();
    }

    public static final boolean isTextEqual(BaseDanmaku danmaka1, BaseDanmaku danmaka2) {
        if (danmaka1 == danmaka2) {
            return false;
        }
        CharSequence text1 = danmaka1.text;
        CharSequence text2 = danmaka2.text;
        if (text1 == text2) {
            return true;
        }
        return text1 != null && text1.equals(text2);
    }

    /**
     * Different types, or a timed-out danmaku, never collide. If item1 starts no later than
     * danmaku, they collide at once. Otherwise, with a start gap under durationTime and neither
     * item offset, types 4 and 5 always collide and other types go to a rectangle test. For
     * example, starts 1000 and 1500 with durationTime 4000 reach the test, but a gap of 5000
     * returns false.
     */
    public static boolean isCollision(IDisplayer disp, BaseDanmaku danmaku, BaseDanmaku item1, long durationTime, long currTime) {
        int type1 = danmaku.getType();
        int type2 = item1.getType();
        if (type1 != type2 || danmaku.isTimeOut()) {
            return false;
        }
        long timeDuration = item1.getActualTime() - danmaku.getActualTime();
        if (timeDuration <= 0) {
            return true;
        }
        if (Math.abs(timeDuration) < durationTime && !danmaku.isOffset() && !item1.isOffset()) {
            if (type1 == 5 || type1 == 4) {
                return true;
            }
            // check both now and at the end of the first item's display time
            return isOverlappingAt(disp, danmaku, item1, currTime) || isOverlappingAt(disp, danmaku, item1, danmaku.getActualTime() + danmaku.getDuration());
        }
        return false;
    }

    /**
     * If either rectangle is null at tm, the pair counts as not overlapping.
     */
    private static boolean isOverlappingAt(IDisplayer disp, BaseDanmaku item1, BaseDanmaku item2, long tm) {
        float[] rect1 = item1.getRectAtTime(disp, tm);
        float[] rect2 = item2.getRectAtTime(disp, tm);
        if (rect1 == null || rect2 == null) {
            return false;
        }
        return isOverlapping(item1.getType(), item2.getType(), rect1, rect2);
    }

    /**
     * Only matching types 1 and 6 are compared, using elements 0 and 2 of each array. For example,
     * type 1 with rect1 {100,0,300,20} and rect2 starting at 250 overlaps because 250 < 300. Any
     * other type gives false.
     */
    private static boolean isOverlapping(int p1Type, int p2Type, float[] rect1, float[] rect2) {
        if (p1Type != p2Type) {
            return false;
        }
        switch (p1Type) {
            case 1:
                if (rect2[0] < rect1[2]) {
                    return true;
                }
                return false;
            case 6:
                if (rect2[2] > rect1[0]) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Reuses data when non-null, or else creates a new cache. The cache is sized to the paint size
     * rounded up, so 120.2 by 30.0 becomes 121 by 30. The item is drawn at the origin. disp must
     * be an AndroidDisplayer, or the cast throws ClassCastException.
     */
    public static DrawingCache buildDrawingCache(BaseDanmaku item, IDisplayer disp, DrawingCache data, int result) {
        DrawingCache data2;
        if (data == null) {
            data2 = new DrawingCache();
        } else {
            data2 = data;
        }
        data2.build((int) Math.ceil(item.paintWidth), (int) Math.ceil(item.paintHeight), disp.getDensityDpi(), false, result);
        DrawingCacheHolder drawingCache = data2.get();
        // When get returns null nothing is drawn, but the built cache is still returned.
        if (drawingCache != null) {
            ((AndroidDisplayer) disp).drawDanmaku(item, drawingCache.canvas, 0.0f, 0.0f, true);
            if (disp.isHardwareAccelerated()) {
                drawingCache.splitWith(disp.getWidth(), disp.getHeight(), disp.getMaximumCacheWidth(), disp.getMaximumCacheHeight());
            }
        }
        return data2;
    }
}
