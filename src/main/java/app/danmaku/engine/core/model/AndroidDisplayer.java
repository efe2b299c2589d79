/*
 * Stores the display surface's size, density and acceleration flag given to setSize, reports them
 * through IDisplayer, and draws a danmaku's text onto a Canvas with one anti-aliased Paint. The
 * cache limits are the surface's own width and height. All fields start at zero, so setSize has to
 * run before the getters return anything useful.
 */
package app.danmaku.engine.core.model;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画在 Android Canvas 上的显示面
 */
public class AndroidDisplayer implements IDisplayer {
    /**
     * One Paint is shared by every drawDanmaku call, and its font metrics set both the baseline
     * offset and the spacing between lines.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private int densityDpi;
    private boolean hardwareAccelerated;

    public void setSize(int width, int height, int densityDpi, boolean hardwareAccelerated) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.hardwareAccelerated = hardwareAccelerated;
    }

    /** 把弹幕文字画到 canvas 的 (left, top) 处，多行时逐行画 */
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromCache) {
        if (canvas == null || danmaku.text == null) {
            return;
        }
        // Pre-split lines are used when they are present; otherwise the whole text is drawn as a
        // single line.
        String[] lines = danmaku.splitText != null ? danmaku.splitText : new String[]{danmaku.text.toString()};
        float lineHeight = paint.getFontSpacing();
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], left, top - paint.ascent() + i * lineHeight, paint);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getDensityDpi() {
        return densityDpi;
    }

    @Override
    public int getMaximumCacheWidth() {
        return width;
    }

    @Override
    public int getMaximumCacheHeight() {
        return height;
    }

    @Override
    public boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }
}
