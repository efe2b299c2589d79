/*
 * Runs one ad load for a placement across several platform factories and hands the outcome to an
 * ABLogicReturnDataCallback. start() reads the placement configuration, arms a CountdownTimer and
 * requests the first factory. Each platform answer comes back through fetchCallback into
 * onLoadResult, which then stops, continues one factory at a time through tryLoadNext, or, when
 * cacheMode is set, fires the remaining factories together through loadNextBatch. Successful ads
 * may be sent for a report check via dispatchReport, and its answers return through the
 * ResultListener methods response and fail. Results are delivered by reportLoadSuccess or
 * reportLoadFail, which flush reqLinkData and the accumulated processInfo text, while subclasses
 * supply doLoad, buildReportData, the tags and the Context.
 */
package com.ab.ads.abadimpl;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import strings.PrefsConstants;

import com.ab.ads.AdConstants;
import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicFetchDataCallback;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.abadinterface.BaseAttributeInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.adapter.AdEventItem;
import com.ab.ads.adapter.AdReportSender;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.constant.ReportNodeType;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.entity.ABAdPlacementSort;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.ab.ads.report.AdRequestReporter;
import com.bellalor.commonlib.utils.CountdownTimer;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;
import com.google.gson.ab.reflect.TypeToken;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 「数据拉取比对阶段」控制器：串行/并发拉取 → 结果比对过滤 → 回调出口
public abstract class AdRequestController implements ResultListener {

    /** 外部（业务层）关心结果的回调 */
    private ABLogicReturnDataCallback callback;

    /** 当前请求组合的“定时器/超时总控” */
    private CountdownTimer timer;

    /** 稍后的数据拉取使用的回调接口（拉取后托交给外部的回调 callback） */
    private ABLogicFetchDataCallback fetchCallback = new ABLogicFetchDataCallback() {
        // Handed out by getFetchCallback; the controller moves on only when a result arrives
        // through an overload that carries an AdExtra, because onLoadResult reads the answering
        // platform, placement and frequency results from it.
        @Override
        public void onLoadFail(int errorCode, String errorInfo) {
        }

        @Override
        public void onLoadFail(int errorCode, String errorInfo, AdExtra data) {
            // Failures travel as a null ad list with success=false; when the load has not timed
            // out, onLoadResult dereferences data, so it has to be non-null here.
            AdRequestController.this.onLoadResult(null, errorCode, errorInfo, false, data);
        }

        @Override
        public void onLoadSuccess(List ads) {
        }

        @Override
        public void onLoadSuccess(List ads, AdExtra data) {

            // A success carries error code 0 and an empty message; an empty ads list still counts
            // as success, though the response node then records getAd=false and remainingCount is
            // not reduced.
            AdRequestController.this.onLoadResult(ads, 0, "", true, data);
        }
    };

    /** 当前工厂队列 */
    private Deque<ABAdInternalFactory> factoryQueue;

    /** 需要返回的广告数量配置值 */
    private int adCount;

    /** 剩余所需的广告数量 */
    private int remainingCount;

    /** 广告位编号参数 */
    private String abPlacementId;

    /**
     * Ad type code from ABLogicConfig; it is stamped into each AdEventItem as endTime and gates
     * per-platform timeout logging, which applies only to AdType.SPLASH_AD.
     */
    private int adType;

    /**
     * Slot for this load; start() writes the configured timeouts and the merged union placement
     * map back into it, and later requests read both from it.
     */
    private ABAdSlot adSlot;

    /**
     * Overall timeout in milliseconds, parsed from the placement's total_time_out_sd seconds
     * string, so "3.5" becomes 3500; zero leaves the slot's own timeout in place.
     */
    private int totalTimeout;

    /** 是否已超时 */
    private boolean timedOut = false;

    /** Factory queue built from the frequency-control result */
    private Deque<ABAdInternalFactory> impressionFactories;

    /**
     * Number of factories left in factoryQueue when start() finishes; in cacheMode loadNextBatch
     * launches that many requests at once.
     */
    private int batchSize;
    /**
     * requestCount counts requests launched by loadNextBatch, and failCount counts later calls
     * that found the queue empty; with batchSize 3 the three batch answers push failCount to 1, 2
     * and 3, and at 3 the batch is treated as finished.
     */
    private int requestCount = 0;
    private int failCount = 0;

    /** 已加载好、准备返回给客户端的广告列表 */
    private List<Object> readyList = new ArrayList<Object>();

    /** 各平台请求的统计条目 */
    private List<AdEventItem> resultEntries = new ArrayList<AdEventItem>();

    /** 后续请求返回的广告列表 */
    private List<Object> loadedBatches = new ArrayList<Object>();

    /** 是否为首次请求 */
    private boolean inFlight = false;

    /**
     * True once the first request returned ads; in cacheMode the first of those ads sits at
     * readyList index 0 and is placed first in the result, both on timeout and after the report
     * check.
     */
    private boolean hasFirstAd = false;

    /**
     * Linked loads clear abPlacementId in start() and skip requestAdLink in submitLinkData, while
     * the collected link entries are still discarded.
     */
    private boolean isLinkage;

    /**
     * Platform to union placement id; channel settings from the placement sort overwrite entries,
     * and the same map is used to build factories and report data.
     */
    private Map<AdPlatform, String> unionPlacementMap;

    /**
     * Per-platform timeouts in milliseconds, taken from the channel time_out_sd strings; only
     * positive values are copied onto the slot.
     */
    private int gdtTimeout;
    private int ttTimeout;
    private int bdTimeout;
    private int ksTimeout;
    private int abTimeout;

    /**
     * Union placement ids read from the selected channels; putPlatformId ignores null or empty
     * ones, so the slot's existing id stays in that case.
     */
    private String gdtPlaceId;
    private String ttPlaceId;
    private String bdPlaceId;
    private String ksPlaceId;

    /** 平台标识 */
    private String platformTag;
    /**
     * Placement id and timeout text of the request being started, kept only for the processInfo
     * line that startFactoryRequest writes.
     */
    private String unionPlaceId;
    private String timeoutStr;

    /** 失败描述 */
    private String errorInfo = "";

    /**
     * Wall-clock start of the whole load as a string, used as the start time of the final End node
     * in both success and failure.
     */
    private String requestStartStr;

    /**
     * App id of the factory most recently requested, written into its processInfo line.
     */
    private String appId;
    /**
     * Placement switch; when the placement sort sets it false, start() fails with CODE_FLOW_CLOSED
     * before the timer is created or any factory is requested.
     */
    private boolean flowSwitch = true;
    /**
     * Device id fetched from the slot's Context on each request and placed in the processInfo
     * header.
     */
    private String deviceUid;

    /**
     * Counts strict-mode report checks whose first answer was false; a non-zero count makes
     * finishWithCache report CODE_ALL_FILTERED instead of CODE_FAIL when nothing is ready.
     */
    private int noFillCount;

    /**
     * Step log of the whole load: a header line, then one line per request, response, filter check
     * and report step, each numbered by seqNo; it reaches the caller inside AdExtraVo.
     */
    private String processInfo;

    /**
     * Placement-level faker switch; it affects only responses from kABPlatform, combined there
     * with that platform's AdFakerResults entry.
     */
    private boolean isFaker = false;
    /**
     * Platform ordinal string to a Boolean taken from each channel's review_status; a false entry,
     * like either report-check preference, makes successful ads wait for the report check before
     * they count.
     */
    private Map methodMap;
    /**
     * Platform ordinal string to the channel's isFaker flag; startFactoryRequest skips a platform
     * when its flag is true and its faker result is positive.
     */
    private LinkedHashMap fakerMap;

    /**
     * Preferences read in start(); if either is true, each successful serial response waits for
     * the report check instead of counting at once.
     */
    private boolean strictReportCheck, forceReportCheck;

    /**
     * AdExtra of the latest platform answer; response and fail read its platform to look up
     * methodMap.
     */
    private AdExtra extra;

    /**
     * App id, placement id and platform ordinal per sortLists entry, built in start(); placeIdStrs
     * gets an entry only for platforms present in unionPlacementMap, so the lists may differ in
     * length.
     */
    private List<String> appIdStrs = new ArrayList<String>();
    private List<String> placeIdStrs = new ArrayList<String>();
    private List<String> platformStrs = new ArrayList<String>();
    /**
     * Link report under construction; each step appends an entry and submitLinkData sends them and
     * empties the list, so each flush carries only the entries since the previous one.
     */
    private ABAdReqLinkData reqLinkData;
    /**
     * Platform ordinal to union app id from AbAdConfigManager, read in start() and in
     * recordResponseIds.
     */
    private Map<Integer, String> unionAppIds;

    /**
     * expectedCount is the size of the last parallel batch and reportedCount counts answers after
     * the first; recordResponseIds logs when the two match in cacheMode.
     */
    private int expectedCount = 0;
    private int reportedCount = 0;
    /**
     * Ids of successful later answers, recorded in cacheMode after the timeout has fired.
     */
    List<String> placeIdList = new ArrayList<String>();
    List<String> appIdList = new ArrayList<String>();
    List<String> platformTypeList = new ArrayList<String>();

    /**
     * Platform ordinals in priority order; response walks it to pick ads, so an ad from a platform
     * not listed is not selected there.
     */
    private List<Integer> sortLists;

    /**
     * Serial-mode ads whose report check was dispatched but whose answer has not yet been applied;
     * response moves the approved ones to readyList by index.
     */
    private List<Object> pendingList = new ArrayList<Object>();
    /**
     * Start of the current request or report dispatch; step durations in processInfo are measured
     * from it.
     */
    private long requestStartMs;
    /**
     * Set once just before the first request; total durations in reportLoadSuccess and
     * reportLoadFail are measured from it.
     */
    private long batchStartMs;
    /**
     * Line counter for processInfo, raised each time a line is appended.
     */
    private int seqNo = 1;
    /**
     * Platform tags of the requests in the order they were made, written into the final log line.
     */
    private String reqChain = "";

    /**
     * When true, the remaining factories are requested together after the first answer and their
     * ads are filtered in one report check; when false they are requested one at a time.
     */
    public boolean cacheMode = false;
    /**
     * Every ad list received before the timeout.
     */
    private List collectedAds = new ArrayList<Object>();
    /**
     * Flow id copied from AdExtra when the processInfo header is written, then set on reqLinkData
     * after the first answer.
     */
    private String flowId = "";
    /**
     * All report items sent through dispatchReport during this load; response and fail pair the
     * i-th answer with the i-th item, counting from the first dispatch.
     */
    private List<ABReportData> reportDataList = new ArrayList<ABReportData>();
    /**
     * Timestamp of the current step, shared by the duration calculations.
     */
    private long stepTimeMs;

    /**
     * Created in start() with this controller as listener, so report-check answers come back to
     * response and fail.
     */
    private AdEventFacade dispatcher;

