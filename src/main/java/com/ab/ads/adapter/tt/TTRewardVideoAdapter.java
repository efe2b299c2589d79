/*
 * Adapts a TT reward video ad to the ABRewardVideoAd interface, relaying playback, reward, click
 * and error events to the caller's listener and to the reporting pipeline. The constructor puts
 * the reward info and routing ids into one ABAdStateReport. Each callback then sets that report's
 * type (exposure, click, reward, video complete) and sends it. Two flags track use: consumed marks
 * any show request, and shown marks an actual playback start. The caller is expected to call
 * setInteractionListener before showRewardVideoAd.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.os.Bundle;

import codec.ByteStringDecoder;

import com.ab.ads.AdConstants;
import com.ab.ads.AdEventFacade;
import com.ab.ads.adapter.AbstractAdAdapter;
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
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class TTRewardVideoAdapter extends AbstractAdAdapter implements ABRewardVideoAd, ResultListener {

    /**
     * Log tag built once from a decoded constant and shared by all instances.
     */
    private static String logTag = ByteStringDecoder.decode(new byte[]{}, "");

    private TTRewardVideoAd rewardVideoAd;
    private ABRewardInfo rewardInfo;
    private Activity activity;
    /**
     * True only once showRewardVideoAd has really started playback. hasShown exposes it, and it
     * blocks a second playback.
     */
    private boolean shown = false;
    /**
     * Set on every show request, even one that plays nothing, so isAdValid turns false after the
     * first request.
     */
    private boolean consumed = false;
    private boolean ready = false;

    private AdEventFacade reporter;

    //数据上报
    private String abPlatformId;
    private String unionAppId;
    private String unionPlaceId;
    private ABAdStateReport stateReport;
    private AdExtra adExtra;

    /**
     * rewardInfo is placed in the state report so reward-related reports carry it. adSlot must be
     * non-null because its unique id is read here.
     */
    public TTRewardVideoAdapter(final String abPlatformId,
                                final String unionAppId,
                                final String unionPlaceId,
                                final TTRewardVideoAd rewardVideoAd,
                                ABRewardInfo rewardInfo, Activity activity,
                                ABAdSlot adSlot, final AdExtra adExtra) {
        //初始化参数
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.rewardVideoAd = rewardVideoAd;
        this.activity = activity;
        this.rewardInfo = rewardInfo;
        this.adExtra = adExtra;
        //初始化状态报告
        stateReport = new ABAdStateReport();
        stateReport.setRewardInfo(this.rewardInfo);
        //设置链路标识
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(abPlatformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnion_type("" + AdPlatformType.TT.getPlatformType());
        //初始化数据上报器
        reporter = new AdEventFacade(this);
    }

    public TTRewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    @Override
    public void fail(int errorId, String errorMessage, int type, Object tag, Exception ee) {
        // Only logs the error id and message joined by a decoded separator. No flag or report is
        // changed.
        LogUtils.errorCaller(
                errorId + ByteStringDecoder.decode(new byte[]{}, "") + errorMessage,
                true);
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kTTPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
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
        // Tied to consumed rather than shown. A request made while rewardVideoAd was null still
        // makes the ad invalid.
        return !consumed;
    }

    @Override
    public void response(int srcId, Object appObj, String appValue, Object extra) {
        //接收上一级状态回到，并处理链路上报数据的填充
        if (srcId==109 && extra instanceof AdExtra){
            //填充数据上报信息
            TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
        }
    }

    @Override
    public void setInteractionListener(final ABRewardVideoInteractionListener interactionListener) {
        // Every callback reads the shared stateReport and rewardInfo, and several call
        // interactionListener without a null check, so a non-null listener should be passed.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onRewardVerify(boolean success, int amount, String errorMsg, int type, String tag) {
                //设置事务id
                rewardInfo.setTransId(success ? ByteStringDecoder.decode(new byte[]{7}, "")
                        : ByteStringDecoder.decode(new byte[]{6}, ""));
                interactionListener.onRewardVerify(success, rewardInfo);

                //上报
                stateReport.setAbReportType(ABAdReportType.REWARD.getReportType());
                TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
            }

            @Override
            public void onAdShow() {
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
                //状态上报
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // Attaches the exposure-typed report to adExtra before the facade call, so that
                // call receives the exposure type.
                adExtra.setABAdStateReport(stateReport);
                //数据上报
                reporter.reportError(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(),
                        AdType.REWARD_VIDEO_AD.getAdType(), adExtra);
            }

            @Override
            public void onAdVideoBarClick() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(new ABAdNativeData());
                }
                //点击上报
                TTAdManager.getInstance().getReporter().reportClick(
                        abPlatformId,
                        unionAppId,
                        unionPlaceId,
                        AdPlatformType.TT.getPlatformType(),
                        AdType.REWARD_VIDEO_AD.getAdType(), adExtra);
                //上报链路
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
            }

            @Override
            public void onAdClose() {
                interactionListener.onAdClose();
            }

            @Override
            public void onVideoComplete() {
                interactionListener.onVideoComplete();
                //上报
                stateReport.setAbReportType(ABAdReportType.VIDEO_COMPLETE.getReportType());
                TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
            }

            @Override
            public void onVideoError() {
                // The error text is the class's string form followed by a fixed suffix. The error
                // is passed to the listener but not reported.
                interactionListener.onVideoError(AdConstants.VIDEO_ERROR_CODE,
                        String.valueOf(TTRewardVideoAdapter.this.getClass()) + AdConstants.VIDEO_ERROR_TEXT);
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

    @Override
    public void showRewardVideoAd() {
        // Consumed is set before any check, so even a null ad or a repeat call invalidates the
        // adapter.
        consumed = true;
        if (rewardVideoAd != null) {
            // Only the first call starts playback. Later calls log instead, but still reach
            // reportShow below.
            if (!shown) {
                rewardVideoAd.showRewardVideoAd(activity);
                shown = true;
            } else {
                LogUtils.error(logTag, ByteStringDecoder.decode(new byte[]{}, ""), false);
            }
        }

        // Runs on every call, including repeats and a null ad. It uses a copy of the request link
        // base data, so adExtra must hold link data.
        reportShow(
                TTAdManager.getInstance().getReporter(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.TT.getPlatformType(),
                unionPlacementId(),
                unionAppId);
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }
}
