/*
 * An eagerly built singleton that owns one AdReporterImpl, so every caller of getReportHelper gets
 * the same reporter instance. The private constructor leaves getInstance as the only way in.
 */
package com.ab.ads.gdt;

import com.ab.ads.adapter.AdReporter;
import com.ab.ads.adapter.AdReporterImpl;

/**
 * 优量汇模块的上报入口
 */
public class ReportHelperHolder {
    private static final ReportHelperHolder INSTANCE = new ReportHelperHolder();

    private final AdReporter reportHelper = new AdReporterImpl();

    private ReportHelperHolder() {
    }

    public static ReportHelperHolder getInstance() {
        return INSTANCE;
    }

    public AdReporter getReportHelper() {
        return reportHelper;
    }
}
