/*
 * Holds one danmaku's data: its text, optional pre-split lines, draw size and timing. Subclasses
 * supply the type, the timeout test and the on-screen rectangle at a given time.
 */
package app.danmaku.engine.core.model;

/**
 * 一条弹幕：文字、出现时间与时长、绘制尺寸；类型与位置由具体的弹幕种类决定
 */
public abstract class BaseDanmaku {
    public CharSequence text;
    public String[] splitText;
    public int index;
    public float paintWidth;
    public float paintHeight;
    /** 出现时间（毫秒） */
    public long time;
    /** 显示时长（毫秒） */
    public long duration;
    /** 时间偏移（毫秒），非 0 表示此条已被平移 */
    public long timeOffset;

    public long getTime() {
        return time;
    }

    /**
     * Adds the offset to the nominal time, so time 5000 with offset -200 gives 4800.
     */
    public long getActualTime() {
        return time + timeOffset;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isOffset() {
        return timeOffset != 0;
    }

    public abstract int getType();

    /** 当前时刻是否已过显示期 */
    public abstract boolean isTimeOut();

    /** 某时刻在屏幕上的矩形 {left, top, right, bottom} */
    public abstract float[] getRectAtTime(IDisplayer displayer, long currTime);
}
