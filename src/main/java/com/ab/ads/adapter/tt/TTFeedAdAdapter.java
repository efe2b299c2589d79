/*
 * Adapts an SDK TTFeedAd to ABNativeAd: getters map the feed ad's text, images, icon, image mode
 * and interaction type onto the platform's own types. registerViewForInteraction hands the
 * caller's container and click views to the SDK. SDK click and show callbacks are forwarded to an
 * ABAdNativeListener and reported: a click as a click event plus a CLICK state report, and the
 * first show as an exposure. One ABAdStateReport, built in the constructor with the slot and
 * placement ids, serves every state report, with its type switched before each send. Registration
 * happens only for an ABAdNativeContainer; any other container just logs an error, yet the request
 * report is still sent.
 */
package com.ab.ads.adapter.tt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import decoder.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadimpl.ImageContainerHelper;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdCreativeType;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdNativeListener;
import com.ab.ads.abnativead.ABAdNativeContainer;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.adapter.AdAdapterUtils;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 字节跳动-信息流广告
 */
public class TTFeedAdAdapter extends AbstractAdAdapter
        implements ABNativeAd, ResultListener {

    /**
     * Read without null checks by most getters and by registerViewForInteraction, so it must be
     * non-null.
     */
    private TTFeedAd feedAd;
    private String abPlatformId;
    private String unionAppId;
    private String unionPlaceId;
    private AdExtra adExtra;
    private final ABAdStateReport adStateReport;    //广告状态上报对象
    private AdEventFacade reporter;                 //广告事件上报类
    /**
     * Checked and set inside onAdShow, so repeated SDK show callbacks give one listener call and
     * one exposure report.
     */
    private boolean exposed = false;                //广告是否已经曝光
    private boolean destroyed = false;
    private ABAdNativeVideoPolicy videoPolicy;
    private ImageContainerHelper adImpl = new ImageContainerHelper();
    private String sessionId = AdAdapterUtils.generateSessionId();

    /**
     * adSlot must be non-null, as its unique id goes into the state report here; the union type is
     * the decimal string of the TT platform type.
     */
    public TTFeedAdAdapter(TTFeedAd feedAd, String abPlatformId, String unionAppId,
                           String unionPlaceId, ABAdSlot adSlot, AdExtra adExtra) {
        this.feedAd = feedAd;
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.adExtra = adExtra;
        adStateReport = new ABAdStateReport();
        adStateReport.setUnique_id(adSlot.getUniqueId());
        adStateReport.setAbPlatformId(abPlatformId);
        adStateReport.setUnion_app_id(unionAppId);
        adStateReport.setUnion_place_id(unionPlaceId);
        adStateReport.setUnion_type("" + AdPlatformType.TT.getPlatformType());
        this.reporter = new AdEventFacade(this);
    }

    public TTFeedAd getFeedAd() {
        return feedAd;
    }

    @Override
    public void fail(int code, String msg, int time, Object object, Exception e) {
        LogUtils.errorCaller(code + ByteStringDecoder.decode(new byte[]{}, "") + msg, true);
    }

    @Override
    public void response(int code, Object object, String msg, Object object1) {
        // Re-sends the shared state report for code 109 when the last argument is an AdExtra,
        // using this adapter's own adExtra.
        if (code == 109 && object1 instanceof AdExtra) {
            TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport, adExtra);
        }
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }

    @Override
    public String getActId() {
        return null;
    }

    @Override
    public String getTitle() {
        return feedAd.getTitle();
    }

    @Override
    public String getDesc() {
        return feedAd.getDescription();
    }

    @Override
    public AdCreativeType getCreativeType() {
        // Modes 2, 3, 16 and any unlisted value share the default label and give kSingleImage. For
        // example, mode 16 or mode 7 gives kSingleImage, 4 gives kMultiImage and 5 gives kVideo.
        switch (feedAd.getImageMode()) {
            case 2:
            case 3:
            case 16:
            default:
                return AdCreativeType.kSingleImage;
            case 4: //多图类型
                return AdCreativeType.kMultiImage;
            case 5: //视频类型
                return AdCreativeType.kVideo;
        }
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getAudioUrl() {
        return null;
    }


    @Override
    public AdInteractType getInteractType() {
        // The default label shares case 2, so 2 and any other value, say 3, give kWeb; only 4
        // gives kDownloadApp.
        switch (feedAd.getInteractionType()) {
            default:
            case 2:
                return AdInteractType.kWeb;
            case 4:
                return AdInteractType.kDownloadApp;
        }
    }

    @Override
    public String getButtonText() {
        return feedAd.getButtonText();
    }

    @Override
    public List<Image> getImageList() {
        // Builds a new list on each call, copying width, height and URL from each SDK image in
        // order; an empty SDK list gives an empty result.
        ArrayList<Image> images = new ArrayList<>();
        List<TTImage> ttImages = feedAd.getImageList();
        for (TTImage ttImage : ttImages) {
            Image image = new Image();
            image.setWidth(ttImage.getWidth());
            image.setHeight(ttImage.getHeight());
            image.setUrl(ttImage.getImageUrl());
            images.add(image);
        }
        return images;
    }

    @Override
    public String getIconUrl() {
        return feedAd.getIcon().getImageUrl();
    }

    @Override
    public String getLandingUrl() {
        // Returns an empty string rather than null, here and in getDownloadUrl, unlike getVideoUrl
        // and getAudioUrl.
        return "";
    }

    @Override
    public String getDownloadUrl() {
        return "";
    }

    @Override
    public String getAdName() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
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
    public String getPlacementId() {
        return unionPlaceId;
    }

    @Override
    public View getVideoView(Activity activity, ABAdNativeVideoPolicy policy) {
        // The activity is not used; the policy is kept in videoPolicy, and the SDK's own ad view
        // is returned whatever getCreativeType reports.
        this.videoPolicy = policy;
        return feedAd.getAdView();
    }

    /**
     * No-op: the SDK ad is not paused, resumed or released here, and destroyNativeAd is empty too.
     */
    @Override
    public void resume() {

    }

    @Override
    public void destroyNativeAd() {

    }

    @Override
    public void registerViewForInteraction(ViewGroup container, Map<ClickType, View> clickViewList,
                                           ABAdNativeListener listener, ViewGroup adLogoViewGroup) {
        // Only the views are passed to the SDK, so the ClickType keys are dropped and all click
        // views are handled alike; a null map gives an empty list.
        List<View> clickViews = new ArrayList<>();
        if (clickViewList != null) {
            for (Map.Entry<ClickType, View> entry : clickViewList.entrySet()) {
                if (entry != null) {
                    clickViews.add(entry.getValue());
                }
            }
        }
        //只有在 ABAdNativeContainer 中才注册交互
        if (container instanceof ABAdNativeContainer) {
            feedAd.registerViewForInteraction(container, clickViews, null, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    if (listener != null) {
                        listener.onAdClicked(view, TTFeedAdAdapter.this);
                    }
                    // A click is reported twice: as a click event, then as the shared state report
                    // switched to CLICK.
                    TTAdManager.getInstance().getReporter().reportAdClick(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.NATIVE_AD.getAdType(), adExtra);
                    adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport, adExtra);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    //创意区点击只上报,不回调上层
                    TTAdManager.getInstance().getReporter().reportAdClick(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.NATIVE_AD.getAdType(), adExtra);
                    // Reports exactly as onAdClicked does, so creative-area clicks and regular
                    // clicks look the same in the reports.
                    adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    TTAdManager.getInstance().getReporter().reportAdStateReport(adStateReport, adExtra);
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    if (exposed) {
                        return;
                    }
                    if (listener != null) {
                        listener.onAdShow(TTFeedAdAdapter.this);
                    }
                    adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                    // Attached before reportExposure so that adExtra carries the EXPOSURE state
                    // when it reaches the facade.
                    adExtra.setABAdStateReport(adStateReport);
                    reporter.reportExposure(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(), AdType.NATIVE_AD.getAdType(), adExtra);
                    exposed = true;
                }
            });
        } else {
            // Nothing is registered for other containers, so this call sets up no click or
            // exposure callbacks or reports.
            LogUtils.error(ByteStringDecoder.decode(new byte[]{}, ""), ByteStringDecoder.decode(new byte[]{}, ""), false);
        }
        // Sent after either branch, once per registerViewForInteraction call, using the base data
        // of adExtra's request link data.
        reportAdRequest(TTAdManager.getInstance().getReporter(), adExtra.getABAdReqLinkData().copyBaseData(), AdPlatformType.TT.getPlatformType(), unionPlacementId(), unionAppId);
    }
}
