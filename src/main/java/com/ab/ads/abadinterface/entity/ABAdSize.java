/*
 * A mutable width and height pair in dp; the no-argument constructor leaves both at 0 until the
 * setters run.
 */
package com.ab.ads.abadinterface.entity;

/**
 * 广告尺寸（dp）
 */
public class ABAdSize {
    private float width;
    private float height;

    public ABAdSize() {
    }

    public ABAdSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
