/*
 * Adapts one TT draw feed ad to the ABDrawNativeVideoAd contract so the host can build its own
 * layout from the ad's content. The content getters read title, description, icon and images, and
 * map the SDK's image mode and interaction type onto the host enums. getVideoView hands out the
 * SDK's ad view. registerViewForInteraction binds the host's container and clickable views,
 * reports clicks and the first exposure through one shared ABAdStateReport, and then sends the
 * request report. Binding only happens when the container is an ABAdNativeContainer.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import codec.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABDrawNativeVideoAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdCreativeType;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawNativeAdInteractionListener;
import com.ab.ads.abnativead.ABAdNativeContainer;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TtDrawNativeAd extends AbstractAdAdapter implements ABDrawNativeVideoAd, ResultListener {
    public TTDrawFeedAd getDrawFeedAd() {
        return drawFeedAd;
    }

    private TTDrawFeedAd drawFeedAd;
    private String unionAppId, placementId, unionPlaceId;
    private ABAdNativeVideoPolicy videoPolicy;

    private AdExtra adExtra;
    /**
     * Starts false and is set once the first exposure has been handled; later show callbacks then
     * return at once.
     */
    private boolean exposed;
    private ABAdStateReport stateReport;
    private AdEventFacade reporter;

    public TtDrawNativeAd(TTDrawFeedAd drawFeedAd, String unionAppId, String unionPlaceId, String placementId, ABAdSlot adSlot, AdExtra adExtra) {
        this.drawFeedAd = drawFeedAd;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.placementId = placementId;
        this.adExtra = adExtra;

        // Built once; the click and show callbacks only change its report type, so every report
        // carries the identifiers fixed here.
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(unionAppId);
        stateReport.setUnion_app_id(unionPlaceId);
        stateReport.setUnion_place_id(placementId);
        stateReport.setUnion_type(AdPlatformType.TT.getPlatformType() + "");

        // The facade is given this adapter as its ResultListener, so its outcomes come back
        // through response and fail.
        reporter = new AdEventFacade(this);
    }

    @Override
    public void destroyNativeAd() {

    }

    @Override
    public String unionPlacementId() {
        return placementId;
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
    public AdCreativeType getCreativeType() {
        // Image modes 2, 3 and 16 give a single image, 4 gives multiple images and 5 gives video.
        // Any other mode falls back to a single image, so mode 7, for example, returns
        // kSingleImage.
        int imageMode = drawFeedAd.getImageMode();
        if (imageMode == 2 || imageMode == 3 || imageMode == 16) {
            return AdCreativeType.kSingleImage;
        } else if (imageMode == 4) {
            return AdCreativeType.kMultiImage;
        } else if (imageMode == 5) {
            return AdCreativeType.kVideo;
        }
        return AdCreativeType.kSingleImage;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public String getDesc() {
        return drawFeedAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        return drawFeedAd.getIcon().getImageUrl();
    }

    @Override
    public List<Image> getImageList() {
        // Each SDK image is copied into a new Image with its width, height and URL, keeping the
        // SDK's order; an empty SDK list gives an empty result.
        List<Image> images = new ArrayList<>();
        for (TTImage ttImage : drawFeedAd.getImageList()) {
            Image image = new Image();
            image.setWidth(ttImage.getWidth());
            image.setHeight(ttImage.getHeight());
            image.setUrl(ttImage.getImageUrl());
            images.add(image);
        }
        return images;
    }

    @Override
    public AdInteractType getInteractType() {
        // Type 4 maps to app download; type 2 and every other value map to web.
        int interactionType = drawFeedAd.getInteractionType();
        if (interactionType == 4) {
            return AdInteractType.kDownloadApp;
        } else if (interactionType == 2) {
            return AdInteractType.kWeb;
        }
        return AdInteractType.kWeb;
    }

    @Override
    public String getTitle() {
        return drawFeedAd.getTitle();
    }

    @Override
    public View getVideoView(Activity activity, ABAdNativeVideoPolicy videoPolicy) {
        // Records the policy passed in and returns the SDK's own ad view; the activity argument is
        // not used.
        this.videoPolicy = videoPolicy;
        return drawFeedAd.getAdView();
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, Map<ClickType, View> clickableViews, final ABDrawNativeAdInteractionListener interactionListener, ViewGroup videoView) {
        // Only the views are kept; the click types in the map keys are dropped, so every clickable
        // view is registered the same way, and a view stored under two keys appears twice.
        List<View> clickViews = new ArrayList<>();
        Set<Map.Entry<ClickType, View>> es = clickableViews.entrySet();
        for (Iterator<Map.Entry<ClickType, View>> it = es.iterator(); it.hasNext(); ) {
            Map.Entry<ClickType, View> en = it.next();
            clickViews.add(en.getValue());
        }
        // Only an ABAdNativeContainer is accepted; any other container is logged, and the method
        // returns before anything is bound or the request report is sent.
        if (container instanceof ABAdNativeContainer) {
            // The creative view list given to the SDK is null, so all clickable views are
            // registered as ordinary click views.
            drawFeedAd.registerViewForInteraction(container, clickViews, null, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(view, TtDrawNativeAd.this, new ABAdNativeData());
                    }
                    TTAdManager.getInstance().getEventReporter().reportClickEvent(unionAppId, unionPlaceId, placementId, AdPlatformType.TT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);

                    stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    TTAdManager.getInstance().getEventReporter().reportStateEvent(stateReport, adExtra);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    TTAdManager.getInstance().getEventReporter().reportClickEvent(unionAppId, unionPlaceId, placementId, AdPlatformType.TT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(view, TtDrawNativeAd.this, new ABAdNativeData());
                    }
                    stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    TTAdManager.getInstance().getEventReporter().reportStateEvent(stateReport, adExtra);
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    // The SDK may report a show more than once; only the first is forwarded and
                    // reported.
                    if (exposed) {
                        return;
                    }
                    if (interactionListener != null) {
                        interactionListener.onAdShow(TtDrawNativeAd.this);
                    }
                    stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                    // The exposure state report travels inside adExtra, which is what the facade
                    // receives.
                    adExtra.setABAdStateReport(stateReport);
                    reporter.reportError(unionAppId, unionPlaceId, placementId, AdPlatformType.TT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);

                    exposed = true;
                }
            });
        } else {
            LogUtils.error(ByteStringDecoder.decode(new byte[]{}, ""), ByteStringDecoder.decode(new byte[]{}, ""), false);
            return;
        }

        // Reached only after binding succeeded, so the request report is sent once for each
        // successful registration call.
        reportAdRequest(TTAdManager.getInstance().getEventReporter(), adExtra.getABAdReqLinkData().copyBaseData(), AdPlatformType.TT.getPlatformType(), unionPlacementId(), unionPlaceId);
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
    public void resume() {

    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        drawFeedAd.setCanInterruptVideoPlay(canInterruptVideoPlay);
    }

    @Override
    public void setPauseIcon(Bitmap bitmap) {
        // The bitmap is handed to the SDK together with a fixed value of 50 as the second
        // argument.
        drawFeedAd.setPauseIcon(bitmap, 50);
    }
}
