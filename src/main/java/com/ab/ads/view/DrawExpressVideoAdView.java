/*
 * Renders one native unified ad from the ad SDK as a draw-style video card and routes its events
 * into this library's reporting. The constructor stores the ad, size, IDs and policy. initViews
 * then inflates the layout, fills the text and images, adds a MediaView, schedules a slide-in of
 * the bottom layout and binds the ad to the container. bindNativeAd then attaches click and
 * exposure listeners and, for video ads, the media view. The class is also the ResultListener of
 * its AdEventFacade, so a response with request code 109 that carries an AdExtra sends the state
 * report stored in that extra. setInteractionListener must be called before notifyRenderResult;
 * click and exposure events that fire before then skip the listener.
 */
package com.ab.ads.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import strings.StringDecoder;

import com.ab.ads.R;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.AdEventFacade;
import com.ab.ads.adapter.AdReporter;
import com.ab.ads.adapter.gdt.GdtDrawExpressVideoAd;
import com.ab.ads.callback.ResultListener;
import com.ab.ads.gdt.ReportHelperHolder;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class DrawExpressVideoAdView implements ResultListener {
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    private static final String decodeKey = StringDecoder.decode(new byte[]{}, "");
    private static final String encodedBlob = StringDecoder.decode(new byte[]{}, "");
    private View rootView;
    private NativeAdContainer adContainer;
    private FrameLayout mediaContainer;
    private ImageView coverImage;
    private ImageView logoImage;
    private TextView titleText;
    private TextView descriptionText;
    private Button downloadButton;
    private ImageView markIcon;
    private LinearLayout adLayout;
    private MediaView mediaView;
    /**
     * Source of title, description, icon, image URL and pattern type; it must be non-null when the
     * constructor runs, because initViews reads it at once.
     */
    private NativeUnifiedADData nativeAd;
    private Context context;
    private ABAdSize adSize;
    private String appId;
    private String unionAppId;
    private String unionPlaceId;
    private ABAdNativeVideoPolicy videoPolicy;
    private GdtDrawExpressVideoAd adapter;
    private ABDrawExpressAdInteractionListener interactionListener;
    private ABAdSlot adSlot;
    private AdExtra extra;
    /**
     * Replaced by a new object on every click or exposure, so it only holds the report of the
     * latest event.
     */
    private ABAdStateReport reportState;
    private final AdReporter eventReporter;
    /**
     * Built with this view as its ResultListener, so the results of its requests come back to fail
     * and response below.
     */
    private AdEventFacade exposureReporter;
    private boolean ready = true;

    /**
     * 广点通原生广告视图类，传入{@link NativeUnifiedADData}对象来渲染广告样式
     */
    public DrawExpressVideoAdView(Context context, ABAdNativeVideoPolicy videoPolicy, NativeUnifiedADData nativeAd, ABAdSize size,
                                  String appId, String unionAppId, String unionPlaceId, GdtDrawExpressVideoAd adapter,
                                  ABAdSlot adSlot, AdExtra extra) {
        this.context = context;
        this.nativeAd = nativeAd;
        this.adSize = size;
        this.adapter = adapter;
        this.appId = appId;
        this.unionAppId = unionAppId;
        this.unionPlaceId = unionPlaceId;
        this.videoPolicy = videoPolicy;
        this.adSlot = adSlot;
        this.extra = extra;
        // initViews runs before the two reporters are assigned, which works because the ad
        // listeners read those fields only when a callback fires, not when they are registered.
        initViews();
        eventReporter = ReportHelperHolder.getInstance().getReportHelper();
        exposureReporter = new AdEventFacade(this);
    }

    /**
     * 上报广告状态信息
     */
    private void sendStateReport(ABAdStateReport reportState, AdExtra extra) {
        // Fills the union app id and platform type into the given report in place, then passes it
        // and the extra to the shared report helper.
        reportState.setUnion_app_id(this.unionAppId);
        reportState.setUnion_type(AdPlatformType.GDT.getPlatformType() + "");
        ReportHelperHolder.getInstance().getReportHelper().reportState(reportState, extra);
    }

    private void bindNativeAd(NativeUnifiedADData ad) {
        NativeADEventListener adListener = new NativeADEventListener() {
            @Override
            public void onADClicked() {
                // A click is counted once through the report helper and passed to the listener
                // with an empty ABAdNativeData. A CLICK state report built from the slot is then
                // sent directly.
                eventReporter.reportClick(appId, unionAppId, unionPlaceId, 1,
                        AdType.DRAW_VIDEO_AD.getAdType(), extra);
                if (interactionListener != null) {
                    interactionListener.onADClicked(adapter, new ABAdNativeData());
                }
                // A new object each time, so a report already handed to the helper is not
                // overwritten by the next event.
                reportState = new ABAdStateReport();
                reportState.setAbPlatformId(adSlot.getAbPlatformId());
                reportState.setUnique_id(adSlot.getUniqueId());
                reportState.setUnion_place_id(unionPlaceId);
                reportState.setAbReportType(ABAdReportType.CLICK.getReportType());
                sendStateReport(reportState, extra);
            }

            @Override
            public void onADError(AdError error) {

            }

            @Override
            public void onADExposed() {
                if (interactionListener != null) {
                    interactionListener.onADShow(adapter);
                }
                reportState = new ABAdStateReport();
                reportState.setAbPlatformId(adSlot.getAbPlatformId());
                reportState.setUnique_id(adSlot.getUniqueId());
                reportState.setUnion_place_id(unionPlaceId);
                reportState.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
                // The exposure report is not sent here; it is stored on the shared extra,
                // replacing any earlier one. When a 109 response carrying this extra reaches
                // response(), that stored report is the one sent.
                extra.setABAdStateReport(reportState);
                exposureReporter.reportError(appId, unionAppId, unionPlaceId, 1,
                        AdType.DRAW_VIDEO_AD.getAdType(), extra);
            }

            @Override
            public void onADStatusChanged() {

            }
        };
        ad.setNativeAdEventListener(adListener);
        // 2: 视频广告
        if (ad.getAdPatternType() == 2) {
            // Writes into the caller's policy object, so whatever else holds the same policy also
            // sees videoMuted as false from here on.
            videoPolicy.videoMuted = false;

            VideoOption.Builder builder = new VideoOption.Builder();
            // The enum's ordinal is passed as the SDK's int policy, so its declaration order
            // decides the value. The first constant sends 0, and reordering the constants changes
            // what is sent.
            builder.setAutoPlayPolicy(videoPolicy.autoPlayPolicy.ordinal());
            builder.setAutoPlayMuted(videoPolicy.videoMuted); //设置自动播放时视频广告是否静音
            builder.setNeedCoverImage(videoPolicy.coverImageEnable); //设置是否需要覆盖在视频表面的视频封面图等控件
            builder.setNeedProgressBar(videoPolicy.progressViewEnable); //设置是否需要自带的播放进度条
            builder.setEnableUserControl(videoPolicy.userControlEnable); //设置是否允许点击播放器开始/暂停播放视频

            VideoOption videoOption = builder.build();
            // Each media callback below only writes a debug log; playback events are neither
            // reported nor forwarded to interactionListener.
            ad.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoLoading() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoReady() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoStart() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoPause() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoResume() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoError(AdError adError) {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoStop() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onVideoClicked() {
                    Log.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }
            });
        }
    }


    private void initViews() {
        // rootView is never returned; getView hands out adContainer, which is found inside it.
        rootView = View.inflate(context, R.layout.ab_gdt_draw_express_ad_video, null);
        adContainer = rootView.findViewById(R.id.draw_native_ad_container);
        mediaContainer = rootView.findViewById(R.id.media_view);
        logoImage = rootView.findViewById(R.id.ab_draw_express_logo);
        coverImage = rootView.findViewById(R.id.draw_native_ad_img);
        titleText = rootView.findViewById(R.id.ab_draw_express_title);
        descriptionText = rootView.findViewById(R.id.ab_draw_express_description);
        downloadButton = rootView.findViewById(R.id.ab_draw_express_download);
        markIcon = rootView.findViewById(R.id.ab_draw_express_mark_icon);
        adLayout = rootView.findViewById(R.id.ab_draw_express_layout);

        titleText.setText(nativeAd.getTitle());
        descriptionText.setText(nativeAd.getDesc());
        ImageLoader2.getInstance().loadImage(context, nativeAd.getIconUrl(), logoImage);

        // The button label depends on whether the ad is an app ad; both labels come from
        // StringDecoder.
        downloadButton.setText(nativeAd.isAppAd() ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""));

        // The field starts null and initViews is only called from the constructor, so a MediaView
        // is created here, sized in pixels by dp2px from adSize's width and height.
        if (mediaView == null) {
            mediaView = new MediaView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, adSize.getWidth()), DensityUtils.dp2px(context, adSize.getHeight()));
            mediaView.setLayoutParams(lp);
            LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "") + DensityUtils.dp2px(context, adSize.getWidth()) + DensityUtils.dp2px(context, adSize.getHeight()), true);
        }

        mediaContainer.addView(mediaView);

        // Passed to bindAdToView as the clickable views, so taps on these views are what reach
        // onADClicked; the cover image and media view are not in the list.
        List<View> viewList = new ArrayList<>();
        viewList.add(logoImage);
        viewList.add(titleText);
        viewList.add(descriptionText);
        viewList.add(downloadButton);
        viewList.add(adLayout);

        // The mark icon URL is read from preferences using the two decoded constants.
        String url = PrefsUtils.getStringWithDefault(encodedBlob, decodeKey);
        ImageLoader2.getInstance().loadImage(context, url, markIcon);

        // Only schedules the animation; adLayout is made visible and animated one second later by
        // the posted runnable.
        startSlideAnimation();

        // 2: 视频广告
        if (nativeAd.getAdPatternType() == 2) {
            coverImage.setVisibility(View.INVISIBLE);
            mediaContainer.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            mediaContainer.setVisibility(View.INVISIBLE);
        }
        // The cover image is loaded for both pattern types, even when it is hidden behind the
        // video.
        ImageLoader2.getInstance().loadImage(context, nativeAd.getImgUrl(), coverImage);
        //Step1: 将 NativeUnifiedADData 绑定到广告视图上
        nativeAd.bindAdToView(context, adContainer, null, viewList);
        //Step2: 广告数据的事件回调：
        bindNativeAd(nativeAd);
    }

    /**
     * Slides adLayout up from one full height of itself below its place to its place over 400 ms;
     * a layout 120 px tall starts 120 px lower.
     */
    private void startSlideAnimation() {
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400);
        // postDelayed runs the runnable on the view's UI thread after 1000 ms, which is why
        // visibility can be changed inside it.
        adLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                adLayout.setVisibility(View.VISIBLE);
                adLayout.startAnimation(animation);
            }
        }, 1000);
    }


    /**
     * 通知渲染结果
     */
    public void notifyRenderResult() {
        // Reports the container's current size, which is zero until the view has been laid out, so
        // this should be called after layout to get real dimensions. adContainer is null only if
        // the layout lacks that id, and then code 1022 is sent instead.
        if (adContainer != null) {
            interactionListener.onRenderSuccess(adapter, adContainer.getWidth(), adContainer.getHeight());
        } else {
            interactionListener.onRenderFail(adapter, StringDecoder.decode(new byte[]{}, ""), 1022);
        }
    }

    public void setInteractionListener(ABDrawExpressAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }


    public View getView() {
        // Binds the ad to the container again, with no clickable views, on every call.
        nativeAd.bindAdToView(context, adContainer, null, null);
        return adContainer;
    }

    @Override
    public void fail(final int requestCode, String url, int failCode, Object tag, Exception e) {
        // Failures are only logged with the request code and URL; no report is resent.
        LogUtils.errorCaller(requestCode + StringDecoder.decode(new byte[]{}, "") + url, true);
    }

    @Override
    public void response(final int requestCode, Object tag, String result, Object object) {
        // 109: 状态上报请求
        if (requestCode == 109 && object instanceof AdExtra) {
            // This local extra is the one that came back with the response, not the field; its
            // report is the one stored in onADExposed.
            AdExtra extra = (AdExtra) object;
            ABAdStateReport state = extra.getABAdStateReport();
            sendStateReport(state, extra);
        }

    }
}
