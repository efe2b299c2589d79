/*
 * Sends ad-lifecycle reports to a backend over HTTP POST: a request-chain report, state reports,
 * click callbacks, single event details and batched event lists. Each public method builds a
 * parameter map, usually seeded with common parameters from RequestParams, adds report-specific
 * fields under decoded key names, and hands it to HttpClient.request with a 10000 timeout and a
 * retry count of 10. Endpoint addresses are decoded once into static fields at class load. Reports
 * tied to a flow unique id also carry an encrypted signature built from that id by addSignature.
 */
package com.ab.ads.adapter;

import strings.PrefsConstants;

import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.ABAdRequestParams;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.net.callback.HttpClient;
import com.bellalor.commonlib.utils.GsonUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.StringUtils;
import com.google.gson.ab.Gson;
import com.google.gson.ab.JsonArray;
import com.google.gson.ab.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdReportSender {
    /**
     * Endpoint for batched event lists, used by reportEventList.
     */
    private static final String listReportUrl;

    private static final String extraReportUrl;

    /**
     * Endpoint used by reportEventDetail.
     */
    private static final String eventDetailUrl;

    /**
     * Endpoint used by reportAdState.
     */
    private static final String stateReportUrl;

    /**
     * Endpoint used by reportAdRequest; unlike the other endpoints it goes through buildPath
     * rather than buildUrl.
     */
    private static final String requestUrl;

    /**
     * Log tag for the JSON build warnings in the two event methods.
     */
    private static final String errorTag;

    static {
        // Runs once at class load, so every endpoint stays fixed for the life of the process.
        listReportUrl = PrefsConstants.decode(new byte[]{}, "");
        extraReportUrl = PrefsConstants.decode(new byte[]{}, "");
        eventDetailUrl = PrefsConstants.decode(new byte[]{}, "");
        stateReportUrl = PrefsConstants.decode(new byte[]{}, "");
        requestUrl = PrefsConstants.decode(new byte[]{}, "");
        errorTag = PrefsConstants.decode(new byte[]{}, "");
    }

    /**
     * reqData is dereferenced at once, so a null argument throws NullPointerException before
     * anything is sent.
     */
    public static void reportAdRequest(ABAdReqLinkData reqData) {
        final List<ABAdReqLinkData.ABAdUnionReqData> reqDataList;
        if ((reqDataList = reqData.getABAdUnionReqDataList()) != null) {
            /* 标记各联盟请求已获取广告并可展示 */
            for (ABAdReqLinkData.ABAdUnionReqData data : reqDataList) {
                data.setGetAd(true);
                data.setCanShow(true);
                // End time is set equal to start time, so each union entry reports a duration of
                // zero.
                data.setEndTime(data.getStartTime());
            }
        }

        // Starts from the shared common parameters; any later put with the same key replaces that
        // value.
        HashMap<String, Object> params = com.ab.ads.download.RequestParams.addCommonParams(new HashMap<>());

        /* 请求广告接口时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), System.currentTimeMillis() + "");
        /* 唯一id */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getFlowUniqueId());
        /* 广告位 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getPlacementId());
        /* 广告位类型Code */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getAdType());
        /* 广告位超时时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getTotalTimeout());
        /* AB超时时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getAbTimeout());
        /*  广点通超时时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getGdtTimeout());
        /* 头条超时时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getTtTimeout());
        /* 百度超时时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getBdTimeout());
        /* 快手超时时间 */
        params.put(PrefsConstants.decode(new byte[]{}, ""), reqData.getKsTimeout());

        /* 连接上报的数据 */
        JsonArray unionReqData = new Gson().toJsonTree(reqData.getABAdUnionReqDataList(), new TypeToken<List<ABAdReqLinkData.ABAdUnionReqData>>() {
        }.getType()).getAsJsonArray();
        // The union list is stored as a Gson JsonArray object, whereas the event methods store the
        // toString() text of their JSON.
        params.put(PrefsConstants.decode(new byte[]{}, ""),
                unionReqData);

        // Added after all other fields; the signature mixes in the current time and a random
        // suffix.
        addSignature(reqData.getFlowUniqueId(), params);
        //拼接URL
        String url = com.ab.ads.download.RequestParams.buildPath(requestUrl);

        ABAdRequestParams request = new ABAdRequestParams();
        request.setRetryCount(10);
        // The map, which already holds common parameters, passes through addCommonParams once more
        // at send time.
        HttpClient.request(123, HttpClient.METHOD_POST, 10000, false, "", "", url, null, com.ab.ads.download.RequestParams.addCommonParams(params), null, null, request);
    }

    public static void reportAdState(ABAdStateReport adStateReport, AdExtra extra) {
        // A null report is logged and dropped, and no request is made.
        if (adStateReport == null) {

            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
            return;
        }
        String url = com.ab.ads.download.RequestParams.buildUrl(stateReportUrl);
        HashMap<String, Object> params = new HashMap<>();
        //设置virutalItemBean数据

        ABRewardInfo virutalItemBean = new ABRewardInfo();
        // Only the three reward fields are copied into a fresh ABRewardInfo and sent as a JSON
        // string, so no other reward data reaches the server.
        if (adStateReport.getRewardInfo() != null) {
            virutalItemBean.setRewardUserId(adStateReport.getRewardInfo().getRewardUserId());
            virutalItemBean.setRewardName(adStateReport.getRewardInfo().getRewardName());
            virutalItemBean.setRewardAmount(adStateReport.getRewardInfo().getRewardAmount());
            params.put(PrefsConstants.decode(new byte[]{}, ""),
                    GsonUtils.getInstance().toJson(virutalItemBean));
        }

        // unique_id gates the whole report: when it is null or empty the else branch only logs and
        // nothing is sent.
        if (!StringUtils.isNullOrEmpty(adStateReport.getUnique_id())) {
            params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getUnique_id());
            params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getAbPlatformId());
            params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getAbReportType() + "");

            // Optional union fields are included only when non-empty, so the server sees missing
            // keys rather than empty strings.
            if (!StringUtils.isNullOrEmpty(adStateReport.getUnion_app_id())) {
                params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getUnion_app_id());
            }
            if (!StringUtils.isNullOrEmpty(adStateReport.getUnion_place_id())) {
                params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getUnion_place_id());
            }
            if (!StringUtils.isNullOrEmpty(adStateReport.getUnion_type())) {
                params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getUnion_type());
            }
            if (!StringUtils.isNullOrEmpty(adStateReport.getCreative_uid())) {
                params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getCreative_uid());
            }

            if (extra != null) {
                if (!StringUtils.isNullOrEmpty(extra.getImpId())) {
                    params.put(PrefsConstants.decode(new byte[]{}, ""), extra.getImpId());

                }
                // The signature depends on the flow id, so it is added only when that id is
                // present; without extra or a flow id the report goes out unsigned.
                if (!StringUtils.isNullOrEmpty(extra.getFlowUniqueId())) {
                    params.put(PrefsConstants.decode(new byte[]{}, ""), extra.getFlowUniqueId());
                    addSignature(extra.getFlowUniqueId(), params);

                }
            }

            // Unlike the fields above, this one is checked only for null, so an empty transaction
            // id is still sent.
            if (adStateReport.getGdt_trans_id() != null) {
                params.put(PrefsConstants.decode(new byte[]{}, ""), adStateReport.getGdt_trans_id());
            }

            ABAdRequestParams request = new ABAdRequestParams();
            request.setRetryCount(10);

            HttpClient.request(122, HttpClient.METHOD_POST, 10000, false, "", "", url, null, com.ab.ads.download.RequestParams.addCommonParams(params), null, null, request);
        } else {
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
        }
    }

    public static void reportClick(String url) {
        // A null url returns without any request.
        if (url == null) {
            return;
        }

        // Seven substitutions run in order, each on the output of the previous one, so text
        // inserted by an earlier replace can be matched by a later one; the last inserts
        // ClickType.DOWNLOAD's ordinal as decimal text, for example "1" if DOWNLOAD were the
        // second constant.
        url = url.replace(PrefsConstants.decode(new byte[]{}, ""),
                PrefsConstants.decode(new byte[]{}, ""))
                .replace(PrefsConstants.decode(new byte[]{}, ""),
                        PrefsConstants.decode(new byte[]{}, ""))
                .replace(PrefsConstants.decode(new byte[]{}, ""),
                        PrefsConstants.decode(new byte[]{}, ""))
                .replace(PrefsConstants.decode(new byte[]{}, ""),
                        PrefsConstants.decode(new byte[]{}, ""))
                .replace(PrefsConstants.decode(new byte[]{}, ""),
                        PrefsConstants.decode(new byte[]{}, ""))
                .replace(PrefsConstants.decode(new byte[]{}, ""),
                        PrefsConstants.decode(new byte[]{}, ""))
                .replace(PrefsConstants.decode(new byte[]{}, ""),
                        ClickType.DOWNLOAD.ordinal() + "");

        ABAdRequestParams request = new ABAdRequestParams();
        request.setRetryCount(10);
        // The report data travels in the click URL itself; the body holds only the common
        // parameters.
        HttpClient.request(107, HttpClient.METHOD_POST, 10000, false, "", "", url, null, com.ab.ads.download.RequestParams.addCommonParams(new HashMap<>()), null, null, request);
    }

    public static void reportEvent(String eventId, String typeName, String errMsg, int adPlacementType, int isSdkReg, AdExtra extra) {

    }

    /**
     * Plaintext is the flow id twice, the current time in milliseconds and a random suffix, joined
     * by decoded separators; a null flow id becomes the text "null" through string concatenation.
     * The result is AES-encrypted with the key from AesEncryptor.buildKey, then URL-encoded and
     * stored in params.
     */
    private static void addSignature(String flowUniqueId, HashMap<String, Object> params) {
        try {
            /* 添加签名 */
            String signature_str = flowUniqueId + PrefsConstants.decode(new byte[]{}, "")
                    + flowUniqueId + PrefsConstants.decode(new byte[]{}, "")
                    + System.currentTimeMillis()
                    + PrefsConstants.decode(new byte[]{}, "")
                    + com.ab.ads.download.DeviceRequestInfo.generateRandomSuffix();

            // The URL-encoding charset name is decoded at call time; if it is unsupported, the
            // exception is printed and params is left without a signature instead of failing the
            // report.
            params.put(PrefsConstants.decode(new byte[]{}, ""),
                    URLEncoder.encode(com.ab.ads.download.AesEncryptor.encrypt(signature_str, com.ab.ads.download.AesEncryptor.buildKey()),
                            PrefsConstants.decode(new byte[]{}, "")));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上报事件消息列表
     */
    public static void reportEventList(String uuid, List<AdEventItem> eventList, AdExtra extra) {
        if (eventList == null || eventList.size() == 0) {//上报数组必有数据
            return;
        }
        /* 添加公用参数 */
        HashMap<String, Object> data = com.ab.ads.download.RequestParams.addCommonParams(new HashMap<>());
        data.put(PrefsConstants.decode(new byte[]{}, ""), uuid);

        // Without extra, the list goes out with no flow id, impression id or signature.
        if (extra != null) {
            data.put(PrefsConstants.decode(new byte[]{}, ""), extra.getFlowUniqueId());

            data.put(PrefsConstants.decode(new byte[]{}, ""), extra.getImpId());
            addSignature(extra.getFlowUniqueId(), data);
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + extra.getImpId(), true);
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + extra.getFlowUniqueId(), true);
        }

        JSONArray items = new JSONArray();
        // Each item becomes one JSONObject with its seven fields, in list order.
        for (AdEventItem item : eventList) {
            JSONObject object = new JSONObject();
            try {
                // A null name or value leaves that key out, because org.json's put removes the
                // mapping for a null value.
                object.put(PrefsConstants.decode(new byte[]{}, ""), item.name);
                object.put(PrefsConstants.decode(new byte[]{}, ""), item.value);
                object.put(PrefsConstants.decode(new byte[]{}, ""), item.startTime);
                object.put(PrefsConstants.decode(new byte[]{}, ""), item.endTime);
                object.put(PrefsConstants.decode(new byte[]{}, ""), item.count);
                object.put(PrefsConstants.decode(new byte[]{64, 3, 68, 72, 86, 15, 65, 3, 104, 91, 86, 20, 92, 18}, ""), item.code);
                object.put(PrefsConstants.decode(new byte[]{}, ""), item.flag);
            } catch (JSONException e) {
                LogUtils.warn(errorTag, PrefsConstants.decode(new byte[]{}, ""), false);
            }
            // Appended after the try block, so an object left partly filled by a JSONException
            // still enters the array and one bad item does not drop the batch.
            items.put(object);
        }
        // Sent as JSON text, for example [{...},{...}] for two items, not as a nested structure.
        data.put(PrefsConstants.decode(new byte[]{}, ""), items.toString());

        final String url = com.ab.ads.download.RequestParams.buildUrl(listReportUrl);
        ABAdRequestParams request = new ABAdRequestParams();
        request.setRetryCount(10);
        HttpClient.request(108, HttpClient.METHOD_POST, 10000, false, "", "", url, null, com.ab.ads.download.RequestParams.addCommonParams(data), null, null, request);
    }

    /**
     * 上报事件消息
     */
    public static void reportEventDetail(String unique_id, String name, String errMsg, int startTime, int endTime, AdExtra extra) {
        // No input guard: the request is sent even when unique_id is null.
        HashMap<String, Object> data = com.ab.ads.download.RequestParams.addCommonParams(new HashMap<>());
        data.put(PrefsConstants.decode(new byte[]{}, ""), unique_id);
        if (extra != null) {
            data.put(PrefsConstants.decode(new byte[]{}, ""), extra.getFlowUniqueId());
            data.put(PrefsConstants.decode(new byte[]{}, ""), extra.getImpId());
            addSignature(extra.getFlowUniqueId(), data);
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + extra.getImpId(), true);
            LogUtils.errorCaller(PrefsConstants.decode(new byte[]{}, "") + extra.getFlowUniqueId(), true);
        }

        // startTime and endTime go in as JSON numbers; a null name or errMsg drops its key.
        JSONObject detail = new JSONObject();
        try {
            detail.put(PrefsConstants.decode(new byte[]{}, ""), name);
            detail.put(PrefsConstants.decode(new byte[]{}, ""), errMsg); // errmsg
            detail.put(PrefsConstants.decode(new byte[]{}, ""), startTime);
            detail.put(PrefsConstants.decode(new byte[]{}, ""), endTime);
        } catch (JSONException e) {
            LogUtils.warn(errorTag, PrefsConstants.decode(new byte[]{}, ""), false);
        }
        // The nested detail is sent as one JSON string under a single key, as in the event list.
        data.put(PrefsConstants.decode(new byte[]{}, ""), detail.toString());

        final String url = com.ab.ads.download.RequestParams.buildUrl(eventDetailUrl);
        ABAdRequestParams request = new ABAdRequestParams();
        request.setRetryCount(10);
        HttpClient.request(110, HttpClient.METHOD_POST, 10000, false, "", "", url, null, com.ab.ads.download.RequestParams.addCommonParams(data), null, null, request);
    }
}
