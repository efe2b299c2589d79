/*
 * Wraps one TT express banner ad so the host app can show, track and remove it through the
 * ABBannerAd contract. The constructor empties the host's view group and puts a private
 * RelativeLayout in it. showView later adds the SDK's ad view to that layout and destroy empties
 * it; both move onto the UI thread when called from another thread. Clicks, exposure and dislike
 * are only reported after setInteractionListener has run, because only it hooks the SDK callbacks.
 * Click and exposure reports reuse one ABAdStateReport built in the constructor, changing its
 * report type before each send.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import codec.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.ShowViewInterface;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABBannerInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.ab.ads.tt.TTAdUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class TtBannerAd extends AbstractAdAdapter implements ABBannerAd, ShowViewInterface, ResultListener {
    public TTNativeExpressAd getTtAd() {
        return ttAd;
    }

    private TTNativeExpressAd ttAd;
    private RelativeLayout container;
    private ViewGroup.LayoutParams layoutParams;
    private Activity activity;


    private String platformId;
    private String unionAppId;
    private String unionPlaceId;
    /**
     * Set once the first exposure has been handled; from then on onAdShow callbacks return at once
     * and isAdValid returns false.
     */
    private boolean exposed = false;
    private boolean spareFlag = false;
    private boolean reserveFlag = false;
    private AdExtra adExtra;
    private ABAdSlot adSlot;
    private ABAdStateReport stateReport;
    private AdEventFacade reporter;

    /**
     * On a dislike choice its destroy flag is set; it may be null.
     */
    private final BannerDestroyInterface destroyCallback;

    public TtBannerAd(TTNativeExpressAd ttAd, String platformId, String unionAppId, String unionPlaceId, Activity activity, ViewGroup container, BannerDestroyInterface destroyCallback, ABAdSlot adSlot, AdExtra adExtra) {
        this.ttAd = ttAd;
        this.platformId = platformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.activity = activity;
        this.adSlot = adSlot;
        this.adExtra = adExtra;
        this.destroyCallback = destroyCallback;
        // Views the host container already holds are dropped, so the container holds only this
        // adapter's layout, and a new banner shown in the same container replaces the old one.
        container.removeAllViews();
        this.container = new RelativeLayout(activity);
        // Applied to the ad view inside the private layout: it takes the layout's full width, and
        // its height follows the ad view's own content.
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(this.container);

        // Built once with the slot and union identifiers; later code only changes its report type,
        // so every click and exposure report carries the same identifiers.
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(platformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnion_type(AdPlatformType.TT.getPlatformType() + "");

        // The facade is given this adapter as its ResultListener, so its outcomes come back
        // through response and fail below.
        reporter = new AdEventFacade(this);
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }

    /**
     * Compares the main looper with the calling thread's looper; a thread without a looper gets
     * null and so counts as off the main thread.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    @Override
    public void destroy() {
        // View changes must happen on the UI thread. Off it, the removal is posted to the
        // activity, and if the activity is null nothing is removed.
        if (isMainThread()) {
            if (container != null) {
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
    public void fail(int code, String msg, int requestType, Object tag, Exception e) {
        LogUtils.errorCaller(code + ByteStringDecoder.decode(new byte[]{}, "") + msg, true);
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
    public boolean isAdValid() {
        // An ad counts as valid only until onAdShow has handled its first exposure.
        return !exposed;
    }

    @Override
    public void response(int interfaceType, Object result, String msg, Object tag) {
        // Only interface type 109 with an AdExtra tag resends the shared state report; every other
        // result is ignored.
        if (interfaceType == 109) {
            if (tag instanceof AdExtra) {
                TTAdManager.getInstance().getEventReporter().reportStateEvent(stateReport, adExtra);
            }
        }
    }

    @Override
    public void setInteractionListener(final ABBannerInteractionListener interactionListener) {
        // With no SDK ad nothing is hooked, so neither the host listener nor any report will ever
        // fire.
        if (ttAd != null) {
            ttAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(view, TTAdUtils.toAdInteractType(ttAd.getInteractionType()), new ABAdNativeData());
                    }
                    // A click is sent twice in different forms: first as a click event with the
                    // identifiers, then as the state report with its type switched to CLICK.
                    TTAdManager.getInstance().getEventReporter().reportClickEvent(platformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.BANNER_AD.getAdType(), adExtra);
                    stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    TTAdManager.getInstance().getEventReporter().reportStateEvent(stateReport, adExtra);
                }

                @Override
                public void onAdShow(View view, int i) {
                    // The SDK may report a show more than once; only the first is forwarded and
                    // reported.
                    if (exposed) {
                        return;
                    }
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, TTAdUtils.toAdInteractType(ttAd.getInteractionType()));
                    }

                    stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                    // The exposure state report travels inside adExtra, which is what the facade
                    // receives.
                    adExtra.setABAdStateReport(stateReport);
                    reporter.reportError(platformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.BANNER_AD.getAdType(), adExtra);

                    ttAd.showInteractionExpressAd(activity);
                    exposed = true;
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    LogUtils.error(ByteStringDecoder.decode(new byte[]{}, ""), ByteStringDecoder.decode(new byte[]{}, "") + s, false);
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {

                }
            });
            // The dislike callback is only registered for slots that are not Unity slots, so for
            // Unity slots a dislike never closes the banner through this adapter.
            if (!adSlot.isUnity()) {
                //dislike设置
                ttAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing any dislike option closes the banner through the host listener
                        // and marks it destroyed; showing or cancelling the dislike dialog does
                        // nothing.
                        interactionListener.onClose();
                        if (destroyCallback != null) {
                            destroyCallback.setIsDestroy(true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

        }

    }

    @Override
    public void showView() {
        // Same thread rule as destroy: off the main thread the add is posted to the activity, and
        // it is dropped if the activity is null.
        if (isMainThread()) {
            if (ttAd != null) {
                container.addView(ttAd.getExpressAdView(), layoutParams);
            }
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ttAd != null) {
                            container.addView(ttAd.getExpressAdView(), layoutParams);
                        }
                    }
                });
            }
        }


        // The request report is sent right away on the calling thread, even when the view add is
        // still queued or was dropped, and even when there is no SDK ad.
        reportAdRequest(TTAdManager.getInstance().getEventReporter(), adExtra.getABAdReqLinkData().copyBaseData(), AdPlatformType.TT.getPlatformType(), unionPlacementId(), unionAppId);
    }
}
