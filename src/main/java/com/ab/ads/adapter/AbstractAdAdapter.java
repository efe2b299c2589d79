/*
 * Gives platform adapters a show report. Every one of the five protected report methods delegates
 * to reportShow, which appends a single union node marked as having an ad that can be shown, then
 * sends the link data through the reporter's reportAdRequest.
 */
package com.ab.ads.adapter;

import com.ab.ads.entity.ABAdReqLinkData;

/**
 * 各平台广告适配器的基类：展示时把"可展示"节点追加到请求链路并上报。
 * 子类按平台用不同的名字调用，都是同一个上报。
 */
public abstract class AbstractAdAdapter {

    protected void reportShow(AdReporter reporter, ABAdReqLinkData linkData, int platformType,
                              String unionPlacementId, String abPlacementId) {
        // Does nothing without a reporter or link data. Otherwise it changes the passed link data
        // in place.
        if (reporter == null || linkData == null) {
            return;
        }
        ABAdReqLinkData.ABAdUnionReqData node = new ABAdReqLinkData.ABAdUnionReqData();
        // Start and end take the same current millisecond, so the node records a single instant,
        // stored as a string.
        String now = "" + System.currentTimeMillis();
        node.setStartTime(now);
        node.setEndTime(now);
        node.setPlatformType("" + platformType);
        node.setUnionPlacementId(unionPlacementId);
        node.setGetAd(true);
        node.setCanShow(true);
        // The ad count is fixed at 1 for each report.
        node.setAd_count(1);
        // A null AB placement id keeps whatever placement id the link data already has.
        if (abPlacementId != null) {
            linkData.setPlacementId(abPlacementId);
        }
        linkData.setAbAdUnionReqData(node);
        reporter.reportAdRequest(linkData);
    }

    protected void reportAdShow(AdReporter reporter, ABAdReqLinkData linkData, int platformType, String unionPlacementId, String abPlacementId) {
        reportShow(reporter, linkData, platformType, unionPlacementId, abPlacementId);
    }

    protected void reportAdEvent(AdReporter reporter, ABAdReqLinkData linkData, int platformType, String unionPlacementId, String abPlacementId) {
        reportShow(reporter, linkData, platformType, unionPlacementId, abPlacementId);
    }

    protected void reportAdRequest(AdReporter reporter, ABAdReqLinkData linkData, int platformType, String unionPlacementId, String abPlacementId) {
        reportShow(reporter, linkData, platformType, unionPlacementId, abPlacementId);
    }

    protected void reportRequest(AdReporter reporter, ABAdReqLinkData linkData, int platformType, String unionPlacementId, String abPlacementId) {
        reportShow(reporter, linkData, platformType, unionPlacementId, abPlacementId);
    }

    protected void reportRequestLink(AdReporter reporter, ABAdReqLinkData linkData, int platformType, String unionPlacementId, String abPlacementId) {
        reportShow(reporter, linkData, platformType, unionPlacementId, abPlacementId);
    }
}
