/*
 * Numeric ids of the ad platforms, from BELLALOR 0 to KS 4. The adapters send BELLALOR's 0 as both
 * union type and platform type.
 */
package com.ab.ads.enums;

/**
 * 广告平台类型，数值与 AdPlatform 的序号一致（上报时用）
 */
public enum AdPlatformType {
    BELLALOR(0),
    GDT(1),
    TT(2),
    BD(3),
    KS(4);

    private final int platformType;

    AdPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getPlatformType() {
        return platformType;
    }
}
