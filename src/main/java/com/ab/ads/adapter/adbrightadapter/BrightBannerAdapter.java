/*
 * Builds a banner from one parsed native ad inside a caller-supplied container. The constructor
 * sizes an image view from the slot width, capped at screen width, and from the first image's
 * aspect ratio. It also builds a close-button strip and an ad-mark overlay, and attaches a state
 * report to the extra. setInteractionListener loads the image, registers the image view as the
 * clickable item and relays show and click callbacks. showView then adds the three views to the
 * container on the UI thread and reports the show, while destroy empties the container.
 * setInteractionListener must run before the close button is tapped or any native callback
 * arrives, because both call the stored listener directly.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import decoder.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadimpl.ImageContainerHelper;
import com.ab.ads.abadinterface.ABBannerAd;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.ShowViewInterface;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdDownloadInteractionListener;
import com.ab.ads.abadinterface.listener.adlistener.ABBannerInteractionListener;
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

/**
 * 本地banner的创建
 */
public class BrightBannerAdapter extends AbstractAdAdapter implements ABBannerAd, ShowViewInterface {

    // activity 上下文
    private Context context;

    // 解析好的广告信息
    private ABAdNative nativeAd;
    // 广告的简单信息
    private ABAdDataInfo adDataInfo;
    private ImageContainerHelper adImpl;

    //是否曝光了
    private boolean shown = false;

    /**
     * The ad image; it is the only view registered as a click target and the view passed to the
     * caller's onAdShow.
     */
    private ImageView imageView;

    /**
     * Null until setInteractionListener runs; the close click handler and the native callbacks
     * dereference it without a check.
     */
    private ABBannerInteractionListener interactionListener;

    /**
     * Optional; when present it is flagged as destroyed when the user taps close, and the adapter
     * removes no views itself at that point.
     */
    private final BannerDestroyInterface destroyInterface;

    /**
     * markLayout holds the ad-mark image anchored bottom-right; closeLayout holds the close button
     * anchored right.
     */
    private RelativeLayout markLayout;
    private RelativeLayout closeLayout;

    /**
     * imageParams is w by h for the image, closeParams is w wide with wrapped height for the close
     * strip, and closeImageParams (also w by h) is what showView gives the mark layout so the mark
     * covers the same area as the image.
     */
    private ViewGroup.LayoutParams imageParams;
    private RelativeLayout.LayoutParams closeImageParams;
    private RelativeLayout.LayoutParams closeParams;

    // 广告Key
    private String adKey;

    // banner的容器
    private ViewGroup container;
    private AdExtra adExtra;
    private ABAdSlot adSlot;

