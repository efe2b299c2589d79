/*
 * Error kinds for error reports; CRASH is the only one and reports as 1.
 */
package com.ab.ads.enums;

/**
 * 错误上报的类型
 */
public enum AdErrorType {
    CRASH(1);

    private final int adType;

    AdErrorType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }
}
