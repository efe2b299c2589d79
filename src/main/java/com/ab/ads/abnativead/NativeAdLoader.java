/*
 * Loads native ads for a list of slot ids, turns the server reply into ABAdNative and
 * ABAdNativeExpress objects, and reports impressions and clicks for them. loadAd throttles repeat
 * requests to one per 20 seconds and then takes its data from a pre-request map, a stored prefs
 * entry, a module cache bean or a fresh request. Results come back through response() and fail()
 * keyed by request code: 105 carries the ad data, 111 carries a template for ads that need one,
 * 106 confirms an impression and 107 only logs. When templates are needed, expectedCount and
 * receivedCount decide when the listener is told the load finished. A countdown started before
 * each request reports a timeout, and timeUp then stops later 105 results from reporting again.
 */
package com.ab.ads.abnativead;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import decoder.StringDecoder2;

import com.ab.ads.AdConstants;
import com.ab.ads.AdEventFacade;
import com.ab.ads.AdTypeKey;
import com.ab.ads.AdLoader;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.bellalor.modulebase.ModuleBaseContext;
import com.ab.ads.entity.ABAdCacheBean;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.TmpPlacementIdBean;
import com.ab.ads.entity.express.ExpressAdBean;
import com.bellalor.commonlib.utils.CountdownTimer;
import com.bellalor.commonlib.utils.DateUtils2;
import com.bellalor.commonlib.utils.GsonUtils;
import com.bellalor.commonlib.utils.JsonUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;
import com.google.gson.ab.internal.LinkedTreeMap;
import com.google.gson.ab.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-placement ad data, the built ad objects and the timeout and counting state for one
 * load; the listener from the superclass receives every success, error and fail callback.
 */
public class NativeAdLoader extends AdLoader {

    private static final String TAG2 = StringDecoder2.decode(new byte[]{}, "") + NativeAdLoader.class.getSimpleName();
    private static final String NATIVE_TAG = ABAdNative.class.getSimpleName();
    private Map<NativeAdLoader, WeakReference<View>> viewAdMap = new HashMap<>();
    private WeakHashMap<View, NativeAdLoader> viewToAdMap = new WeakHashMap<>();
    /**
     * Elapsed-realtime of the last request that passed the 20-second throttle in loadAd; 0 means
     * no request has been made yet, so the first call is never throttled.
     */
    private long lastRequestTime = 0;
    private long requestInterval = 0;
    /**
     * Placement id to parsed data, filled only by the 105 branch of response for ads whose ad_get
     * is true; reportImpression, reportClick and getClickLink read it and need an entry for the
     * placement they are given.
     */
    private Map<String, ABAdDataInfo> dataInfoMap = new HashMap<String, ABAdDataInfo>();
    /**
     * Filled by parseExpressAd together with nativeExpressAds, so the two lists grow in step, one
     * entry each per parsed placement.
     */
    private List<ABAdNative> nativeAds = new ArrayList<>();//原生广告
    private List<ABAdNativeExpress> nativeExpressAds = new ArrayList<>();
    private AdEventFacade eventReporter = new AdEventFacade(this);
    /**
     * Set to true for a placement when response code 106 arrives; reportImpression treats a
     * missing entry as false.
     */
    private Map<String, Boolean> impressionFlags;
    /**
     * The 105 body, kept so that a later 111 template reply can be matched against the placement
     * data it belongs to.
     */
    private JSONObject responseJson;
    /**
     * Template replies seen so far (111 success or failure), compared with expectedCount to find
     * the last one.
     */
    private int receivedCount;
    /**
     * Number of placements whose 105 data asks for a template; reset to 0 and recounted on each
     * 105 reply. Example: slots A and B, only A needs a template, so it becomes 1 and the first
     * 111 reply notifies at once.
     */
    private int expectedCount;

    /**
     * Set in loadAd and handed to every ABAdNative and ABAdNativeExpress built by parseExpressAd.
     */
    private NativeAdLoader parentLoader;
    private Context context;
    /**
     * Overwritten in response with the first slot id, or with the extra's placement id for code
     * 106; parseExpressAd records its count under this value.
     */
    private String placementId;
    /**
     * Replaced by each 105 result, by a gson map ext, or by an AdExtra ext in code 106;
     * parseExpressAd writes frequency and faker results into it, so the 105 branch sets it before
     * parsing begins.
     */
    private AdExtra adExtra;
    private CountdownTimer countdownTimer;//倒计时器
    /**
     * Set only by the countdown's onOver; checkTimeUp reads it so results that arrive after a
     * timeout are not reported a second time.
     */
    private boolean timeUp;//是否超时


