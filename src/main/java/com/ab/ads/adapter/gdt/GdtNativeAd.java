/*
 * Wraps a loaded GDT NativeUnifiedADData so it can be served through the ABNativeAd interface.
 * Most getters read straight from the wrapped object, while getCreativeType and getImageList
 * translate its pattern type into this SDK's creative and image model. A caller showing a video ad
 * must call getVideoView before registerViewForInteraction, because the first creates the
 * MediaView and stores the video policy that the second binds. registerViewForInteraction rewraps
 * the caller's layout in a NativeAdContainer, binds clicks and exposures, and turns those events
 * into click and exposure state reports. Exposures go through AdEventFacade, which holds this
 * object as its ResultListener, and response sends the state report for request id 109.
 */
package com.ab.ads.adapter.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import strings.StringDecoder;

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
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.gdt.ReportHelperHolder;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * = 封装了优量汇 的NativeUnifiedADData
 **/
public class GdtNativeAd extends AbstractAdAdapter
        implements ABNativeAd, ResultListener {
    private boolean registered = false;
    private ImageContainerHelper imageHelper = new ImageContainerHelper();
    private String instanceId = AdAdapterUtils.createId();
    /**
     * The SDK ad object that the content getters, view binding and lifecycle calls all act on.
     */
    private NativeUnifiedADData nativeAd;
    private String slotId;
    private String unionAppId;
    private String placementId;
    private AdExtra extra;
    private ABAdSlot slot;
    /**
     * Taken from ReportHelperHolder once, at construction, and used only for the click event
     * detail.
     */
    private final AdReporter adReporter;
    /**
     * Built with this adapter as its ResultListener and used for exposure reports.
     */
    private AdEventFacade stateReporter;
    /**
     * Created lazily by getVideoView and reused; registerViewForInteraction binds this same
     * instance for video ads.
     */
    private MediaView mediaView;

    public GdtNativeAd(NativeUnifiedADData nativeAd,
                       String slotId,
                       String unionAppId,
                       String placementId,
                       ABAdSlot slot,
                       AdExtra extra) {

        this.nativeAd = nativeAd;
        this.slotId = slotId;
        this.unionAppId = unionAppId;
        this.placementId = placementId;
        this.extra = extra;
        this.slot = slot;
        this.adReporter = ReportHelperHolder.getInstance().getReportHelper();
        this.stateReporter = new AdEventFacade(this);
    }

    /**
     * = 上报状态
     **/
    private void reportStat(ABAdStateReport stat, AdExtra extra) {
        // Stamps the app id and the GDT platform type, as a decimal string, onto the report before
        // handing it to the shared report helper; both the click path and response route through
        // here.
        stat.setUnion_app_id(unionAppId);
        stat.setUnion_type("" + AdPlatformType.GDT.getPlatformType());
        ReportHelperHolder.getInstance().getReportHelper().reportAdState(stat, extra);
    }

    public NativeUnifiedADData getNativeUnifiedAd() {
        return nativeAd;
    }

    @Override
    public void destroyNativeAd() {
        // Guarded so that destroying an ad built without an SDK object does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void fail(int reqId, String slotId, int errCode,
                     Object obj
            , Exception excep) {
        // Logs the request id and slot id through LogUtils.errorCaller; no listener is notified.
        String errorMsg = reqId + StringDecoder.decode(new byte[]{}, "") + slotId;
        com.bellalor.commonlib.utils.LogUtils.errorCaller(errorMsg, true);
    }

    @Override
    public String getActId() {
        return null;
    }

    @Override
    public String getAdName() {
        return null;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kGDTPlatform;
    }

    @Override
    public String getAudioUrl() {
        return null;
    }

    @Override
    public String getButtonText() {
        return nativeAd.getButtonText();
    }

    @Override
    public AdCreativeType getCreativeType() {
        AdCreativeType patternType;
        // Maps GDT pattern types: 1 and 4 become a single image, 2 a video and 3 several images;
        // any other value yields null, so callers comparing the result must allow for null.
        int i = nativeAd.getAdPatternType();
        if (i == 1 || i == 4) {
            patternType = AdCreativeType.kSingleImage;
        } else if (i == 2) {
            patternType = AdCreativeType.kVideo;
        } else if (i == 3) {
            patternType = AdCreativeType.kMultiImage;
        } else {
            patternType = null;
        }
        return patternType;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public String getDesc() {
        return nativeAd.getDesc();
    }

    @Override
    public String getDownloadUrl() {
        // Returns an empty string rather than null, as getLandingUrl also does.
        return "";
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    public List<Image> getImageList() {
        List<Image> imageList = new ArrayList<Image>();
        // Only pattern type 3 reads the image list; every other type, video included, yields one
        // Image built from getImgUrl. For example, a multi-image ad with three URLs gives three
        // Images that all carry the same width and height, because the size is read from the ad
        // and not per URL.
        int i = nativeAd.getAdPatternType();
        if (i == 3) {
            for (String url : nativeAd.getImgList()) {
                Image img = new Image();
                img.setWidth(nativeAd.getPictureWidth());
                img.setHeight(nativeAd.getPictureHeight());
                img.setUrl(url);
                imageList.add(img);
            }
        } else {
            Image img = new Image();
            img.setWidth(nativeAd.getPictureWidth());
            img.setHeight(nativeAd.getPictureHeight());
            img.setUrl(nativeAd.getImgUrl());
            imageList.add(img);
        }
        return imageList;
    }

    @Override
    public AdInteractType getInteractType() {
        // App-download ads report kDownloadApp; everything else is treated as a web landing page.
        if (nativeAd.isAppAd()) {
            return AdInteractType.kDownloadApp;
        } else {
            return AdInteractType.kWeb;
        }
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getLandingUrl() {
        return "";
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    private ABAdNativeVideoPolicy videoPolicy;


    //优量汇没有（调用后会在view中创建）
    @Override
    public View getVideoView(Activity activity, ABAdNativeVideoPolicy videoPolicy) {
        // The policy is stored even when the view already exists, so the latest call decides how
        // registerViewForInteraction configures playback.
        this.videoPolicy = videoPolicy;
        // Only the first call creates the view; later calls return the same view and ignore their
        // activity argument.
        if (mediaView == null) {
            mediaView = new MediaView(activity);
            // Sizes the view from the first entry of getImageList, converted from dp to pixels;
            // for a video ad that entry is the single Image built from getImgUrl with the ad's
            // picture width and height.
            ViewGroup.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    DensityUtils.dp2px(activity, getImageList().get(0).getWidth()),
                    DensityUtils.dp2px(activity, getImageList().get(0).getHeight()));
            mediaView.setLayoutParams(layoutParams2);
        }
        return mediaView;
    }

    @Override
    public void registerViewForInteraction(final ViewGroup adView,
                                           Map<ClickType, View> clickableViews,
                                           final ABAdNativeListener adListener, ViewGroup parent) {
        // Flattens the map to its views in the map's iteration order; null entries are skipped,
        // and a null map yields an empty list, which still binds the container.
        List<View> clickableViews_ = new ArrayList<>();
        if (clickableViews != null) {
            for (Map.Entry<ClickType, View> entry : clickableViews.entrySet()) {
                if (entry != null) {
                    clickableViews_.add(entry.getValue());
                }
            }
        }

        // Only an ABAdNativeContainer is rewrapped and bound; any other view group just logs an
        // error, so no events are wired and no request is reported.
        if (adView instanceof ABAdNativeContainer) {
            NativeAdContainer nativeAdContainer = new NativeAdContainer(adView.getContext());
            // 把所有子视图移入 NativeAdContainer
            while (adView.getChildCount() > 0) {
                View view = adView.getChildAt(0);
                adView.removeView(view);
                nativeAdContainer.addView(view);
            }
            adView.addView(nativeAdContainer);

            // The SDK's bindAdToView takes a NativeAdContainer, which is why the children were
            // moved into one first.
            nativeAd.bindAdToView(adView.getContext(), nativeAdContainer, null,
                    clickableViews_);

            nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADClicked() {
                    // A click is reported twice: as event detail through adReporter, then, after
                    // the listener is told, as a CLICK state report through reportStat.
                    adReporter.reportEventDetail(slotId, unionAppId, placementId,
                            AdPlatformType.GDT.getPlatformType(),
                            AdType.NATIVE_AD.getAdType(), extra
                    );
                    if (adListener != null) {
                        adListener.onAdClicked(adView, GdtNativeAd.this);
                    }
                    // lastReport is overwritten on each click or exposure, so it only ever holds
                    // the latest event's report.
                    lastReport = new ABAdStateReport();
                    lastReport.setAbPlatformId(slot.getAbPlatformId());
                    lastReport.setUnique_id(slot.getUniqueId());
                    lastReport.setUnion_place_id(placementId);
                    lastReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                    reportStat(lastReport, extra);
                }

                @Override
                public void onADError(AdError adError) {
                }

                @Override
                public void onADExposed() {
                    if (adListener != null) {
                        adListener.onAdShow(GdtNativeAd.this);
                    }
                    // The exposure report is attached to extra, and extra is passed to
                    // stateReporter instead of going through reportStat.
                    lastReport = new ABAdStateReport();
                    lastReport.setAbPlatformId(slot.getAbPlatformId());
                    lastReport.setUnique_id(slot.getUniqueId());
                    lastReport.setUnion_place_id(placementId);
                    lastReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                    extra.setABAdStateReport(lastReport);
                    stateReporter.reportError(slotId, unionAppId, placementId,
                            AdPlatformType.GDT.getPlatformType(),
                            AdType.NATIVE_AD.getAdType(),
                            extra
                    );
                }

                @Override
                public void onADStatusChanged() {

                }
            });

            //优量汇 绑定视频至容器
            if (getCreativeType() == AdCreativeType.kVideo) {
                VideoOption.Builder builder = new VideoOption.Builder();
                // The auto-play policy is sent by its ordinal, so reordering the constants of that
                // enum changes the value the SDK receives.
                builder.setAutoPlayPolicy(videoPolicy.autoPlayPolicy.ordinal());
                builder.setAutoPlayMuted(videoPolicy.videoMuted);
                builder.setNeedCoverImage(videoPolicy.coverImageEnable);
                builder.setNeedProgressBar(videoPolicy.progressViewEnable);
                builder.setEnableUserControl(videoPolicy.userControlEnable);

                VideoOption option = builder.build();
                nativeAd.bindMediaView(mediaView, option,
                        new NativeADMediaListener() {

                            @Override
                            public void onVideoInit() {
                            }

                            @Override
                            public void onVideoLoading() {
                            }

                            @Override
                            public void onVideoReady() {

                            }

                            @Override
                            public void onVideoLoaded(int videoDuration) {
                            }

                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPause() {
                            }

                            @Override
                            public void onVideoResume() {
                            }

                            @Override
                            public void onVideoCompleted() {
                            }

                            @Override
                            public void onVideoStop() {
                            }

                            @Override
                            public void onVideoClicked() {
                            }

                            @Override
                            public void onVideoError(AdError error) {
                            }
                        });
            }

            // Runs after every successful registration, so registering the same ad again reports
            // the request again, using the base data of extra's request link data.
            reportRequest(ReportHelperHolder.getInstance().getReportHelper(),
                    extra.getABAdReqLinkData().copyBaseData(),
                    AdPlatformType.GDT.getPlatformType(),
                    this.unionPlacementId(),
                    this.unionAppId
            );
        } else {
            LogUtils.error(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), false);
        }
    }


    //用于状态上报
    private ABAdStateReport lastReport;

    /**
     * Acts only on request id 109 with an AdExtra payload, sending that extra's attached state
     * report through reportStat; other ids and payloads are ignored.
     */
    @Override
    public void response(int reqId, Object parent, String action, Object
            data) {
        switch (reqId) {
            case 109:
                if (data instanceof AdExtra) {
                    AdExtra extra = (AdExtra) data;
                    reportStat(extra.getABAdStateReport(), extra);
                }
                break;
        }
    }

    @Override
    public void resume() {
        // Guarded on null in the same way as destroyNativeAd.
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    public String unionPlacementId() {
        // Same value as getPlacementId; the request reports use it as the placement id.
        return placementId;
    }


}
