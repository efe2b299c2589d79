/*
 * Loads interstitial ads through the shared request controller. loadInterstitial clamps the slot's
 * ad count and records the slot and its express flag for later report building. It then checks the
 * platform id, can put the injected factory first in the deque, and starts the controller. Each
 * factory request goes through doLoad to the private listener, which forwards into the
 * controller's fetch callback. The config callback gives the caller only the first ad of the
 * returned list.
 */
package com.ab.ads.abadimpl.interstitial;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.abadinterface.listener.loader.InterstitialAdLoadListener;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.ab.ads.report.ReportDataFinder;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

public class InterstitialLoader extends AdRequestController {
    private ABAdInternalFactory factory;
    private List<Integer> sortList;

    private String platformKey = PrefsUtils.getString(StringConfig.Keys.platformKey);
    /**
     * Set by loadInterstitial before start and read by buildReportData. Until the first load they
     * hold null and false.
     */
    private boolean express;
    private ABAdSlot slot;
    private Context context;

    public InterstitialLoader(ABAdInternalFactory factory, List<Integer> sortList, Context context) {
        this.factory = factory;
        this.sortList = sortList;
        if(sortList == null)
            this.sortList = new ArrayList<>();
        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object data, Map<AdPlatform, String> adPlatformList, String extraId) {
        // Reads the slot and express fields at call time, so they always reflect whichever
        // loadInterstitial call ran last on this instance.
        return ReportDataFinder.findInterstitialReportData(data, adPlatformList, platformKey, extraId, slot, AdType.INTERSTITIAL.getAdType(), express);
    }

    @NonNull
    @Override
    public String getLogTag() {
        return getClass().getName();
    }

    @NonNull
    @Override
    public void doLoad(ABAdInternalFactory factory, int platformId, ABAdSlot slot, AdExtra extra) {
        // The result travels through listener to the fetch callback; platformId is not used.
        factory.loadInterstitialAd(slot, extra, listener);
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

    public void loadInterstitial(ABAdSlot adSlot, Deque<ABAdInternalFactory> ABAdFactories,
                                final ABInterstitialAdListener callback) {
        // The count is clamped to the range 1 to 3: a slot asking for 5 requests 3, and a slot
        // asking for 0 or a negative number requests 1.
        int count = adSlot.getAdCount();
        String abPlatformId = adSlot.getAbPlatformId();
        if (count > 3) {
            count = 3;
        }
        if (count <= 0) {
            count = 1;
        }
        // The slot and express flag are stored before the platform id check, so they change even
        // when that check fails and the method returns early.
        this.slot = adSlot;
        express = slot.isExpress();
        // A missing platform id fails immediately with CODE_10005 and a null extra, without
        // starting the controller.
        if (StringUtils.isNullOrEmpty(abPlatformId)) {
            callback.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // Places the injected factory at the head of the caller's own deque, ahead of the
        // factories the caller supplied.
        if (factory != null)
            ABAdFactories.offerFirst(factory);
        start(new ABLogicConfig.Builder().adCount(count)
                .adSlot(adSlot)
                .mABAdFactoryDeque(ABAdFactories)
                .adType(AdType.INTERSTITIAL.getAdType())
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback<ABInterstitialAd>() {
            @Override
            public void onLoadFail(int code, String errText, AdExtraVo adExtraVo) {
                if (callback != null) {
                    callback.onAdLoadFailed(code, errText, adExtraVo);
                }
            }

            @Override
            public void onLoadSuccess(List<ABInterstitialAd> list, AdExtraVo adExtraVo) {
                // Although up to three ads may be requested, only list.get(0) is passed to the
                // caller here.
                if (callback != null) {
                    ABInterstitialAd ad = list.get(0);
                    callback.onAdLoadSucceeded(ad, adExtraVo);
                }
            }
        }).build());
    }

    /**
     * Adapts a factory's single-ad result to the list-based fetch callback by wrapping it in a
     * one-element list. The onAd* overrides are empty, so a factory reporting through them reaches
     * nothing.
     */
    private InterstitialAdLoadListener listener = new InterstitialAdLoadListener() {
        @Override
        public void loadSucceeded(ABInterstitialAd data, AdExtra extra) {
            List<ABInterstitialAd> list = new ArrayList<>();
            list.add(data);
            getFetchCallback().onLoadSuccess(list, extra);
        }

        @Override
        public void loadFailed(int code, String message, AdExtra adExtraVo) {
            getFetchCallback().onLoadFail(code, message, adExtraVo);
        }

        @Override
        public void onAdLoadSucceeded(ABInterstitialAd data, AdExtraVo extra) {

        }

        @Override
        public void onAdLoadFailed(int code, String message, AdExtraVo extra) {

        }
    };

}
