/*
 * Wraps a KS SDK native ad (KsNativeAd) in the app's ABNativeAd interface. The getters turn SDK
 * fields and codes into the app's own types. registerViewForInteraction hands the click views to
 * the SDK and turns its click and show callbacks into listener calls and reports. One
 * ABAdStateReport, filled in the constructor, is shared by every report, and each callback sets
 * its report type just before sending. Exposure goes out through an AdEventFacade that calls back
 * into this adapter, so fail() and response() are the facade's result path, and response() then
 * sends the state report.
 */
package com.ab.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import strings.StringDecoder;

import com.ab.ads.AdEventFacade;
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
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.ks.KsReportHelperHolder;
import com.bellalor.commonlib.utils.Logger;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快手原生广告适配器
 */
public class KsNativeAdAdapter extends AbstractAdAdapter implements ABNativeAd, ResultListener {

    /**
     * These ids are copied into every click and exposure report and into stateReport; unionPlaceId
     * also answers both placement-id getters.
     */
    private String platformId, unionAppId, unionPlaceId;
    private Context context;
    private KsNativeAd ksNativeAd;
    private AdExtra adExtra;
    /**
     * Built once in the constructor and reused; each callback overwrites its report type, so any
     * send, including the later one in response(), carries whichever type was set last.
     */
    private final ABAdStateReport stateReport;
    private AdEventFacade reporter;
    private boolean shown = false;

