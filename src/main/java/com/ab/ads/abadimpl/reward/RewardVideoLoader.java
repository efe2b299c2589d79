/*
 * Loads reward-video ads through the shared AdRequestController flow. requestRewardVideoAds checks
 * the slot, clamps the ad count, puts the constructor's factory ahead of the caller's factories,
 * and hands an ABLogicConfig to start(). doLoad asks one factory for an ad, and rewardListener
 * wraps each single result in a list for getFetchCallback(). What comes back through the config's
 * return callback reaches the caller's ABRewardVideoAdListener as the first ad only.
 */
package com.ab.ads.abadimpl.reward;

import android.content.Context;

import androidx.annotation.NonNull;

import codec.PrefsConstants;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABRewardVideoAdListener;
import com.ab.ads.abadinterface.listener.loader.RewardVideoAdLoadListener;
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

public class RewardVideoLoader extends AdRequestController {

    /**
     * Read from preferences when the object is created, because field initializers run before the
     * constructor body; buildReportData passes it to ReportDataFinder.
     */
    private String adPlatformId = PrefsUtils.getString2(StringConfig.Keys.keyA);
    private ABAdInternalFactory factory;
    private Context context;

    private List<Integer> sortList;

    /**
     * A null sortList is replaced with an empty list, so the config built later never carries a
     * null sort list from this loader. factory may be null; it is then not added to the deque.
     */
    public RewardVideoLoader(ABAdInternalFactory factory, List<Integer> sortList, Context context) {
        this.factory = factory;
        this.sortList = sortList;
        if (sortList == null)
            this.sortList = new ArrayList<>();
        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object thirdAdObj, Map<AdPlatform, String> platformIds,
                                        String fallRequestId) {
        // Delegates to ReportDataFinder, adding the stored adPlatformId and the reward-video ad
        // type code to the platform ids and fallback request id it was given.
        return ReportDataFinder.findRewardVideoReportData(thirdAdObj, platformIds, adPlatformId,
                fallRequestId, AdType.REWARD_VIDEO_AD.getAdType());
    }

    @NonNull
    @Override
    public void doLoad(ABAdInternalFactory factory, int adCount, ABAdSlot AdSlot, AdExtra extra) {
        // Nothing is returned; the outcome arrives later through rewardListener.
        factory.loadRewardVideoAd(AdSlot, extra, rewardListener);
    }


    public void requestRewardVideoAds(ABAdSlot adSlot, Deque<ABAdInternalFactory> mABAdFactories,
                                      ABRewardVideoAdListener callback) {
        // The slot's count is clamped just below: for example 5 becomes 3, 0 or -2 becomes 1, and
        // 2 passes unchanged.
        int adCount = adSlot.getAdCount();
        String abPlatformId = adSlot.getAbPlatformId();
        // 请求数量限制在 1 到 3 之间
        if (adCount > 3) {
            adCount = 3;
        }
        if (adCount <= 0) {
            adCount = 1;
        }

        // A missing or empty platform id fails at once with CODE_10005, before the deque is
        // touched and without starting any load.
        if (StringUtils.isNullOrEmpty(abPlatformId)) {
            callback.onAdLoadFailed(AdConstants.CODE_10005, AdConstants.TEXT_5, null);
            return;
        }
        // offerFirst changes the caller's own deque, putting the constructor factory ahead of the
        // factories that were passed in.
        if (this.factory != null) mABAdFactories.offerFirst(this.factory);

        ABLogicConfig config = new ABLogicConfig.Builder()
                .adCount(adCount)
                .adSlot(adSlot)
                .mABAdFactoryDeque(mABAdFactories)
                .adType(AdType.REWARD_VIDEO_AD.getAdType())
                .mSortLists(sortList)
                .mCallBack(new ABLogicReturnDataCallback<ABRewardVideoAd>() {
                    @Override
                    public void onLoadSuccess(List<ABRewardVideoAd> abAds, AdExtraVo adVo) {
                        if (callback != null) {
                            // Only the first ad reaches the caller, so with adCount 3 and three
                            // ads loaded, two are dropped; an empty list would throw
                            // IndexOutOfBoundsException here.
                            callback.onAdLoadSucceeded(abAds.get(0),adVo);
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
        // start is inherited from AdRequestController and gets everything the load needs through
        // config.
        start(config);
    }


    private RewardVideoAdLoadListener rewardListener = new RewardVideoAdLoadListener() {
        @Override
        public void onAdLoadSucceeded(ABRewardVideoAd ad, AdExtraVo adVo) {

        }

        @Override
        public void loadSucceeded(ABRewardVideoAd ad, AdExtra loadExtra) {
            // The fetch callback takes a list, so the single loaded ad becomes a one-element list;
            // the AdExtra is passed along unchanged.
            List<ABRewardVideoAd> list = new ArrayList<>();
            list.add(ad);
            getFetchCallback().onLoadSuccess(list, loadExtra);
        }

        @Override
        public void loadFailed(int code, String message, AdExtra loadExtra) {
            // The factory's code and message are forwarded without change.
            getFetchCallback().onLoadFail(code, message, loadExtra);
        }

        @Override
        public void onAdLoadFailed(int code, String msg, AdExtraVo adVo) {

        }

        @Override
        public void onAdRewardVideoCached() {

        }
    };


    @NonNull
    @Override
    public String getLogTag() {
        // The runtime class's full name, for example com.ab.ads.abadimpl.reward.RewardVideoLoader,
        // or a subclass's name if one is used.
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
        // The context given to the constructor; the field is assigned directly, so it is null if
        // null was passed.
        return context;
    }
}
