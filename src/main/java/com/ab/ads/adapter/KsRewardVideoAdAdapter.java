/*
 * Wraps a KS SDK rewarded video ad in the app's ABRewardVideoAd interface. setInteractionListener
 * installs the SDK callback that forwards play, reward, click and close events to the app listener
 * and sends reports through one shared ABAdStateReport. showRewardVideoAd plays the ad in the
 * activity given at construction and marks the ad as used. Exposure goes through an AdEventFacade
 * whose results come back to fail() and response(), which then sends the state report.
 */
package com.ab.ads.adapter;

import android.app.Activity;
import android.content.res.Configuration;

import strings.StringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.ks.KsReportHelperHolder;
import com.bellalor.commonlib.utils.Logger;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

public class KsRewardVideoAdAdapter extends AbstractAdAdapter implements ABRewardVideoAd, ResultListener {
    private static String decodedText = StringDecoder.decode(new byte[]{}, "");
    private KsRewardVideoAd rewardVideoAd;
    private AdEventFacade reporter;
    /**
     * consumed turns true at the start of showRewardVideoAd and shown turns true after the SDK
     * show call returns; consumed drives isAdValid and shown drives hasShown.
     */
    private boolean consumed = false,shown = false,loaded = false;
    private final ABAdStateReport stateReport;
    private String platformId, unionAppId, unionPlaceId;
    private ABRewardInfo rewardInfo;
    private Activity mActivity;
    private AdExtra adExtra;

    public KsRewardVideoAdAdapter(KsRewardVideoAd rewardVideoAd, String platformId, String unionAppId, String unionPlaceId,
                                  ABRewardInfo reward,Activity activity, ABAdSlot adSlot,AdExtra adExtra) {
        this.platformId = platformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.mActivity = activity;
        this.rewardVideoAd = rewardVideoAd;
        this.rewardInfo = reward;
        this.adExtra = adExtra;

        this.stateReport = new ABAdStateReport();
        // The reward info is also placed in the state report, so reward reports carry it; adSlot
        // must be non-null because its unique id is read.
        stateReport.setRewardInfo(rewardInfo);
        stateReport.setAbPlatformId(platformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setUnion_type(AdPlatformType.KS.getPlatformType()+"");
        reporter = new AdEventFacade(this);
    }
    public KsRewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    @Override
    public ABRewardInfo getRewardInfo() {
        return rewardInfo;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean isAdValid() {
        // An ad is valid only until its first show starts.
        return !consumed;
    }

    @Override
    public void setInteractionListener(final ABRewardVideoInteractionListener interactionListener) {
        // The app listener is reached only through this SDK callback, so it has to be set before
        // showing for any events to arrive.
        rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            //激励视频广告页面关闭
            @Override
            public void onPageDismiss() {
                interactionListener.onAdClose();
            }
            //视频播放完成回调
            @Override
            public void onVideoPlayEnd() {
                interactionListener.onVideoComplete();
                //快手完成上报
                stateReport.setAbReportType(ABAdReportType.VIDEO_COMPLETE.getReportType());
                // Completion sends the state report at once, marked VIDEO_COMPLETE.
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport, adExtra);


            }
            //视频播放错误回调
            @Override
            public void onVideoPlayError(int what, int extra) {
                // The SDK's extra code is passed on as text, so extra 3 arrives as "3".
                interactionListener.onVideoError(what, extra + "");
            }
            //视频开始播放回调
            @Override
            public void onVideoPlayStart() {
                if(interactionListener != null){
                    interactionListener.onAdShow();
                }

                //快手广告曝光上报
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                // Exposure goes through the facade with stateReport attached to adExtra;
                // response() then sends the state report.
                reporter.reportError(platformId,unionAppId,unionPlaceId,
                        AdPlatformType.KS.getPlatformType(), AdType.REWARD_VIDEO_AD.getAdType(),adExtra);
            }

            @Override
            public void onVideoSkipToEnd(long l) {

            }

            @Override
            public void onRewardVerify() {
                // The transaction id is set on the shared rewardInfo before the listener sees it,
                // and verification is always reported as passed, followed by a REWARD state
                // report.
                rewardInfo.setTransId(StringDecoder.decode(new byte[]{}, ""));
                interactionListener.onRewardVerify(true, rewardInfo);
                stateReport.setAbReportType(ABAdReportType.REWARD.getReportType());
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport, adExtra);
            }

            @Override
            public void onRewardStepVerify(int i, int i1) {
            }

            @Override
            public void onExtraRewardVerify(int i) {

            }
            //视频点击事件
            @Override
            public void onAdClicked() {
                if(interactionListener != null){
                    // The click listener receives a fresh, empty ABAdNativeData, since this SDK
                    // callback carries no ad data.
                    interactionListener.onAdClick(new ABAdNativeData());
                }

                KsReportHelperHolder.getInstance().getReportHelper().reportClick(platformId,unionAppId,unionPlaceId,
                        AdPlatformType.KS.getPlatformType(), AdType.REWARD_VIDEO_AD.getAdType(),adExtra);
                //上报点击事件
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport, adExtra);

            }
        });
    }

    @Override
    public void showRewardVideoAd() {
        consumed = true;
        // Plays in landscape only when the reward orientation equals
        // Configuration.ORIENTATION_LANDSCAPE; any other value plays in portrait.
        KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                .showLandscape(rewardInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                .build();
        rewardVideoAd.showRewardVideoAd(mActivity,videoPlayConfig);
        shown = true;
        // The show report is sent right after the SDK call, separately from the exposure sent when
        // playback starts.
        reportAdShow(KsReportHelperHolder.getInstance().getReportHelper(),adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.KS.getPlatformType(),unionPlacementId(),unionAppId);
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }

    @Override
    public void fail(int requestID, String exString, int errorCode, Object tag, Exception e) {
        Logger.errorCaller(requestID + StringDecoder.decode(new byte[]{}, "") + exString, true);
    }

    @Override
    public void response(int taskId, Object response, String msg, Object tag) {
        // Only task 109 with an AdExtra tag sends the state report, using this adapter's own
        // adExtra; every other result is ignored.
        if(taskId == 109){
            if (tag instanceof AdExtra) {
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport,adExtra);
            }
        }
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kKSPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }
}
