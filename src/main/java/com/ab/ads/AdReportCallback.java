/*
 * Abstract hook that receives report data with its ad slot and returns a boolean.
 */
package com.ab.ads;

import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.entity.ABReportData;

public abstract class AdReportCallback {
    public abstract boolean onReport(Object obj, ABReportData aBReportData, ABAdSlot aBAdSlot);
}
