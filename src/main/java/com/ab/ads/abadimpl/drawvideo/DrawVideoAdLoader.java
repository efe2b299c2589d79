/*
 * Loads draw-style express video ads, one to three per request, through the shared
 * AdRequestController flow and reports them to an ABDrawExpressVideoListener. requestDrawVideoAd
 * clamps the slot's requested count and rejects slots without a platform ID. It may put the
 * constructor's factory at the head of the factory deque, then hands the inherited start an
 * ABLogicConfig with a callback wrapping the caller's listener. doLoad writes the need count into
 * the slot and asks a factory for draw express ads with innerListener, which forwards results to
 * getFetchCallback(). buildReportData builds report data for this ad type from the SDK key read at
 * construction.
 */
package com.ab.ads.abadimpl.drawvideo;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ab.ads.AdConstants;
import com.ab.ads.report.ReportDataFinder;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABDrawExpressVideoListener;
import com.ab.ads.abadinterface.listener.loader.DrawExpressVideoLoadListener;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;
import prefs.PrefsConstants;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class DrawVideoAdLoader extends AdRequestController {
    private ABAdInternalFactory factory;
    private Context context;
    private List<Integer> sortLists3;
    /**
     * Read once when the loader is created; a key stored in prefs afterwards isn't seen by this
     * instance.
     */
    private String sdkKey = PrefsUtils.getString(StringConfig.Keys.SDK_KEY);

    /**
     * A null sort list becomes an empty one, so the config never carries null.
     */
    public DrawVideoAdLoader(ABAdInternalFactory factory, List<Integer> sortLists3, Context context) {
        this.factory = factory;
        this.sortLists3 = sortLists3;
        if (sortLists3 == null) {
            this.sortLists3 = new ArrayList<>();
        }
        this.context = context;
    }


    /**
     * Delegates to ReportDataFinder, tagging the data with the draw video ad type and this
     * loader's SDK key.
     */
    @Override
    public ABReportData buildReportData(Object adInternal, Map<AdPlatform, String> platform, String adPlaceId) {
        return ReportDataFinder.findDrawExpressReportData(adInternal, platform, sdkKey, adPlaceId, AdType.DRAW_VIDEO_AD.getAdType());
    }

    private DrawExpressVideoLoadListener innerListener = new DrawExpressVideoLoadListener() {
        @Override
        public void onAdLoadFailed(int error, String message, AdExtraVo adExtra) {

        }

        @Override
        public void onAdLoadSucceeded(List<ABDrawExpressVideoAd> ads, AdExtraVo adExtra) {

        }

        @Override
        public void loadFailed(int code, String msg, AdExtra extra) {
            getFetchCallback().onLoadFail(code, msg, extra);
        }

        // Passes the factory's list through unchanged; unlike the audio loader, no list is built
        // here.
        @Override
        public void loadSucceeded(List<ABDrawExpressVideoAd> nativeAd, AdExtra extra) {
            getFetchCallback().onLoadSuccess(nativeAd, extra);
        }
    };

    /**
     * Only the lower bound is enforced here: 0 or -1 sets a need count of 1, and 7 stays 7; the
     * upper cap of 3 is applied in requestDrawVideoAd. The slot object is changed before the
     * factory sees it.
     */
    @Override
    public void doLoad(ABAdInternalFactory factory, final int adCount, ABAdSlot adSlot, AdExtra adExtra) {
        if (adCount < 1) {
            adSlot.setNeedCount(1);
        } else {
            adSlot.setNeedCount(adCount);
        }
        factory.loadDrawExpressAd(adSlot, adExtra, innerListener);
    }

    public void requestDrawVideoAd(ABAdSlot adSlot, final Deque<ABAdInternalFactory> mABAdFactoryDeque, final ABDrawExpressVideoListener drawExpressVideoListener) {

        // The slot's own ad count is left unchanged; only the config gets the clamped value.
        // Example: 5 becomes 3, 0 or -2 becomes 1, and 2 stays 2.
        int needCount = adSlot.getAdCount();
        String abPlatformId = adSlot.getAbPlatformId();

        if (needCount > 3) {
            needCount = 3;
        }

        if (needCount <= 0) {
            needCount = 1;
        }

        // When this check fails, the clamped count is never used, since the listener is told at
        // once and nothing starts.
        if (StringUtils.isNullOrEmpty(abPlatformId)) {
            drawExpressVideoListener.onAdLoadFailed(AdConstants.ERROR_CODE_NO_PLATFORM_ID, AdConstants.ERROR_MSG_NO_PLATFORM_ID, null);
            return;
        }

        if (factory != null) {
            mABAdFactoryDeque.offerFirst(factory);//如果有传入外部factory 则优先使用外部factory
        }
        ABLogicConfig config = new ABLogicConfig.Builder()
                .adCount(needCount)
                .adSlot(adSlot)
                .mABAdFactoryDeque(mABAdFactoryDeque)
                .adType(AdType.DRAW_VIDEO_AD.getAdType())
                .mSortLists(sortLists3)
                .mCallBack(new ABLogicReturnDataCallback<ABDrawExpressVideoAd>() {
                    @Override
                    public void onLoadSuccess(List<ABDrawExpressVideoAd> ts, AdExtraVo adExtra) {
                        // The list is forwarded as given, including an empty one.
                        if (drawExpressVideoListener != null) {
                            drawExpressVideoListener.onAdLoadSucceeded(ts, adExtra);
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String message, AdExtraVo adExtra) {
                        if (drawExpressVideoListener != null) {
                            drawExpressVideoListener.onAdLoadFailed(code, message, adExtra);
                        }
                    }
                }).build();
        start(config);
    }

    @NonNull
    @Override
    public String getLogTag() {
        return getClass().getName();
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
