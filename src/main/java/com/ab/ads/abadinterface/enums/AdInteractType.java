/*
 * Ad interaction kind, mapped from an integer code by its ordinal.
 */
package com.ab.ads.abadinterface.enums;

/**
 * 广告交互类型：打开网页或下载应用
 */
public enum AdInteractType {
    kUnknown,
    kWeb,
    kDownloadApp;

    public static AdInteractType getInstance(int type) {
        // Matches by ordinal: 1 gives kWeb and 2 gives kDownloadApp, while any other value,
        // negatives included, falls back to kUnknown.
        for (AdInteractType value : values()) {
            if (value.ordinal() == type) {
                return value;
            }
        }
        return kUnknown;
    }
}
