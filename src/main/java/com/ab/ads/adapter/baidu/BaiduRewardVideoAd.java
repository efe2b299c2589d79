/*
 * Wraps a Baidu RewardVideoAd behind the ABRewardVideoAd interface. The SDK ad is attached after
 * construction via setRewardVideoAd. showRewardVideoAd marks the wrapper as used, shows the SDK ad
 * if present, and reports the show through the adapter from BDAdapterHolder. The reward details
 * come from the ABAdSlot given at construction rather than from the SDK ad.
 */
package com.ab.ads.adapter.baidu;

import android.app.Activity;

import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.baidu.mobads.sdk.api.RewardVideoAd;

/**
 * 百度激励视频
 */
public class BaiduRewardVideoAd extends AbstractAdAdapter implements ABRewardVideoAd {
    private Activity activity;
    private RewardVideoAd rewardVideoAd;
    /**
     * Source of getRewardInfo, so it must be non-null whenever reward info is requested.
     */
    private ABAdSlot adSlot;
    private boolean shown = false;
    private boolean loaded = false;
    private AdExtra extra;

    private String appId;

    private String placementId;

    private ABRewardVideoInteractionListener interactionListener;

    public BaiduRewardVideoAd(Activity activity,
                              String placementId,
                              ABAdSlot adSlot,
                              String appId,
                              AdExtra extra) {
        this.activity = activity;
        this.placementId = placementId;
        this.adSlot = adSlot;
        this.appId = appId;
        this.extra = extra;
    }

    public RewardVideoAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    public void setRewardVideoAd(RewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    public ABRewardVideoInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kBDPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    /**
     * Reads the reward info configured on the slot. It does not use the Baidu SDK object.
     */
    @Override
    public ABRewardInfo getRewardInfo() {
        return adSlot.getRewardInfo();
    }

    @Override
    public boolean hasShown() {
        return false;
    }

    /**
     * False after the first showRewardVideoAd call, whether or not an SDK ad was attached.
     */
    @Override
    public boolean isAdValid() {
        return !shown;
    }

    @Override
    public void setInteractionListener(ABRewardVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showRewardVideoAd() {
        // This is marked before the null check, so a call without an attached SDK ad still spends
        // the wrapper and still reports.
        shown = true;
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }

        // extra and its request link data must be non-null. A copy of the base data is reported
        // with the Baidu type, placement id and app id.
        reportAdEvent(
                BDAdapterHolder.getInstance().getAdapter(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BD.getPlatformType(),
                unionPlacementId(),
                appId);
    }

    @Override
    public String unionPlacementId() {
        return placementId;
    }
}
