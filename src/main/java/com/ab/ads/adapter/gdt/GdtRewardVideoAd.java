/*
 * Wraps a GDT RewardVideoAD behind ABRewardVideoAd. The SDK object is attached after construction
 * with setRewardVideoAd, and showRewardVideoAd plays it in the activity given to the constructor.
 * A show attempt is one-shot: once showRewardVideoAd runs, isAdValid returns false whether or not
 * playback started.
 */
package com.ab.ads.adapter.gdt;

import android.app.Activity;

import strings.StringDecoder;

import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.gdt.ReportHelperHolder;
import com.bellalor.commonlib.utils.LogUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class GdtRewardVideoAd extends AbstractAdAdapter
        implements ABRewardVideoAd {
    private Activity activity;
    private RewardVideoAD rewardVideoAd;
    private ABAdSlot adSlot;
    private String slotId;
    private String unionAppId;
    private String placementId;
    private ABRewardVideoInteractionListener listener;

    /**
     * Set by showRewardVideoAd before any checks, so isAdValid turns false even when the ad could
     * not be shown.
     */
    private boolean showRequested = false;
    private boolean reported = false;

    private static String tag = StringDecoder.decode(new byte[]{}, "");
    private AdExtra extra;

    public GdtRewardVideoAd(String slotId, String unionAppId, String placementId, Activity activity,
                            ABAdSlot slot, AdExtra extra) {

        this.slotId = slotId;
        this.unionAppId = unionAppId;
        this.placementId = placementId;
        this.activity = activity;
        this.adSlot = slot;
        this.extra = extra;
    }

    public RewardVideoAD getRewardVideoAd() {
        return rewardVideoAd;
    }

    public void setRewardVideoAd(RewardVideoAD rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    public ABRewardVideoInteractionListener getListener() {
        return this.listener;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kGDTPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public ABRewardInfo getRewardInfo() {
        // Reward details come from the slot the ad was requested with, not from the SDK object.
        return adSlot.getRewardInfo();
    }

    @Override
    public boolean hasShown() {
        // With no SDK object attached, the ad counts as already shown.
        return rewardVideoAd != null ? rewardVideoAd.hasShown() : true;
    }

    @Override
    public boolean isAdValid() {
        if (showRequested) return false;
        // Before a show attempt, a missing SDK object counts as valid; otherwise the SDK's isValid
        // decides.
        return rewardVideoAd != null ? rewardVideoAd.isValid() : true;
    }

    @Override
    public void setInteractionListener(ABRewardVideoInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd() {
        showRequested = true;
        // Plays only if the SDK object exists, has not been shown and is still valid; each failing
        // case only logs an error.
        if (rewardVideoAd != null && !rewardVideoAd.hasShown()) {
            if (rewardVideoAd.isValid()) {
                rewardVideoAd.showAD(activity);
            } else {
                LogUtils.error(tag, StringDecoder.decode(new byte[]{}, ""), false);
            }
        } else {
            LogUtils.error(tag, StringDecoder.decode(new byte[]{}, ""), false);
        }
        // Reported on every call, including calls that logged an error instead of showing.
        reportRequest(ReportHelperHolder.getInstance().getReportHelper(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(),
                this.unionPlacementId(),
                this.unionAppId
                );
    }

    @Override
    public String unionPlacementId() {
        return placementId;
    }
}
