/*
 * Loads one banner ad through the AdRequestController flow and can reload it on a timer. loadAds
 * puts the constructor's factory at the head of the deque, builds a config with a count of one and
 * calls start. The controller then calls doLoad, and bannerListener hands the single ad to the
 * fetch callback as a list. On success the caller's listener is told, the ad view is shown and the
 * next refresh is scheduled; on failure the listener is told and the refresh is still scheduled.
 * The refresh handler is static, so all instances share it.
 */
package com.ab.ads.abadimpl.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import codec.PrefsConstants;

import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.ShowViewInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABBannerAdListener;
import com.ab.ads.abadinterface.listener.loader.BannerAdLoadListener;
import com.ab.ads.AdConstants;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.ab.ads.report.ReportDataFinder;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class BannerAdLoader extends AdRequestController {

    /**
     * Copied from the slot on every loadAds call and read later by buildReportData, so report data
     * follows the most recently loaded slot.
     */
    private boolean express;
    private String sourceTag = PrefsUtils.getStringByKey(StringConfig.Keys.sourceTagKey);
    private ABAdInternalFactory factory;
    private List<Integer> sortList;
    private BannerDestroyInterface destroyChecker;
    /**
     * Snapshot of the factory deque taken on the first load that has an update time; later such
     * loads refill the caller's deque from it, so each refresh starts from the same factory order.
     */
    private Deque<ABAdInternalFactory> cachedFactories;
    /**
     * Seconds between refreshes; zero turns refreshing off in getNextFactory.
     */
    private int updateInterval;
    private ViewGroup container;
    /**
     * Static, so one main-looper handler serves every banner loader; it is created lazily in
     * getNextFactory and set to null once the checker reports destroyed.
     */
    private static Handler refreshHandler;
    private Runnable refreshTask;
    private Context context;

    private BannerAdLoadListener bannerListener = new BannerAdLoadListener() {
        @Override
        public void onAdLoadSucceeded(final ABBannerAd ad, AdExtraVo adExtraVo) {

        }

        @Override
        public void onAdLoadFailed(int code, String msg, AdExtraVo adExtraVo) {

        }

        @Override
        public void loadSucceeded(ABBannerAd ad, AdExtra adExtra) {
            List<ABBannerAd> adList = new ArrayList<>();
            adList.add(ad);
            getFetchCallback().onLoadSuccess(adList, adExtra);
        }

        @Override
        public void loadFailed(int code, String msg, AdExtra adExtra) {
            getFetchCallback().onLoadFail(code, msg, adExtra);
        }
    };

    public BannerAdLoader(ABAdInternalFactory factory, List<Integer> sortList, Context context, BannerDestroyInterface checker) {
        this.factory = factory;
        this.sortList = sortList;
        this.destroyChecker = checker;

        if (sortList == null) {
            this.sortList = new ArrayList<>();
        }
        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object o, Map<AdPlatform, String> mAdPlatformId, String adId) {

        return ReportDataFinder.findBannerReportData(o, mAdPlatformId, sourceTag, adId, AdType.BANNER_AD.getAdType(), express);
    }

    @Override
    public void doLoad(@NonNull ABAdInternalFactory currentFactory, int loadIndex, @NonNull ABAdSlot mSlot, @NonNull AdExtra extra) {
        currentFactory.loadBannerAd(mSlot, extra, bannerListener);
    }

    public void loadAds(ABAdSlot slot, Deque<ABAdInternalFactory> factories, ABBannerAdListener listener) {
        // Once the owner is destroyed, the interval is zeroed and the pending refresh is removed,
        // so no further reload is posted, and the method returns before loading anything.
        if (destroyChecker != null && destroyChecker.isDestroy()) {
            if (refreshHandler != null) {
                updateInterval = 0;
                refreshHandler.removeCallbacks(refreshTask);
                refreshHandler = null;
            }
            return;
        }

        int updateTime = slot.getUpdateTime();
        express = slot.isExpress();
        container = slot.getContainer();
        String abPlacementId = slot.getAbPlatformId();

        final ABBannerAdListener listener1 = listener;
        // Example: the first call with updateTime 60 copies the deque [A, B]. A later call with
        // updateTime 60 clears whatever the deque now holds and refills it with A, B. With
        // updateTime 0 the deque is used as passed.
        if (updateTime > 0 && cachedFactories == null) {
            cachedFactories = new ArrayDeque<>(factories);
        } else if (updateTime > 0 && cachedFactories != null) {
            factories.clear();
            factories.addAll(cachedFactories);
        }

        // auto refresh only for intervals of 30 to 120 seconds
        updateInterval = (updateTime < 30 || updateTime > 120) ? 0 : updateTime;
        // Once the referenced context is cleared, the task does nothing and schedules no further
        // refresh.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        // An earlier task is removed before it is replaced, so only the newest refresh can run.
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }

        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (contextRef.get() != null) {
                    // Reloads only while the container is visible and on screen, by clearing the
                    // old banner and running a new BannerAdLoader with the cached factories.
                    // Otherwise it skips the load and reschedules, so the check repeats after
                    // another interval.
                    if (slot.getContainer().getVisibility() == View.VISIBLE && slot.getContainer().isShown()) {
                        container.removeAllViews();
                        new BannerAdLoader(factory, sortList, slot.getContext(), destroyChecker).loadAds(slot, cachedFactories, listener1);
                    } else {
                        Logger.errorCaller(PrefsConstants.decode(new byte[]{}, ""), true);
                        getNextFactory();
                    }
                }
            }
        };

        // A blank placement id fails with CODE_10005 before any factory is tried, and no refresh
        // is scheduled on this path.
        if (StringUtils.isNullOrEmpty(abPlacementId)) {
            listener.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // The factory is put at the head of the deque so it is tried before the others.
        if (factory != null) {
            factories.offerFirst(factory);
        }
        start(new ABLogicConfig.Builder()
                .adCount(1)
                .adSlot(slot)
                .mABAdFactoryDeque(factories)
                .adType(AdType.BANNER_AD.getAdType())
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback<ABBannerAd>() {
                    @Override
                    public void onLoadSuccess(List<ABBannerAd> adList, AdExtraVo o) {
                        // The ad is shown and the next refresh is scheduled only when a listener
                        // was given.
                        if (listener != null) {
                            ABBannerAd ad = adList.get(0);
                            listener.onAdLoadSucceeded(ad, o);
                            showAd(ad);
                            getNextFactory();
                        }
                    }
                    @Override
                    public void onLoadFail(int code, String message, AdExtraVo o) {
                        if (listener != null) {
                            listener.onAdLoadFailed(code, message, o);
                            getNextFactory();
                        }
                    }

                }).build());


    }

    private void showAd(ABBannerAd ad) {
        if (ad instanceof ShowViewInterface) {
            ((ShowViewInterface) ad).showView();
        }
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

    // schedules the next refresh when an update interval is set
    private void getNextFactory() {
        // Example: an updateInterval of 45 posts the refresh task after 45000 ms; 0 posts nothing,
        // which ends the refresh chain.
        if (updateInterval > 0) {
            if (refreshHandler == null) {
                refreshHandler = new Handler(Looper.getMainLooper());
            }
            refreshHandler.postDelayed(refreshTask, updateInterval * 1000);
        }
    }
}
