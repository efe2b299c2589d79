/*
 * Wraps a Baidu FullScreenVideoAd behind the ABFullScreenVideoAd interface. The SDK ad object is
 * attached after construction through setFullScreenVideoAd. showFullScreenVideoAd marks the
 * wrapper as used, shows the SDK ad if one is attached, and reports the show through the adapter
 * held by BDAdapterHolder. From then on isAdValid returns false.
 */
package com.ab.ads.adapter.baidu;

import android.content.Context;

import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;

/**
 * 百度全屏视频
 */
public class BaiduFullScreenVideoAd extends AbstractAdAdapter implements ABFullScreenVideoAd {
    private Context context;
    private FullScreenVideoAd fullScreenVideoAd;
    /**
     * Set by the show method and never reset, so each wrapper can be shown only once.
     */
    private boolean shown = false;
    private boolean loaded = false;
    private AdExtra extra;

    private String appId;

    private String placementId;

    private ABFullScreenVideoInteractionListener interactionListener;

    public BaiduFullScreenVideoAd(Context context, String adPlacementId,
                                  String ablinkApiAppId, AdExtra extra) {
        this.context = context;
        this.placementId = adPlacementId;
        this.appId = ablinkApiAppId;
        this.extra = extra;
    }

    public FullScreenVideoAd getFullScreenVideoAd() {
        return fullScreenVideoAd;
    }

    public void setFullScreenVideoAd(FullScreenVideoAd fullScreenVideoAd) {
        this.fullScreenVideoAd = fullScreenVideoAd;
    }

    public ABFullScreenVideoInteractionListener getInteractionListener() {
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
     * Depends only on the shown flag, so it returns true before any show even when no SDK ad has
     * been attached.
     */
    @Override
    public boolean isAdValid() {
        return !shown;
    }

    @Override
    public void setInteractionListener(ABFullScreenVideoInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showFullScreenVideoAd() {
        // This is set before the null check, so the wrapper counts as used even when no SDK ad is
        // attached, and the event below is still reported.
        shown = true;
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.show();
        }
        // extra and its request link data are dereferenced here, so both must be non-null. A copy
        // of the base request data is reported with the Baidu platform type, this wrapper's
        // placement id and the app id.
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
