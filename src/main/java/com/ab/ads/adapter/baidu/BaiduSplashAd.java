/*
 * Wraps a Baidu SplashAd behind the ABSplashAd interface. The SDK ad and an optional separate
 * splash container are attached after construction through setters. showAd either shows into the
 * container given at construction or attaches splashContainer to a container passed in and shows
 * there. Both showAd variants report the event through the adapter from BDAdapterHolder, even when
 * nothing could be shown.
 */
package com.ab.ads.adapter.baidu;

import android.view.ViewGroup;

import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.LogUtils;
import com.baidu.mobads.sdk.api.SplashAd;

/**
 * 百度开屏 适配器
 */
public class BaiduSplashAd extends AbstractAdAdapter implements ABSplashAd {
    /**
     * Container passed at construction and used by the no-argument showAd. It may be null.
     */
    private ViewGroup container;
    /**
     * View added into the caller's container by showAd(ViewGroup). It must not be null and must
     * not already have a parent.
     */
    private ViewGroup splashContainer;
    private SplashAd splashAd;
    private boolean shown = false;
    private boolean loaded = false;

    private String placementId;
    private AdExtra extra;

    private String appId;

    private ABSplashInteractionListener interactionListener;

    public BaiduSplashAd(ViewGroup container,
                         String placementId,
                         String appId,
                         AdExtra extra) {
        this.container = container;
        this.placementId = placementId;
        this.appId = appId;
        this.extra = extra;
    }

    public SplashAd getSplashAd() {
        return splashAd;
    }

    public void setSplashContainer(ViewGroup splashContainer) {
        this.splashContainer = splashContainer;
    }


    public void setSplashAd(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    public ABSplashInteractionListener getInteractionListener() {
        return interactionListener;
    }

    /**
     * 开屏展示
     */
    public void showSplash(ViewGroup viewGroup) {
        // shown is set only when an SDK ad exists, so a call before setSplashAd leaves the ad
        // still valid.
        if (splashAd != null) {
            shown = true;
            splashAd.show(viewGroup);
        }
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
     * Valid means an SDK ad is attached and showSplash has not yet displayed it.
     */
    @Override
    public boolean isAdValid() {
        if (shown) {
            return false;
        }
        return splashAd != null;
    }

    @Override
    public void setInteractionListener(ABSplashInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showAd() {
        // With no constructor container nothing is shown, but the event below is still reported.
        if (container != null)
            showSplash(container);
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

    @Override
    public void showAd(ViewGroup container) {

        // If addView throws, for example because splashContainer is null or already attached
        // elsewhere, showSplash is skipped and the error is only logged.
        try {
            container.addView(splashContainer);
            // The SDK ad is shown into the caller's container, not into splashContainer.
            showSplash(container);
        } catch (Exception e) {
            LogUtils.errorCaller("Baidu Splash 展示错误, 请检查调用loadSplashAd时是否已经传入Container", false);
            e.printStackTrace();
        }
        // Runs even when the try block failed. It requires extra and its request link data to be
        // non-null.
        reportAdEvent(
                BDAdapterHolder.getInstance().getAdapter(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BD.getPlatformType(),
                unionPlacementId(),
                appId);
    }
}
