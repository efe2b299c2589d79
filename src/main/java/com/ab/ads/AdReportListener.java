/*
 * Abstract hook that receives an object and report data and returns a boolean.
 */
package com.ab.ads;

import com.ab.ads.entity.ABReportData;

public abstract class AdReportListener {
    public abstract boolean onReport(Object obj, ABReportData aBReportData);
}
