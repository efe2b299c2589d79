/*
 * Wraps a KS SDK splash ad in the app's ABSplashAd interface. setInteractionListener asks the SDK
 * for the ad view, with a callback that forwards show, skip, end and click events and sends
 * reports. showAd then places that view inside a full-size RelativeLayout container. One
 * constructor attaches the container to a given ViewGroup at once, and the other leaves that to
 * showAd(ViewGroup). Exposure goes through an AdEventFacade whose results come back to fail() and
 * response(), which sends the shared state report.
 */
package com.ab.ads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import strings.StringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.ks.KsReportHelperHolder;
import com.bellalor.commonlib.utils.Logger;
import com.kwad.sdk.api.KsSplashScreenAd;

/**
 *快手开屏广告适配器
 */
public class KsSplashAdAdapter extends AbstractAdAdapter implements ABSplashAd, ResultListener {
    private final static String DECODED_TEXT = StringDecoder.decode(new byte[]{}, "");
    private KsSplashScreenAd splashAd;
    private String platformId, unionAppId, unionPlaceId;
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * shown makes isAdValid false; attached stops showAd(ViewGroup) from adding views twice;
     * delayed makes showAd() skip adding the view.
     */
    private boolean shown = false,attached = false,delayed;
    /**
     * Stays null until setInteractionListener runs, so that call must come before either showAd.
     */
    private View adView;
    /**
     * Holds adView at full size; clicks reach the listener with this container as the clicked
     * view.
     */
    private RelativeLayout container;
    private Context context;
    private ABAdStateReport stateReport;
    private AdEventFacade reporter;
    private AdExtra adExtra;

    //容器直接加入传入的ViewGroup
    public KsSplashAdAdapter(KsSplashScreenAd splashAd, String platformId, String unionAppId, String unionPlaceId,boolean delayed,Context context,
                             ViewGroup mContainer, ABAdSlot adSlot,AdExtra adExtra) {
        this.splashAd = splashAd;
        this.platformId = platformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.adExtra = adExtra;
        this.delayed = delayed;
        this.context = context;
        container = new RelativeLayout(context);
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // This constructor attaches the container at once, so the caller's ViewGroup must be
        // non-null.
        mContainer.addView(container);
        this.stateReport = new ABAdStateReport();
        stateReport.setAbPlatformId(platformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setUnion_type(AdPlatformType.KS.getPlatformType()+"");

        reporter = new AdEventFacade(this);
    }

    /**
     * This constructor leaves the container unattached; showAd(ViewGroup) is what puts it on
     * screen.
     */
    public KsSplashAdAdapter(KsSplashScreenAd splashAd, String platformId, String unionAppId, String unionPlaceId, boolean delayed,
                              Context context,ABAdSlot adSlot ,AdExtra adExtra) {
        this.splashAd = splashAd;
        this.platformId = platformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.adExtra = adExtra;
        this.delayed = delayed;
        this.context = context;
        container = new RelativeLayout(context);
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.stateReport = new ABAdStateReport();
        stateReport.setAbPlatformId(platformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setUnion_type(AdPlatformType.KS.getPlatformType()+"");
        reporter = new AdEventFacade(this);

    }

    public KsSplashScreenAd getSplashAd() {
        return splashAd;
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kKSPlatform;
    }

    @Override
    public String getCreativeUid() {
        return null;
    }

    @Override
    public boolean isAdValid() {
        // The ad is valid only before it is shown and only after setInteractionListener has built
        // the view.
        if (shown) return false;
        return adView != null;
    }

    @Override
    public void setInteractionListener(final ABSplashInteractionListener interactionListener) {
        buildAdView(interactionListener);
    }

    private void buildAdView(final ABSplashInteractionListener interactionListener){
        // Each call replaces adView with the view the SDK returns for the new listener.
        adView = splashAd.getView(context, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            //开屏广告展示错误，参考错误码
            @Override
            public void onAdShowError(int i, String s) {
                // Show errors are only logged with their code and message; the listener is not
                // told.
                Logger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + i
                        + StringDecoder.decode(new byte[]{}, "") + s, true);
            }
            //开屏广告展示结束
            @Override
            public void onAdShowEnd() {
                // A natural end and a skip both reach the listener as onAdDismiss.
                interactionListener.onAdDismiss();
            }
            //开屏广告展示开始
            @Override
            public void onAdShowStart() {
                if(interactionListener != null){
                    // Both exposure and show are signalled, in that order.
                    interactionListener.onAdExposure();
                    interactionListener.onAdShow();
                }

                //上报快手广告曝光
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                adExtra.setABAdStateReport(stateReport);
                // Exposure goes through the facade with stateReport attached to adExtra; the state
                // report follows in response().
                reporter.reportError(platformId,unionAppId,unionPlaceId,
                        AdPlatformType.KS.getPlatformType(), AdType.SPLASH_AD.getAdType(),adExtra);
            }
            //开屏广告跳过点击回调
            @Override
            public void onSkippedAd() {
                interactionListener.onAdDismiss();
            }
            //开屏广告点击回调
            @Override
            public void onAdClicked() {
                if(interactionListener != null){
                    // The container is passed as the clicked view, with null as the second
                    // argument.
                    interactionListener.onAdClicked(container,null);
                }

                KsReportHelperHolder.getInstance().getReportHelper().reportClick(platformId,unionAppId,unionPlaceId,
                        AdPlatformType.KS.getPlatformType(), AdType.SPLASH_AD.getAdType(),adExtra);
                //上报点击事件
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport, adExtra);
            }
            //下载对话框显示
            @Override
            public void onDownloadTipsDialogShow() {

            }
            //下载对话框消失
            @Override
            public void onDownloadTipsDialogDismiss() {
            }
            //下载对话框取消
            @Override
            public void onDownloadTipsDialogCancel() {
            }
        });

    }
    @Override
    public void showAd() {
        // When delayed, nothing is added and shown stays false, yet the show report is still sent;
        // otherwise adView goes into the container, which is on screen only if the first
        // constructor attached it.
        if(!delayed){
            shown = true;
            container.addView(adView, layoutParams);
        }
        reportAdShow(KsReportHelperHolder.getInstance().getReportHelper(),adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.KS.getPlatformType(),unionPlacementId(),unionAppId);
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        shown = true;
        // shown is set even when this returns early, so a repeat call after attachment adds and
        // reports nothing.
        if(attached){
            return;
        }
        // The container must have no parent yet, which holds only for the second constructor,
        // because addView rejects a child that already has one.
        container.addView(adView, layoutParams);
        viewGroup.addView(container);
        reportAdShow(KsReportHelperHolder.getInstance().getReportHelper(),adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.KS.getPlatformType(),unionPlacementId(),unionAppId);
        attached = true;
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
        // Only task 109 with an AdExtra tag sends the state report; every other result is ignored.
        if(taskId == 109){
            if (tag instanceof AdExtra) {
                KsReportHelperHolder.getInstance().getReportHelper().reportState(stateReport,adExtra);
            }
        }

    }
}
