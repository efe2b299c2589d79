/*
 * Adapts a TT splash ad to the ABSplashAd interface by placing the SDK's splash view inside a
 * full-size RelativeLayout and relaying show, click and close events. The constructor that
 * receives a container attaches that layout right away. The other constructor leaves it detached
 * until showAd(ViewGroup) adds it to the given view. Both constructors fill one ABAdStateReport,
 * which the callbacks retype and send for exposure and click. The caller is expected to call
 * setInteractionListener before a show method.
 */
package com.ab.ads.adapter.tt;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import codec.ByteStringDecoder;

import com.ab.ads.AdEventFacade;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.tt.TTAdManager;
import com.bellalor.commonlib.utils.LogUtils;
import com.bytedance.sdk.openadsdk.CSJSplashAd;

public class TTSplashAdapter extends AbstractAdAdapter implements ABSplashAd, ResultListener {
    /**
     * Set by either show method and never cleared, so isAdValid returns false after any show call.
     */
    private boolean shown = false;
    /**
     * Guards only showAd(ViewGroup). After its first full run, later calls to it just mark shown
     * and return.
     */
    private boolean reported = false;
    private CSJSplashAd splashAd;
    /**
     * Full-width, full-height params, reused each time the splash view is added to
     * splashContainer.
     */
    private final ViewGroup.LayoutParams layoutParams;
    private RelativeLayout splashContainer;

    private AdEventFacade reporter;

    //数据上报
    private String abPlatformId;
    private String unionAppId;
    private String unionPlaceId;
    private ABAdStateReport stateReport;
    private AdExtra adExtra;


    /**
     * Attaches the new splashContainer to container at once, so a later showAd() only has to put
     * the splash view inside it. adSlot and container must be non-null.
     */
    public TTSplashAdapter(CSJSplashAd splashAd,
                           final String abPlatformId,
                           final String unionAppId,
                           final String unionPlaceId,
                           Context context, ViewGroup container, ABAdSlot adSlot, AdExtra adExtra) {
        this.splashAd = splashAd;
        //初始化参数
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.adExtra = adExtra;
        splashContainer = new RelativeLayout(context);
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.addView(splashContainer);
        //初始化状态报告
        stateReport = new ABAdStateReport();
        //设置链路标识
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(abPlatformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnion_type("" + AdPlatformType.TT.getPlatformType());
        //初始化数据上报器
        reporter = new AdEventFacade(this);
    }

    /**
     * Same setup as the other constructor, but splashContainer stays unattached. showAd(ViewGroup)
     * is the call that adds it to a parent.
     */
    public TTSplashAdapter(CSJSplashAd splashAd,
                           final String abPlatformId,
                           final String unionAppId,
                           final String unionPlaceId,
                           Context context, ABAdSlot adSlot, AdExtra adExtra) {
        this.splashAd = splashAd;
        //初始化参数
        this.abPlatformId = abPlatformId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.adExtra = adExtra;
        splashContainer = new RelativeLayout(context);
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        //初始化状态报告
        stateReport = new ABAdStateReport();
        //设置链路标识
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(abPlatformId);
        stateReport.setUnion_app_id(unionAppId);
        stateReport.setUnion_place_id(unionPlaceId);
        stateReport.setUnion_type("" + AdPlatformType.TT.getPlatformType());
        //初始化数据上报器
        reporter = new AdEventFacade(this);
    }

    public CSJSplashAd getSplashAd() {
        return splashAd;
    }

    @Override
    public void fail(int errorId, String errorMessage, int type, Object tag, Exception ee) {
        // Only logs the error id and message joined by a decoded separator. No flag or report is
        // changed.
        LogUtils.errorCaller(
                errorId + ByteStringDecoder.decode(new byte[]{}, "") + errorMessage,
                true);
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
        // Once shown, the ad is invalid. Before that, it is valid exactly when a splash ad object
        // is held.
        if (shown) {
            return false;
        }

        return this.splashAd != null;
    }

    @Override
    public void response(int srcId, Object appObj, String appValue, Object extra) {
        //接收上一级状态回到，并处理链路上报数据的填充
        if (srcId==109 && extra instanceof AdExtra){
            //填充数据上报信息
            TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
        }
    }

    @Override
    public void setInteractionListener(final ABSplashInteractionListener interactionListener) {
        // Needs a non-null splashAd. The close callback calls interactionListener without a null
        // check, unlike show and click.
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                if(interactionListener!=null){
                    // One SDK show event is relayed as both a show and an exposure to the
                    // listener.
                    interactionListener.onAdShow();
                    interactionListener.onAdExposure();
                }
                //状态上报
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // Attaches the exposure-typed report to adExtra before the facade call, so that
                // call receives the exposure type.
                adExtra.setABAdStateReport(stateReport);
                //数据上报
                reporter.reportError(abPlatformId, unionAppId, unionPlaceId, AdPlatformType.TT.getPlatformType(),
                        AdType.SPLASH_AD.getAdType(), adExtra);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                interactionListener.onAdDismiss();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                if(interactionListener!=null){
                    // Passes the SDK's splash view as the clicked view, together with an empty
                    // native data object.
                    interactionListener.onAdClicked(
                            csjSplashAd.getSplashView(),new ABAdNativeData());
                }
                //点击上报
                TTAdManager.getInstance().getReporter().reportClick(
                        abPlatformId,
                        unionAppId,
                        unionPlaceId,
                        AdPlatformType.TT.getPlatformType(),
                        AdType.SPLASH_AD.getAdType(), adExtra);
                //上报链路
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                TTAdManager.getInstance().getReporter().reportState(stateReport, adExtra);
            }
        });
    }

    @Override
    public void showAd() {
        // Not guarded by reported, so each call adds the splash view again and reports show again.
        // It relies on splashContainer already having a parent, as the container constructor sets
        // up.
        shown = true;
        splashContainer.addView(this.splashAd.getSplashView(), this.layoutParams);
        reportShow(
                TTAdManager.getInstance().getReporter(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.TT.getPlatformType(),
                unionPlacementId(),
                unionAppId);
    }

    @Override
    public void showAd(ViewGroup decorView) {
        shown = true;
        // After one full run, repeat calls only set shown. They neither add views nor report
        // again.
        if(reported){
            return;
        }
        splashContainer.addView(this.splashAd.getSplashView(), this.layoutParams);
        // Attaches splashContainer to the given view. This is the attachment step for the
        // constructor that leaves it detached.
        decorView.addView(splashContainer);
        reportShow(
                TTAdManager.getInstance().getReporter(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.TT.getPlatformType(),
                unionPlacementId(),
                unionAppId);
        // Set after the show report, so a run that throws before this line leaves the next call
        // free to try again.
        reported = true;
    }

    @Override
    public String unionPlacementId() {
        return unionPlaceId;
    }
}
