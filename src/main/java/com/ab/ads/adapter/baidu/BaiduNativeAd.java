/*
 * Adapts a Baidu NativeResponse for self-rendered native ads to the ABNativeAd interface. Getters
 * map the response's material type, texts and picture URLs onto the SDK's fields.
 * registerViewForInteraction hands the container and click views to Baidu, forwards its click and
 * exposure callbacks to the caller's listener, and reports them. Exposure reports pass through an
 * AdEventFacade built with this adapter, and this adapter also implements the ResultListener
 * methods response and fail. The AdExtra given at construction is shared by every report, and the
 * exposure path writes into it.
 */
package com.ab.ads.adapter.baidu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
import com.ab.ads.AdEventFacade;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.baidu.BDAdapterHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.callback.ResultListener;
import com.bellalor.commonlib.utils.LogUtils;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百度原生自渲染(非模板)
 */
public class BaiduNativeAd extends AbstractAdAdapter implements ABNativeAd, ResultListener {
    private Context context;
    private NativeResponse nativeResponse;

    @Override
    public String getPlacementId() {
        return placementId;
    }

    private String placementId;
    private boolean loaded = false;
    /**
     * Used as the unique id for click and exposure reports. reportAdState instead takes its unique
     * id from adSlot.
     */
    private final String uniqueId;
    private final String appId;
    private AdEventFacade reporter;
    private ABAdSlot adSlot;
    private AdExtra extra;


    public BaiduNativeAd(Context context,
                         NativeResponse nativeResponse,
                         String uniqueId,
                         String placementId,
                         String appId,
                         ABAdSlot adSlot,
                         AdExtra extra) {
        super();
        this.context = context;
        this.nativeResponse = nativeResponse;
        this.uniqueId = uniqueId;
        this.placementId = placementId;
        this.appId = appId;
        this.adSlot = adSlot;
        this.extra = extra;

        // The facade receives this adapter, which also provides the ResultListener methods
        // response and fail.
        reporter = new AdEventFacade(this);
    }

