/*
 * Shows a parsed native ad as an image interstitial in a modal dialog built from a layout
 * resource. The constructor sizes the image from the slot width, or from the image width when the
 * slot has none, within a 120 dp minimum and the screen width. It also loads the rounded image and
 * the ad mark, and attaches a state report to the extra. setInteractionListener binds the image as
 * the click target, relays show and click, and wires the close button. showView marks the ad
 * shown, shows the dialog and reports the show. Because the dialog cannot be cancelled,
 * setInteractionListener must be called before showView or the close button does nothing.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import decoder.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadimpl.ImageContainerHelper;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.adapter.AdAdapterUtils;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.StringUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

public class BrightInterstitialAdapter extends AbstractAdAdapter implements ABInterstitialAd {

    // 解析好的广告信息
    private ABAdNative nativeAd;
    // 广告的简单信息
    private ABAdDataInfo adDataInfo;

    private ImageContainerHelper adImpl;

    //是否曝光了
    private boolean shown = false;

    /**
     * Modal dialog that holds the inflated layout; it is dismissed only by the close button.
     */
    private Dialog dialog;
    private ImageView imageView;
    private ImageView closeView;
    private ImageView markView;



    // 广告Key
    private String adKey;

    private AdExtra adExtra;
    private ABAdSlot adSlot;

    /**
     * Shared with the extra; its type is changed in place by the callbacks and sent on click.
     */
    private final ABAdStateReport stateReport;

    public BrightInterstitialAdapter(ABAdNative nativeAd, final Activity context,
                                     ViewGroup container, ABAdSlot slot, AdExtra adExtra) {
        this.nativeAd = nativeAd;

        adDataInfo = nativeAd.getABAdDataInfo();

        adImpl = new ImageContainerHelper();
        adKey = AdAdapterUtils.getAdMarkUrl();

        this.adSlot = slot;
        this.adExtra = adExtra;

        this.dialog = new Dialog(context, R.style.AB_AlertDialogStyle);

        View rootView = LayoutInflater.from(context).inflate(R.layout.ab_interaction_layout,null);
        imageView = rootView.findViewById(R.id.interaction_image);
        closeView = rootView.findViewById(R.id.interaction_close);
        markView = rootView.findViewById(R.id.interaction_mark);
        // Sizing and image loading happen only when an image exists; otherwise the image view
        // keeps the size from the layout file and stays empty.
        if (adDataInfo.getImages() != null && adDataInfo.getImages().size() > 0){
            Image image = adDataInfo.getImages().get(0);
            LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + image.getWidth()
                    + StringDecoder2.decode(new byte[]{}, "") + image.getHeight(), true);

            int width;
            int height;
            // A positive slot width is taken in dp; otherwise the image's own width is also
            // treated as dp. For example, at density 2 on a 720 px screen, 50 dp is 100 px, which
            // is raised to the 240 px minimum. 400 dp is 800 px, which exceeds the screen, so the
            // width becomes 720 and the dialog is stretched to full width.
            if (this.adSlot.getWidth()>0) {
                if (DensityUtils.dip2px(context, this.adSlot.getWidth()) <= DensityUtils.getScreenWidth(context)) {
                    if (DensityUtils.dip2px(context, this.adSlot.getWidth()) < DensityUtils.dip2px(context, 120)) {
                        width = DensityUtils.dip2px(context, 120);
                    } else {
                        width = DensityUtils.dip2px(context, this.adSlot.getWidth());
                    }
                } else {
                    width = DensityUtils.getScreenWidth(context);
                    setDialogLayout();
                }
            }else{
                if (DensityUtils.dip2px(context, image.getWidth()) <= DensityUtils.getScreenWidth(context)) {
                    if (DensityUtils.dip2px(context, image.getWidth()) < DensityUtils.dip2px(context, 120)) {
                        width = DensityUtils.dip2px(context, 120);
                    } else {
                        width = DensityUtils.dip2px(context, image.getWidth());
                    }
                } else {
                    width = DensityUtils.getScreenWidth(context);
                    setDialogLayout();
                }
            }

            // Height keeps the image aspect ratio; a 600x300 image at width 720 gives 300*720/600
            // = 360. With an image width of 0 it falls back to the height already set in the
            // layout.
            height = image.getWidth() > 0 ? image.getHeight() * width / image.getWidth() : imageView.getLayoutParams().height;
            LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + width
                    + StringDecoder2.decode(new byte[]{}, "") + height, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
            imageView.setLayoutParams(layoutParams);

            // Loaded with a corner radius of 10.
            ImageLoader2.getInstance().loadRoundedImage(context, image.getUrl(), imageView,10);
        }

        // The mark is loaded only when a mark URL exists and the ad asks for one.
        if (!StringUtils.isEmpty(adKey) && adDataInfo.isIs_ad_mark())
            ImageLoader2.getInstance().loadImage(context, adKey, markView);

        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(slot.getUniqueId());
        stateReport.setAbPlatformId(slot.getAbPlatformId());
        stateReport.setCreative_uid(adDataInfo.getCreative_uid());
        stateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        adExtra.setABAdStateReport(stateReport);

        dialog.setContentView(rootView);
        // The back key and outside touches cannot close the dialog, so the close view is the only
        // way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 让对话框横向铺满并居中显示
     */
    private void setDialogLayout() {
        // Used only when the image is as wide as the screen: the window matches parent width, is
        // centred and has 60 px side padding on its decor view.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(60, 0, 60, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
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

    @Override
    public boolean isAdValid() {
        // Same rule as the other adapters: invalid once shown, when data or expiry is missing, or
        // when the current time in ms has reached the expiry.
        if (shown) return false;
        if (adDataInfo == null)
            return false;
        Long e_time = adDataInfo.getExpiry_time();
        if (e_time == null)
            return false;

        return System.currentTimeMillis() < e_time;
    }

    @Override
    public void setInteractionListener(final ABInterstitialInteractionListener interactionListener) {
        ABAdInteractionListener listener = new ABAdInteractionListener() {
            @Override
            public void onAdExposure() {

            }

            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdShow(ABNativeAd abNativeAd) {
                // Unlike the banner, no visibility check is made here and shown is not changed;
                // shown is set in showView.
                interactionListener.onAdShow(imageView, AdInteractType.getInstance(adDataInfo.getInteract_type()));
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
            }

            @Override
            public void onAdClicked(View view, ABAdNativeData abAdNativeData) {
                interactionListener.onAdClicked(view, AdInteractType.getInstance(adDataInfo.getInteract_type()), abAdNativeData);
                // The report type is set to click before sending, so the sent report always reads
                // as a click.
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                BellalorGlobals.getInstance().getReportHelper().report(stateReport, adExtra);
            }
        };

        Map<ClickType, View> viewMap = new HashMap<>();

        viewMap.put(ClickType.ITEM, imageView);

        // Only the image view is registered as the ITEM click target; the close and mark views are
        // not.
        nativeAd.bindNativeViews(adSlot.isHandleUrl(), adSlot.isDownLoadDialog(), null, viewMap, adExtra, listener);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller is told, so the listener runs after
                // the window has gone.
                dialog.dismiss();
                interactionListener.onAdClose();
            }
        });

    }


    @Override
    public void showView() {
        // Marked shown before the dialog opens, so isAdValid turns false from this call onward.
        shown = true;
        dialog.show();

        // Reported right after show() is requested.
        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());

    }


}
