/*
 * Builds a draw-style video ad: a video view centred at the slot size with a card along the bottom
 * (logo, title, description, action button, optional ad-mark icon), all placed inside one root
 * layout. The constructor copies the ad data, click loader and video view from the ABAdNative,
 * fills a state report and builds the views. The touch listener records raw down/up coordinates in
 * fields, and dispatchClick reads them when it sends the click report. Each click then tells the
 * host listener and reports CLICK; unless the slot handles URLs itself, handleAdClick opens a
 * landing page or starts a download. setInteractionListener must be called before any click
 * reaches dispatchClick and before notifyRenderResult, because both call the listener without a
 * null check.
 */
package com.ab.ads.view;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import decoder.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.abnativead.AlertDialog;
import com.ab.ads.abnativead.NativeAdLoader;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.adapter.adbrightadapter.BrightDrawExpressAdapter;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.LandingPageLauncher;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.WebIntentData;
import com.ab.ads.service.DownloadService;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.RateLimiter;
import com.bellalor.commonlib.utils.StringUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

public class DrawExpressAdView {
    /**
     * Both constants are passed to PrefsUtils.getStringWithDefault in initViews to look up the
     * ad-mark icon URL.
     */
    private static final String markIconKey = StringDecoder2.decode(new byte[]{}, "");
    private static final String markIconData = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Measured size of the view clicked last; it is overwritten on each click and sent with the
     * click report.
     */
    private int measuredHeight;
    /**
     * Rebuilt on every click from adData and handed to the host's onADClicked.
     */
    private ABAdNativeData nativeData;

    private AdExtra adExtra;
    private ABAdSize adSize;
    private ABAdSlot adSlot;
    private ABDrawExpressAdInteractionListener interactionListener;
    private ABAdDataInfo adData;

    /**
     * Raw screen coordinates from the latest ACTION_DOWN or ACTION_UP on any card view; they stay
     * 0 until a touch has been seen.
     */
    private float downY;
    private ADVideoView videoView;
    private BrightDrawExpressAdapter adapter;
    private float upY;
    private ABAdNative adNative;
    private Context context;
    private RelativeLayout itemLayout;
    private RelativeLayout rootLayout;
    private Button downloadButton;
    private View contentView;
    private float downX;
    private ImageView logoView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView markIconView;


    private int measuredWidth;
    /**
     * Created once in the constructor and shared with adExtra and the video view, so every report
     * for this ad carries the same ids; dispatchClick sets its type to CLICK before sending.
     */
    private final ABAdStateReport stateReport;

    private boolean autoPlay = true;
    boolean isVideoPaused=false;

    private NativeAdLoader nativeAdController;
    private float upX;
    public DrawExpressAdView(Context context, ABAdNativeVideoPolicy videoPolicy, ABAdNative adNative, ABAdSize adSize, ABAdSlot adSlot, BrightDrawExpressAdapter adapter, AdExtra mAdExtra) {
        this.context=context;
        this.adNative=adNative;
        this.adSize=adSize;
        this.adData=adNative.getABAdDataInfo();
        this.nativeAdController=adNative.getAbAdNativeUnit();
        // The cast needs createVideoView to return an ADVideoView; any other view type throws
        // ClassCastException here.
        this.videoView = (ADVideoView) adNative.createVideoView(context,videoPolicy);;
        this.adapter=adapter;
        this.adSlot=adSlot;
        this.adExtra=mAdExtra;

        //report
        stateReport = new ABAdStateReport();
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(adSlot.getAbPlatformId());
        stateReport.setCreative_uid(adData.getCreative_uid());
        stateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        // Attaching the report to adExtra lets later reports that send only adExtra still carry
        // the slot, platform and creative ids.
        mAdExtra.setABAdStateReport(stateReport);

        // Runs last because it reads adData, adSize and videoView, which must already be set.
        initViews();
    }

