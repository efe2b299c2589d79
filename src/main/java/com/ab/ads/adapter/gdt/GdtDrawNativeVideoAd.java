/*
 * Presents one NativeUnifiedADData as a draw-style native video ad. The getters map the native
 * ad's title, description, icon, pattern type and images onto ABDrawNativeVideoAd values.
 * getVideoView creates the MediaView once and records the video policy. registerViewForInteraction
 * then moves the caller's views into a NativeAdContainer, binds the ad to it and forwards exposure
 * and click events to the listener and eventReporter. For video creatives it also binds the
 * MediaView with options built from that policy, so getVideoView has to run before
 * registerViewForInteraction for a video ad.
 */
package com.ab.ads.adapter.gdt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import decoder.StringDecoder;

import com.ab.ads.abadinterface.ABDrawNativeVideoAd;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdCreativeType;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawNativeAdInteractionListener;
import com.ab.ads.abnativead.ABAdNativeContainer;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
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

@Deprecated
public class GdtDrawNativeVideoAd extends AbstractAdAdapter implements ABDrawNativeVideoAd {

    private NativeUnifiedADData nativeAd;
    private MediaView mediaView;

    private String adSourceId;
    private String adSlotId;
    private String placementId;
    /**
     * Receives the exposure and click events reported from the listener set in
     * registerViewForInteraction.
     */
    private AdReporter eventReporter;
    private AdExtra adExtra;
    /**
     * Recorded by getVideoView and read when the VideoOption is built in
     * registerViewForInteraction.
     */
    private ABAdNativeVideoPolicy videoPolicy;


    public NativeUnifiedADData getNativeAd() {
        return nativeAd;
    }

    @Override
    public void destroyNativeAd() {
        // The null check lets this run even when no native ad is held.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public AdPlatform getAdSourcePlatform() {
        return AdPlatform.kGDTPlatform;
    }

