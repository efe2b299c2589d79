/*
 * Holds full-screen size and orientation; nothing here normalizes orientation, so it reads 0 until
 * set.
 */
package com.ab.ads.abadinterface.entity;

public class ABFullScreenInfo {

    private float height;
    private int orientation;
    private float width;

    public float getHeight() {
        return this.height;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public float getWidth() {
        return this.width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setWidth(float width) {
        this.width = width;
    }

}