    public KsNativeAdAdapter(String platformId, String unionAppId, String unionPlaceId,
                             KsNativeAd nativeAd, Context context, ABAdSlot adSlot, AdExtra adExtra) {
        this.platformId = platformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.ksNativeAd = nativeAd;
        this.context = context;
        this.adExtra = adExtra;

        this.stateReport = new ABAdStateReport();
        stateReport.setAbPlatformId(platformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        // adSlot must be non-null because its unique id is read here; the union type is the KS
        // platform type code turned into a string.
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setUnion_type(AdPlatformType.KS.getPlatformType()+"");
        // The facade gets this adapter as its ResultListener, so its outcomes come back to fail()
        // and response().
        reporter = new AdEventFacade(this);
    }

    public KsNativeAd getKsNativeAd() {
        return ksNativeAd;
    }

    @Override
    public AdCreativeType getCreativeType() {
        // Material type 1 maps to video, 2 to a single image and 3 to several images; any other
        // value falls through to null.
        switch (ksNativeAd.getMaterialType()) {
            case 1:
                return AdCreativeType.kVideo;
            case 2:
                return AdCreativeType.kSingleImage;
            case 3:
                return AdCreativeType.kMultiImage;
        }
        return null;
    }

    @Override
    public AdInteractType getInteractType() {
        // Only interaction type 1 means an app download; every other value, and a missing ad, is
        // treated as a web link.
        if (ksNativeAd != null && ksNativeAd.getInteractionType() == 1) {
            return AdInteractType.kDownloadApp;
        } else {
            return AdInteractType.kWeb;
        }
    }

    @Override
    public String getIconUrl() {
        if (ksNativeAd != null) {
            return ksNativeAd.getAppIconUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (ksNativeAd != null) {
            // The title comes from the SDK's ad description, while getDesc and getButtonText both
            // return the action description.
            return ksNativeAd.getAdDescription();
        }
        return null;
    }
    @Override
    public String getDesc() {
        if (ksNativeAd != null) {
            return ksNativeAd.getActionDescription();
        }
        return null;
    }

    @Override
    public String getButtonText() {
        if (ksNativeAd != null) {
            return ksNativeAd.getActionDescription();
        }
        return null;
    }

    @Override
    public List<Image> getImageList() {
        // Returns null when there is no ad or the SDK list is null or empty; otherwise one Image
        // per KsImage with width, height and URL, so two SDK images give a two-item list.
        List<Image> imageList = null;

        if (ksNativeAd != null) {
            imageList = new ArrayList<>();
            List<KsImage> list = ksNativeAd.getImageList();
            if (list != null && list.size() > 0) {
                for (KsImage image : list) {
                    Image image1 = new Image();
                    image1.setWidth(image.getWidth());
                    image1.setHeight(image.getHeight());
                    image1.setUrl(image.getImageUrl());
                    imageList.add(image1);
                }
            } else {
                imageList = null;
            }
        }
        return imageList;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public String getAudioUrl() {
        return null;
    }

    @Override
    public String getActId() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getAdName() {
        return null;
    }

    @Override
    public String getLandingUrl() {
        return "";
    }

    @Override
    public String getDownloadUrl() {
        return "";
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kKSPlatform;
    }

    @Override
    public View getVideoView(Activity activity, ABAdNativeVideoPolicy policy) {
        // Sound is off and playback starts on its own even off WiFi; the policy argument is not
        // consulted.
        KsAdVideoPlayConfig adVideoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(false)//不开启视频声音
                .dataFlowAutoStart(true)//非WiFi环境下自动开始视频播放
                .build();
        return ksNativeAd.getVideoView(activity, adVideoPlayConfig);
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, Map<ClickType, View> clickTypeViewMap, final ABAdNativeListener adListener, ViewGroup adContainer) {
        // Only the map's views are kept and their ClickType keys are dropped, so the SDK treats
        // every registered view alike.
        List<View> clickViews = new ArrayList<>();
        if (clickTypeViewMap != null) {
            for (Map.Entry<ClickType, View> entry : clickTypeViewMap.entrySet()) {
                if (entry != null) {
                    clickViews.add(entry.getValue());
                }
            }
        }

        // Registration and the show report happen only for an ABAdNativeContainer; any other
        // ViewGroup is logged, and nothing is registered or reported.
        if (viewGroup instanceof ABAdNativeContainer) {
            if (ksNativeAd != null) {
                ksNativeAd.registerViewForInteraction(viewGroup, clickViews, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        if (adListener != null) {
                            // The listener receives this adapter rather than the SDK ad, so
                            // callers stay on the ABNativeAd interface.
                            adListener.onAdClicked(view, KsNativeAdAdapter.this);
                        }

                        // Each click sends two reports: first the click event itself, then the
                        // shared state report marked CLICK.
                        KsReportHelperHolder.getInstance().getReportHelper().reportClick(platformId,unionAppId,unionPlaceId,
                                AdPlatformType.KS.getPlatformType(), AdType.NATIVE_AD.getAdType(),adExtra);
                        //上报点击事件
                        stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                        KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport, adExtra);

                    }

                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                        if (adListener != null) {
                            adListener.onAdShow(KsNativeAdAdapter.this);
                        }

                        //快手广告曝光
                        stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                        // The exposure is sent through the facade with stateReport attached to
                        // adExtra; the state report itself follows in response() once the facade
                        // answers.
                        adExtra.setABAdStateReport(stateReport);
                        reporter.reportError(platformId,unionAppId,unionPlaceId,
                                AdPlatformType.KS.getPlatformType(), AdType.NATIVE_AD.getAdType(),adExtra);

                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        // Returns false, and the download-tip callbacks below are empty, so this
                        // adapter adds nothing to download dialogs.
                        return false;
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }
                });
            }
            // The show report is sent at registration time, apart from the SDK's later onAdShow,
            // and even when ksNativeAd is null; adExtra must carry request link data.
            reportAdShow(KsReportHelperHolder.getInstance().getReportHelper(),adExtra.getABAdReqLinkData().copyBaseData(),
                    AdPlatformType.KS.getPlatformType(),unionPlacementId(),unionAppId);
        }else{
            Logger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), false);
            return;
        }
    }

    @Override
    public void destroyNativeAd() {

    }

    @Override
    public void resume() {

    }

    @Override
    public String getPlacementId() {
        return unionPlaceId;
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }

    @Override
    public void fail(int requestID, String exString, int errorCode, Object tag, Exception e) {
        // Logs the request id and the message; errorCode and the exception are not used.
        Logger.errorCaller(requestID + StringDecoder.decode(new byte[]{}, "") + exString, true);
    }

    @Override
    public void response(int taskId, Object response, String msg, Object tag) {
        // Only task 109 with an AdExtra tag triggers the state report, which is sent with this
        // adapter's own adExtra rather than the tag; every other result is ignored.
        if(taskId == 109){
            if (tag instanceof AdExtra) {
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport,adExtra);
            }
        }
    }

}