    public NativeAdLoader(Context context, List<String> placementId, boolean isMain,
                          AdLoadListener listener) {
        super(context, placementId, isMain, listener);
        if (dataInfoMap == null) {
            dataInfoMap = new HashMap<String, ABAdDataInfo>();
        }
        // impressionFlags has no field initializer, so the map is created here before any response
        // can write to it.
        if (impressionFlags == null) {
            impressionFlags = new HashMap<String, Boolean>();
        }
        this.context = context;
    }


    /**
     * 判断是否超时
     */
    private void startCountdown(Context context, int abTimeout, AdExtra extra) {
        // Each call makes a new timer of abTimeout length; on expiry it marks timeUp, stores the
        // extra and reports code 10020 through both onLoadError and onLoadFail.
        countdownTimer = new CountdownTimer(context, abTimeout, new CountdownTimer.Callback() {
            @Override
            public void onOver() {
                //超时
                timeUp = true;
                setExtra(extra);
                getListenerRef().get().onLoadError(AdConstants.CODE_10020, AdConstants.TEXT_20);
                getListenerRef().get().onLoadFail(NativeAdLoader.this, AdConstants.CODE_10020, AdConstants.TEXT_20);
            }

            @Override
            public void onTick(int millisUntilFinished) {
                // Logs the remaining time on each tick; the timer's state is not changed here.
                LogUtils.debugCaller(StringDecoder2.decode(new byte[]{}, "") + millisUntilFinished, true);
            }
        });
        countdownTimer.start();
    }

    /**
     * Deserializes one placement's data, copies its frequency-control and faker results into
     * adExtra, and builds one ABAdNative and one ABAdNativeExpress sharing the same data info.
     */
    private void parseExpressAd(ExpressAdBean expressAdBean, JSONObject adDataJson, String placementId) {
        Gson gson = GsonUtils.getInstance();
        ABAdDataInfo dataInfo = gson.fromJson(adDataJson.toString(), ABAdDataInfo.class);
        dataInfo.setPlacementId(placementId);
        // One single-entry map per sort entry, platform type to remaining impressions, kept in
        // sort order. Example: entries (3,5) and (7,0) give [{3:5},{7:0}] here and the list [3,7]
        // in the sort map below.
        List<Map<Integer, Integer>> listRemainImpCount = new ArrayList<>();
        //存储频控结果
        if (dataInfo.getFrequency_result() != null &&
                dataInfo.getFrequency_result().getPlatform_type_sort() != null &&
                dataInfo.getFrequency_result().getPlatform_type_sort().size() > 0) {

            for (int i = 0; i < dataInfo.getFrequency_result().getPlatform_type_sort().size(); i++) {
                Map<Integer, Integer> map = new ConcurrentHashMap<>();
                map.put(dataInfo.getFrequency_result().getPlatform_type_sort().get(i).getPlatform_type(),
                        dataInfo.getFrequency_result().getPlatform_type_sort().get(i).getRemain_impression_count());
                listRemainImpCount.add(map);
            }

            //频控下的sortMap
            List<Integer> list = new ArrayList<>();
            for (int j = 0; j < dataInfo.getFrequency_result().getPlatform_type_sort().size(); j++) {
                list.add(dataInfo.getFrequency_result().getPlatform_type_sort().get(j).getPlatform_type());
            }
            // The sort map is keyed by the frequency result's own placement id; a null id there
            // makes ConcurrentHashMap.put throw NullPointerException.
            Map<String, List<Integer>> map = new ConcurrentHashMap<>();
            map.put(dataInfo.getFrequency_result().getPlacement_id(), list);
            adExtra.setSortMap(map);
            adExtra.setFunnel(dataInfo.getFrequency_result().isFunnel());
            adExtra.setAdFrequencyResult(dataInfo.getFrequency_result());
            adExtra.setCountList(listRemainImpCount);
        }

        //存储换量结果
        if (dataInfo.getFaker_result() != null) {
            adExtra.setAdFakerResults(dataInfo.getFaker_result());
        }


        // A template bean is attached only when given; handleAdData passes null for data that
        // needs no template.
        if (expressAdBean != null) {
            ExpressAdBean mExpressAdBean = expressAdBean;
            dataInfo.setExpressAdBean(mExpressAdBean);
        }
        ABAdNative ab = new ABAdNative();
        ab.setABAdDataInfo(dataInfo);
        ab.setAbAdNativeUnit(parentLoader);
        ab.setPlacementId(placementId);
        nativeAds.add(ab);


        ABAdNativeExpress abAdNativeExpress = new ABAdNativeExpress(context);
        abAdNativeExpress.setAdData(dataInfo);
        abAdNativeExpress.setClickHandler(parentLoader);
        abAdNativeExpress.setSlotId(placementId);
        nativeExpressAds.add(abAdNativeExpress);

        // Two keys are removed from the JSON before setJson stores it, so the stored copy lacks
        // them.
        adDataJson.remove(StringDecoder2.decode(new byte[]{}, ""));
        adDataJson.remove(StringDecoder2.decode(new byte[]{}, ""));


        // Records count 2 under this.placementId (the first slot id set in response), not under
        // the placementId parameter.
        setCount(this.placementId, 2);
        setJson(adDataJson);
    }

