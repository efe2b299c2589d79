/*
 * Loads a single splash ad through the shared AdRequestController flow. requestSplashAds checks
 * the slot's platform id, puts the constructor's factory at the head of the caller's deque, and
 * starts a run with the ad count fixed at one. doLoad asks a factory for a splash ad, and
 * splashListener wraps the result in a list for getFetchCallback(). The config's raw return
 * callback casts the first element and hands it to the caller's ABSplashAdListener.
 */
package com.ab.ads.abadimpl.splash;

import android.content.Context;

import androidx.annotation.NonNull;

import codec.PrefsConstants;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.abadinterface.listener.loader.SplashAdLoadListener;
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

public class SplashLoader extends AdRequestController {

    private final static String platformKey = PrefsConstants.decode(new byte[]{}, "");
    /**
     * Read from preferences at construction, before the constructor body runs, and passed to
     * ReportDataFinder by buildReportData.
     */
    private String adPlatformId = PrefsUtils.getString2(StringConfig.Keys.keyA);

    private ABAdInternalFactory factory;
    private        List<Integer> sortList;

    private Context context;

    /**
     * The parameter is named sort, so the null check below assigns the field, and a null list
     * becomes an empty one.
     */
    public SplashLoader(ABAdInternalFactory factory, List<Integer> sort, Context context) {
        this.factory = factory;
        this.sortList = sort;
        if (sortList == null)                sortList = new ArrayList<>();
        this.context = context;
    }


    @Override
    public ABReportData buildReportData(Object thirdAdObj, Map<AdPlatform, String> platformIds,
                                        String fallRequestId) {
        // Delegates to ReportDataFinder with the stored adPlatformId and the splash ad type code.
        return ReportDataFinder.findSplashReportData(thirdAdObj, platformIds, adPlatformId,
                fallRequestId, AdType.SPLASH_AD.getAdType());
    }


    @NonNull
    @Override
    public void doLoad(ABAdInternalFactory factory, int adCount, ABAdSlot abAdSlot, AdExtra
            extra) {
        // Nothing is returned; the outcome arrives later through splashListener.
        factory.loadSplashAd(abAdSlot, extra, splashListener);
    }


    public void requestSplashAds(ABAdSlot abAdslot, Deque<ABAdInternalFactory> mABAdFactories,
                                 ABSplashAdListener callback) {
        // An empty or missing platform id fails at once with CODE_10005, before the deque is
        // changed.
        if (StringUtils.isNullOrEmpty(abAdslot.getAbPlatformId())) {
            callback.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // offerFirst changes the caller's deque, putting the constructor factory ahead of the
        // others.
        if (this.factory != null) mABAdFactories.offerFirst(this.factory);

        // adCount is always 1 here, whatever count the slot holds.
        ABLogicConfig config = new ABLogicConfig.Builder()
                .mABAdFactoryDeque(mABAdFactories)
                .adCount(1)
                .adSlot(abAdslot)
                .adType(AdType.SPLASH_AD.getAdType())
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback() {
                    @Override
                    public void onLoadSuccess(List list, AdExtraVo adVo) {
                        // An empty list produces no callback at all, neither success nor failure.
                        // The callback is a raw type, so an element that is not an ABSplashAd
                        // would throw ClassCastException at the cast.
                        if (callback != null && list.size() > 0) {
                            callback.onAdLoadSucceeded((ABSplashAd) list.get(0), adVo);
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String msg, AdExtraVo adVo) {
                        if (callback != null) {
                            callback.onAdLoadFailed(code,msg,adVo);
                        }
                    }
                })
                .build();
        start(config);
    }


    SplashAdLoadListener splashListener = new SplashAdLoadListener() {

        @Override
        public void onAdLoadSucceeded(ABSplashAd ad, AdExtraVo adVo) {

        }

        @Override
        public void onAdLoadFailed(int code, String msg, AdExtraVo adVo) {

        }

        @Override
        public void loadSucceeded(ABSplashAd abView, AdExtra loadExtra) {
            // The single loaded ad becomes a one-element list for the fetch callback, and the
            // AdExtra is passed along unchanged.
            List<ABSplashAd> list = new ArrayList<>();
            list.add(abView);
            getFetchCallback().onLoadSuccess(list, loadExtra);
        }

        @Override
        public void loadFailed(int code, String message, AdExtra loadExtra) {
            getFetchCallback().onLoadFail(code, message, loadExtra);
        }
    };


    @NonNull
    @Override
    public String getLogTag() {
        // The runtime class's full name, for example com.ab.ads.abadimpl.splash.SplashLoader.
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
        // The context given to the constructor, assigned directly, so it is null if null was
        // passed.
        return context;
    }
}