    /**
     * Fills the caller's report with this ad's identifiers and sends it through the Baidu adapter
     * held by BDAdapterHolder. adSlot must be non-null.
     */
    private void reportAdState(ABAdStateReport report, AdExtra extra) {
        report.setUnique_id(adSlot.getUniqueId());
        report.setUnion_app_id(appId);
        report.setUnion_place_id(placementId);
        // Uses the enum constant's ordinal rather than getPlatformType(), so reordering
        // AdPlatformType constants changes this value.
        report.setUnion_type(AdPlatformType.BD.ordinal() + "");
        report.setAbPlatformId(adSlot.getAbPlatformId());
        BDAdapterHolder.getInstance().getAdapter().reportState(report, extra);
    }

    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }

    @Override
    public void destroyNativeAd() {

    }

    @Override
    public void fail(int type, String msg, int internalCode, Object ad, Exception e) {
        LogUtils.errorCaller(type + "：上报百青藤曝光失败，错误信息：" + msg, true);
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
        return AdPlatform.kBDPlatform;
    }

    @Override
    public String getAudioUrl() {
        return null;
    }

    @Override
    public String getButtonText() {
        return nativeResponse.getActButtonString();
    }

    /**
     * A "video" material type gives kVideo. Otherwise, a null multi-picture list means a single
     * image, and any non-null list, even an empty or one-element one, gives kMultiImage.
     */
    @Override
    public AdCreativeType getCreativeType() {
        if ("video".equals(nativeResponse.getAdMaterialType())){
            return AdCreativeType.kVideo;
        }else if (nativeResponse.getMultiPicUrls() == null){
            return AdCreativeType.kSingleImage;
        }else {
            return AdCreativeType.kMultiImage;
        }
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public String getDesc() {
        return nativeResponse.getDesc();
    }

    @Override
    public String getDownloadUrl() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return nativeResponse.getIconUrl();
    }

    /**
     * Each Image gets the main picture's width and height, including every entry built from the
     * multi-picture list. The method returns null, not an empty list, when there is neither a
     * multi-picture list nor a main image URL.
     */
    @Override
    public List<Image> getImageList() {
        List<Image> imageList = new ArrayList<>();
        List<String> images = nativeResponse.getMultiPicUrls();
        // A null list falls back to the single main image URL. For example, a null list with a
        // main URL set yields a one-element list.
        if (images == null) {
            String url = nativeResponse.getImageUrl();
            if (url != null) {
                Image image = new Image();
                image.setHeight(nativeResponse.getMainPicHeight());
                image.setWidth(nativeResponse.getMainPicWidth());
                image.setUrl(url);
                imageList.add(image);
            } else {
                // Returns early, so callers must handle null as well as a list.
                return null;
            }
        } else {
            for (String url : images) {
                Image image = new Image();
                image.setHeight(nativeResponse.getMainPicHeight());
                image.setWidth(nativeResponse.getMainPicWidth());
                image.setUrl(url);
                imageList.add(image);
            }
        }

        return imageList;
    }

    @Override
    public AdInteractType getInteractType() {
        // Chosen only from the material type: "video" maps to kDownloadApp and every other value
        // maps to kWeb.
        if ("video".equals(nativeResponse.getAdMaterialType())){
            return AdInteractType.kDownloadApp;
        }else {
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
    public String getTitle() {
        return nativeResponse.getTitle();
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public View getVideoView(Activity activity, ABAdNativeVideoPolicy policy) {
        // Returns null unless the material type is "video". The policy argument does not affect
        // the result.
        if (!"video".equals(nativeResponse.getAdMaterialType())){
            return null;
        }else {
            // The view is created with the context stored at construction, not the activity
            // argument, and is bound to this response.
            XNativeView adView = new XNativeView(context);
            adView.setNativeItem(nativeResponse);
            return adView;
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup container,
                                           Map<ClickType, View> clickViews,
                                           ABAdNativeListener listener,
                                           ViewGroup downloadLayout) {


        // If the container is not an ABAdNativeContainer, this logs and returns, so nothing is
        // registered and no event is reported.
        if (!(container instanceof ABAdNativeContainer)) {
            LogUtils.error("ABSDK", "view is not in ABAdNativeContainer", false);
            return;
        }


        List<View> list = new ArrayList<>();
        ArrayList<View> clickList = new ArrayList<>();
        // The caller's click views are put into list at registration, so the SDK receives them
        // as click views along with the container; clickList stays empty.
        for (View view : clickViews.values()) {
            // Null entries in the map are skipped, so a missing click view is simply not
            // registered.
            if (view != null)
                list.add(view);

        }
        // Registration installs a new SDK listener, which captures the caller's listener argument.
        // Calling this again registers again.
        nativeResponse.registerViewForInteraction(container, list, clickList, new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                // The caller is notified first, then the click goes to reportClick, then a CLICK
                // state report goes through reportAdState.
                if (listener != null) {
                    listener.onAdClicked(container, BaiduNativeAd.this);
                }
                BDAdapterHolder.getInstance()
                        .getAdapter()
                        .reportClick(uniqueId, appId, placementId, AdPlatformType.BD.getPlatformType(), AdType.NATIVE_AD.getAdType(), extra);
                ABAdStateReport adStateReport = new ABAdStateReport();
                adStateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                reportAdState(adStateReport, extra);
            }

            @Override
            public void onAdUnionClick() {

            }

            @Override
            public void onADExposed() {
                // On exposure the caller's listener gets onAdShow before anything is reported.
                if (listener != null) {
                    listener.onAdShow(BaiduNativeAd.this);
                }

                ABAdStateReport adStateReport = new ABAdStateReport();
                adStateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // Writes the EXPOSURE report into the shared extra, which is how the report
                // travels with the call below.
                extra.setABAdStateReport(adStateReport);
                // Sends the ad's ids, Baidu type and native ad type together with extra, which now
                // carries the exposure report.
                reporter.reportError(uniqueId, appId, placementId, AdPlatformType.BD.getPlatformType(), AdType.NATIVE_AD.getAdType(), extra);
            }


            @Override
            public void onADExposureFailed(int i) {

            }

            @Override
            public void onADStatusChanged() {

            }
        });
        // Runs once per successful registration, after the SDK listener is installed. extra and
        // its request link data must be non-null.
        reportAdEvent(
                BDAdapterHolder.getInstance().getAdapter(),
                extra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BD.getPlatformType(),
                unionPlacementId(),
                appId);
    }

    @Override
    public void response(int type, Object target, String message, Object extend) {
        // Only type 109 is handled. Any other type is ignored.
        switch (type) {
            case 109:
                // Forwards the report carried inside the AdExtra to reportAdState. A non-AdExtra
                // extend is ignored.
                if (extend instanceof AdExtra) {
                    AdExtra adExtra = (AdExtra) extend;
                    reportAdState(adExtra.getABAdStateReport(), adExtra);
                }
                break;
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public String unionPlacementId() {
        return placementId;
    }
}