    /**
     * With one slot the reply itself is the placement data; with several it is nested under the
     * placement id, and a missing entry throws JSONException, which is printed and that ad is
     * skipped. An empty slot list does nothing.
     */
    private void dispatchExpressAd(ExpressAdBean expressAdBean, JSONObject resultJson, String retPlacementId, List<String> placement) {
        if (placement.size() > 0) {
            if (placement.size() == 1) {
                //单个
                parseExpressAd(expressAdBean, resultJson, retPlacementId);
            } else {
                //批量
                try {
                    parseExpressAd(expressAdBean, resultJson.getJSONObject(retPlacementId), retPlacementId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadAd(final NativeAdLoader parentLoader, final ABAdSlot slot, AdExtra adExtra) {
        this.parentLoader = parentLoader;
        LogUtils.debug(NATIVE_TAG, StringDecoder2.decode(new byte[]{}, "") + getSlotIds(), false);
        // Requests less than 20000 ms apart are refused. Example: last request at 100000, now
        // 107500, so wait = 20000 - 107500 + 100000 = 12500 ms, reported through onSlotFailed with
        // AdTypeKey(9) and no request is made.
        if (this.lastRequestTime != 0 && SystemClock.elapsedRealtime() - this.lastRequestTime < 20000) {
            int wait = (int) (20000 - SystemClock.elapsedRealtime() + this.lastRequestTime);
            this.onSlotFailed(new AdTypeKey(9).setKey(StringDecoder2.decode(new byte[]{}, "") + wait + StringDecoder2.decode(new byte[]{}, "")), "", false);
            LogUtils.error(NATIVE_TAG, StringDecoder2.decode(new byte[]{}, "") + wait + StringDecoder2.decode(new byte[]{}, "") + getSlotIds() + StringDecoder2.decode(new byte[]{}, ""), false);
        } else {
            // The time is recorded before loading, so the throttle window starts at this request
            // even if it later fails.
            lastRequestTime = SystemClock.elapsedRealtime();
            super.load();
            String placementId1 = "";
            // Only the first slot id is used to look up cached data; with no slot ids it stays the
            // empty string.
            if (getSlotIds() != null && getSlotIds().size() > 0) {
                placementId1 = getSlotIds().get(0);
            }
            final String retPlacementId = placementId1;

            //判断是否有附带过来的预请求信息
            Map uqMap = ModuleBaseContext.getInstance().getModuleHandler().getQRCodeMap();
            if (uqMap != null) {
                LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
                loadAdWithCache(retPlacementId, uqMap, slot, adExtra);
                //先将缓存清掉,这次使用完之后复写为空字符串
                PrefsUtils.set(StringConfig.Keys.keyNativeAdCache, "");
            } else {
                //检查缓存判断是否需要链接拿数据
                String stringFromCache = PrefsUtils.getAsString(StringConfig.Keys.keyNativeAdCache, "");
                if (!TextUtils.isEmpty(stringFromCache)) {

                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Map<String, String>>>() {
                        }.getType();
                        Map<String, Map<String, String>> map = gson.fromJson(stringFromCache, type);
                        if (map != null) {
                            Map<String, String> maps = map.get(retPlacementId);
                            if (maps != null) {
                                String resultIsReq = maps.get(StringDecoder2.decode(new byte[]{}, ""));
                                String timeStamp = maps.get(StringDecoder2.decode(new byte[]{}, ""));
                                String nowTime = System.currentTimeMillis() + "";
                                // A missing or non-numeric timestamp makes Long.parseLong throw,
                                // and a missing flag makes equals throw; both are caught below and
                                // fall back to an ordinary load.
                                boolean b1 = DateUtils2.isOverOneHour(Long.parseLong(timeStamp), Long.parseLong(nowTime));
                                // Used only when the flag matches and the entry is under an hour
                                // old; the two marker entries are removed from the slot's inner
                                // map and the whole outer map is then passed on as the pre-request
                                // map.
                                if (resultIsReq.equals(StringDecoder2.decode(new byte[]{}, "")) && !b1) {
                                    maps.remove(StringDecoder2.decode(new byte[]{}, ""));
                                    maps.remove(StringDecoder2.decode(new byte[]{}, ""));
                                    LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
                                    loadAdWithCache(retPlacementId, map, slot, adExtra);
                                    //先将缓存清掉,这次使用完之后复写为空字符串
                                    PrefsUtils.set(StringConfig.Keys.keyNativeAdCache, "");
                                } else {
                                    // A stale or non-matching entry is cleared so it is not
                                    // checked again, then the load goes out without a pre-request
                                    // map.
                                    PrefsUtils.set(StringConfig.Keys.keyNativeAdCache, "");
                                    loadAdWithCache(retPlacementId, null, slot, adExtra);
                                }


                            } else {
                                loadAdWithCache(retPlacementId, null, slot, adExtra);
                            }
                        } else {
                            loadAdWithCache(retPlacementId, null, slot, adExtra);
                        }
                    } catch (Exception e) {
                        //数据格式或解析错误时不做任何处理走正常流程即可
                        LogUtils.errorCaller(Log.getStackTraceString(e), true);
                        // Any parse failure of the stored entry is logged and the normal load path
                        // runs instead.
                        loadAdWithCache(retPlacementId, null, slot, adExtra);
                    }
                } else {
                    loadAdWithCache(retPlacementId, null, slot, adExtra);
                }
            }
        }
    }

    /**
     * Starts the timeout first, so every path is timed, including a cache hit. Order: pre-request
     * map request, else a cached bean replayed straight into response, else a plain request.
     */
    private void loadAdWithCache(final String retPlacementId, final Map qrMap, final ABAdSlot abAdSlot, AdExtra adExtra) {
        //超时判断
        startCountdown(abAdSlot.getContext(), abAdSlot.getABTimeout(), adExtra);


        if (qrMap != null) {
            LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
            this.eventReporter.requestRewardVideo("", this.getSlotIds(), this.isEnabled(), qrMap, abAdSlot, adExtra);
        } else {
            ABAdCacheBean abAdCacheBean = ModuleBaseContext.getInstance().getModuleHandler().getCacheBean(retPlacementId);
            if (null != abAdCacheBean) {
                JSONObject jsonObject = JsonUtils.parseJson(abAdCacheBean.getData());
                LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
                // The cached code, parsed body, message and extra go through response exactly as a
                // live reply would, so caching and parsing share one path.
                response(abAdCacheBean.getRequestCode(), jsonObject, abAdCacheBean.getMsg(), abAdCacheBean.getAdExtra());
                LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
                // Returning here skips the setCount call below, so a cache hit records no count.
                return;
            } else {
                LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), true);
                this.eventReporter.requestRewardVideo("", this.getSlotIds(), this.isEnabled(), null, abAdSlot, adExtra);

            }
        }

        // Count 1 is recorded under the empty key, not under a placement id.
        setCount("", 1);
    }

    /**
     * An empty object is ignored. Data without the template key is parsed at once; otherwise an
     * event asks for the template, and the 111 branch of response expects a TmpPlacementIdBean as
     * ext to tell which placement it is for.
     */
    private void handleAdData(JSONObject adDataJson, String placementId) {
        if (adDataJson.length() == 0) {
            return;
        }
        if (StringUtils.isNullOrEmpty(adDataJson.optString(StringDecoder2.decode(new byte[]{}, "")))) {
            parseExpressAd(null, adDataJson, placementId);
        } else {
            this.eventReporter.sendEvent(new TmpPlacementIdBean(placementId), adDataJson.optString(StringDecoder2.decode(new byte[]{}, "")));
        }
    }

    /**
     * Returns null for a placement with no stored data.
     */
    private ABAdDataInfo getDataInfo(String placementId) {
        return this.dataInfoMap.get(placementId);
    }

    /**
     * 取消计时
     */
    private void cancelCountdown() {
        // Nothing to cancel when no load has started a timer yet.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 判断是否超时,
     *
     * @return true 超时，反之没有超时
     */
    private boolean checkTimeUp() {
        // The timer is cancelled whether or not it has fired, so calling this also stops a timeout
        // from firing later.
        cancelCountdown();
        if (timeUp) {
            return true;
        }
        return false;
    }

    private void notifyLoadResult() {
        // With no listener attached, nothing is reported and the built ads stay in the lists.
        if (getListener() == null) {
            return;
        }
        List<ABAdNative> nativeAds1 = setup();
        // Success means at least one ABAdNative in nativeAds; then onLoadStart is called before
        // onLoadSuccess. An empty list gives code 10001.
        if (nativeAds1 != null && nativeAds1.size() > 0) {
            getListener().onLoadStart();
            getListener().onLoadSuccess(this);
        } else {
            getListenerRef().get().onLoadError(AdConstants.CODE_10001, AdConstants.TEXT_1);
            getListenerRef().get().onLoadFail(this, AdConstants.CODE_10001, AdConstants.TEXT_1);
        }
    }


    public void reportImpression(View view, String placementId, AdExtra extra) {
        // A placement with no flag counts as not yet exposed.
        boolean flag = impressionFlags.get(placementId) != null ? impressionFlags.get(placementId) : false;//表示曝光flag
        // Sends at most once per placement: skipped when the count is already 9 or code 106 has
        // flagged it. The count is set to 9 before sending, so a repeat call made while the report
        // is pending is skipped.
        if (getCount(placementId) != 9 && !flag) {
            LogUtils.error(NATIVE_TAG, StringDecoder2.decode(new byte[]{}, ""), true);
            setCount(placementId, 9);
            List<String> eventParams = new ArrayList<>();
            eventParams.add(placementId);
            // The event parameters are the placement id and its imp id, in that order; the
            // impression link is the URL sent.
            eventParams.add(getDataInfo(placementId).getImp_id());
            this.eventReporter.reportClick(getDataInfo(placementId).getImpression_link(), extra, eventParams);

        }
    }


    /**
     * Sends the click link with touch-down and touch-up coordinates, view size and action type;
     * needs stored data for the placement or getDataInfo returns null.
     */
    public void reportClick(String placementId, AdExtra adExtra, int actionType, int downX, int downY, int upX, int upY, int height, int width) {
        doLoad();
        LogUtils.debug(NATIVE_TAG, StringDecoder2.decode(new byte[]{}, "") + placementId, false);
        LogUtils.debug(NATIVE_TAG, StringDecoder2.decode(new byte[]{}, "") + getDataInfo(placementId).getClick_link(), false);
        this.eventReporter.reportTrack(getDataInfo(placementId).getClick_link(), adExtra, downX, downY, upX, upY, height, width, actionType, placementId);
        // doLoad runs once more only when the placement's count is neither 4 nor 5.
        if (4 != getCount(placementId) && 5 != getCount(placementId)) {
            doLoad();
        }
    }

    /**
     * Requires stored data for the placement; getDataInfo returns null otherwise.
     */
    public String getClickLink(String placementId) {
        return this.getDataInfo(placementId).getClick_link();
    }

    // the video pages call the click link and the impression report under these names
    public String getClickUrl(String placementId) {
        return getClickLink(placementId);
    }

    /**
     * Plain alias for reportImpression.
     */
    public void report(View view, String placementId, AdExtra extra) {
        reportImpression(view, placementId, extra);
    }

    @Override
    public void fail(int code, String message, int ext, Object obj, Exception e) {
        super.fail(code, message, ext, obj, e);
        switch (ext) {
            case 105: {
                try {

                    if (obj instanceof AdExtra) {
                        setExtra((AdExtra) obj);
                        adExtra = (AdExtra) obj;
                        // The frequency info is the decoded prefix followed by the failure
                        // message.
                        adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, "") + message);
                        LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + ((AdExtra) obj).getFlowUniqueId(), true);

                    } else {
                        adExtra = new AdExtra();
                        setExtra(adExtra);
                    }
                    //超时判断
                    if (checkTimeUp()) {
                        return;
                    }
                    LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, "") + message + StringDecoder2.decode(new byte[]{}, ""), true);

                    //回调上层
                    if (this.getListenerRef().get() != null) {
                        // The original failure code and message are passed on unchanged.
                        getListenerRef().get().onLoadError(code, message);
                        getListenerRef().get().onLoadFail(this, code, message);
                    }
                } catch (Exception exception) {
                    LogUtils.debugCaller(exception.getMessage(), true);
                }
            }


