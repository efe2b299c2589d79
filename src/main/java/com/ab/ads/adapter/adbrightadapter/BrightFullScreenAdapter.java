/*
 * Shows a parsed native ad as a full-screen video by handing it to ABFullscreenVideoAdActivity.
 * The constructor and setInteractionListener only store values. showFullScreenVideoAd marks the ad
 * as shown, passes the ad, info, slot, listener and extra to the activity through its static
 * setupAd, starts the activity and reports the show. After that, isAdValid returns false.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.content.Context;
import android.content.Intent;

import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.abnativead.ABFullscreenVideoAdActivity;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;

/**
 * 全屏视频的对接代码
 */
public class BrightFullScreenAdapter extends AbstractAdAdapter implements ABFullScreenVideoAd {

    private Context context;
    private ABAdNative nativeAd;
    private ABFullScreenInfo fullScreenInfo;
    /**
     * Stored here and passed to the activity only when showFullScreenVideoAd runs.
     */
    private ABFullScreenVideoInteractionListener interactionListener;

    //是否曝光了
    private boolean shown = false;

    private AdExtra adExtra;
    private ABAdSlot adSlot;

    public BrightFullScreenAdapter(Context context, ABAdNative nativeAd, ABFullScreenInfo fullScreenInfo,
                                   ABAdSlot adSlot, AdExtra adExtra){

        this.context = context;
        this.nativeAd = nativeAd;
        this.fullScreenInfo = fullScreenInfo;

        this.adSlot = adSlot;
        this.adExtra = adExtra;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kABPlatform;
    }

    @Override
    public String unionPlacementId() {
        // Reads the placement through the native ad on each call instead of caching the data info.
        return nativeAd.getABAdDataInfo().getPlacementId();
    }

    @Override
    public String getCreativeUid() {
        return nativeAd.getABAdDataInfo().getCreative_uid();
    }

    @Override
    public boolean isAdValid() {
        // Valid only before the first show, and only while the current time in ms is below the
        // ad's expiry; a null ad, null data or null expiry counts as invalid.
        if (shown) return false;
        if (nativeAd == null)
            return false;
        ABAdDataInfo info = nativeAd.getABAdDataInfo();
        if (info == null)
            return false;
        Long e_time = info.getExpiry_time();
        if (e_time == null)
            return false;

        return System.currentTimeMillis() < e_time;
    }

    @Override
    public void setInteractionListener(ABFullScreenVideoInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    // 打开全屏视频页面
    @Override
    public void showFullScreenVideoAd() {
        // Set before anything else, so the ad is invalid even if starting the activity fails.
        shown = true;
        // Must run before startActivity, because the Intent carries no extras and the activity
        // gets the ad from this static setup.
        ABFullscreenVideoAdActivity.setupAd(nativeAd, fullScreenInfo, adSlot,interactionListener,adExtra);
        Intent intent = new Intent(context,ABFullscreenVideoAdActivity.class);
        context.startActivity(intent);

        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());

    }
}