    private void dispatchClick(final View v, ClickType clickType){
        // When RateLimiter.checkThrottle(1000L) returns true, the click is dropped with no report,
        // no listener call and no navigation.
        if(RateLimiter.checkThrottle(1000L)){
            return;
        }
        // The map holds exactly one entry, so the loop body runs once; the key's flag tells the
        // click report which card element was tapped.
        Map<ClickType, View> clickViewMap = new HashMap<>();
        clickViewMap.put(clickType, v);
        for(Map.Entry<ClickType, View> entry : clickViewMap.entrySet()){
            View clickView = entry.getValue();
            // With no loader, a click does nothing at all, not even the host callback.
            if (nativeAdController != null) {
                measuredWidth = clickView.getMeasuredWidth();
                measuredHeight = clickView.getMeasuredHeight();
                LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + v.getMeasuredWidth(), true);
                LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + v.getMeasuredHeight(), true);
                // The float coordinates are cut to int, so a tap at 123.7 is reported as 123.
                nativeAdController.reportClick(adNative.getPlacementId(), adExtra, entry.getKey().getFlag(), measuredWidth, measuredHeight, (int) downX, (int) downY, (int) upX, (int) upY);
                nativeData = new ABAdNativeData();
                nativeData.setLandingUrl(adData.getLanding_url());
                nativeData.setDownloadUrl(adData.getApp_download_url());
                nativeData.setInteractType(adData.getInteract_type());

                interactionListener.onADClicked(adapter, nativeData);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                BellalorGlobals.getInstance().getReportHelper().report(stateReport, adExtra);
                // When the slot says the host handles URLs, navigation is left to the host through
                // the landing and download URLs in nativeData.
                if (!adSlot.isHandleUrl()) {
                    handleAdClick(v);
                }
            }
        }
    }

    /**
     * Branches on the interaction type: 0 opens a web page, 1 shows a download page or downloads
     * directly, and any other value does nothing here.
     */
    private void handleAdClick(final View v) {
        if (adData.getInteract_type() == 0) {
            WebIntentData intentData = new WebIntentData();
            intentData.SetLandingUrl(adData.getLanding_url());
            intentData.SetClickUrl(nativeAdController.getClickLink(adNative.getPlacementId()));
            // The type-0 path calls startsWith on the landing URL directly, so it needs a non-null
            // URL; the prefix decides between the in-app landing page and
            // DeviceRequestInfo.openUrl.
            if (adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, "")) || adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                LandingPageLauncher.launchLandingPage(v.getContext(), intentData);
            } else {
                DeviceRequestInfo.openUrl(v.getContext(), adData.getLanding_url());
            }
        } else if (adData.getInteract_type() == 1) {
            //download
            if (adData.getLanding_url() != null && !adData.getLanding_url().endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                WebIntentData intentData = new WebIntentData();
                intentData.SetLandingUrl(adData.getLanding_url());
                intentData.SetClickUrl(nativeAdController.getClickLink(adNative.getPlacementId()));
                intentData.SetDownloadUrl(adData.getApp_download_url());
                intentData.SetIconUrl(adData.getIcon_url());
                intentData.SetTitle(adData.getTitle());
                intentData.SetDesc(adData.getDescription());
                intentData.SetAppName(adData.getApp_name());
                intentData.SetPkgName(adData.getApp_pkg());
                if (adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, "")) || adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                    LandingPageLauncher.launchLandingPage(v.getContext(), intentData);
                } else {
                    DeviceRequestInfo.openUrl(v.getContext(), adData.getLanding_url());
                }
            } else {
                // The dialog's negative button has no listener and only closes it; the positive
                // button starts the download only when location permission is granted, and
                // otherwise only logs a warning.
                if (adSlot.isDownLoadDialog()) {
                    AlertDialog downloaded = new AlertDialog(v.getContext()).build();
                    downloaded.reset()
                            .setTitle(StringDecoder2.decode(new byte[]{}, ""))
                            .setMessage(StringDecoder2.decode(new byte[]{}, ""))
                            .setNegativeButton(StringDecoder2.decode(new byte[]{}, ""), null).setPositiveButton(StringDecoder2.decode(new byte[]{}, ""), new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            if (!PermissionUtils.hasLocationPermission(context)) {
                                LogUtils.warn(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, ""), false);
                            } else {
                                // This uses the outer clicked view v, not the dialog button v1, so
                                // the service starts from the ad view's context.
                                Intent intent = createDownloadIntent(v);
                                v.getContext().startService(intent);
                            }
                        }
                    });
                    downloaded.show();
                } else {
                    Intent intent = createDownloadIntent(v);
                    v.getContext().startService(intent);
                }
            }
        }
    }

    @NonNull
    private Intent createDownloadIntent(View v) {
        Intent intent = new Intent(v.getContext(), DownloadService.class);
        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_download_url());
        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_pkg());
        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_name());
        return intent;
    }

    private void initViews() {
        rootLayout = new RelativeLayout(context);
        // Converts the slot size from dp to px, for example 360 dp at density 3 gives 1080 px, and
        // centres the video in the root layout.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, adSize.getWidth()), DensityUtils.dp2px(context, adSize.getHeight()));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(rlp);
        contentView = View.inflate(context, R.layout.ab_draw_express_ad_video,null);
        logoView = (ImageView) contentView.findViewById(R.id.ab_draw_express_logo);
        titleView = (TextView) contentView.findViewById(R.id.ab_draw_express_title);
        descriptionView = (TextView) contentView.findViewById(R.id.ab_draw_express_description);
        downloadButton = (Button) contentView.findViewById(R.id.ab_draw_express_download);
        markIconView = (ImageView) contentView.findViewById(R.id.ab_draw_express_mark_icon);
        itemLayout = (RelativeLayout) contentView.findViewById(R.id.ab_draw_express_layout);


        // The card is full width and 100 dp tall, pinned to the bottom; its margins of 10, 0, 10,
        // 30 are raw pixels, not dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 100.0F));
        layoutParams.setMargins(10, 0, 10, 30);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.setLayoutParams(layoutParams);



        titleView.setText(adData.getTitle());
        descriptionView.setText(adData.getDescription());
        ImageLoader2.getInstance().loadImage(context, adData.getIcon_url(), logoView);

        // An empty landing URL hides the button, but its text is still chosen below from the
        // interaction type.
        if (StringUtils.isNullOrEmpty(adData.getLanding_url())) {
            downloadButton.setVisibility(View.GONE);
        }
        if(AdInteractType.getInstance(adData.getInteract_type())==AdInteractType.kDownloadApp){
            downloadButton.setText(StringDecoder2.decode(new byte[]{}, ""));
        }else {
            downloadButton.setText(StringDecoder2.decode(new byte[]{}, ""));
        }

        // Returning false leaves the event unconsumed, so the click listeners still fire after
        // ACTION_UP and dispatchClick reads the coordinates of that same gesture.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + motionEvent.getRawX(), true);
                    LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + motionEvent.getRawY(), true);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    upX = motionEvent.getRawX();
                    upY = motionEvent.getRawY();
                    LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + motionEvent.getRawX(), true);
                    LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{}, "") + motionEvent.getRawY(), true);

                }

                return false;
            }
        };
        logoView.setOnTouchListener(touchListener);
        titleView.setOnTouchListener(touchListener);
        descriptionView.setOnTouchListener(touchListener);
        downloadButton.setOnTouchListener(touchListener);
        itemLayout.setOnTouchListener(touchListener);

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(view,ClickType.ICON);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(view,ClickType.TITLE);
            }
        });

        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(view,ClickType.DESCRIPTION);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(view,ClickType.DOWNLOAD);
            }
        });

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(view,ClickType.ITEM);
            }
        });

        String markIconUrl = PrefsUtils.getStringWithDefault(markIconData, markIconKey);
        // The mark icon is loaded only for ads flagged as marked; otherwise the view keeps
        // whatever the layout gives it.
        if(adData.isIs_ad_mark()){
            ImageLoader2.getInstance().loadImage(context, markIconUrl, markIconView);
        }


        // ADVideoView.userPlay is static, so this toggle is shared by every ADVideoView instance;
        // the new value is then applied to this video.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isVideoPlay = ADVideoView.userPlay;
                ADVideoView.userPlay=!isVideoPlay;
                videoView.setUserPlay(!isVideoPlay);
            }
        });

        videoView.setVolume(true);
        // Prepared during construction, before the view is attached through getAdView.
        videoView.prepare();


       showItemAnimation();
        // Type 2 always hides the button, even when a landing URL is present.
        if (adData.getInteract_type() == 2) {
            downloadButton.setVisibility(View.GONE);
        }
    }


    /**
     * Slides the card up from one of its own heights below its final place to that place over 400
     * ms, starting 1 s after posting; it is made visible just before the animation starts.
     */
    private void showItemAnimation(){
        final TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,
                TranslateAnimation.RELATIVE_TO_SELF,0,            //X轴移动的方式和开始位置
                TranslateAnimation.RELATIVE_TO_SELF,1,
                TranslateAnimation.RELATIVE_TO_SELF,0);           //Y轴移动的方式和开始位置
        ta.setDuration(400L);
        itemLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                itemLayout.setVisibility(View.VISIBLE);
                itemLayout.startAnimation(ta);
            }
        },1000L);
    }
    /**
     * rootLayout is set in initViews during construction, so the success branch is the one taken;
     * width and height are 0 until the layout has been measured and laid out. The fail branch
     * passes code 1022.
     */
    public void notifyRenderResult() {
        if (rootLayout != null) {
            interactionListener.onRenderSuccess(adapter, rootLayout.getWidth(), rootLayout.getHeight());
        } else{
            interactionListener.onRenderFail(adapter, StringDecoder2.decode(new byte[]{}, ""),1022);
        }
    }

    /**
     * Also binds the video view to the same listener, adapter, loader, placement, report and
     * extra, so video events reach the host through the same channel as clicks.
     */
    public void setInteractionListener(ABDrawExpressAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        videoView.bindAdInfo(interactionListener,adapter,nativeAdController,adNative.getPlacementId(),stateReport,adExtra);

    }
    public View getAdView() {
        // Clearing first lets this be called more than once; without it, adding the same children
        // again would throw because they already have a parent. The video is added first, so the
        // card draws on top of it.
        rootLayout.removeAllViews();
        rootLayout.addView(videoView);
        rootLayout.addView(contentView);
        return rootLayout;
    }

}
