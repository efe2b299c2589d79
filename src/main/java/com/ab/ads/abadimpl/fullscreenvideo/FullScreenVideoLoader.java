/*
 * Loads one full-screen video ad through the shared request controller. loadFullScreenVideo checks
 * the slot's platform id, can put the injected factory at the head of the factory deque, and
 * starts the controller with a config for one ad of the full-screen video type. Each factory
 * request goes through doLoad, which hands the private listener to the factory. The listener feeds
 * results into the controller's fetch callback, and the config callback then gives the first ad to
 * the caller's listener. platformKey is read from preferences once, when the instance is created,
 * and reused for every report.
 */
package com.ab.ads.abadimpl.fullscreenvideo;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABFullScreenVideoListener;
import com.ab.ads.abadinterface.listener.loader.FullScreenVideoLoadListener;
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

public class FullScreenVideoLoader extends AdRequestController {
    /**
     * Optional preferred factory; when it is non-null, it is pushed to the front of the deque
     * passed to each loadFullScreenVideo call.
     */
    private ABAdInternalFactory factory;
    /**
     * Ordering list handed to the config as mSortLists. It is never null after construction,
     * because a null argument is replaced with an empty list.
     */
    private List<Integer> sortList;

    private String platformKey = PrefsUtils.getString(StringConfig.Keys.platformKey);
    private Context context;

    public FullScreenVideoLoader(ABAdInternalFactory factory, List<Integer> sortList, Context context) {
        this.factory = factory;
        this.sortList = sortList;
        if(sortList == null)
            this.sortList = new ArrayList<>();

        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object data, Map<AdPlatform, String> adPlatformList, String extraId) {
        // Uses the platform key captured at construction and the full-screen video ad type, so a
        // key changed in preferences later is not seen by this instance.
        return ReportDataFinder.findFullscreenVideoReportData(data, adPlatformList, platformKey, extraId, AdType.FULLSCREEN_VIDEO_AD.getAdType());
    }

    @NonNull
    @Override
    public String getLogTag() {
        return getClass().getName();
    }

    @NonNull
    @Override
    public void doLoad(ABAdInternalFactory factory, int platformId, ABAdSlot slot, AdExtra extra) {
        // The factory reports to listener rather than straight to the caller, and the platformId
        // argument is not used here.
        factory.loadFullScreenVideoAd(slot, extra, listener);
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

    public void loadFullScreenVideo(ABAdSlot adSlot, Deque<ABAdInternalFactory> ABAdFactories,
                                   final ABFullScreenVideoListener callback) {
        // A null or empty platform id fails at once with CODE_10005 and a null extra, before any
        // factory is added or the controller is started.
        if (StringUtils.isNullOrEmpty(adSlot.getAbPlatformId())) {
            callback.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // offerFirst changes the caller's own deque, so calling this twice with the same deque
        // adds the factory twice.
        if (factory != null)
            ABAdFactories.offerFirst(factory);
        // Requests a single ad; onLoadSuccess below only ever passes on element 0.
        start(new ABLogicConfig.Builder()
                .mABAdFactoryDeque(ABAdFactories)
                .adCount(1)
                .adSlot(adSlot)
                .adType(AdType.FULLSCREEN_VIDEO_AD.getAdType())
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback() {
                    @Override
                    public void onLoadFail(int code, String errText, AdExtraVo adExtraVo) {
                        if (callback != null)
                            callback.onAdLoadFailed(code, errText, adExtraVo);
                    }

                    @Override
                    public void onLoadSuccess(List list, AdExtraVo adExtraVo) {
                        // An empty list gives the caller neither success nor failure, and with a
                        // null callback the result is dropped.
                        if (callback != null && list.size() > 0) {
                            callback.onAdLoadSucceeded((ABFullScreenVideoAd) list.get(0), adExtraVo);
                        }
                    }
                }).build());
    }

    /**
     * Links a factory to the controller: loadSucceeded wraps the single ad in a one-element list
     * to fit the list-based fetch callback. The onAd* overrides are empty, so only the load* pair
     * carries results.
     */
    private FullScreenVideoLoadListener listener = new FullScreenVideoLoadListener() {
        @Override
        public void loadSucceeded(ABFullScreenVideoAd data, AdExtra extra) {
            List<ABFullScreenVideoAd> list = new ArrayList<>();
            list.add(data);
            getFetchCallback().onLoadSuccess(list, extra);
        }

        @Override
        public void loadFailed(int code, String message, AdExtra adExtraVo) {
            getFetchCallback().onLoadFail(code, message, adExtraVo);
        }

        @Override
        public void onAdLoadSucceeded(ABFullScreenVideoAd data, AdExtraVo extra) {

        }

        @Override
        public void onAdLoadFailed(int code, String message, AdExtraVo extra) {

        }
    };
}
