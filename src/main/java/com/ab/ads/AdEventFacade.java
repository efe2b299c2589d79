/*
 * Forwards ad traffic (config fetch, ad link and reward video requests, event pings, and track,
 * click, error, stat and data reports) to one AdEventReporter. Each call passes along the callback
 * inherited from ResponseDispatcher, which was built from the ResultListener given to the
 * constructor. Responses therefore reach the caller through the dispatcher rather than through the
 * reporter. Exposure is the one path that skips the reporter: it goes to AdReportSender using
 * state already stored on the AdExtra.
 */
package com.ab.ads;

import strings.StringDecoder4;

import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.dispatch.ResponseDispatcher;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdEventFacade extends ResponseDispatcher {

    /**
     * A single reporter instance serves every call on this facade, so all requests share whatever
     * state RequestBase keeps.
     */
    private AdEventReporter reporter = new AdEventReporter();

    public AdEventFacade(ResultListener resultListener) {
        super(resultListener);
    }

    public void initCallback() {
        // Fetches the remote config through the inherited callback; the facade adds no parameters
        // of its own.
        reporter.requestConfig(callback);
    }

    public void requestAdLink(ABAdReqLinkData linkData) {
        reporter.requestAdLink(linkData, callback);
    }

    public void sendEvent(Object requestTag, String url) {
        reporter.sendEvent(requestTag, url, callback);
    }

    public void requestRewardVideo(Object requestTag, List<String> placementIds, boolean loadAll, Map<String, Map<String, String>> extra, ABAdSlot adSlot, AdExtra adExtra) {
        reporter.requestRewardVideo(requestTag, placementIds, loadAll, extra, adSlot, callback, adExtra);
    }


    public void reportTrack(String url, AdExtra adExtra, int gdtTimeout, int gdtRequest, int gdtFill, int gdtErrorCode, int ttTimeout, int ttRequest, int ttFill, Object requestTag) {
        reporter.reportTrack(url, adExtra, gdtTimeout, gdtRequest, gdtFill, gdtErrorCode, ttTimeout, ttRequest, ttFill, callback, requestTag);
    }

    public void reportClick(String clickUrls, AdExtra adExtra, Object requestTag) {
        reporter.reportClick(clickUrls, adExtra, callback, requestTag);
    }

    public void reportError(String type, String title, String message, int finalCode, int platformCode, AdExtra adExtra) {
        // Logs a fixed caller message before delegating, so an entry appears even if the reporter
        // call then throws.
        LogUtils.errorCaller(StringDecoder4 .decode(new byte[]{}, ""), true);
        reporter.reportError(type, title, message, finalCode, platformCode, adExtra, callback);
    }

    /** 上报曝光：曝光状态已放在 adExtra 里 */
    public void reportExposure(String abPlacementId, String unionAppId, String unionPlacementId, int platformType, int adType, AdExtra adExtra) {
        // Only the AdExtra matters here: its stored state report is sent as is, and a null AdExtra
        // sends nothing at all.
        if (adExtra != null) {
            com.ab.ads.adapter.AdReportSender.reportAdState(adExtra.getABAdStateReport(), adExtra);
        }
    }

    /**
     * The raw Map is copied into a new HashMap<String, Object>, so whatever the reporter adds goes
     * into the copy and not into the caller's map; the copy is shallow.
     */
    public void reportStat(Map params) {
        reporter.reportStat(new HashMap<String, Object>(params), callback);
    }

    public void reportData(List<ABReportData> dataList, AdExtra adExtra) {
        reporter.reportData(dataList, adExtra, callback);
    }
}
