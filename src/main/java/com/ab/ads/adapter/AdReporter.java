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

}
