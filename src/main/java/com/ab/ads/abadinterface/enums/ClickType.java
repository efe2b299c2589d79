/*
 * Click region, whose flag from getFlag equals its declaration order, from 0 to 6.
 */
package com.ab.ads.abadinterface.enums;

/**
 * 点击区域，flag 随点击上报
 */
public enum ClickType {
    ITEM(0),
    TITLE(1),
    DESCRIPTION(2),
    ICON(3),
    IMAGE(4),
    VIDEO(5),
    DOWNLOAD(6);

    private final int flag;

    ClickType(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
