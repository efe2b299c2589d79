/*
 * Eager singleton that holds one AdReporter. KSApplication.init2 sets it, and getReportHelper
 * returns null until that happens.
 */
package com.ab.ads.ks;

import com.ab.ads.adapter.AdReporter;

public class KsReportHelperHolder {

    private static final KsReportHelperHolder instance = new KsReportHelperHolder();

    private KsReportHelperHolder() {
    }

    public static KsReportHelperHolder getInstance() {
        return instance;
    }

    private AdReporter reportHelper;


    public void setReportHelper(AdReporter reportHelper) {
        // Each call replaces any helper set before.
        this.reportHelper = reportHelper;
    }

    public AdReporter getReportHelper() {
        return reportHelper;
    }
}
