/*
 * Builds the ad requests and event reports and sends them through RequestBase's post, request and
 * requestWithRetry, tagging each with a numeric request code and the caller's ResponseListener.
 * Most methods fill a HashMap, add the RequestParams common params, and sign it with addSignature.
 * That signature is an AES-encrypted, URL-encoded token built from the flow id, the current time
 * and a random suffix. requestAdLink and every report method go through requestWithRetry with 10
 * as the last argument, requestConfig and requestRewardVideo use post, and sendEvent uses request.
 */
package com.ab.ads;

import strings.StringDecoder4;

import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardVideoInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.download.AesEncryptor;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.RequestParams;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.net.callback.ResponseListener;
import com.ab.ads.net.request.RequestBase;
import com.bellalor.commonlib.utils.LogUtils;
import com.google.gson.ab.Gson;
import com.google.gson.ab.GsonBuilder;
import com.google.gson.ab.JsonArray;
import com.google.gson.ab.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter extends RequestBase {

    /**
     * Mutates and returns the same map. Because the plain text embeds System.currentTimeMillis()
     * and a random suffix, two calls with the same flow id give different tokens.
     */
    private HashMap<String, Object> addSignature(String flowUniqueId, HashMap<String, Object> params) {
        String preEncrypt = flowUniqueId
                + StringDecoder4.decode(new byte[]{}, "")
                + flowUniqueId
                + StringDecoder4.decode(new byte[]{}, "")
                + System.currentTimeMillis()
                + StringDecoder4.decode(new byte[]{}, "")
                + DeviceRequestInfo.generateRandomSuffix();

        try {
            // A fresh key is built on every call, and the ciphertext is URL-encoded before it goes
            // into params.
            String aesKey = AesEncryptor.buildKey();
            String secretKey = AesEncryptor.encrypt(preEncrypt, aesKey);
            params.put(StringDecoder4.decode(new byte[]{}, ""), URLEncoder.encode(secretKey, StringDecoder4.decode(new byte[]{}, "")));
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure no signature entry is added, but the map is still returned
            // and sent.
            e.printStackTrace();
        }
        return params;
    }

    public void requestConfig(ResponseListener callback) {
        String url = RequestParams.buildUrl(StringDecoder4.decode(new byte[]{}, ""));
        HashMap<String, Object> params = RequestParams.addCommonParams(new HashMap<String, Object>());
        // Request code 104 with 10000 as the second argument, no extra argument in the fourth slot
        // and a null tag; the response goes straight to the callback.
        post(104, 10000, url, null, params, callback, null);
    }

    public void requestAdLink(ABAdReqLinkData linkData, ResponseListener callback) {
        // Common params are added here and again after signing, so entries added by addSignature
        // also pass through addCommonParams.
        HashMap<String, Object> params = RequestParams.addCommonParams(new HashMap<String, Object>());
        params.put(StringDecoder4.decode(new byte[]{}, ""), System.currentTimeMillis() + "");
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getFlowUniqueId());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getPlacementId());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getAdType());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getTotalTimeout());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getAbTimeout());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getGdtTimeout());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getTtTimeout());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getBdTimeout());
        params.put(StringDecoder4.decode(new byte[]{}, ""), linkData.getKsTimeout());

        Gson gson = new Gson();

        // The anonymous TypeToken keeps the generic element type, so Gson serializes each
        // ABAdUnionReqData field by field into a JsonArray that is stored as a tree, not as a
        // string.
        JsonArray jsonArray = gson.toJsonTree(linkData.getABAdUnionReqDataList(), new TypeToken<List<ABAdReqLinkData.ABAdUnionReqData>>() {
        }.getType()).getAsJsonArray();
        params.put(StringDecoder4.decode(new byte[]{}, ""), jsonArray);

        String url = RequestParams.buildPath(StringDecoder4.decode(new byte[]{}, ""));
        // Retries with code 123; the flow id used for signing is the same one already put into
        // params.
        requestWithRetry(123, 10000, url, null, RequestParams.addCommonParams(addSignature(linkData.getFlowUniqueId(), params)), callback, null, 10);
    }


    public void sendEvent(Object requestTag, String url, ResponseListener callback) {
        HashMap<String, Object> params = RequestParams.addCommonParams(new HashMap<String, Object>());
        // Only the common params are sent, to the caller's URL as is; requestTag is passed through
        // so the callback can tell apart concurrent events.
        request(111, 10000, url, null, params, callback, requestTag);
    }

    public void requestRewardVideo(Object requestTag, List<String> placementIds, boolean loadAll, Map<String, Map<String, String>> extra, ABAdSlot adSlot, ResponseListener callback, AdExtra adExtra) {
        // adExtra, adSlot and placementIds are dereferenced without a check (here, and at the size
        // and getABTimeout calls), so they must be non-null.
        adExtra.setAdPlatform(AdPlatform.kABPlatform);
        String params = null;
        if (adSlot != null && adSlot.getRewardInfo() != null) {
            ABRewardVideoInfo videoInfo = new ABRewardVideoInfo();
            // The slot's own uniqueId and jsonParam take priority, and the reward info's user id
            // and extra are the fallbacks. With no reward info, params stays null and is still put
            // into the map.
            videoInfo.setUniqueId(adSlot.getUniqueId() != null ? adSlot.getUniqueId() : adSlot.getRewardInfo().getRewardUserId());
            videoInfo.setJsonParam(adSlot.getJsonParam() != null ? adSlot.getJsonParam() : adSlot.getRewardInfo().getExtra());
            Gson gson = new GsonBuilder().create();
            params = gson.toJson(videoInfo);
        }
        String url = RequestParams.buildUrl(StringDecoder4.decode(new byte[]{}, ""));
        HashMap<String, Object> rewardParams = new HashMap<>();
        if (adExtra != null) {
            rewardParams.put(StringDecoder4.decode(new byte[]{}, ""), adExtra.getFlowUniqueId());
        }
        rewardParams.put(StringDecoder4.decode(new byte[]{}, ""), params);
        // With two or more ids, such as ["a","b"], the list goes as the JSON string ["a","b"]
        // together with loadAll as "true" or "false". An empty list adds no placement entry.
        if (placementIds.size() > 1) {
            JSONArray jsonArray = new JSONArray(placementIds);
            rewardParams.put(StringDecoder4.decode(new byte[]{}, ""), jsonArray + "");
            rewardParams.put(StringDecoder4.decode(new byte[]{}, ""), loadAll + "");
        } else if (placementIds.size() == 1) {
            rewardParams.put(StringDecoder4.decode(new byte[]{}, ""), placementIds.get(0));
            // A single id is also recorded on adExtra, and only then are per-placement extras
            // merged.
            adExtra.setPlacementId(placementIds.get(0));
            if (extra != null && extra.size() > 0) {
                for (String key : extra.keySet()) {
                    // Only the entry keyed by this exact id is merged, and putAll lets its values
                    // overwrite keys already in rewardParams.
                    if (placementIds.get(0).equals(key)) {
                        rewardParams.putAll(extra.get(key));
                    }
                }
            }
        }
        // Unlike the other requests, the timeout argument comes from the slot's AB timeout rather
        // than the fixed 10000.
        post(105, adSlot.getABTimeout(), url, null, RequestParams.addCommonParams(addSignature(adExtra.getFlowUniqueId(), rewardParams)), callback, adExtra);
    }

    public void reportTrack(String url, AdExtra adExtra, int gdtTimeout, int gdtRequest, int gdtFill, int gdtErrorCode, int ttTimeout, int ttRequest, int ttFill, ResponseListener callback, Object requestTag) {
        // zero values are sent as 8888; the last value is sent as given
        if (gdtTimeout == 0) {
            gdtTimeout = 8888;
        }
        if (gdtRequest == 0) {
            gdtRequest = 8888;
        }
        if (gdtFill == 0) {
            gdtFill = 8888;
        }
        if (gdtErrorCode == 0) {
            gdtErrorCode = 8888;
        }
        if (ttTimeout == 0) {
            ttTimeout = 8888;
        }
        if (ttRequest == 0) {
            ttRequest = 8888;
        }

        // Each replace swaps every occurrence of its placeholder. For example, gdtTimeout 0 and
        // gdtFill 3 put "8888" and "3" into the URL.
        url = url.replace(StringDecoder4 .decode(new byte[]{}, ""), gdtTimeout + "")
                .replace(StringDecoder4 .decode(new byte[]{}, ""), gdtRequest + "")
                .replace(StringDecoder4 .decode(new byte[]{}, ""), gdtFill + "")
                .replace(StringDecoder4 .decode(new byte[]{}, ""), gdtErrorCode + "")
                .replace(StringDecoder4 .decode(new byte[]{}, ""), ttTimeout + "")
                .replace(StringDecoder4 .decode(new byte[]{}, ""), ttRequest + "")
                .replace(StringDecoder4 .decode(new byte[]{}, ""), ttFill + "");

        HashMap<String, Object> params = new HashMap<>();
        // The body carries only the flow id plus its signature; the track data itself travels in
        // the rewritten URL.
        params.put(StringDecoder4 .decode(new byte[]{}, ""), adExtra.getFlowUniqueId());
        LogUtils.errorCaller(StringDecoder4 .decode(new byte[]{}, "") + adExtra.getFlowUniqueId(), true);
        requestWithRetry(
                107,
                10000,
                url,
                null,
                RequestParams.addCommonParams(
                        addSignature(
                                adExtra.getFlowUniqueId(),
                                params
                        )
                ),
                callback,
                requestTag,
                10
        );
    }

    /**
     * clickUrls is used as the request URL as is, and adExtra rather than requestTag is passed as
     * the tag.
     */
    public void reportClick(String clickUrls, AdExtra adExtra, ResponseListener callback, Object requestTag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringDecoder4 .decode(new byte[]{}, ""), adExtra.getFlowUniqueId());
        LogUtils.errorCaller(StringDecoder4 .decode(new byte[]{}, "") + adExtra.getFlowUniqueId(), true);
        requestWithRetry(
                106,
                10000,
                clickUrls,
                null,
                RequestParams.addCommonParams(
                        addSignature(
                                adExtra.getFlowUniqueId(),
                                params
                        )
                ),
                callback,
                adExtra,
                10

        );
    }

    public void reportError(String type, String title, String message, int finalCode, int platformCode, AdExtra adExtra, ResponseListener callback) {
        String url = RequestParams.buildUrl(StringDecoder4 .decode(new byte[]{}, ""));
        // Common params are applied both before and after signing, as in requestAdLink.
        HashMap<String, Object> params = RequestParams.addCommonParams(new HashMap<String, Object>());
        params.put(StringDecoder4 .decode(new byte[]{}, ""), type);
        params.put(StringDecoder4 .decode(new byte[]{}, ""), adExtra.getFlowUniqueId());

        String cypher = adExtra.getFlowUniqueId() + StringDecoder4 .decode(new byte[]{}, "")
                + adExtra.getFlowUniqueId() + StringDecoder4 .decode(new byte[]{}, "")
                + System.currentTimeMillis() + StringDecoder4 .decode(new byte[]{}, "")
                + DeviceRequestInfo.generateRandomSuffix();
        params.put(StringDecoder4 .decode(new byte[]{}, ""), adExtra.getImpId());
        LogUtils.errorCaller(StringDecoder4 .decode(new byte[]{}, "") + adExtra.getImpId(), true);
        LogUtils.errorCaller(StringDecoder4 .decode(new byte[]{}, "") + adExtra.getFlowUniqueId(), true);
        JSONObject jsonObject = new JSONObject();
        // The error details are nested as one JSON string, not as separate top-level params.
        try {
            jsonObject.put(StringDecoder4 .decode(new byte[]{}, ""), title);
            jsonObject.put(StringDecoder4 .decode(new byte[]{}, ""), message);
            jsonObject.put(StringDecoder4 .decode(new byte[]{}, ""), finalCode);
            jsonObject.put(StringDecoder4 .decode(new byte[]{}, ""), platformCode);
        } catch (JSONException e) {
            // On failure the partly filled object is still sent, after a warning.
            LogUtils.warnCaller(StringDecoder4 .decode(new byte[]{}, ""), false);
        }
        params.put(StringDecoder4 .decode(new byte[]{}, ""), jsonObject.toString());

        requestWithRetry(
                109,
                10000,
                url,
                null,
                RequestParams.addCommonParams(
                        addSignature(
                                adExtra.getFlowUniqueId(),
                                params
                        )
                ),
                callback,
                adExtra,
                10
        );
    }

    /**
     * The params are sent as given plus the common params; unlike the other reports they are not
     * signed, and the tag is null.
     */
    public void reportStat(HashMap<String, Object> params, ResponseListener callback) {
        String url = RequestParams.buildPath(StringDecoder4 .decode(new byte[]{}, ""));
        requestWithRetry(
                121,
                10000,
                url,
                null,
                RequestParams.addCommonParams(params),
                callback,
                null,
                10
        );
    }

    public void reportData(List<ABReportData> dataList, AdExtra adExtra, ResponseListener callback) {
        String url = RequestParams.buildPath(StringDecoder4 .decode(new byte[]{}, ""));
        HashMap<String, Object> params = new HashMap<>();
        // dataList goes into the map as a List object, so its form on the wire depends on how
        // RequestBase serializes params.
        params.put(StringDecoder4 .decode(new byte[]{}, ""), dataList);
        params.put(StringDecoder4 .decode(new byte[]{}, ""), adExtra.getFlowUniqueId());
        params.put(StringDecoder4 .decode(new byte[]{}, ""), adExtra.getImpId());
        LogUtils.errorCaller(StringDecoder4 .decode(new byte[]{}, "") + adExtra.getFlowUniqueId(), true);

        // adds the signature to params in place
        addSignature(adExtra.getFlowUniqueId(), params);

        // Code 112 with adExtra as the tag; here common params are added only once, after signing.
        requestWithRetry(112, 10000, url, null,
                RequestParams.addCommonParams(params), callback, adExtra, 10);
    }
}
