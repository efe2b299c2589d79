/*
 * A read-only view of a display surface that layout and caching code query for size, density and
 * acceleration.
 */
package app.danmaku.engine.core.model;

/**
 * 弹幕的显示面：尺寸、密度与缓存上限
 */
public interface IDisplayer {
    int getWidth();

    int getHeight();

    int getDensityDpi();

    int getMaximumCacheWidth();

    int getMaximumCacheHeight();

    boolean isHardwareAccelerated();
}
