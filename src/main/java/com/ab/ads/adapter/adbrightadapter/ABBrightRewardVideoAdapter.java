/*
 * Wraps an AB platform rewarded-video ad and plays it by starting ABRewardAdVideoActivity from the
 * stored activity. showRewardVideoAd hands the listener, reward info, ad unit, slot and extra to
 * the activity through a static setter, and also puts the ad itself in the intent. Showing sets
 * the shown flag, so from then on isAdValid returns false and hasShown returns true.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.app.Activity;
import android.content.Intent;

import decoder.StringDecoder2;

import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.abnativead.ABRewardAdVideoActivity;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;

/**
 * 本地（AB 平台）激励视频：在 ABRewardAdVideoActivity 中播放
 */
public class ABBrightRewardVideoAdapter extends AbstractAdAdapter implements ABRewardVideoAd {

    private final ABAdNative nativeAd;
    private final Activity activity;
    private final ABRewardInfo rewardInfo;
    private final ABAdSlot adSlot;
    private final AdExtra adExtra;
    private ABRewardVideoInteractionListener interactionListener;
    /**
     * Only ever set to true, in showRewardVideoAd.
     */
    private boolean shown = false;

    public ABBrightRewardVideoAdapter(ABAdNative nativeAd, Activity activity, ABRewardInfo rewardInfo,
                                      ABAdSlot slot, AdExtra adExtra) {
        this.nativeAd = nativeAd;
        this.activity = activity;
        this.rewardInfo = rewardInfo;
        this.adSlot = slot;
        this.adExtra = adExtra;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kABPlatform;
    }

    @Override
    public String unionPlacementId() {
        return nativeAd.getABAdDataInfo().getPlacementId();
    }

    @Override
    public String getCreativeUid() {
        return nativeAd.getABAdDataInfo().getCreative_uid();
    }

    @Override
    public void setInteractionListener(ABRewardVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public boolean isAdValid() {
        if (shown) return false;
        ABAdDataInfo info = nativeAd.getABAdDataInfo();
        // The expiry is compared with currentTimeMillis, so it is read as epoch milliseconds. With
        // an expiry of 1000, a current time of 999 is valid and 1000 is not. A null data info is
        // always invalid.
        return info != null && System.currentTimeMillis() < info.getExpiry_time();
    }

    @Override
    public ABRewardInfo getRewardInfo() {
        return rewardInfo;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    // 打开激励视频页面
    @Override
    public void showRewardVideoAd() {
        // The flag is set before anything else, so the ad counts as shown even if the launch below
        // throws.
        shown = true;
        // The data is stored before startActivity so it is already in place when the new page
        // starts. The listener is passed by value here, so a listener set later does not reach
        // this show.
        ABRewardAdVideoActivity.setAdData(interactionListener, rewardInfo, nativeAd.getAbAdNativeUnit(), adSlot, adExtra);
        Intent intent = new Intent(activity, ABRewardAdVideoActivity.class);
        // 与页面读取时同一个键
        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), nativeAd);
        activity.startActivity(intent);
        // The show is reported right after the launch is requested, not when playback actually
        // begins.
        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());
    }
}