    /**
     * Handles each platform answer. After the timeout it only flushes link data; otherwise it logs
     * the step and adds a response node, then branches on inFlight: the first answer sets
     * remainingCount and chooses between finishing, serial tryLoadNext and parallel loadNextBatch,
     * while later answers either wait in readyList for cacheMode filtering, go to a report check
     * through pendingList, or move on to the next factory.
     */
    private void onLoadResult(List adList, int errorCode, String errorMsg, boolean success, AdExtra extra) {
        long calculatedTime;

        this.extra = extra;
        // The timer has already delivered a result, so late answers are recorded but no new
        // request or callback follows.
        if (this.timedOut) {
            // 超时后只上报链路并记录结果，不再继续请求
            submitLinkData(this.reqLinkData);
            cancelTimer();
            recordResponseIds(adList, success, extra);
            LogUtils.error(getLogTag(), PrefsConstants.decode(new byte[]{}, "") + success, true);
        } else {
            if (adList != null) {
                this.collectedAds.addAll(adList);
            }
            reportImpressions(adList, extra);
            // Frequency-control factories are built only from the first answer; tryLoadNext uses
            // them when the AdExtra it gets carries an impression flag.
            if (this.inFlight) {
                this.reqLinkData.setFlowUniqueId(this.flowId);
                if (extra == null || extra.getAdFrequencyResult() == null ||!extra.getAdFrequencyResult().isImpression_flag()) {
                    // An empty deque keeps the isEmpty and size checks in tryLoadNext usable when
                    // no frequency result came back.
                    this.impressionFactories = new ArrayDeque<ABAdInternalFactory>();
                } else {
                    // A positive impression flag replaces the frequency sort list and builds a
                    // queue for the placement returned in extra.
                    AbAdConfigManager.getInstance().updateFrequencySortList(extra.getSortMap());
                    this.impressionFactories = ABAdFactoryImpl.createFactoriesForPlacement(extra.getPlacementId(), this.adSlot.getUnionPlacementMap());
                    String scores = "";
                    // Priorities are joined without separators for the log, so [2, 1, 3] gives
                    // "213".
                    for (int i = 0; i < this.sortLists.size(); i++) {
                        scores += String.valueOf(this.sortLists.get(i));
                    }
                    LogUtils.errorCaller(scores, true);
                    extra.setFrequencyReqInfo(extra.getFrequencyReqInfo() + PrefsConstants.decode(new byte[]{}, "") + scores);
                }

            }
            this.stepTimeMs = System.currentTimeMillis();
            // The tag is picked by ordinal; a platform outside these five keeps the previous tag
            // in the log line.
            if (extra.getAdPlatform().ordinal() == AdPlatform.kABPlatform.ordinal()) {
                this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            } else if (extra.getAdPlatform().ordinal() == AdPlatform.kGDTPlatform.ordinal()) {
                this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            } else if (extra.getAdPlatform().ordinal() == AdPlatform.kTTPlatform.ordinal()) {
                this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            } else if (extra.getAdPlatform().ordinal() == AdPlatform.kBDPlatform.ordinal()) {
                this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            } else if (extra.getAdPlatform().ordinal() == AdPlatform.kKSPlatform.ordinal()) {
                this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            }

            if (success) {

                // Step duration from the start of the current request, so a request started at
                // 1000 ms and answered at 1800 ms logs 800.
                calculatedTime = this.stepTimeMs - this.requestStartMs;
                this.processInfo = this.processInfo +
                        this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                        this.platformTag + PrefsConstants.decode(new byte[]{}, "") +
                        this.stepTimeMs + PrefsConstants.decode(new byte[]{}, "") +
                        calculatedTime + PrefsConstants.decode(new byte[]{}, "");
            } else {

                // Failure lines also carry the error code and message before the timestamps.
                calculatedTime = this.stepTimeMs - this.requestStartMs;
                this.processInfo = this.processInfo +
                        this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                        this.platformTag + PrefsConstants.decode(new byte[]{}, "") +
                        errorCode + PrefsConstants.decode(new byte[]{}, "") +
                        errorMsg + PrefsConstants.decode(new byte[]{}, "") +

                        this.stepTimeMs + PrefsConstants.decode(new byte[]{}, "") +
                        calculatedTime + PrefsConstants.decode(new byte[]{}, "");
            }

            // Response node for this platform; node type, app id and platform type are filled per
            // platform below.
            ABAdReqLinkData.ABAdUnionReqData reportEntry = new ABAdReqLinkData.ABAdUnionReqData();

            reportEntry.setEndTime("" + System.currentTimeMillis());
            reportEntry.setTimeout(this.timedOut);
            reportEntry.setErrorCode(errorCode);
            reportEntry.setErrorStr(errorMsg);
            reportEntry.setUnionPlacementId(this.extra.getUnionPlaceId());
            if (adList != null) {
                reportEntry.setAd_count(adList.size());
            }
            // Only kABPlatform responses go through the faker check here; for requests whose
            // platform ordinal is not 0, startFactoryRequest already ran a faker check before the
            // request.
            if (this.extra.getAdPlatform() == AdPlatform.kABPlatform) {
                reportEntry.setIs_fake(PrefsConstants.decode(new byte[]{}, ""));
                // 滤镜
                boolean isFaked = false;
                if (extra != null && extra.getAdFakerResults() != null) {
                    // Entries whose platform_type equals this platform's ordinal string decide the
                    // outcome: is_fake is marked if any match is true, while isFaked keeps the
                    // last match's result.
                    for (int i = 0;
                         i < extra.getAdFakerResults().size(); i++) {
                        if (extra.getAdFakerResults().get(i).getPlatform_type().equals(
                                               "" + this.extra.getAdPlatform()
                                                       .ordinal())) {
                            isFaked = extra.getAdFakerResults().get(i).isResult();
                            if (isFaked) {

                                reportEntry.setIs_fake(PrefsConstants.decode(new byte[]{}, ""));
                            }

                        }

                    }

                }

                reportEntry.setFilter_result(PrefsConstants.decode(new byte[]{}, ""));
                this.stepTimeMs = System.currentTimeMillis();
                boolean finalFaked;
                // The answer is treated as faked only when both the placement switch and the
                // platform result say so; the outcome is stored on extra for later stages.
                if (this.isFaker && isFaked) {
                    reportEntry.setFilter_result(PrefsConstants.decode(new byte[]{}, ""));
                    finalFaked = true;
                } else {
                    finalFaked = false;
                }

                extra.setFinalFakerResult(finalFaked);

                calculatedTime = this.stepTimeMs - this.requestStartMs;
                this.processInfo =
                        this.processInfo +

                        this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                        this.platformTag + PrefsConstants.decode(new byte[]{},
                                                             "") + this.isFaker + PrefsConstants.decode(new byte[]{},
                                                                                                   "") + isFaked +

                        PrefsConstants.decode(new byte[]{}, "") + finalFaked + PrefsConstants.decode(new byte[]{},
                                                                                                "") + this.stepTimeMs +

                        PrefsConstants.decode(new byte[]{}, "") + calculatedTime + PrefsConstants.decode(new byte[]{},
                                                                                                         ""
                                                                                                         );

                reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeABResponse.getNodeType());
                reportEntry.setUnionAppId(AbAdConfigManager.getInstance()
                                                  .getAbAppid());
                reportEntry.setUnionPlacementId(this.extra.getPlacementId());
                reportEntry.setPlatformType("" + AdPlatformType.BELLALOR
                        .getPlatformType());
                // canShow is set here only for the first answer with ads; later ads get their show
                // decision from the report check.
                if (this.inFlight &&
                    adList != null && adList.size() > 0) {

                    reportEntry.setCanShow(true);
                }

            } else if (this.extra.getAdPlatform() == AdPlatform.kGDTPlatform) {
                reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeGDTResponse.getNodeType());
                reportEntry.setUnionAppId(AbAdConfigManager.getInstance()
                                                  .getGdtId());
                reportEntry.setPlatformType(AdPlatformType.GDT.getPlatformType() + "");

            } else if (this.extra.getAdPlatform() == AdPlatform.kTTPlatform) {
                reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeTTResponse.getNodeType());
                reportEntry.setUnionAppId(AbAdConfigManager.getInstance()
                                                  .getTtAppId());
                reportEntry.setPlatformType(AdPlatformType.TT.getPlatformType() + "");

            } else if (this.extra.getAdPlatform() == AdPlatform.kBDPlatform) {
                reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeBaiduResponse.getNodeType());
                reportEntry.setUnionAppId(AbAdConfigManager.getInstance()
                                                  .getBdAppId());
                reportEntry.setPlatformType(AdPlatformType.BD.getPlatformType() + "");

            } else if (this.extra.getAdPlatform() == AdPlatform.kKSPlatform) {
                reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeKSResponse.getNodeType());
                reportEntry.setUnionAppId(AbAdConfigManager.getInstance()
                                                  .getKsAppId());
                reportEntry.setPlatformType(AdPlatformType.KS.getPlatformType() + "");
            }
            reportEntry.setGetAd((adList != null && adList.size() > 0));
            this.reqLinkData.setAbAdUnionReqData(reportEntry);
            // Later ad lists are kept so funnel mode can compare how many batches arrived with the
            // remaining impression count.
            if (!this.inFlight &&
                adList != null) {


                this.loadedBatches.add(adList);
            }
            // Counts every later answer, success or failure, for the comparison with
            // expectedCount.
            if (!this.inFlight) {

                this.reportedCount++;
            }
            LogUtils.error(getLogTag(), PrefsConstants.decode(new byte[]{},
                                                                                "") +
                                               success +
                                               PrefsConstants.decode(new byte[]{},
                                                                "") +
                                               this.inFlight +
                                               "    " +
                                               (success ? (PrefsConstants.decode(new byte[]{}, "") + adList.size()) : ""), true);


            if (!success) {

                // A failed first answer replaces errorInfo; later failures are appended with code
                // and message, so the final failure text lists each platform that failed.
                if (this.inFlight) {

                    this.errorInfo = errorMsg;
                } else {

                    this.errorInfo =
                            this.errorInfo + PrefsConstants.decode(new byte[]{}, "") +
                            errorCode + PrefsConstants.decode(new byte[]{}, "") +
                            errorMsg;
                }
            }


            // inFlight is cleared here, so only the answer to the request made in start() takes
            // this branch.
            if (this.inFlight) {

                this.inFlight = false;

                if (success) {

                    this.hasFirstAd = true;
                    this.readyList.addAll(adList);
                }


                // With adCount 3 and two ads returned, remainingCount becomes 1; a failure resets
                // it to 3 so the next platform is asked for the full amount.
                if (success) {

                    this.remainingCount -= adList.size();
                } else {

                    this.remainingCount = this.adCount;
                }


                // Enough ads from the first platform: the load finishes without asking any other
                // platform.
                if (this.remainingCount <= 0) {


                    cancelTimer();
                    reportLoadSuccess(this.readyList);
                } else if (this.cacheMode) {

                    loadNextBatch(errorCode, errorMsg, extra);
                } else {

                    tryLoadNext(errorCode, errorMsg, extra);
                }
            } else {

                // Records the number of ads on the AdEventItem of the answering platform; items
                // are matched by the platform ordinal stored in startTime.
                if (!this.resultEntries.isEmpty() && success) {


                    int slotIndex = platformIndexOf(adList.get(0));
                    for (AdEventItem adEventItem : this.resultEntries) {
                        if (adEventItem.startTime == slotIndex) {

                            adEventItem.code = adList.size();

                            break;
                        }
                    }
                }
                // In cacheMode each returned ad is kept in readyList unfiltered; response later
                // keeps or drops it using the report-check answers.
                if (success &&
                    this.cacheMode) {

                    this.readyList.addAll(adList);
                }

                if (this.cacheMode) {

                    // In cacheMode each later answer only counts toward the end of the batch;
                    // requests are not made one by one.
                    loadNextBatch(errorCode, errorMsg, extra);
                } else {

                    if (success) {


                        // Serial mode: ads that produce report data go through a report check; an
                        // empty report list sends the load on to the next factory at the end of
                        // this method.
                        List<ABReportData> reportList =
                                buildReportDataList(adList, this.unionPlacementMap, this.abPlacementId);

                        if (reportList != null && reportList.size() > 0) {


                            this.pendingList.addAll(adList);


                            // A platform missing from methodMap counts as enabled.
                            boolean methodEnabled = true;


                            if (this.methodMap != null &&
                                this.methodMap.get("" + this.extra.getAdPlatform()
                                        .ordinal()) != null) {


                                methodEnabled =
                                        ((Boolean)this.methodMap.get("" + this.extra.getAdPlatform()
                                                .ordinal())).booleanValue();
                            }


                            // Without strict or forced checking and with the platform enabled, the
                            // pending ads count at once and the next factory is requested while
                            // the report check runs; otherwise response or fail resumes the load
                            // after the check.
                            if (!this.strictReportCheck && !this.forceReportCheck && methodEnabled) {

                                int readyBefore = this.readyList.size();
                                if (this.pendingList.size() > 0) {

                                    this.readyList.addAll(this.pendingList);


                                    int slotIndex = platformIndexOf(
                                            this.pendingList.get(0));
                                    for (AdEventItem adEventItem : this.resultEntries) {
                                        if (adEventItem.startTime == slotIndex) {

                                            adEventItem.flag++;

                                            break;
                                        }
                                    }
                                }
                                this.pendingList.clear();

                                // Reduces remainingCount by the ads just added: 1 ad before and 2
                                // pending make 3, so remainingCount 3 becomes 1.
                                this.remainingCount -= this.readyList.size() - readyBefore;

                                LogUtils.errorCaller(
                                        PrefsConstants.decode(new byte[]{}, "") + this.remainingCount, true);

                                LogUtils.errorCaller(
                                        PrefsConstants.decode(new byte[]{}, "") + this.readyList
                                                .size(), true);

                                Log.e(
                                        PrefsConstants.decode(new byte[]{}, ""),
                                        PrefsConstants.decode(new byte[]{},
                                               "") +
                                        System.currentTimeMillis());


                                this.processInfo = this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{},
                                                                                                              "") +
                                                   this.strictReportCheck +
                                                   PrefsConstants.decode(new byte[]{},
                                                           "") + this.forceReportCheck + PrefsConstants.decode(new byte[]{},
                                                                                                              "") +

                                                   methodEnabled + PrefsConstants.decode(new byte[]{},
                                                                                                  "") + System

                                                           .currentTimeMillis() + "\n";

                                // Only extra is read by tryLoadNext; the code and message passed
                                // here are not used there.
                                tryLoadNext(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, extra);
                            }


                            // The report check is dispatched in both cases; the return keeps the
                            // tryLoadNext below from issuing a second request.
                            dispatchReport(this.dispatcher, reportList, extra);

                            return;
                        }
                    }

                    // No ads, no report data or a failed answer: ask the next factory.
                    tryLoadNext(errorCode, errorMsg, extra);
                }
            }
        }
    }

    /**
     * Maps an ad to its source platform ordinal, or -1 for objects without BaseAttributeInterface;
     * enum ordinals are non-negative, so -1 matches no AdEventItem.
     */
    private int platformIndexOf(Object element) {
        if (element instanceof BaseAttributeInterface) {
            return ((BaseAttributeInterface)element)

                    .getAdSourcePlatform().ordinal();
        }
        return -1;
    }

    /**
     * Builds the statistics item for a union platform request: app id in name, union placement id
     * in value, platform ordinal in startTime, ad type in endTime and the count still needed in
     * count. Factories that are not ABFactoryPlatformInterface, or whose platform is none of the
     * four listed, get null and are not tracked.
     */
    private AdEventItem createRequestInfo(ABAdInternalFactory entry) {
        AdEventItem reqInfo = null;

        if (entry instanceof ABFactoryPlatformInterface &&
            ((ABFactoryPlatformInterface)entry)
            .getPlatform() == AdPlatformType.GDT) {

            reqInfo = new AdEventItem();
            reqInfo.name = AbAdConfigManager.getInstance().getGdtId();
            reqInfo.value = this.unionPlacementMap.get(AdPlatform.kGDTPlatform);
            reqInfo.startTime = AdPlatform.kGDTPlatform.ordinal();
        } else if (entry instanceof ABFactoryPlatformInterface &&
                   ((ABFactoryPlatformInterface)entry)
                   .getPlatform() == AdPlatformType.TT) {

            reqInfo = new AdEventItem();
            reqInfo.name = AbAdConfigManager.getInstance().getTtAppId();
            reqInfo.value = this.unionPlacementMap.get(AdPlatform.kTTPlatform);
            reqInfo.startTime = AdPlatform.kTTPlatform.ordinal();
        } else if (entry instanceof ABFactoryPlatformInterface &&
                   ((ABFactoryPlatformInterface)entry)
                   .getPlatform() == AdPlatformType.BD) {

            reqInfo = new AdEventItem();
            reqInfo.name = AbAdConfigManager.getInstance().getBdAppId();
            reqInfo.value = this.unionPlacementMap.get(AdPlatform.kBDPlatform);
            reqInfo.startTime = AdPlatform.kBDPlatform.ordinal();
        } else if (entry instanceof ABFactoryPlatformInterface &&
                   ((ABFactoryPlatformInterface)entry)
                   .getPlatform() == AdPlatformType.KS) {

            reqInfo = new AdEventItem();
            reqInfo.name = AbAdConfigManager.getInstance().getKsAppId();
            reqInfo.value = this.unionPlacementMap.get(AdPlatform.kKSPlatform);
            reqInfo.startTime = AdPlatform.kKSPlatform.ordinal();
        }
        // Ad type and requested count are filled only when a platform matched.
        if (reqInfo != null) {

            reqInfo.endTime = this.adType;
            reqInfo.count = this.remainingCount;
        }
        return reqInfo;
    }

    /**
     * Ends the load with an error: appends the final log line, adds an End node with no ads,
     * flushes reqLinkData and calls callback.onLoadFail with the log inside AdExtraVo; callback
     * has to be set, which start() checks before any request.
     */
    private void reportLoadFail(int errorCode, String errorInfo, ABAdReqLinkData reqData) {
        long calculatedTime;
        String processLog = null;

        this.stepTimeMs = System.currentTimeMillis();
        // A failure before any request, such as a closed flow switch, has no processInfo yet, so
        // the line starts a new log.
        if (this.processInfo != null) {

            // Total time since the first request; totalTimeout is shown in seconds, so 3500 ms
            // appears as 3.5.
            calculatedTime = this.stepTimeMs - this.batchStartMs;
            processLog =
                    this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                    errorCode + PrefsConstants.decode(new byte[]{}, "") +
                    errorInfo + PrefsConstants.decode(new byte[]{}, "") +
                    this.reqChain + PrefsConstants.decode(new byte[]{}, "") +

                    this.stepTimeMs + PrefsConstants.decode(new byte[]{}, "") +
                    (this.totalTimeout / 1000.0D) + PrefsConstants.decode(new byte[]{}, "") + calculatedTime + PrefsConstants.decode(new byte[]{}, "");
        } else {

            calculatedTime = this.stepTimeMs - this.batchStartMs;
            processLog =

                    this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                    errorCode + PrefsConstants.decode(new byte[]{}, "") +
                    errorInfo + PrefsConstants.decode(new byte[]{}, "") +
                    this.reqChain + PrefsConstants.decode(new byte[]{}, "") +

                    this.stepTimeMs + PrefsConstants.decode(new byte[]{}, "") +
                    (this.totalTimeout / 1000.0D) + PrefsConstants.decode(new byte[]{}, "") + calculatedTime + PrefsConstants.decode(new byte[]{}, "");
        }
        this.processInfo = processLog;

        ABAdReqLinkData.ABAdUnionReqData reportEntry = new ABAdReqLinkData.ABAdUnionReqData();
        reportEntry.setStartTime(this.requestStartStr);
        reportEntry.setEndTime("" + System.currentTimeMillis());
        reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeEnd.getNodeType());
        reportEntry.setErrorCode(errorCode);
        reportEntry.setErrorStr(errorInfo);
        reportEntry.setGetAd(false);
        reportEntry.setTimeout(this.timedOut);
        reportEntry.setCanShow(false);
        reportEntry.setAd_count(0);
        reportEntry.setProcess_info(this.processInfo);

        reqData.setAbAdUnionReqData(reportEntry);

        submitLinkData(reqData);

        AdExtraVo extraVo = new AdExtraVo();
        extraVo.setAdProcessInfo(this.processInfo);
        this.callback.onLoadFail(errorCode, errorInfo, extraVo);

        LogUtils.debugCaller(
                PrefsConstants.decode(new byte[]{}, "") +

                this.processInfo, false);
    }

    /**
     * Chooses the next step in serial mode. It finishes when enough ads are ready or the active
     * queue is empty; with an impression flag it walks the frequency-control queue under funnel
     * limits, otherwise it takes the next entry of factoryQueue. After the timeout it does
     * nothing.
     */
    private void tryLoadNext(int errorCode, String errorMsg, AdExtra extra) {
        if (this.timedOut) {
            return;
        }


        // The active queue depends on the AdExtra passed in, not on how impressionFactories was
        // built.
        boolean impressionFlag = (extra != null && extra.getAdFrequencyResult() != null && extra.getAdFrequencyResult().isImpression_flag());

        boolean emptyFactories = impressionFlag ? this.impressionFactories.isEmpty() : this.factoryQueue.isEmpty();
        if (this.readyList.size() >= this.adCount || emptyFactories) {

            finishWithCache(extra);

            return;
        }

        if (impressionFlag && this.impressionFactories.size() > 0) {

            // Outside funnel mode a frequency queue is not walked further; the load ends with what
            // is ready.
            if (extra.isFunnel()) {

                int totalImpression = extra.getAdFrequencyResult().getTotal_remain_impression_count();

                // Funnel mode stops once as many later batches have arrived as impressions remain.
                if (totalImpression > 0 && totalImpression == this.loadedBatches.size()) {

                    cancelTimer();
                    fillFrequencyInfo(extra);
                    return;
                }
                // The factory is taken and tracked before the zero-impression check, so a zero
                // count still consumes it.
                ABAdInternalFactory preEntry = this.impressionFactories.removeFirst();
                AdEventItem reqInfo = createRequestInfo(preEntry);
                if (reqInfo != null) {

                    this.resultEntries.add(reqInfo);
                }
                if (totalImpression == 0) {

                    cancelTimer();
                    fillFrequencyInfo(extra);
                    return;
                }

                int preCount = 0;
                int preTypeArg = ((ABFactoryPlatformInterface)preEntry).getPlatform().getPlatformType();
                int j;

                // 取频控下发的该平台请求数（以最后一个匹配项为准）
                for (j = 0; j < extra.getCountList().size(); j++) {
                    for (Map.Entry<Integer, Integer> count : extra.getCountList().get(j).entrySet()) {
                        if (preTypeArg == count.getKey().intValue()) {
                            preCount = count.getValue().intValue();
                        }
                    }
                }


                // The request size is clamped by the platform's count and by the total remaining
                // impressions: remainingCount 3, platform count 2 and 1 impression left request 1
                // ad; a platform count of 0 leaves the first clamp out.
                if (preCount > 0 && preCount < this.remainingCount) {

                    this.remainingCount = preCount;
                }


                if (totalImpression < this.remainingCount) {

                    this.remainingCount = totalImpression;
                }
                extra.setFrequencyReqInfo(extra.getFrequencyReqInfo() + PrefsConstants.decode(new byte[]{}, "") + preEntry
                        .getClass() + PrefsConstants.decode(new byte[]{}, "") + this.remainingCount + PrefsConstants.decode(new byte[]{}, ""));
                startFactoryRequest(preEntry, this.remainingCount, this.adSlot, extra);


                return;
            }
            cancelTimer();
            fillFrequencyInfo(extra);
            return;
        }


        // Plain serial path: factoryQueue is non-empty here, because the empty case returned above
        // and the impression branch always returns.
        ABAdInternalFactory requestEntry = this.factoryQueue.removeFirst();
        AdEventItem reqInfo = createRequestInfo(requestEntry);
        if (reqInfo != null) {

            this.resultEntries.add(reqInfo);
        }


        LogUtils.debugCaller(getPlacementTag() + PrefsConstants.decode(new byte[]{}, ""), false);

        startFactoryRequest(requestEntry, this.remainingCount, this.adSlot, extra);

        if (extra != null) {
            extra.setFrequencyReqInfo(extra.getFrequencyReqInfo() + PrefsConstants.decode(new byte[]{},""));
        }
    }

    /**
     * Sends the link data unless the load is linked, then empties its entry list either way so
     * later flushes do not resend entries.
     */
    private void submitLinkData(ABAdReqLinkData data) {
        if (!this.isLinkage) this.dispatcher.requestAdLink(data);
        data.getABAdUnionReqDataList().clear();
    }

    /**
     * Ends a frequency-controlled load: ready ads are delivered with their class names appended,
     * tab-separated, to the frequency info; otherwise the load fails with CODE_FREQUENCY_NO_AD.
     */
    private void fillFrequencyInfo(AdExtra extra) {
        if (this.readyList.size() > 0) {

            String requestInfo = "";
            for (int i = 0; i < this.readyList.size(); i++) {
                requestInfo = requestInfo + String.valueOf(this.readyList.get(i).getClass()) + "\t";
            }

            extra.setFrequencyReqInfo(extra.getFrequencyReqInfo() + PrefsConstants.decode(new byte[]{},"") + this.readyList
                    .size() + PrefsConstants.decode(new byte[]{}, "") + requestInfo);

            reportLoadSuccess(this.readyList);
        } else {
            extra.setFrequencyReqInfo("" + extra.getFrequencyReqInfo());

            reportLoadFail(AdConstants.CODE_FREQUENCY_NO_AD, AdConstants.DESC_FREQUENCY_NO_AD, this.reqLinkData);

            LogUtils.error(getLogTag(), PrefsConstants.decode(new byte[]{}, ""), true);
        }
    }

    /**
     * Ends the load with ads: appends the final line, adds an End node attributed to the platform
     * of the first ad, flushes reqLinkData and calls callback.onLoadSuccess with at most adCount
     * ads.
     */
    private void reportLoadSuccess(List result) {
        long calculatedTime;
        this.stepTimeMs = System.currentTimeMillis();

        // totalTimeout is divided as an int here, so 3500 ms is written as 3.
        calculatedTime = this.stepTimeMs - this.batchStartMs;
        this.processInfo =

                this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                this.reqChain + PrefsConstants.decode(new byte[]{}, "") +
                this.stepTimeMs + PrefsConstants.decode(new byte[]{}, "") +
                (this.totalTimeout / 1000) + PrefsConstants.decode(new byte[]{}, "") + calculatedTime + PrefsConstants.decode(new byte[]{}, "");
        ABAdReqLinkData.ABAdUnionReqData reportEntry = new ABAdReqLinkData.ABAdUnionReqData();
        reportEntry.setStartTime(this.requestStartStr);
        reportEntry.setEndTime("" + System.currentTimeMillis());
        reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeEnd.getNodeType());
        reportEntry.setGetAd(true);
        reportEntry.setTimeout(this.timedOut);
        reportEntry.setProcess_info(this.processInfo);
        reportEntry.setCanShow(true);
        if (result != null) {
            reportEntry.setAd_count(result.size());
        }
        // The first ad's platform selects which union entry supplies the app and placement ids;
        // only entries added since the last flush are searched, and the placement tag comparison
        // can skip this attribution.
        if (result != null && result.size() > 0 &&
            !PrefsConstants.decode(new byte[]{}, "").equalsIgnoreCase(getPlacementTag())) {


            Object elementZero = result.get(0);
            if (elementZero instanceof BaseAttributeInterface) {

                String adSourcePlatformStr = String.valueOf(((BaseAttributeInterface)elementZero)
                                                                    .getAdSourcePlatform().ordinal());
                List<ABAdReqLinkData.ABAdUnionReqData> unionReqDataList = this.reqLinkData.getABAdUnionReqDataList();
                if (unionReqDataList != null) {

                    Iterator<ABAdReqLinkData.ABAdUnionReqData> abAdUnionReqDataIterator = unionReqDataList.iterator();
                    while (abAdUnionReqDataIterator.hasNext()) {

                        ABAdReqLinkData.ABAdUnionReqData abAdUnionReqData = abAdUnionReqDataIterator.next();
                        if (abAdUnionReqData.getPlatformType().equals(adSourcePlatformStr)) {
                            reportEntry.setUnionAppId(abAdUnionReqData.getUnionAppId());
                            reportEntry.setUnionPlacementId(abAdUnionReqData.getUnionPlacementId());

                            break;
                        }
                    }
                }

                reportEntry.setPlatformType(adSourcePlatformStr);
            }
        }

        this.reqLinkData.setAbAdUnionReqData(reportEntry);

        submitLinkData(this.reqLinkData);

        if (result == null) result = new ArrayList();

        if (this.callback != null) {


            LogUtils.warnCaller(PrefsConstants.decode(new byte[]{},
                                                                       ""), true);
            LogUtils.warnCaller(PrefsConstants.decode(new byte[]{}, "") +

                                           this.extra.getFrequencyReqInfo() + PrefsConstants.decode(new byte[]{},
                                                                                               ""), false);
            LogUtils.warnCaller(PrefsConstants.decode(new byte[]{},
                                                                       ""), true);
            AdExtraVo extraVo = new AdExtraVo();
            extraVo.setAdProcessInfo(this.processInfo);

            // Trims to adCount, so 5 collected ads with adCount 3 return the first 3; subList
            // gives a view of the list passed in.
            if (result.size() > this.adCount) {

                this.callback.onLoadSuccess(result.subList(0, this.adCount), extraVo);

            } else {

                this.callback.onLoadSuccess(result, extraVo);
            }
        }

        LogUtils.debugCaller(
                PrefsConstants.decode(new byte[]{}, "") +
                this.processInfo, false);
    }

    /**
     * Sends one request report per ad according to its interface; the first matching instanceof
     * wins, so an ad implementing several of these types is reported once. Null or empty lists
     * send nothing.
     */
    private void reportImpressions(List data, AdExtra extra) {
        if (data != null && data.size() > 0) {
            int i = 0;
            while (i < data.size()) {
                if (data.get(i) instanceof ABRewardVideoAd) {

                    AdRequestReporter.reportRewardVideoRequest((ABRewardVideoAd)data.get(i),
                            this.adSlot.getUniqueId(), this.adSlot.getAbPlatformId(), extra);
                } else if (data.get(i) instanceof ABSplashAd) {

                    AdRequestReporter.reportSplashRequest((ABSplashAd)data.get(i), this.adSlot
                            .getUniqueId(), this.adSlot
                            .getAbPlatformId(), extra);
                } else if (data.get(i) instanceof ABInterstitialAd) {

                    AdRequestReporter.reportInterstitialRequest((ABInterstitialAd)data.get(i), this.adSlot
                            .getUniqueId(),
                            this.adSlot
                                    .getAbPlatformId(), extra);
                } else if (data.get(i) instanceof ABBannerAd) {

                    AdRequestReporter.reportBannerRequest((ABBannerAd)data.get(i), this.adSlot
                                      .getUniqueId(),
                            this.adSlot
                                    .getAbPlatformId(), extra);
                } else if (data.get(i) instanceof ABFullScreenVideoAd) {

                    AdRequestReporter.reportFullScreenVideoRequest((ABFullScreenVideoAd)data.get(i), this.adSlot
                            .getUniqueId(),
                            this.adSlot
                                    .getAbPlatformId(), extra);
                } else if (data.get(i) instanceof ABNativeExpressAd) {

                    AdRequestReporter.reportNativeExpressRequest((ABNativeExpressAd)data.get(i), this.adSlot
                            .getUniqueId(),
                            this.adSlot
                                    .getAbPlatformId(), extra);
                } else if (data.get(i) instanceof ABNativeAd) {

                    AdRequestReporter.reportNativeRequest((ABNativeAd)data.get(i), this.adSlot
                                  .getUniqueId(),
                            this.adSlot
                                    .getAbPlatformId(), extra);
                }
                i++;
            }
        }
    }

    /**
     * Called only for answers after the timeout. In cacheMode the ids of a successful later answer
     * are appended to the three id lists; the first answer is skipped here because inFlight is
     * still set for it.
     */
    private void recordResponseIds(List result, boolean success, AdExtra extra) {
        if (success && result.size() > 0 && !this.inFlight) {


            this.errorInfo = PrefsConstants.decode(new byte[]{}, "");
            Object data = result.get(0);
            if (data instanceof BaseAttributeInterface) {

                String placeId = ((BaseAttributeInterface)data).unionPlacementId();
                int type = ((BaseAttributeInterface)data).getAdSourcePlatform().ordinal();
                // unionAppIds may be null; an empty app id is used then.
                String appId = (this.unionAppIds != null) ?
                                       this.unionAppIds.get(Integer.valueOf(type)) : "";


                if (this.cacheMode) {


                    this.appIdList.add(appId);
                    this.placeIdList.add(placeId);
                    this.platformTypeList.add(type + "");
                } else {


                    LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
                    List placeIds = new ArrayList();
                    placeIds.add(placeId);
                    List appIds = new ArrayList();
                    appIds.add(appId);
                    List platforms = new ArrayList();
                    platforms.add(type + "");
                }
            }
        }

        if (this.cacheMode && this.expectedCount == this.reportedCount) {
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
        }
    }

    /**
     * Null or empty ids leave the existing entry for that platform untouched.
     */
    private void putPlatformId(Map<AdPlatform, String> map, AdPlatform platform, String id) {
        if (!StringUtils.isNullOrEmpty(id)) {
            map.remove(platform);
            map.put(platform, id);
        }
    }

    /**
     * Runs in cacheMode after each answer. The first call launches every remaining factory
     * together and sets requestCount; each later call finds the queue empty and raises failCount,
     * and when failCount reaches requestCount the load ends with a report check, the ready ads or
     * a failure.
     */
    private void loadNextBatch(int errorCode, String errorMsg, AdExtra extra) {
        int i;

        ABAdInternalFactory factory = getNextFactory();
        if (factory != null) {

            List<ABAdInternalFactory> batch = new ArrayList<ABAdInternalFactory>();
            // Each iteration peeks the head for its AdEventItem and then removes that same head
            // into the batch.
            for (i = 0; i < this.batchSize; i++) {
                ABAdInternalFactory preEntry = getNextFactory();
                AdEventItem reqInfo = createRequestInfo(preEntry);
                if (reqInfo != null) {

                    this.resultEntries.add(reqInfo);
                }


                this.requestCount++;
                batch.add(this.factoryQueue.removeFirst());
            }


            this.expectedCount = batch.size();

            Iterator<ABAdInternalFactory> iterator = batch.iterator();
            while (iterator.hasNext()) {

                ABAdInternalFactory entry = iterator.next();
                LogUtils.debugCaller(
                        getPlacementTag() +
                        PrefsConstants.decode(new byte[]{},
                                                            ""), false);
                // All batch requests are given the same remainingCount.
                startFactoryRequest(entry, this.remainingCount, this.adSlot, extra);
            }
        } else {

            this.failCount++;

            LogUtils.error(
                    getLogTag(),
                    getPlacementTag() +
                    PrefsConstants.decode(new byte[]{},
                                                        "") +
                    this.requestCount + PrefsConstants.decode(new byte[]{},"") + this.failCount,

                    true);



            // Every batch answer has arrived; the timer is cancelled and the ready ads decide the
            // result.
            if (this.requestCount <= this.failCount) {


                cancelTimer();
                List<ABReportData> reportList = buildReportDataList(this.readyList, this.unionPlacementMap, this.abPlacementId);


                LogUtils.error(
                        getLogTag(),
                        getPlacementTag() +
                        PrefsConstants.decode(new byte[]{},
                                                            "") +
                        reportList.size(),

                        true);



                for (int i1 = 0; i1 < reportList.size(); i1++) {

                    LogUtils.error(
                            getLogTag(),
                            getPlacementTag() +
                            PrefsConstants.decode(new byte[]{},
                                                                "") +
                            reportList.get(i1).getPlatform_type(),

                            true);
                }

                // Ads with report data go through the report check, whose answer in response
                // finishes the load; ready ads without report data are delivered directly.
                if (reportList.size() > 0) {

                    dispatchReport(this.dispatcher, reportList, extra);
                } else if (this.readyList != null && this.readyList
                        .size() > 0) {

                    reportLoadSuccess(this.readyList);
                } else {

                    reportLoadFail(AdConstants.CODE_FAIL, this.errorInfo, this.reqLinkData);


                }
            }
        }
    }

    /**
     * Starts one platform request: fills a request node and the platform fields of extra, appends
     * the request line to processInfo, then runs the faker check. A faked platform is skipped by
     * recursing into the next factoryQueue entry, or the load fails with CODE_ALL_FAKED if none is
     * left; otherwise doLoad performs the request. entry has to implement
     * ABFactoryPlatformInterface, or the cast throws.
     */
    private void startFactoryRequest(ABAdInternalFactory entry, int count, ABAdSlot slot, AdExtra extra) {
        ABFactoryPlatformInterface platformInfo = (ABFactoryPlatformInterface)entry;
        this.appId = platformInfo.getAppId();
        ABAdReqLinkData.ABAdUnionReqData reportEntry = new ABAdReqLinkData.ABAdUnionReqData();
        reportEntry.setStartTime("" + System.currentTimeMillis());
        reportEntry.setPlatformType("" + platformInfo.getPlatform().getPlatformType());
        reportEntry.setUnionAppId(platformInfo.getAppId());
        reportEntry.setTimeout(this.timedOut);
        reportEntry.setAd_count(count);

        // kABPlatform requests log the slot's AB timeout; union platforms log theirs only for
        // splash ads with a positive timeout.
        if (platformInfo.getPlatform().equals(AdPlatformType.BELLALOR)) {
            reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeABRequest.getNodeType());
            reportEntry.setUnionPlacementId(slot.getAbPlatformId());
            extra.setAdPlatform(AdPlatform.kABPlatform);
            extra.setUnionPlaceId(slot.getAbPlatformId());
            this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            this.unionPlaceId = slot.getAbPlatformId();
            this.timeoutStr = (slot.getABTimeout() / 1000.0D) + PrefsConstants.decode(new byte[]{}, "");
        } else if (platformInfo.getPlatform().equals(AdPlatformType.GDT)) {
            reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeGDTRequest.getNodeType());
            reportEntry.setUnionPlacementId(slot.getUnionPlacementMap().get(AdPlatform.kGDTPlatform));
            extra.setAdPlatform(AdPlatform.kGDTPlatform);
            extra.setUnionPlaceId(slot.getUnionPlacementMap().get(AdPlatform.kGDTPlatform));
            this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            this.unionPlaceId = slot.getUnionPlacementMap().get(AdPlatform.kGDTPlatform);
            this.timeoutStr = "";
            if (this.adType == AdType.SPLASH_AD.getAdType() && slot
                    .getGDTTimeout() > 0) {

                this.timeoutStr = (slot.getGDTTimeout() / 1000.0D) + PrefsConstants.decode(new byte[]{}, "");
            }
        } else if (platformInfo.getPlatform().equals(AdPlatformType.TT)) {
            reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeTTRequest.getNodeType());
            reportEntry.setUnionPlacementId(slot.getUnionPlacementMap().get(AdPlatform.kTTPlatform));
            extra.setAdPlatform(AdPlatform.kTTPlatform);
            extra.setUnionPlaceId(slot.getUnionPlacementMap().get(AdPlatform.kTTPlatform));
            this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            this.unionPlaceId = slot.getUnionPlacementMap().get(AdPlatform.kTTPlatform);
            this.timeoutStr = "";
            if (this.adType == AdType.SPLASH_AD.getAdType() && slot
                    .getTTTimeout() > 0) {

                this.timeoutStr = (slot.getTTTimeout() / 1000.0D) + PrefsConstants.decode(new byte[]{}, "");
            }
        } else if (platformInfo.getPlatform().equals(AdPlatformType.BD)) {
            reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeBaiduRequest.getNodeType());
            reportEntry.setUnionPlacementId(slot.getUnionPlacementMap().get(AdPlatform.kBDPlatform));
            extra.setAdPlatform(AdPlatform.kBDPlatform);
            extra.setUnionPlaceId(slot.getUnionPlacementMap().get(AdPlatform.kBDPlatform));
            this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            this.unionPlaceId = slot.getUnionPlacementMap().get(AdPlatform.kBDPlatform);
            this.timeoutStr = "";
            if (this.adType == AdType.SPLASH_AD.getAdType() && slot
                    .getBDTimeout() > 0) {

                this.timeoutStr = (slot.getBDTimeout() / 1000.0D) + PrefsConstants.decode(new byte[]{}, "");
            }
        } else if (platformInfo.getPlatform().equals(AdPlatformType.KS)) {
            reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeKSRequest.getNodeType());
            reportEntry.setUnionPlacementId(slot.getUnionPlacementMap().get(AdPlatform.kKSPlatform));
            extra.setAdPlatform(AdPlatform.kKSPlatform);
            extra.setUnionPlaceId(slot.getUnionPlacementMap().get(AdPlatform.kKSPlatform));
            this.platformTag = PrefsConstants.decode(new byte[]{}, "");
            this.unionPlaceId = slot.getUnionPlacementMap().get(AdPlatform.kKSPlatform);
            this.timeoutStr = "";
            if (this.adType == AdType.SPLASH_AD.getAdType() && slot
                    .getKSTimeout() > 0) {

                this.timeoutStr = (slot.getKSTimeout() / 1000.0D) + PrefsConstants.decode(new byte[]{}, "");
            }
        }
        // reqChain grows by one tag per request, including faked ones that are skipped.
        if (StringUtils.isNullOrEmpty(this.reqChain)) {

            this.reqChain = this.platformTag + PrefsConstants.decode(new byte[]{}, "");
        } else {

            this.reqChain += this.platformTag + PrefsConstants.decode(new byte[]{}, "");
        }
        this.reqLinkData.setAbAdUnionReqData(reportEntry);
        extra.setABAdReqLinkData(this.reqLinkData);



        // Marks the start used for the step duration in the matching response line.
        this.requestStartMs = System.currentTimeMillis();
        if (slot.getContext() != null) {
            this.deviceUid = ABAdSDK.getDeviceUid(slot.getContext());
        }
        // The header with flow id, device id and requested count is written once per log, by the
        // first request.
        if (StringUtils.isNullOrEmpty(this.processInfo)) {
            this.flowId = extra.getFlowUniqueId();
            this.processInfo = PrefsConstants.decode(new byte[]{}, "") + this.flowId + PrefsConstants.decode(new byte[]{}, "") + this.deviceUid + PrefsConstants.decode(new byte[]{}, "") + count + "\n";
        }

        this.processInfo = this.processInfo +
                           this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                           this.platformTag + PrefsConstants.decode(new byte[]{}, "") +
                           this.appId + PrefsConstants.decode(new byte[]{},
                                                         "") + this.unionPlaceId + PrefsConstants.decode(new byte[]{},
                                                                                                    ""

                                                                                                    ) +
                           this.requestStartMs;


        if (!StringUtils.isNullOrEmpty(this.timeoutStr)) {

            this.processInfo += PrefsConstants.decode(new byte[]{}, "") + this.timeoutStr + PrefsConstants.decode(new byte[]{}, "");
        } else {

            this.processInfo += PrefsConstants.decode(new byte[]{}, "");
        }

        boolean isFaked = false;
        boolean finalFaked = false;
        reportEntry.setIs_fake(PrefsConstants.decode(new byte[]{}, ""));
        // is_fake is marked if any entry for this platform is true; isFaked holds the last
        // matching entry's result.
        if (extra != null && extra.getAdFakerResults() != null) {
            for (int j = 0; j < extra.getAdFakerResults().size(); j++) {
                if (extra.getAdFakerResults().get(j).getPlatform_type()
                            .equals("" + extra.getAdPlatform().ordinal()))
                {
                    isFaked = extra.getAdFakerResults().get(j).isResult();
                    if (isFaked) {

                        reportEntry.setIs_fake(PrefsConstants.decode(new byte[]{}, ""));
                    }
                }
            }
        }

        reportEntry.setFilter_result(PrefsConstants.decode(new byte[]{}, ""));
        this.stepTimeMs = System.currentTimeMillis();
        // The faker check runs only for platforms whose ordinal is not 0; finalFaked needs both
        // the channel's fakerMap flag and a positive faker result.
        if (extra
                .getAdPlatform().ordinal() != 0) {

            boolean fakerEnabled;
            if (this.fakerMap != null && extra != null && this.fakerMap
                    .get(extra


                            .getAdPlatform().ordinal() + "") != null) {

                fakerEnabled = ((Boolean)this.fakerMap.get(extra

                                                            .getAdPlatform().ordinal() + "")).booleanValue();
                if (fakerEnabled && isFaked) {
                    reportEntry.setFilter_result(PrefsConstants.decode(new byte[]{}, ""));
                    finalFaked = true;
                }
            } else {
                fakerEnabled = false;
            }

            extra.setFinalFakerResult(finalFaked);
            if (finalFaked) {

                long calculatedTime = this.stepTimeMs - this.requestStartMs;
                this.processInfo =

                        this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                        this.platformTag + PrefsConstants.decode(new byte[]{}, "") +
                        fakerEnabled + PrefsConstants.decode(new byte[]{}, "") + isFaked + PrefsConstants.decode(new byte[]{},
                                                                                                           "") + finalFaked +

                        PrefsConstants.decode(new byte[]{}, "") + this.stepTimeMs + PrefsConstants.decode(new byte[]{}, "") + calculatedTime + PrefsConstants.decode(new byte[]{},
                                                                                                                                                                    "");
            } else {

                this.processInfo = this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{},
                                                                       "") + this.platformTag +

                                   PrefsConstants.decode(new byte[]{}, "") + fakerEnabled + PrefsConstants.decode(new byte[]{},
                                                                                                 "") + isFaked + PrefsConstants.decode(new byte[]{},
                                                                                                                                  "") + finalFaked +
                                   PrefsConstants.decode(new byte[]{}, "");
            }
        }




        // A faked platform is not requested; the next factoryQueue entry starts with the same
        // extra, repeating until one is not faked or the queue is empty.
        if (finalFaked) {

            if (this.factoryQueue == null ||
                this.factoryQueue.size() <= 0) {



                cancelTimer();
                reportLoadFail(AdConstants.CODE_ALL_FAKED, getPlacementTag() + AdConstants.DESC_ALL_FAKED, this.reqLinkData);

                return;
            }
            startFactoryRequest(this.factoryQueue.removeFirst(), this.remainingCount, this.adSlot, extra);


        } else {

            doLoad(entry, count, slot, extra);
        }
    }

    /**
     * Ends a serial load: ready ads are delivered; otherwise it fails with CODE_ALL_FILTERED when
     * report checks rejected ads, or CODE_FAIL with the collected errorInfo. Statistics are sent
     * even when callback is null.
     */
    private void finishWithCache(AdExtra extra) {
        String msg;
        int code;
        cancelTimer();
        if (this.callback != null) {
            if (this.readyList.size() > 0) {

                extra.setFrequencyReqInfo(extra.getFrequencyReqInfo() + PrefsConstants.decode(new byte[]{},"") + this.readyList
                        .size());
                reportLoadSuccess(this.readyList);
            } else {

                if (this.noFillCount > 0) {

                    this.errorInfo = PrefsConstants.decode(new byte[]{}, "");
                    code = AdConstants.CODE_ALL_FILTERED;
                    msg = AdConstants.DESC_ALL_FILTERED;
                } else {

                    code = AdConstants.CODE_FAIL;
                    msg = this.errorInfo;
                }
                reportLoadFail(code, msg, this.reqLinkData);

                LogUtils.error(getLogTag(), this.errorInfo, true);
            }
        }

        AdReportSender.reportEventList(this.abPlacementId, this.resultEntries, extra);
    }

    /**
     * Peeks at the head without removing it; returns null on an empty queue.
     */
    private ABAdInternalFactory getNextFactory() {
        if (this.factoryQueue.isEmpty()) {
            return null;
        }
        return this.factoryQueue.getFirst();
    }

    /**
     * timer is null until start() passes the flow switch, so this check keeps the early failure
     * path working.
     */
    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public ABLogicFetchDataCallback getFetchCallback() {
        return this.fetchCallback;
    }

    /**
     * Returning null leaves an ad out of the report check; buildReportDataList drops nulls.
     */
    public abstract ABReportData buildReportData(Object ad, Map<AdPlatform, String> placementMap, String placementId);

    @NonNull
    public abstract String getLogTag();

    @NonNull
    public abstract Context getContext();

    @NonNull
    public abstract String getPlacementTag();

    /**
     * The controller advances only when fetchCallback reports back, so the load has to end in one
     * of its AdExtra overloads for onLoadResult to run.
     */
    @NonNull
    public abstract void doLoad(ABAdInternalFactory factory, int count, ABAdSlot slot, AdExtra extra);

    /**
     * ads has to be non-null; an empty result means callers skip the report check.
     */
    public List<ABReportData> buildReportDataList(List ads, Map<AdPlatform, String> placementMap, String placementId) {
        List reportDataList = new ArrayList();

        for (int i = 0; i < ads.size(); i++) {
            ABReportData report = buildReportData(ads.get(i), placementMap, placementId);
            if (report != null)
                reportDataList.add(report);
        }
        return reportDataList;
    }

    /**
     * Entry point for one load. It resets per-load state, checks the config, takes the first
     * factory, applies the placement sort (switches, timeouts, channels, method and faker maps)
     * and rebuilds factoryQueue from it, prepares reqLinkData, arms the timer and requests the
     * first factory. The first factory comes from the config's deque before the rebuild, while
     * later requests use the rebuilt queue.
     */
    public void start(ABLogicConfig data) {
        // 初始化本次请求流程使用的 extra 对象
        AdExtra extra = new AdExtra();
        extra.setAdPlatform(AdPlatform.kABPlatform);
        String uniqueId = DeviceRequestInfo.generateRequestId();
        extra.setFlowUniqueId(uniqueId);
        LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + uniqueId, true);

        // Fields not reset in start(), such as processInfo, timedOut, hasFirstAd and pendingList,
        // keep their values if the same instance starts again.
        this.errorInfo = "";
        this.noFillCount = 0;
        this.isFaker = false;

        this.adSlot = data.getAdSlot();
        this.isLinkage = data.isLinkage();
        this.callback = data.getCallBack();
        this.adCount = data.getAdCount();
        this.remainingCount = this.adCount;
        this.unionPlacementMap = this.adSlot.getUnionPlacementMap();
        this.abPlacementId = this.adSlot.getAbPlatformId();
        this.factoryQueue = data.getABAdFactoryDeque();
        this.adType = data.getAdType();
        this.sortLists = data.getSortLists();
        ArgumentChecks.checkNonNegative(this.adType);
        ArgumentChecks.checkContext(this.adSlot.getContext());
        ArgumentChecks.checkCallback(this.callback);
        ArgumentChecks.checkPlatformMap(this.unionPlacementMap);
        ArgumentChecks.checkSlot(this.adSlot);
        ArgumentChecks.checkCondition(this.isLinkage, this.abPlacementId);
        ArgumentChecks.checkNotEmpty(this.factoryQueue);
        ABAdInternalFactory factory = this.factoryQueue.removeFirst();
        ArgumentChecks.checkPlatformFactory(factory);
        // Linked loads use an empty placement id for the sort lookup and the link data.
        if (this.isLinkage) this.abPlacementId = "";
        SortCache.setSortMap(AbAdConfigManager.getInstance().getPlacementSortMap());
        ABAdPlacementSort placementSort = SortCache.getPlacementSort(this.abPlacementId);
        if (placementSort != null) {
            this.flowSwitch = placementSort.isFlow_switch();
            this.isFaker = placementSort.isFaker();
            // Seconds strings become milliseconds, so "2.5" gives 2500; a non-numeric string makes
            // parseDouble throw NumberFormatException.
            if (!StringUtils.isNullOrEmpty(placementSort.getTotal_time_out_sd())) {
                this.totalTimeout = (int)(Double.parseDouble(placementSort.getTotal_time_out_sd()) * 1000.0D);
            }
            if (!StringUtils.isNullOrEmpty(placementSort.getTime_out_sd())) {
                this.abTimeout = (int)(Double.parseDouble(placementSort.getTime_out_sd()) * 1000.0D);
            }
            // The same selected-platform list is stored under every key from 1 to
            // AdType.values().length, so 5 ad types give keys 1 through 5.
            int size = AdType.values().length + 1;
            Map<Integer, List<Integer>> newSort = new ConcurrentHashMap<Integer, List<Integer>>();
            if (placementSort.getChannels() != null) {

                List<Integer> types = new ArrayList<Integer>();
                LinkedHashMap<String, Boolean> methodMap = new LinkedHashMap<String, Boolean>();
                this.fakerMap = new LinkedHashMap();
                for (int i = 0; i < placementSort.getChannels().size(); i++) {
                    // Only selected channels contribute platforms, timeouts, placement ids and
                    // entries in the two flag maps.
                    if (placementSort.getChannels().get(i).isSelect()) {
                        types.add(Integer.valueOf(placementSort
                                                              .getChannels().get(i).getPlatform_type()));
                        if (placementSort
                                .getChannels().get(i).getPlatform_type() == AdPlatform.kGDTPlatform.ordinal()) {
                            if (!StringUtils.isNullOrEmpty(placementSort
                                                                    .getChannels().get(i).getTime_out_sd())) {
                                this.gdtTimeout = (int)(Double.parseDouble(placementSort
                                                                                   .getChannels().get(i).getTime_out_sd()) * 1000.0D);
                            }
                            this.gdtPlaceId = placementSort
                                    .getChannels().get(i).getUnion_place_id();
                            putPlatformId(this.unionPlacementMap, AdPlatform.kGDTPlatform, this.gdtPlaceId);
                        } else if (placementSort
                                .getChannels().get(i).getPlatform_type() == AdPlatform.kTTPlatform.ordinal()) {
                            if (!StringUtils.isNullOrEmpty(placementSort
                                                                    .getChannels().get(i).getTime_out_sd())) {
                                this.ttTimeout = (int)(Double.parseDouble(placementSort
                                                                                   .getChannels().get(i).getTime_out_sd()) * 1000.0D);
                            }
                            this.ttPlaceId = placementSort
                                    .getChannels().get(i).getUnion_place_id();
                            putPlatformId(this.unionPlacementMap, AdPlatform.kTTPlatform, this.ttPlaceId);
                        } else if (placementSort
                                .getChannels().get(i).getPlatform_type() == AdPlatform.kBDPlatform.ordinal()) {
                            if (!StringUtils.isNullOrEmpty(placementSort
                                                                    .getChannels().get(i).getTime_out_sd())) {
                                this.bdTimeout = (int)(Double.parseDouble(placementSort
                                                                                  .getChannels().get(i).getTime_out_sd()) * 1000.0D);
                            }
                            this.bdPlaceId = placementSort
                                    .getChannels().get(i).getUnion_place_id();
                            putPlatformId(this.unionPlacementMap, AdPlatform.kBDPlatform, this.bdPlaceId);
                        } else if (placementSort
                                .getChannels().get(i).getPlatform_type() == AdPlatform.kKSPlatform.ordinal()) {
                            if (!StringUtils.isNullOrEmpty(placementSort
                                                                    .getChannels().get(i).getTime_out_sd())) {
                                this.ksTimeout = (int)(Double.parseDouble(placementSort
                                                                                  .getChannels().get(i).getTime_out_sd()) * 1000.0D);
                            }
                            this.ksPlaceId = placementSort
                                    .getChannels().get(i).getUnion_place_id();
                            putPlatformId(this.unionPlacementMap, AdPlatform.kKSPlatform, this.ksPlaceId);
                        }
                        methodMap.put(placementSort
                                .getChannels().get(i).getPlatform_type() + "", Boolean.valueOf(placementSort
                                                                                                         .getChannels().get(i).isReview_status()));
                        this.fakerMap.put(placementSort
                                .getChannels().get(i).getPlatform_type() + "", Boolean.valueOf(placementSort
                                                                                                         .getChannels().get(i).isFaker()));
                    }
                }
                // The method map goes onto the placement sort object and from there into
                // AbAdConfigManager below.
                placementSort.setMethods(methodMap);
                this.adSlot.setUnionPlacementMap(this.unionPlacementMap);
                for (int j = 1; j < size; j++) {
                    newSort.put(Integer.valueOf(j), types);
                }
            }
            AbAdConfigManager.getInstance().updateSortList(null);
            AbAdConfigManager.getInstance().updateSortList(newSort);
            AbAdConfigManager.getInstance().updateMethodMap(null);
            AbAdConfigManager.getInstance().updateMethodMap(placementSort.getMethods());
            // Later requests use this queue, built from the ad type and the merged placement map.
            this.factoryQueue = ABAdFactoryImpl.createFactories(this.adType, this.unionPlacementMap);
            this.sortLists = AbAdConfigManager.getInstance().getListByAdPlacementId(this.abPlacementId);
        }
        this.methodMap = AbAdConfigManager.getInstance().getMethodMap();

        this.strictReportCheck = PrefsUtils.getBooleanWithDefault(StringConfig.Keys.STRICT_REPORT_CHECK, false);
        this.forceReportCheck = PrefsUtils.getBooleanWithDefault(StringConfig.Keys.FORCE_REPORT_CHECK, false);

        this.unionAppIds = AbAdConfigManager.getInstance().getUnionAppIdMap();
        // Builds the three id lists in sortLists order; a platform without an app id adds null to
        // appIdStrs.
        for (Iterator<Integer> iterator = this.sortLists.iterator(); iterator.hasNext(); ) {
            int hh = iterator.next().intValue();
            this.appIdStrs.add(this.unionAppIds.get(Integer.valueOf(hh)));
            Set<AdPlatform> ksId = this.unionPlacementMap.keySet();
            for (Iterator<AdPlatform> iterator2 = ksId.iterator(); iterator2.hasNext(); ) {
                AdPlatform ad = iterator2.next();
                if (ad.ordinal() == hh) {
                    this.placeIdStrs.add(this.unionPlacementMap.get(ad));

                    break;
                }
            }
            this.platformStrs.add(hh + "");
        }


        this.requestStartStr = "" + System.currentTimeMillis();
        this.reqLinkData = new ABAdReqLinkData();
        this.reqLinkData.setAdType(this.adType);
        this.reqLinkData.setPlacementId(this.abPlacementId);

        // Only positive configured values override the slot; reqLinkData then records the slot's
        // effective timeouts.
        if (this.totalTimeout > 0) this.adSlot.setTimeout(this.totalTimeout);

        if (this.abTimeout > 0) this.adSlot.setABTimeout(this.abTimeout);

        if (this.gdtTimeout > 0) this.adSlot.setGDTTimeout(this.gdtTimeout);

        if (this.ttTimeout > 0) this.adSlot.setTTTimeout(this.ttTimeout);

        if (this.bdTimeout > 0) this.adSlot.setBDTimeout(this.bdTimeout);

        if (this.ksTimeout > 0) this.adSlot.setKSTimeout(this.ksTimeout);

        this.reqLinkData.setTotalTimeout(this.adSlot.getTimeout());
        this.reqLinkData.setAbTimeout(this.adSlot.getABTimeout());
        this.reqLinkData.setGdtTimeout(this.adSlot.getGDTTimeout());
        this.reqLinkData.setTtTimeout(this.adSlot.getTTTimeout());
        this.reqLinkData.setBdTimeout(this.adSlot.getBDTimeout());
        this.reqLinkData.setKsTimeout(this.adSlot.getKSTimeout());

        // Counted after the rebuild, so it equals the size of the queue loadNextBatch will drain.
        this.batchSize = this.factoryQueue.size();
        this.resultEntries.clear();
        this.readyList.clear();
        this.collectedAds.clear();
        this.requestCount = 0;
        this.failCount = 0;
        this.dispatcher = new AdEventFacade(this);

        // A closed flow fails before the timer exists, so no timeout can fire for this load.
        if (!this.flowSwitch) {

            cancelTimer();
            reportLoadFail(AdConstants.CODE_FLOW_CLOSED, getPlacementTag() + AdConstants.DESC_FLOW_CLOSED, this.reqLinkData);
            return;
        }
        // On expiry timedOut stops further requests. cacheMode delivers just the first ad when the
        // first request succeeded and otherwise reports a timeout even with batch ads waiting;
        // serial mode delivers everything ready; with nothing ready the load fails with
        // CODE_TIMEOUT.
        this.timer = new CountdownTimer(getContext(), this.adSlot.getTimeout(), new CountdownTimer.Callback() {
            @Override
            public void onTick(int remainMillis) {
            }

            @Override
            public void onOver() {
                AdRequestController.this.timedOut = true;
                if (AdRequestController.this.readyList.size() > 0) {
                    if (AdRequestController.this.cacheMode) {


                        if (AdRequestController.this.hasFirstAd) {
                            List<Object> firstList = new ArrayList();
                            firstList.add(AdRequestController.this.readyList.get(0));
                            AdRequestController.this.reportLoadSuccess(firstList);
                        } else {


                            AdRequestController.this.reportLoadFail(AdConstants.CODE_TIMEOUT, AdRequestController.this.getPlacementTag() + AdConstants.DESC_TIMEOUT, AdRequestController.this.reqLinkData);
                        }
                    } else {


                        AdRequestController.this.reportLoadSuccess(AdRequestController.this.readyList);
                        LogUtils.error(
                                AdRequestController.this.getLogTag(),
                                PrefsConstants.decode(new byte[]{}, "") + AdRequestController.this
                                        .getPlacementTag() +
                                PrefsConstants.decode(new byte[]{}, ""
                                        ) +
                                AdRequestController.this.readyList.size() +
                                PrefsConstants.decode(new byte[]{}, ""), true);
                    }
                } else {


                    AdRequestController.this.reportLoadFail(AdConstants.CODE_TIMEOUT, AdRequestController.this.getPlacementTag() + AdConstants.DESC_TIMEOUT, AdRequestController.this.reqLinkData);
                }
                // Statistics are sent on timeout whatever the outcome.
                AdReportSender.reportEventList(AdRequestController.this.adSlot.getAbPlatformId(), AdRequestController.this
                        .resultEntries, extra);
            }
        });
        this.timer.start();

        // Set before the first request so its answer takes the first-answer branch of
        // onLoadResult.
        this.inFlight = true;
        LogUtils.debugCaller(getPlacementTag() + PrefsConstants.decode(new byte[]{}, ""), false);

        // Total durations in the final log lines are measured from this point.
        this.batchStartMs = System.currentTimeMillis();
        startFactoryRequest(factory, this.remainingCount, this.adSlot, extra);

    }

    /**
     * Queues report items for the check: each becomes a report-request node with one ad and a
     * processInfo line, then the whole list goes to dispatcher.reportData. Items accumulate in
     * reportDataList across calls, and response and fail walk that list from its start.
     */
    public void dispatchReport(AdEventFacade dispatcher, List<ABReportData> reportDataList, AdExtra extra) {
        this.reportDataList.addAll(reportDataList);
        for (int i = 0; i < reportDataList.size(); i++) {
            ABAdReqLinkData.ABAdUnionReqData reportEntry = new ABAdReqLinkData.ABAdUnionReqData();
            reportEntry.setStartTime("" + System.currentTimeMillis());
            reportEntry.setUnionAppId(reportDataList.get(i).getUnion_app_id());
            reportEntry.setUnionPlacementId(reportDataList.get(i).getUnion_place_id());
            reportEntry.setPlatformType(reportDataList.get(i).getPlatform_type());
            reportEntry.setGetAd(true);
            reportEntry.setAd_count(1);
            // requestStartMs is reset per item, so the response lines measure from the last
            // dispatch.
            this.requestStartMs = System.currentTimeMillis();
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + reportDataList.get(i).getUnion_app_id(), true);
            if (reportDataList.get(i) != null) {
                if ((AdPlatformType.GDT.getPlatformType() + "")
                        .equals(reportDataList.get(i).getPlatform_type())) {

                    reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeGDTReportRequest
                                                    .getNodeType());
                    this.platformTag = PrefsConstants.decode(new byte[]{}, "");
                } else if ((AdPlatformType.TT.getPlatformType() + "")
                        .equals(reportDataList.get(i).getPlatform_type())) {

                    reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeTTReportRequest
                                                    .getNodeType());
                    this.platformTag = PrefsConstants.decode(new byte[]{}, "");
                } else if ((AdPlatformType.BD.getPlatformType() + "")
                        .equals(reportDataList.get(i).getPlatform_type())) {

                    reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeBaiduReportRequest
                                                    .getNodeType());
                    this.platformTag = PrefsConstants.decode(new byte[]{}, "");
                } else if ((AdPlatformType.KS.getPlatformType() + "")
                        .equals(reportDataList.get(i).getPlatform_type())) {

                    reportEntry.setNodeType(ReportNodeType.BellaLorNodeTypeKSReportRequest
                                                    .getNodeType());
                    this.platformTag = PrefsConstants.decode(new byte[]{}, "");
                }
            }
            this.reqLinkData.setAbAdUnionReqData(reportEntry);


            this.processInfo = this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                               this.platformTag + PrefsConstants.decode(new byte[]{},
                                                                    "") + this.requestStartMs +

                               PrefsConstants.decode(new byte[]{}, "");
        }


        dispatcher.reportData(reportDataList, extra);
    }

    /**
     * Report-check failure. For type 112 each dispatched item gets a response node with canShow
     * false and the error; the load resumes only when checking is strict, forced or the platform
     * is disabled, because otherwise it already went on in onLoadResult. Type 121 is only logged.
     */
    @Override
    public void fail(int errorCode, String errorMsg, int requestType, Object data, Exception exception) {
        StringBuilder stringBuilder;
        if (requestType == 121) {
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
        } else if (requestType == 112) {
            AdExtra adExtra = null;
            if (data instanceof AdExtra)
                adExtra = (AdExtra)data;
            String logTag = getLogTag();
            stringBuilder = new StringBuilder();
            stringBuilder.append(PrefsConstants.decode(new byte[]{}, ""));
            stringBuilder.append(getPlacementTag());
            stringBuilder.append(PrefsConstants.decode(new byte[]{}, ""));
            LogUtils.error(logTag, stringBuilder.toString(), false);
            for (int i = 0; i < this.reportDataList.size(); i++) {
                ABAdReqLinkData.ABAdUnionReqData unionReqData = new ABAdReqLinkData.ABAdUnionReqData();
                unionReqData.setUnionAppId(this.reportDataList.get(i).getUnion_app_id());
                unionReqData.setUnionPlacementId(this.reportDataList.get(i).getUnion_place_id());
                unionReqData.setPlatformType(this.reportDataList.get(i).getPlatform_type());
                LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + this.reportDataList.get(i).getPlatform_type(), true);
                LogUtils.errorCaller(PrefsConstants.decode(new byte[]{},
                        ""
                ) + AdPlatformType.KS.getPlatformType(), true);
                if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.GDT.getPlatformType()) {

                    unionReqData.setNodeType(ReportNodeType.BellaLorNodeTypeGDTReportResponse
                            .getNodeType());
                } else if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.TT.getPlatformType()) {

                    unionReqData.setNodeType(ReportNodeType.BellaLorNodeTypeTTReportResponse
                            .getNodeType());
                } else if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.BD.getPlatformType()) {

                    unionReqData.setNodeType(ReportNodeType.BellaLorNodeTypeBaiduReportResponse
                            .getNodeType());
                } else if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.KS.getPlatformType()) {
                    LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + AdPlatformType.KS.getPlatformType(), true);

                    unionReqData.setNodeType(ReportNodeType.BellaLorNodeTypeKSReportResponse
                            .getNodeType());
                }
                unionReqData.setCanShow(false);
                unionReqData.setGetAd(true);
                unionReqData.setEndTime("" + System.currentTimeMillis());
                unionReqData.setTimeout(this.timedOut);
                unionReqData.setErrorStr(errorMsg);
                unionReqData.setErrorCode(errorCode);
                this.reqLinkData.setAbAdUnionReqData(unionReqData);
            }


            boolean methodEnabled = true;


            if (this.methodMap.get("" + this.extra.getAdPlatform().ordinal()) != null) {


                methodEnabled = ((Boolean)this.methodMap.get("" + this.extra.getAdPlatform()
                        .ordinal())).booleanValue();
            }


            if (this.strictReportCheck || this.forceReportCheck || !methodEnabled) {


                // cacheMode has no more factories to ask, so a failed check ends the load.
                if (this.cacheMode) {

                    if (this.callback != null) {

                        reportLoadFail(AdConstants.CODE_REPORT_FAIL, AdConstants.DESC_REPORT_FAIL, this.reqLinkData);
                    }
                } else {


                    if (this.timedOut) {

                        submitLinkData(this.reqLinkData);
                    }
                    // Pending ads are dropped instead of reaching readyList, and the next factory
                    // is tried; after a timeout tryLoadNext returns at once.
                    this.pendingList.clear();

                    tryLoadNext(errorCode, errorMsg, adExtra);
                }
            }
        }
    }

    /**
     * Report-check answer, a JSON list of booleans matched to items by index. In cacheMode it
     * selects the final ads and ends the load; in serial mode it logs a node per item and, when
     * checking gates the ads, moves approved pending ads into readyList and asks the next factory.
     */
    @Override
    public void response(int requestType, Object result, String message, Object data) {
        List selected;
        StringBuilder stringBuilder;
        if (requestType == 121) {
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
        } else if (requestType == 112) {
            AdExtra adExtra = null;
            if (data instanceof AdExtra)
                adExtra = (AdExtra)data;
            String logTag = getLogTag();
            stringBuilder = new StringBuilder();
            stringBuilder.append(PrefsConstants.decode(new byte[]{}, ""));
            stringBuilder.append(getPlacementTag());
            stringBuilder.append(PrefsConstants.decode(new byte[]{}, ""));
            stringBuilder.append(result.toString());
            LogUtils.error(logTag, stringBuilder.toString(), true);

            if (this.cacheMode) {
                // Gson parses the answer into a List<Boolean>; the counting loop below only feeds
                // the log, and its exceptions are caught.
                List<Boolean> followBdBooleanList = (List)(new Gson()).fromJson(result.toString(), (new TypeToken<List<Boolean>>() {


                        }).getType());

                try {

                    int len = followBdBooleanList.size();
                    int count = 0;
                    for (Iterator<Boolean> iterator = followBdBooleanList.iterator(); iterator.hasNext(); ) {
                        Boolean same = iterator.next();
                        if (same != null && same.booleanValue()) {

                            count++;
                        }
                    }
                    LogUtils.errorCaller(
                            PrefsConstants.decode(new byte[]{}, "") + len + PrefsConstants.decode(new byte[]{},"") + count, false);
                } catch (Exception exception) {

                    LogUtils.errorCaller(Log.getStackTraceString(exception), false);
                }

                selected = new ArrayList();

                // The first request's ad skips the check and leads the result; removing it lines
                // the flags up with the batch ads, flag i belonging to readyList[i].
                if (this.hasFirstAd) {

                    selected.add(this.readyList.get(0));
                    this.readyList.remove(0);
                }


                // Batch ads [B, C, D] with flags [true, false, true] leave [B, D]; ads or flags
                // beyond the shorter list are ignored.
                List<Object> filtered = new ArrayList();
                for (int i = 0; i < this.readyList.size() && i < followBdBooleanList
                        .size(); i++) {

                    if (followBdBooleanList.get(i).booleanValue()) {

                        filtered.add(this.readyList.get(i));
                    }
                }


                // 按平台排序从通过校验的广告中挑选，直到满足数量
                for (int i = 0; i < this.sortLists.size() && selected
                        .size() <

                                                              this.adCount; i++) {
                    // With sortLists [3, 1] and approved ads from platforms 1 and 3, the
                    // platform-3 ad is picked first; ads from unlisted platforms are not picked.
                    for (int j = 0; j < filtered.size(); j++) {

                        int slotIndex = platformIndexOf(filtered.get(j));
                        int k = this.sortLists.get(i).intValue();
                        if (slotIndex == k) {
                            if (selected.size() >= this.adCount) {

                                break;
                            }
                            selected.add(filtered.get(j));
                        }
                    }
                }




                // Each approved ad raises flag on its platform's AdEventItem before the statistics
                // are sent.
                for (int i = 0; i < filtered.size(); i++) {

                    int slotIndex = platformIndexOf(filtered.get(i));
                    Iterator<AdEventItem> iterator = this.resultEntries.iterator();
                    while (iterator.hasNext()) {
                        AdEventItem adEventItem = iterator.next();
                        if (adEventItem.startTime == slotIndex) {

                            adEventItem.flag++;

                            break;
                        }
                    }
                }
                AdReportSender.reportEventList(this.abPlacementId, this.resultEntries, adExtra);
                boolean anyPassed = false;
                Iterator<Boolean> iterator1 = followBdBooleanList.iterator();
                while (iterator1.hasNext()) {
                    Boolean same = iterator1.next();
                    if (same != null && same.booleanValue()) {

                        anyPassed = true;

                        break;
                    }
                }
                // No approved ad and no first-request ad ends with CODE_ALL_FILTERED; otherwise
                // the selection, possibly just the first ad, is delivered.
                if (!anyPassed && !this.hasFirstAd) {

                    this.errorInfo = PrefsConstants.decode(new byte[]{}, "");
                    reportLoadFail(AdConstants.CODE_ALL_FILTERED, AdConstants.DESC_ALL_FILTERED, this.reqLinkData);

                    return;
                }
                reportLoadSuccess(selected);
            } else {


                List followBdBooleanList = (List)(new Gson()).fromJson(result.toString(), (new TypeToken<List<Boolean>>() {


                        }).getType());

                // Nodes are written only when there are at least as many answers as report items;
                // flag i sets canShow of item i.
                if (followBdBooleanList != null && followBdBooleanList.size() > 0 &&
                    this.reportDataList
                            .size() <= followBdBooleanList.size()) {

                    for (int i = 0; i < followBdBooleanList.size(); i++) {

                        Boolean unionReqData = (Boolean)followBdBooleanList.get(i);
                        ABAdReqLinkData.ABAdUnionReqData unionReqData1 = new ABAdReqLinkData.ABAdUnionReqData();
                        unionReqData1.setUnionAppId(this.reportDataList.get(i).getUnion_app_id());
                        unionReqData1.setUnionPlacementId(this.reportDataList.get(i).getUnion_place_id());
                        unionReqData1.setPlatformType(this.reportDataList.get(i).getPlatform_type());
                        unionReqData1.setAd_count(1);
                        if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.GDT.getPlatformType()) {

                            unionReqData1.setNodeType(ReportNodeType.BellaLorNodeTypeGDTReportResponse
                                                              .getNodeType());
                            this.platformTag = PrefsConstants.decode(new byte[]{},
                                                                                  "");
                        } else if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.TT.getPlatformType()) {

                            unionReqData1.setNodeType(ReportNodeType.BellaLorNodeTypeTTReportResponse
                                                              .getNodeType());
                            this.platformTag = PrefsConstants.decode(new byte[]{},
                                                                                  "");
                        } else if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.BD.getPlatformType()) {

                            unionReqData1.setNodeType(ReportNodeType.BellaLorNodeTypeBaiduReportResponse
                                                              .getNodeType());
                            this.platformTag = PrefsConstants.decode(new byte[]{},
                                                                                  "");
                        } else if (Integer.parseInt(this.reportDataList.get(i).getPlatform_type()) == AdPlatformType.KS.getPlatformType()) {

                            unionReqData1.setNodeType(ReportNodeType.BellaLorNodeTypeKSReportResponse
                                                              .getNodeType());
                            this.platformTag = PrefsConstants.decode(new byte[]{},
                                                                                  "");
                        }
                        unionReqData1.setGetAd(true);
                        unionReqData1.setCanShow(unionReqData.booleanValue());
                        unionReqData1.setEndTime("" + System.currentTimeMillis());
                        unionReqData1.setTimeout(this.timedOut);
                        this.reqLinkData.setAbAdUnionReqData(unionReqData1);
                        this.stepTimeMs = System.currentTimeMillis();


                        String isShow = unionReqData.booleanValue() ? PrefsConstants.decode(new byte[]{}, "") : PrefsConstants.decode(new byte[]{}, "");
                        long calculatedTime = this.stepTimeMs - this.requestStartMs;
                        this.processInfo =

                                this.processInfo + this.seqNo++ + PrefsConstants.decode(new byte[]{}, "") +

                                this.platformTag + PrefsConstants.decode(new byte[]{}, "") +
                                isShow + PrefsConstants.decode(new byte[]{},
                                                                    "") + this.stepTimeMs +

                                PrefsConstants.decode(new byte[]{}, "") + calculatedTime + PrefsConstants.decode(new byte[]{},
                                                                                                                 ""
                                                                                                                 );
                    }
                }

                boolean methodEnabled = true;


                if (this.methodMap.get(
                        "" + this.extra.getAdPlatform().ordinal()) != null) {


                    methodEnabled = ((Boolean)this.methodMap.get("" + this.extra.getAdPlatform()
                            .ordinal())).booleanValue();
                }


                // Same gate as in onLoadResult: in this case the pending ads were waiting for this
                // answer.
                if (this.strictReportCheck || this.forceReportCheck || !methodEnabled) {

                    int readyBefore = this.readyList.size();
                    if (followBdBooleanList != null &&
                        followBdBooleanList.size() > 0) {

                        // Flag n approves pendingList[n]; flags past the end of pendingList are
                        // ignored.
                        for (int n = 0; n < followBdBooleanList.size(); n++) {
                            if (((Boolean)followBdBooleanList
                                    .get(n)).booleanValue() && n <=
                                                               this.pendingList.size() - 1)

                                this.readyList.add(this.pendingList.get(n));
                        }
                    }
                    if (followBdBooleanList != null &&
                        followBdBooleanList.size() > 0) {

                        // Only the first flag decides whether noFillCount rises.
                        Boolean followBd = (Boolean)followBdBooleanList.get(0);
                        if (followBd != null &&
                            !followBd
                                    .booleanValue()) {

                            this.noFillCount++;
                        }
                    }

                    if (this.pendingList.size() > 0) {


                        int slotIndex = platformIndexOf(this.pendingList.get(0));
                        for (AdEventItem adEventItem : this.resultEntries) {
                            if (adEventItem.startTime == slotIndex) {

                                // Each true flag counts once on the AdEventItem of the first
                                // pending ad's platform.
                                Iterator<Boolean> iterator = followBdBooleanList.iterator();

                                while (iterator.hasNext()) {

                                    Boolean informationFollowBoolean = iterator


                                            .next();

                                    if (informationFollowBoolean != null &&
                                        informationFollowBoolean
                                                .booleanValue())
                                        adEventItem.flag++;
                                }
                                break;
                            }
                        }
                    }
                    this.pendingList.clear();
                    // remainingCount falls by the approved ads, so 2 approved out of 3 pending
                    // lower it from 3 to 1.
                    this.remainingCount -= this.readyList.size() - readyBefore;
                    LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + this.remainingCount, true);
                    LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + this.readyList.size(), true);
                    if (this.timedOut) {

                        submitLinkData(this.reqLinkData);
                    }
                    // Continue serially; tryLoadNext finishes the load when enough ads are ready
                    // or no factory is left.
                    tryLoadNext(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, adExtra);
                }
            }
        }
    }
}
