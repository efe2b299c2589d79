/*
 * Loads native ads for a set of linkage ids through the shared request controller. loadNative
 * stores the ids and rejects a null or empty list. It can add the injected factory at the deque
 * head, then starts the controller with the linkage flag set and a count of three. Each factory
 * request in doLoad passes the stored ids along with the slot. The private listener forwards the
 * factory's list into the controller's fetch callback, and the caller receives the whole list. No
 * report data is built.
 */
package com.ab.ads.abadimpl.linkage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.abadinterface.listener.loader.NativeAdLoadListener;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

public class NativeLoader extends AdRequestController {
    private ABAdInternalFactory factory;
    private List<Integer> sortList;
    /**
     * Written by each loadNative call and read in doLoad, so requests from this instance use the
     * ids of the latest call.
     */
    private List<String> linkageIds;

    private String platformKey = PrefsUtils.getString(StringConfig.Keys.platformKey);
    private Context context;

    public NativeLoader(ABAdInternalFactory factory, List<Integer> sortList, Context context) {
        this.factory = factory;
        this.sortList = sortList;
        if(sortList == null)
            this.sortList = new ArrayList<>();
        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object data, Map<AdPlatform, String> adPlatformList, String extraId) {
        // Returns null, so no report data is produced for these ads.
        return null;
    }

    @NonNull
    @Override
    public String getLogTag() {
        return getClass().getName();
    }

    @NonNull
    @Override
    public void doLoad(ABAdInternalFactory factory, int platformId, ABAdSlot slot, AdExtra extra) {
        // Uses the stored linkageIds field rather than a parameter; platformId is not used.
        factory.loadLinkageAd(linkageIds, slot, extra, listener);
    }

    @NonNull
    @Override
    public String getPlacementTag() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    public void loadNative(List<String> linkageIds, ABAdSlot adSlot, Deque<ABAdInternalFactory> ABAdFactories,
                           final ABNativeAdListener callback) {
        // Stored before the validity check, so a null or empty list still replaces the previous
        // ids.
        this.linkageIds = linkageIds;
        if (linkageIds == null || linkageIds.size() == 0) {
            callback.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // Changes the caller's own deque, so repeated calls with the same deque add the factory
        // again.
        if (factory != null)
            //放到第一个，提高优先级
            ABAdFactories.offerFirst(factory);
        // Uses a fixed count of 3, ignoring the slot's own count, and sets no adType;
        // setIsLinkage(true) marks the request as a linkage one.
        start(new ABLogicConfig.Builder().adCount(3).adSlot(adSlot)
                .mABAdFactoryDeque(ABAdFactories)
                .setIsLinkage(true)
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback<ABNativeAd>() {
                    @Override
                    public void onLoadFail(int code, String errText, AdExtraVo adExtraVo) {
                        if (callback != null) {
                            callback.onAdLoadFailed(code, errText, adExtraVo);
                        }
                    }

                    @Override
                    public void onLoadSuccess(List<ABNativeAd> list, AdExtraVo adExtraVo) {
                        // Hands over the whole list, so the caller can receive more than one ad;
                        // the list is not checked for emptiness.
                        if (callback != null) {
                            callback.onAdLoadSucceeded(list, adExtraVo);
                        }
                    }
                }).build());
    }

    /**
     * Passes the factory's list to the fetch callback as it arrives; the onAd* overrides are
     * empty.
     */
    private NativeAdLoadListener listener = new NativeAdLoadListener() {
        @Override
        public void loadSucceeded(List<ABNativeAd> data, AdExtra extra) {
            getFetchCallback().onLoadSuccess(data, extra);
        }

        @Override
        public void loadFailed(int code, String message, AdExtra adExtraVo) {
            getFetchCallback().onLoadFail(code, message, adExtraVo);
        }

        @Override
        public void onAdLoadSucceeded(List<ABNativeAd> data, AdExtraVo extra) {

        }

        @Override
        public void onAdLoadFailed(int code, String message, AdExtraVo extra) {

        }
    };
}
