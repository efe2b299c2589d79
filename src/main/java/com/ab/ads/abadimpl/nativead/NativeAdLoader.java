/*
 * Loads one to three native ads through the AdRequestController flow. loadAds clamps the slot's ad
 * count, rejects a blank placement id and puts the constructor's factory at the head of the deque.
 * It then starts a run whose config carries the count, slot, factories and sort list. For each
 * factory the controller calls doLoad, which sets how many ads the slot needs and asks the factory
 * for native ads. nativeListener passes the list or error to the fetch callback, and the outcome
 * reaches the caller's listener through the config's callback.
 */
package com.ab.ads.abadimpl.nativead;

import android.content.Context;

import androidx.annotation.NonNull;

import codec.PrefsConstants;

import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.abadinterface.listener.loader.NativeAdLoadListener;
import com.ab.ads.AdConstants;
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

public class NativeAdLoader extends AdRequestController {

    private static final String adKey = PrefsConstants.decode(new byte[]{}, "");

    private String sourceTag = PrefsUtils.getStringByKey(StringConfig.Keys.sourceTagKey);
    private ABAdInternalFactory factory;
    /**
     * Never null after construction; a null argument becomes an empty list that is passed to the
     * config.
     */
    private List<Integer> sortList;
    private Context context;

    private NativeAdLoadListener nativeListener = new NativeAdLoadListener() {
        @Override
        public void onAdLoadSucceeded(List<ABNativeAd> nativeAds, AdExtraVo o) {

        }

        @Override
        public void onAdLoadFailed(int code, String message, AdExtraVo o) {

        }

        @Override
        public void loadSucceeded(List<ABNativeAd> nativeAds, AdExtra o) {
            getFetchCallback().onLoadSuccess(nativeAds, o);
        }

        @Override
        public void loadFailed(int code, String message, AdExtra o) {
            getFetchCallback().onLoadFail(code, message, o);
        }

    };

    public NativeAdLoader(ABAdInternalFactory factory, List<Integer> sortList, Context context) {
        this.factory = factory;
        this.sortList = sortList;

        if (sortList == null) {
            this.sortList = new ArrayList<>();
        }
        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object o, Map<AdPlatform, String> mAdPlatformId, String adId) {

        return ReportDataFinder.findNativeReportData(o, mAdPlatformId, sourceTag, adId, AdType.NATIVE_AD.getAdType());
    }

    @Override
    public void doLoad(@NonNull ABAdInternalFactory currentFactory, int loadIndex, @NonNull ABAdSlot mSlot,@NonNull AdExtra extra) {
        // loadIndex becomes the needed count with a floor of one: 0 or a negative value gives 1,
        // and 3 gives 3.
        if (loadIndex < 1) {
            mSlot.setNeedCount(1);
        } else {
            mSlot.setNeedCount(loadIndex);
        }
        currentFactory.loadNativeAd(mSlot, extra, nativeListener);
    }

    public void loadAds(ABAdSlot slot, Deque<ABAdInternalFactory> factories, ABNativeAdListener listener) {
        final ABNativeAdListener listener1 = listener;
        int count = slot.getAdCount();
        String abPlacementId = slot.getAbPlatformId();
        // Clamps the requested count to the range 1 to 3: 5 becomes 3, 0 or -2 becomes 1, and 2
        // stays 2.
        count = (count > 3) ? 3 : count;
        count = (count <= 0) ? 1 : count;
        if (StringUtils.isNullOrEmpty(abPlacementId)) {
            listener1.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // The factory is prepended so it is tried before the ones already in the deque.
        if (factory != null) {
            factories.offerFirst(factory);
        }
        start(new ABLogicConfig.Builder()
                .adCount(count)
                .adSlot(slot)
                .mABAdFactoryDeque(factories)
                .adType(AdType.NATIVE_AD.getAdType())
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback<ABNativeAd>() {
                    @Override
                    public void onLoadSuccess(List<ABNativeAd> adList, AdExtraVo o) {
                        // Results reach the caller only when a listener was given, and the list is
                        // passed on as received.
                        if (listener != null) {
                            listener.onAdLoadSucceeded(adList, o);
                        }

                    }
                    @Override
                    public void onLoadFail(int code, String message, AdExtraVo o) {
                        if (listener != null) {
                            listener.onAdLoadFailed(code, message, o);
                        }
                    }
                }).build());
    }

    @NonNull
    @Override
    public String getLogTag() {
        return this.getClass().getName();
    }

    @NonNull
    @Override
    public String getPlacementTag() {
        return PrefsConstants.decode(new byte[]{}, "");
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