    @Override
    public AdCreativeType getCreativeType() {
        // Maps the native pattern type: 1 and 4 give kSingleImage, 2 gives kVideo, 3 gives
        // kMultiImage, and any other value gives null.
        switch (nativeAd.getAdPatternType()) {
            case 1:
                return AdCreativeType.kSingleImage;
            case 2:
                return AdCreativeType.kVideo;
            case 3:
                return AdCreativeType.kMultiImage;
            case 4:
                return AdCreativeType.kSingleImage;
        }
        return null;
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
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    public List<Image> getImageList() {
        // Always returns a new list; the non-multi branch adds exactly one entry, which
        // getVideoView relies on when it reads index 0.
        List<Image> dataList = new ArrayList<>();
        // pattern type 3 is a multi-image ad, every other type carries a single image
        if (nativeAd.getAdPatternType() == 3) {
            List<String> imgList = nativeAd.getImgList();
            for (String imgUrl : imgList) {
                Image image = new Image();
                // Every image, including each entry of a multi-image set, gets the same picture
                // width and height from the native ad.
                image.setWidth(nativeAd.getPictureWidth());
                image.setHeight(nativeAd.getPictureHeight());
                image.setUrl(imgUrl);
                dataList.add(image);
            }
        } else {
            Image image = new Image();
            image.setWidth(nativeAd.getPictureWidth());
            image.setHeight(nativeAd.getPictureHeight());
            image.setUrl(nativeAd.getImgUrl());
            dataList.add(image);
        }
        return dataList;
    }

    @Override
    public AdInteractType getInteractType() {
        if (nativeAd.isAppAd()) {
            return AdInteractType.kDownloadApp;
        } else {
            return AdInteractType.kWeb;
        }
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public View getVideoView(Activity context, ABAdNativeVideoPolicy policy) {
        videoPolicy = policy;
        // Created only on the first call; later calls return the same view and ignore the new
        // context, though the policy is still replaced.
        if (mediaView == null) {
            mediaView = new MediaView(context);
            // Sizes the view from the first image, treating its width and height as dp values that
            // DensityUtils converts to pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(context, getImageList().get(0).getWidth()),
                    DensityUtils.dpToPx(context, getImageList().get(0).getHeight())
            );
            mediaView.setLayoutParams(params);
        }
        return mediaView;
    }

    @Override
    public void registerViewForInteraction(ViewGroup adContainer,
                                           Map<ClickType, View> clickViews, ABDrawNativeAdInteractionListener interactionListener,
                                           ViewGroup dislikeView) {
        // Keeps only the views from the map; the ClickType keys are dropped, so every click view
        // is registered the same way.
        List<View> clickViewList = new ArrayList<>();
        if (null != clickViews) {
            for (Map.Entry<ClickType, View> clickView : clickViews.entrySet()) {
                if (null != clickView) {
                    clickViewList.add(clickView.getValue());
                }
            }
        }
        // Only an ABAdNativeContainer gets bound; any other container only leads to an error log,
        // and no listener or media view is attached.
        if (adContainer instanceof ABAdNativeContainer) {

            // move the existing children into GDT's own container
            NativeAdContainer nativeContainer = new NativeAdContainer(adContainer.getContext());
            // Always takes child 0 after removing the previous one, so children keep their
            // original order; each view must leave its old parent before it can join the new one.
            while (adContainer.getChildCount() > 0) {
                View childView = adContainer.getChildAt(0);
                adContainer.removeView(childView);
                nativeContainer.addView(childView);
            }
            // The caller's container ends up with a single child, the NativeAdContainer that now
            // holds all of its former children.
            adContainer.addView(nativeContainer);
            // Binds with no layout params and the collected click views, using the caller's
            // container context.
            nativeAd.bindAdToView(adContainer.getContext(), nativeContainer, null, clickViewList);
            nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    // Exposure is reported to eventReporter before the listener hears onAdShow.
                    eventReporter.reportEvent(adSourceId, adSlotId, placementId, AdPlatformType.GDT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);
                    interactionListener.onAdShow(GdtDrawNativeVideoAd.this);
                }

                @Override
                public void onADClicked() {
                    eventReporter.reportEventDetail(adSourceId, adSlotId, placementId, AdPlatformType.GDT.getPlatformType(), AdType.DRAW_VIDEO_AD.getAdType(), adExtra);
                    // The listener receives a new, empty ABAdNativeData, not data read from this
                    // ad.
                    interactionListener.onAdClicked(adContainer, GdtDrawNativeVideoAd.this, new ABAdNativeData());
                    // resume playback a few seconds after the click
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nativeAd.resume();
                        }
                    }, 5000);
                }

                @Override
                public void onADError(AdError adError) {
                }

                @Override
                public void onADStatusChanged() {
                }
            });

            // Only video creatives bind the MediaView, and both mediaView and videoPolicy come
            // from an earlier getVideoView call.
            if (getCreativeType() == AdCreativeType.kVideo) {
                VideoOption.Builder builder = new VideoOption.Builder();
                // Sends the policy enum's ordinal as the SDK auto-play value, so reordering that
                // enum's constants changes the policy passed on.
                builder.setAutoPlayPolicy(videoPolicy.autoPlayPolicy.ordinal());
                builder.setAutoPlayMuted(videoPolicy.videoMuted);
                builder.setNeedCoverImage(videoPolicy.coverImageEnable);
                builder.setNeedProgressBar(videoPolicy.progressViewEnable);
                builder.setEnableUserControl(videoPolicy.userControlEnable);
                VideoOption option = builder.build();
                // Every media callback is empty, so playback events are not forwarded to the
                // listener.
                nativeAd.bindMediaView(mediaView, option, new NativeADMediaListener() {
                    @Override
                    public void onVideoLoading() {
                    }

                    @Override
                    public void onVideoReady() {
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
                    public void onVideoError(AdError adError) {
                    }

                    @Override
                    public void onVideoLoaded(int i) {
                    }

                    @Override
                    public void onVideoStop() {
                    }

                    @Override
                    public void onVideoClicked() {
                    }

                    @Override
                    public void onVideoInit() {
                    }
                });
            }
        } else {
            LogUtils.error(
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    false);
        }
    }

    @Override
    public void resume() {
        // Forwards to the native ad only when one is held.
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
    }

    @Override
    public void setPauseIcon(Bitmap icon) {
    }

    @Override
    public String unionPlacementId() {
        return this.placementId;
    }
}
