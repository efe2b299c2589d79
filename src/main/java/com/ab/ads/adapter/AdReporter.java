/*
 * Declares the reporting contract that AdReporterImpl fulfils by forwarding to AdReportSender.
 * Five abstract methods carry the work. The default methods are aliases that pass their arguments
 * unchanged to reportAdState, reportClick or reportEvent, so an implementer only supplies the
 * five.
 */
package com.ab.ads.adapter;

import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;

public interface AdReporter {
    void reportAdRequest(ABAdReqLinkData data);

    void reportAdState(ABAdStateReport data, AdExtra extra);

    void reportClick(String url);

    void reportEvent(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra);

    void reportEventDetail(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra);

    // the adapters call the two reports under these names as well
    default void reportState(ABAdStateReport data, AdExtra extra) {
        reportAdState(data, extra);
    }

    /**
     * Overloads report(String) below; the argument type alone decides between state and click
     * reporting.
     */
    default void report(ABAdStateReport data, AdExtra extra) {
        reportAdState(data, extra);
    }

    default void reportAdStateReport(ABAdStateReport data, AdExtra extra) {
        reportAdState(data, extra);
    }

    default void reportStateEvent(ABAdStateReport data, AdExtra extra) {
        reportAdState(data, extra);
    }

    default void report(String url) {
        reportClick(url);
    }

    /**
     * Despite its name, this six-argument overload forwards to reportEvent, not to
     * reportClick(String).
     */
    default void reportClick(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra) {
        reportEvent(unique_id, name, errMsg, startTime, endTime, extra);
    }

    default void reportAdClick(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra) {
        reportEvent(unique_id, name, errMsg, startTime, endTime, extra);
    }

    default void reportClickEvent(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra) {
        reportEvent(unique_id, name, errMsg, startTime, endTime, extra);
    }

}
