/*
 * Report kinds sent as integers through getReportType, numbered 1 to 5 in declaration order. The
 * template adapter sets EXPOSURE (2) and CLICK (3) on its state report.
 */
package com.ab.ads.entity;

/**
 * 广告状态上报类型
 */
public enum ABAdReportType {
    REQUEST(1),
    EXPOSURE(2),
    CLICK(3),
    VIDEO_COMPLETE(4),
    REWARD(5);

    private final int reportType;

    ABAdReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getReportType() {
        return reportType;
    }
}
