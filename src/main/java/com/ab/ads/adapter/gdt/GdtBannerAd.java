/*
 * Wraps an already created UnifiedBannerView as an ABBannerAd. The constructor stores the
 * identifiers used for reporting, and bindViews must then supply the banner view, its target
 * container, the host activity and the size before showView or destroy runs. showView marks the ad
 * as used, adds the banner to the container on the UI thread and reports the show. It adds
 * directly when already on the main thread and otherwise posts the add through the activity;
 * destroy clears the container the same way. isAdValid is true only until the first showView.
 */
package com.ab.ads.adapter.gdt;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.ShowViewInterface;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABBannerInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.gdt.ReportHelperHolder;
import com.bellalor.commonlib.utils.DisplayUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;

public class GdtBannerAd extends AbstractAdAdapter implements ABBannerAd, ShowViewInterface {

    private UnifiedBannerView bannerView;
    private ViewGroup container;
    private Activity activity;
    private ABAdSize adSize;

    /**
     * Set by showView and never reset, so one instance serves a single display; isAdValid reads
     * it.
     */
    private boolean viewShown = false;
    private boolean ready = false;

    private ABBannerInteractionListener interactionListener;

    private String adSourceId;
    private String adSlotId;
    private String placementId;
    private AdExtra adExtra;

    public GdtBannerAd(String mAdSourceId, String mAdSlotId, String mPlacementId, AdExtra extra) {
        adSourceId = mAdSourceId;
        adSlotId = mAdSlotId;
        placementId = mPlacementId;
        adExtra = extra;
    }

    /**
     * Must run before showView, which dereferences container, bannerView and adSize and uses
     * activity to reach the UI thread.
     */
    public void bindViews(UnifiedBannerView bannerView, ViewGroup container, Activity activity, ABAdSize adSize) {
        this.bannerView = bannerView;
        this.container = container;
        this.activity = activity;
        this.adSize = adSize;
    }

    /**
     * Compares the main looper with the calling thread's looper; myLooper is null on threads
     * without a looper, so those count as background threads.
     */
    public boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }
    public UnifiedBannerView getBannerView() {
        return bannerView;
    }

    public ABBannerInteractionListener getInteractionListener() {
        return interactionListener;
    }


    @Override
    public void destroy() {
        // View changes must happen on the UI thread, hence the two branches; off the main thread
        // with no activity bound, nothing is removed.
        if (isMainThread()) {
            if (container != null) {
                // Removes every child of the container, not only the banner.
                container.removeAllViews();
            }
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (container != null) {
                            container.removeAllViews();
                        }
                    }
                });
            }
        }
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
        return !viewShown;
    }

    @Override
    public void setInteractionListener(ABBannerInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void showView() {
        // Flagged before the view is added, so isAdValid reports false even while the add is still
        // queued on the UI thread.
        viewShown = true;
        if (isMainThread()) {
            // Layout params are built from the bound activity and the configured ad width.
            container.addView(bannerView, DisplayUtils.createBannerLayoutParams(activity, adSize.getWidth()));
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.addView(bannerView, DisplayUtils.createBannerLayoutParams(activity, adSize.getWidth()));

                    }
                });
            }
        }

        // Runs on the calling thread right after the add or its posting; adExtra must be non-null
        // and carry request link data.
        reportAdShow(ReportHelperHolder.getInstance().getReportHelper(), adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.GDT.getPlatformType(), unionPlacementId(), adSlotId);
    }

    @Override
    public String unionPlacementId() {
        return this.placementId;
    }
}
