/*
 * Presents an AB-platform native ad as an ABNativeAd. Most getters read straight from the ad's
 * data info, which is fetched once at construction. registerViewForInteraction binds views through
 * ABAdNative and then sends a show report on a copy of the request link data. A single state
 * report built in the constructor is reused across events: exposure marks it and attaches it to
 * the AdExtra, while a click marks it and sends it through the Bellalor report helper.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdCreativeType;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdInteractionListener;
import com.ab.ads.abadinterface.listener.ABAdNativeListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;

import java.util.List;
import java.util.Map;

/**
 * 本地（AB 平台）自渲染广告
 */
public class ABBrightNativeAdapter extends AbstractAdAdapter implements ABNativeAd {

    private final ABAdNative nativeAd;
    private final ABAdDataInfo adDataInfo;
    private final ABAdSlot adSlot;
    private final AdExtra adExtra;
    /**
     * The one state report for this adapter, carrying the unique id, platform id, creative uid and
     * union type; each event overwrites its report type.
     */
    private final ABAdStateReport stateReport;

    public ABBrightNativeAdapter(ABAdNative nativeAd, ABAdSlot slot, AdExtra adExtra) {
        this.nativeAd = nativeAd;
        // The native ad must be non-null, because its data info is read here once and reused.
        this.adDataInfo = nativeAd.getABAdDataInfo();
        this.adSlot = slot;
        this.adExtra = adExtra;
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(slot.getUniqueId());
        stateReport.setAbPlatformId(slot.getAbPlatformId());
        stateReport.setCreative_uid(adDataInfo.getCreative_uid());
        // The union type is stored as the string form of the Bellalor platform number.
        stateReport.setUnion_type("" + AdPlatformType.BELLALOR.getPlatformType());
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kABPlatform;
    }

    @Override
    public String unionPlacementId() {
        return adDataInfo.getPlacementId();
    }

    @Override
    public String getCreativeUid() {
        return adDataInfo.getCreative_uid();
    }

    // 素材类型：3 为视频，多张图为多图，其余单图
    @Override
    public AdCreativeType getCreativeType() {
        // Creative type 3 means video. Otherwise, more than one image means multi-image, while
        // zero images, one image or a null list means single image; for example, two images give
        // kMultiImage.
        if (adDataInfo.getCreative_type() == 3) {
            return AdCreativeType.kVideo;
        }
        List<Image> images = adDataInfo.getImages();
        return images != null && images.size() > 1 ? AdCreativeType.kMultiImage : AdCreativeType.kSingleImage;
    }

    @Override
    public List<Image> getImageList() {
        return adDataInfo.getImages();
    }

    @Override
    public String getTitle() {
        return adDataInfo.getTitle();
    }

    @Override
    public String getDesc() {
        return adDataInfo.getDescription();
    }

    @Override
    public String getIconUrl() {
        return adDataInfo.getIcon_url();
    }

    @Override
    public AdInteractType getInteractType() {
        // Converts the integer interact type by ordinal, so unknown codes become kUnknown.
        return AdInteractType.getInstance(adDataInfo.getInteract_type());
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, Map<ClickType, View> clickViews,
                                           final ABAdNativeListener listener, ViewGroup splashContainer) {
        // The slot's URL-handling and download-dialog flags are passed through to the binding.
        nativeAd.bindNativeViews(adSlot.isHandleUrl(), adSlot.isDownLoadDialog(), container, clickViews, adExtra,
                new ABAdInteractionListener() {
                    @Override
                    public void onAdShow(ABNativeAd ad) {
                        if (listener != null) {
                            // The listener receives this adapter, not the ad object passed into
                            // the callback.
                            listener.onAdShow(ABBrightNativeAdapter.this);
                        }
                        // Exposure only records the type and attaches the report to the extra; it
                        // sends nothing itself.
                        stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                        adExtra.setABAdStateReport(stateReport);
                    }

                    @Override
                    public void onAdClicked(View clickedView, ABAdNativeData nativeData) {
                        if (listener != null) {
                            listener.onAdClicked(clickedView, ABBrightNativeAdapter.this);
                        }
                        // Unlike exposure, a click is sent at once through the report helper along
                        // with the extra.
                        stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                        BellalorGlobals.getInstance().getReportHelper().report(stateReport, adExtra);
                    }

                    @Override
                    public void onAdExposure() {
                    }

                    @Override
                    public void onAdDismiss() {
                    }
                });
        // Runs right after binding, not on the exposure callback. adExtra and its request link
        // data must be non-null here, and the show is recorded under the Bellalor platform number.
        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());
    }

    @Override
    public View getVideoView(Activity context, ABAdNativeVideoPolicy policy) {
        // The video view comes from the native ad, built with the given activity and playback
        // policy.
        return nativeAd.createVideoView(context, policy);
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroyNativeAd() {
    }

    @Override
    public String getAudioUrl() {
        return adDataInfo.getAudio_url();
    }

    @Override
    public String getVideoUrl() {
        return adDataInfo.getVideo_url();
    }

    @Override
    public String getDownloadUrl() {
        return adDataInfo.getApp_download_url();
    }

    @Override
    public String getLandingUrl() {
        return adDataInfo.getLanding_url();
    }

    @Override
    public String getPlacementId() {
        return adDataInfo.getPlacementId();
    }

    @Override
    public String getButtonText() {
        // This adapter always returns null for the button text.
        return null;
    }

    @Override
    public String getLabel() {
        return adDataInfo.getLabel();
    }

    @Override
    public String getActId() {
        return adDataInfo.getAct_id();
    }

    @Override
    public String getAdName() {
        return adDataInfo.getAd_name();
    }
}
