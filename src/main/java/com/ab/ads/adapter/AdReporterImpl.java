/*
 * Stateless implementation of AdReporter that forwards each of its five abstract methods to the
 * static AdReportSender method of the same name, so every interface alias ends up there too.
 */
package com.ab.ads.adapter;

import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;

public class AdReporterImpl implements AdReporter {

    /**
     * With no instance state, any number of instances behave identically.
     */
    @Override
    public void reportAdRequest(ABAdReqLinkData reqData) {
        AdReportSender.reportAdRequest(reqData);
    }

    @Override
    public void reportAdState(ABAdStateReport data, AdExtra extra) {
        AdReportSender.reportAdState(data, extra);
    }

    @Override
    public void reportClick(String url) {
        AdReportSender.reportClick(url);
    }

    @Override
    public void reportEvent(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra) {
        AdReportSender.reportEvent(unique_id, name, errMsg, startTime, endTime, extra);
    }

    @Override
    public void reportEventDetail(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra) {
        AdReportSender.reportEventDetail(unique_id, name, errMsg, startTime, endTime, extra);
    }
}