    //填充在container里
    public BrightBannerAdapter(ABAdNative nativeAd, final Activity context,
                               ViewGroup container, ABAdSlot slot,
                               final BannerDestroyInterface destroyInterface, AdExtra adExtra) {
        this.nativeAd = nativeAd;
        this.adExtra = adExtra;
        this.context = context;
        adDataInfo = nativeAd.getABAdDataInfo();
        this.destroyInterface = destroyInterface;
        adImpl = new ImageContainerHelper();
        adKey = AdAdapterUtils.getAdMarkUrl();
        this.container = container;
        this.adSlot = slot;

        Image image = null;
        // Only the first image sets the size; with no images both width and height stay 0, which
        // later selects WRAP_CONTENT height.
        if (adDataInfo.getImages() != null && adDataInfo.getImages().size() > 0)
            image = adDataInfo.getImages().get(0);

        imageView = new ImageView(context);

        int width = 0;
        int height = 0;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
        LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + width
                + StringDecoder2.decode(new byte[]{}, "") + height, true);
        int w = 0;
        // Display width is the slot width converted to px, capped at screen width; e.g. slot 320
        // dp at density 3 is 960 px, below a 1080 px screen, so w = 960, and a 640x100 image gives
        // h = 100*960/640 = 150 (integer math, multiplying before dividing).
        if (DensityUtils.dip2px(context, slot.getWidth()) < DensityUtils.getScreenWidth(context))
            w = DensityUtils.dip2px(context, slot.getWidth());
        else
            w = DensityUtils.getScreenWidth(context);
        // 按图片宽高比计算高度，图片没有宽度时高度随图片
        int h = width > 0 ? height * w / width : ViewGroup.LayoutParams.WRAP_CONTENT;
        LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, "") + w
                + StringDecoder2.decode(new byte[]{}, "") + h, true);
        imageParams = new ViewGroup.LayoutParams(w, h);

        closeLayout = new RelativeLayout(context);
        ImageView closeImage = new ImageView(context);
        closeImage.setImageResource(R.drawable.img_ad_close);
        closeImage.setPadding(5, 5, 5, 5);
        // The close strip spans the full banner width so that right gravity places the button at
        // the banner's right edge.
        closeParams = new RelativeLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Close button is a fixed 60x60 px with 10 px top and right margins, independent of screen
        // density.
        LinearLayout.LayoutParams closeTagParams = new LinearLayout.LayoutParams(60, 60);
        closeTagParams.setMargins(0, 10, 10, 0);
        closeLayout.addView(closeImage, closeTagParams);
        closeLayout.setGravity(Gravity.RIGHT);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the caller first, then sets the destroy flag; the caller is expected to
                // remove the views, for example through destroy().
                interactionListener.onClose();
                if (destroyInterface != null) {
                    destroyInterface.setIsDestroy(true);
                }
            }
        });

        // Same w by h as the image so that bottom-right gravity puts the mark at the image's
        // corner.
        closeImageParams = new RelativeLayout.LayoutParams(w, h);

        markLayout = new RelativeLayout(context);
        // Mark image is a fixed 80x40 px.
        LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(80, 40);

        ImageView markImage = new ImageView(context);
        // The mark is loaded only when a mark URL exists and the ad asks for one; otherwise an
        // empty image view is still added.
        if (!StringUtils.isEmpty(adKey) && adDataInfo.isIs_ad_mark()) {
            ImageLoader2.getInstance().loadImage(context, adKey, markImage);
        }

        markLayout.addView(markImage, markParams);
        markLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        //隐藏dislike
        if (adSlot.isHiddenDislike()) {
            // Only the button is hidden; the empty close strip is still added by showView.
            closeImage.setVisibility(View.GONE);
        }

        // One report object is shared with the extra; the callbacks later change its report type
        // in place, and only the click path sends it.
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(slot.getUniqueId());
        stateReport.setAbPlatformId(slot.getAbPlatformId());
        stateReport.setCreative_uid(adDataInfo.getCreative_uid());
        stateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        adExtra.setABAdStateReport(stateReport);

    }

    /**
     * Assigned once in the constructor, so it is non-null for every callback registered
     * afterwards.
     */
    private ABAdStateReport stateReport;

    /**
     * 判断是否是UI线程
     */
    public boolean isMainThread() {
        // True only when called on the thread that owns the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 在UI线程移除容器中的视图
     */
    @Override
    public void destroy() {
        // removeAllViews clears every child of the container, including views the adapter did not
        // add. Off the main thread it posts the removal, and context is always an Activity here
        // because the constructor takes one.
        if (isMainThread()) {
            if (container != null)
                container.removeAllViews();
        } else {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (container != null)
                            container.removeAllViews();
                    }
                });
            }
        }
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
        // An ad counts as valid only before its first counted exposure and while the current time
        // in ms is below the expiry; missing data or a missing expiry counts as invalid. For
        // example, an expiry 5000 ms ahead stays valid for 5 s.
        if (shown) return false;
        if (adDataInfo == null)
            return false;
        Long e_time = adDataInfo.getExpiry_time();
        if (e_time == null)
            return false;

        return System.currentTimeMillis() < e_time;
    }

    @Override
    public void setInteractionListener(ABBannerInteractionListener interactionListener) {
        this.interactionListener = interactionListener;

        // Only the show and click callbacks do any work; the download and dismiss callbacks are
        // left empty.
        ABAdDownloadInteractionListener listener = new ABAdDownloadInteractionListener() {
            @Override
            public void loadFileSuccessed() {

            }

            @Override
            public void loadFileFailed(int code, String message) {

            }

            @Override
            public void onAdExposure() {

            }

            @Override
            public void onAdDismiss() {

            }

            @Override
            public void onAdShow(ABNativeAd abNativeAd) {
                // An exposure is counted only while the container is visible. Otherwise an
                // exception is created and caught just so the warning log carries the current
                // stack, and shown stays false so isAdValid can still return true.
                if (container.getVisibility() == View.VISIBLE) {
                    shown = true;
                    interactionListener.onAdShow(imageView, AdInteractType.getInstance(adDataInfo.getInteract_type()));
                    // Only records the exposure type on the shared report; nothing is sent here.
                    stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                } else {
                    try {
                        throw new RuntimeException(StringDecoder2.decode(new byte[]{}, ""));
                    } catch (Exception e) {
                        LogUtils.warnCaller(Log.getStackTraceString(e), false);
                    }
                }
            }

            @Override
            public void onAdClicked(View view, ABAdNativeData abAdNativeData) {
                interactionListener.onAdClicked(view, AdInteractType.getInstance(adDataInfo.getInteract_type()), abAdNativeData);
                // Click type is set before the report is sent, so the sent report always reads as
                // a click.
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                BellalorGlobals.getInstance().getReportHelper().report(stateReport, adExtra);
            }
        };

        if (adDataInfo != null) {
            // The creative image is loaded here rather than in the constructor, so nothing is
            // fetched until a listener is attached.
            if (adDataInfo.getImages() != null && adDataInfo.getImages().size() > 0) {
                ImageLoader2.getInstance().loadImage(context, adDataInfo.getImages().get(0).getUrl(), imageView);
            }
        }

        Map<ClickType, View> viewMap = new HashMap<>();

        viewMap.put(ClickType.ITEM, imageView);

        // Binding hands the image view and the listener to the native ad, which drives the
        // onAdShow and onAdClicked calls above.
        nativeAd.bindNativeViews(adSlot.isHandleUrl(), adSlot.isDownLoadDialog(), null, viewMap, adExtra, listener);


    }


    @Override
    public void showView() {
        // Adds image, close strip and mark, in that order, only if the container is visible. Call
        // this once, because adding a view that already has a parent throws IllegalStateException.
        if (isMainThread()) {
            if(container.getVisibility() == View.VISIBLE)
            {
                container.addView(imageView, imageParams);
                container.addView(closeLayout, closeParams);
                container.addView(markLayout, closeImageParams);
            }else
                LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), false);
        } else {
            // Off the main thread the adds are posted to the UI thread.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (container.getVisibility() == View.VISIBLE)
                        {
                            container.addView(imageView, imageParams);
                            container.addView(closeLayout, closeParams);
                            container.addView(markLayout, closeImageParams);
                        }else
                            LogUtils.errorCaller(StringDecoder2.decode(new byte[]{}, ""), false);
                    }
                });
            }
        }
        // Runs immediately on the calling thread, whether or not the views were actually added.
        reportShow(BellalorGlobals.getInstance().getReportHelper(),
                adExtra.getABAdReqLinkData().copyBaseData(),
                AdPlatformType.BELLALOR.getPlatformType(), unionPlacementId(), adSlot.getAbPlatformId());

    }


}
