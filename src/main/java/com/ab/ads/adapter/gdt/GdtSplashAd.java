/*
 * Wraps a GDT SplashAD behind ABSplashAd. setSplashAd must supply the SDK object and its container
 * before either showAd overload runs, since both use them directly. isAdValid turns false once any
 * show has been called, and each show records a request through the inherited reportRequest, using
 * the base data of extra's request link data.
 */
package com.ab.ads.adapter.gdt;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.gdt.ReportHelperHolder;
import com.qq.e.ads.splash.SplashAD;

public class GdtSplashAd extends AbstractAdAdapter
        implements ABSplashAd {
    private FrameLayout adContainer;
    private SplashAD splashAd;
    private ViewGroup container;
    private String slotId;
    private String unionAppId;
    private String placementId;
    private ABSplashInteractionListener listener;
    private boolean showCalled = false;
    private boolean reported = false;
    private AdExtra extra;


    public GdtSplashAd(FrameLayout container, String slotId, String unionAppId,
                       String placementId, AdExtra extra) {
        this.slotId = slotId;
        this.unionAppId = unionAppId;
        this.placementId = placementId;
        this.adContainer = container;
        this.extra = extra;
    }

    public ABSplashInteractionListener getListener() {
        return this.listener;
    }

    public void setSplashAd(SplashAD splashAd, ViewGroup container) {
        this.splashAd = splashAd;
        this.container = container;
    }

    public SplashAD getSplashAd() {
        return splashAd;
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
    public boolean isAdValid() {
        // One show attempt ends validity; before that, validity depends only on setSplashAd having
        // supplied a SplashAD.
        if (showCalled) return false;

        return splashAd != null;
    }

    @Override
    public void setInteractionListener(ABSplashInteractionListener listener) {
        this.listener = listener;
    }


    @Override
    public void showAd() {
        // Set first, so the ad becomes invalid even if showing throws.
        showCalled = true;
        splashAd.showAd(container);

        reportRequest(ReportHelperHolder.getInstance().getReportHelper(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(),
                this.unionPlacementId(),
                this.unionAppId
                );
    }

    @Override
    public void showAd(ViewGroup container) {
        showCalled = true;

        // Detaches the stored container by clearing its current parent entirely: if parent P holds
        // the container and a view X, both leave P, and the container is then added to the given
        // group.
        if (this.container.getParent() != null && this.container.getParent() instanceof ViewGroup) {
            ((ViewGroup) (this.container.getParent())).removeAllViews();
        }
        container.addView(this.container);
        // The SDK shows into the stored container, which now sits inside the caller's group.
        splashAd.showAd(this.container);

        // As in showAd(), the request is recorded after the show call.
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