            break;

            case 106: {
                try{
                    LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                    // obj is expected to be the placement id string; anything else fails the cast
                    // and ends in the catch.
                    setCount((String) obj, 2);
                }catch (Exception exception) {
                    LogUtils.debugCaller(exception.getMessage(), true);
                }
            }
            break;

            case 107: {
                try{
                    LogUtils.debug(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                }catch (Exception exception) {
                    LogUtils.debugCaller(exception.getMessage(), true);
                }
            }
            break;

            case 111: {
                try{
                    LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                    // A failed template still counts toward the total so the batch can finish.
                    // Example: expectedCount 3, two templates arrive and one fails, so the third
                    // arrival notifies with the ads built so far.
                    if (this.expectedCount == 1) {
                        notifyLoadResult();
                    } else {
                        ++this.receivedCount;
                        if (this.receivedCount == this.expectedCount) {
                            notifyLoadResult();
                        }
                    }
                }catch (Exception exception) {
                    LogUtils.debugCaller(exception.getMessage(), true);
                }
            }
            break;
            default:
                break;
        }
    }


    public List<ABAdNative> setup() {
        // Returns the live list, so changes made by callers are seen by notifyLoadResult.
        return this.nativeAds;
    }

    public List<ABAdNativeExpress> getNativeExpressAds() {
        // Returns the live list of express ads built by parseExpressAd.
        return this.nativeExpressAds;
    }


    @Override
    public void response(int requestCode, Object obj, String message, Object ext) {
        super.response(requestCode, obj, message, ext);

        String imp_id = null;
        TmpPlacementIdBean tmpplacementBean = null;
        if (ext instanceof String) {
            this.placementId = (String) ext;
        } else if (ext instanceof List) {
            try {
                List<String> data = (List<String>) ext;
                if (data.size() == 2) {
                    this.placementId = data.get(0);
                    imp_id = data.get(1);
                }
            } catch (Exception e) {
                LogUtils.errorCaller(Log.getStackTraceString(e), true);
            }


        } else if (ext instanceof LinkedTreeMap) {
            LinkedTreeMap linkedTreeMap = (LinkedTreeMap) ext;
            // The state-report fields come from a map nested under one key of the outer map.
            LinkedTreeMap stateLinkedTreeMap = (LinkedTreeMap) linkedTreeMap.get(StringDecoder2.decode(new byte[]{}, ""));
            adExtra = new AdExtra();
            adExtra.setFlowUniqueId((String) linkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            adExtra.setImpId((String) linkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            ABAdStateReport abAdStateReport = new ABAdStateReport();
            abAdStateReport.setAbPlatformId((String) stateLinkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            abAdStateReport.setAbReportType((Integer) stateLinkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            abAdStateReport.setCreative_uid((String) stateLinkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            abAdStateReport.setUnion_type((String) stateLinkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            abAdStateReport.setUnique_id((String) stateLinkedTreeMap.get(StringDecoder2.decode(new byte[]{}, "")));
            adExtra.setABAdStateReport(abAdStateReport);
        } else if (ext instanceof TmpPlacementIdBean) {
            tmpplacementBean = (TmpPlacementIdBean) ext;//模版请求返回
        }

        List<String> placement = getSlotIds();
        // Whatever ext gave, the placement becomes the first slot id; with no slot ids get(0)
        // throws IndexOutOfBoundsException, which the JSONException catch below does not handle.
        this.placementId = placement.get(0);

        try {

            // The first switch handles only code 111 and the second handles 105, 106 and 107, so
            // each code matches at most one case across both.
            switch (requestCode) {
                case 111:
                    //广告模版请求
                    LogUtils.debug(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                    LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, "") + (JSONObject) obj, true);
                    Gson gson = new Gson();
                    // The template reply body is deserialized into the bean attached to the
                    // placement's data.
                    ExpressAdBean expressAdBean = gson.fromJson(obj.toString(), ExpressAdBean.class);
                    // With a single expected template the reply finishes the load at once;
                    // otherwise the count rises and only the reply that reaches expectedCount
                    // notifies.
                    if (this.expectedCount == 1) {
                        // Parses against responseJson saved by the 105 branch, with the placement
                        // taken from the TmpPlacementIdBean ext.
                        dispatchExpressAd(expressAdBean, this.responseJson, tmpplacementBean.getPlacementId(), placement);
                        notifyLoadResult();
                    } else {
                        ++this.receivedCount;
                        dispatchExpressAd(expressAdBean, this.responseJson, tmpplacementBean.getPlacementId(), placement);
                        if (this.receivedCount == this.expectedCount) {
                            notifyLoadResult();
                        }
                    }


                    break;
            }


            JSONObject json;

            switch (requestCode) {
                case 105:

                    if (ext instanceof AdExtra) {
                        setExtra((AdExtra) ext);
                        adExtra = (AdExtra) ext;
                        LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + ((AdExtra) ext).getFlowUniqueId(), true);
                    } else {
                        adExtra = new AdExtra();
                        setExtra(adExtra);
                    }

                    json = (JSONObject) obj;
                    // Saved so that 111 replies arriving later can find this placement data.
                    responseJson = json;
                    LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, "") + placement.size() + StringDecoder2.decode(new byte[]{}, "") + json, true);
                    String imp_id_rsp = null;
                    boolean isSBJson = false;

                    List<ABAdDataInfo> abAdDataInfos = new ArrayList<>();
                    //超时判断,超时之内再执行成功回调
                    if (checkTimeUp()) {
                        return;
                    }

                    //判断是多个还是单个，统计需要请求模版的广告位数
                    if (placement != null) {
                        // Counts the placements whose data carries the template key; with one slot
                        // the top-level body is checked, with several each nested object. Example:
                        // slots A and B where only A has it gives 1 and isSBJson true.
                        this.expectedCount = 0;

                        for (String place : placement) {

                            try {
                                if (placement.size() == 1) {
                                    if (!TextUtils.isEmpty(json.optString(StringDecoder2.decode(new byte[]{}, "")))) {
                                        this.expectedCount++;
                                        isSBJson = true;
                                    }
                                } else {
                                    // A slot missing from the body throws here; it is logged and
                                    // that slot is not counted.
                                    if (!TextUtils.isEmpty(json.getJSONObject(place).optString(StringDecoder2.decode(new byte[]{}, "")))) {
                                        this.expectedCount++;
                                        isSBJson = true;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.errorCaller(Log.getStackTraceString(e), true);
                            }

                        }
                    }


                    // Batch path: each slot's nested object is parsed, and only those with ad_get
                    // true are stored and handed to handleAdData. A slot missing from the body
                    // throws JSONException, which the outer catch logs, ending the batch with no
                    // callback.
                    if (placement.size() > 1) {//批量支持
                        for (int i = 0; i < placement.size(); i++) {
                            if (json != null && !StringDecoder2.decode(new byte[]{}, "").equals(json.toString()) && !StringUtils.isNullOrEmpty(json.toString())) {
                                JSONObject data = json.getJSONObject(placement.get(i));
                                Gson gson1 = GsonUtils.getInstance();
                                ABAdDataInfo abAdDataInfo = gson1.fromJson(data.toString(), ABAdDataInfo.class);
                                abAdDataInfo.setPlacementId(placement.get(i));
                                adExtra.setImpId(abAdDataInfo.getImp_id());
                                if (abAdDataInfo != null && abAdDataInfo.isAd_get()) {
                                    abAdDataInfos.add(abAdDataInfo);
                                    adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, ""));//频控结果
                                    dataInfoMap.put(placement.get(i), abAdDataInfo);
                                    //处理广告信息
                                    handleAdData(data, placement.get(i));
                                }

                            } else if (getListenerRef().get() != null) {
                                adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, ""));
                                getListenerRef().get().onLoadError(AdConstants.CODE_10001, AdConstants.TEXT_1);
                                getListenerRef().get().onLoadFail(this, AdConstants.CODE_10001, AdConstants.TEXT_1);
                                return;
                            }
                        }
                        // No slot had an ad, so the load fails with 10001 even though the body was
                        // readable.
                        if (abAdDataInfos.size() <= 0) {
                            adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, ""));
                            getListenerRef().get().onLoadError(AdConstants.CODE_10001, AdConstants.TEXT_1);
                            getListenerRef().get().onLoadFail(this, AdConstants.CODE_10001, AdConstants.TEXT_1);
                            return;
                        }
                        //没有需要请求的模版时直接回调结果
                        if (!isSBJson) {
                            notifyLoadResult();
                        }
                        return;
                    } else {//单个
                        LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                        if (json != null && !StringDecoder2.decode(new byte[]{}, "").equals(json.toString()) && !StringUtils.isNullOrEmpty(json.toString())) {
                            Gson gson1 = GsonUtils.getInstance();
                            ABAdDataInfo abAdDataInfo = gson1.fromJson(json.toString(), ABAdDataInfo.class);
                            adExtra.setImpId(abAdDataInfo.getImp_id());
                            if (abAdDataInfo != null && abAdDataInfo.isAd_get()) {
                                adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, ""));//频控结果
                                imp_id_rsp = abAdDataInfo.getImp_id();

                                // 需要存储
                                if (!TextUtils.isEmpty(imp_id_rsp)) {
                                    String obj_str = json.toString();
                                    long expire_time = abAdDataInfo.getExpiry_time();
                                    if (ModuleBaseContext.getInstance().getModuleHandler().getQRCodeMap() == null) {
                                        ModuleBaseContext.getInstance().getModuleHandler().putCacheAd(placement.get(0), imp_id_rsp,
                                                new ABAdCacheBean(requestCode, obj_str, message, ext, true, expire_time), adExtra);
                                    }
                                }

                                abAdDataInfo.setPlacementId(placement.get(0));
                                dataInfoMap.put(placement.get(0), abAdDataInfo);
                                // handleAdData either builds the ads at once or asks for a
                                // template, which decides whether notifyLoadResult below runs now
                                // or later.
                                handleAdData(json, placement.get(0));
                                //没有需要请求的模版时直接回调结果
                                if (!isSBJson) {
                                    notifyLoadResult();
                                }
                                return;
                            } else {
                                // With ad_get false the data still goes through handleAdData, but
                                // the listener is told the load failed with 10001.
                                if (getListenerRef().get() != null) {
                                    adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, ""));
                                    //原生广告模版
                                    handleAdData(json, placement.get(0));
                                    LogUtils.error(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                                    getListenerRef().get().onLoadError(AdConstants.CODE_10001, AdConstants.TEXT_1);
                                    getListenerRef().get().onLoadFail(this, AdConstants.CODE_10001, AdConstants.TEXT_1);
                                }
                                return;
                            }
                        } else {
                            // An empty body is a failure with 10001; without a listener nothing is
                            // reported.
                            if (getListenerRef().get() != null) {
                                adExtra.setFrequencyReqInfo(StringDecoder2.decode(new byte[]{}, ""));
                                getListenerRef().get().onLoadError(AdConstants.CODE_10001, AdConstants.TEXT_1);
                                getListenerRef().get().onLoadFail(this, AdConstants.CODE_10001, AdConstants.TEXT_1);
                            }
                            return;
                        }
                    }

                // Reached only for code 106, since every path of the 105 case returns.
                case 106:

                    // The impression extra carries the placement and imp id that identify which
                    // cached ad to drop; without it the values set earlier in this call are used.
                    if (ext instanceof AdExtra) {
                        setExtra((AdExtra) ext);
                        adExtra = (AdExtra) ext;
                        this.placementId = ((AdExtra) ext).getPlacementId();
                        imp_id = ((AdExtra) ext).getImpId();
                        LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + ((AdExtra) ext).getFlowUniqueId(), true);
                    }

                    LogUtils.debug(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                    //上报曝光
                    this.impressionFlags.put(this.placementId, true);//已发送曝光
                    setCount(this.placementId, 2);

                    //删除缓存数据
                    ModuleBaseContext.getInstance().getModuleHandler().deleteCacheAd(this.placementId, imp_id);

                    //数据上报
                    adExtra.getABAdStateReport().setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                    //上报的数据重新赋值
                    adExtra.setABAdStateReport(adExtra.getABAdStateReport());
                    BellalorGlobals.getInstance().getReportHelper().reportState(adExtra.getABAdStateReport(), adExtra);

                    break;

                case 107:

                    // Code 107 is only logged.
                    LogUtils.debug(TAG2, StringDecoder2.decode(new byte[]{}, ""), true);
                    break;

            }
        } catch (JSONException e) {
            LogUtils.warn(StringDecoder2.decode(new byte[]{}, ""), e.getMessage(), true);
            LogUtils.error(TAG2, e.getMessage(), false);
        }


    }


}
