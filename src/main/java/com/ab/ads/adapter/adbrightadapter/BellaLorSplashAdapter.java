/*
 * Builds and shows a full-screen splash ad from a native ad's data. The constructor loads the
 * first image with Glide into a stretched ImageView and prepares a countdown label, a bottom click
 * button with a title and icon, and an ad-mark badge. It also seeds a state report that is
 * attached to the ad extra. setInteractionListener binds the click views and routes landing-page
 * and dialog events into the countdown, and showAd starts the countdown, fills the root layout
 * through refreshAd and records exposure. countDownTimer is assigned only in startCountDown, which
 * the showAd overloads call, and the tap, landing-page and dialog handlers all reach it.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import decoder.StringDecoder2;

import com.ab.ads.R;
import com.ab.ads.abadimpl.ImageContainerHelper;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdDialogListener;
import com.ab.ads.abadinterface.listener.ABAdLandingPageListener;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.adapter.AbstractAdAdapter;
import com.ab.ads.adapter.AdAdapterUtils;
import com.ab.ads.bellalor.BellalorGlobals;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.ABAdReportType;
import com.ab.ads.entity.ABAdStateReport;
import com.ab.ads.entity.AdExtra;
import com.bellalor.commonlib.utils.CountdownTimer;
import com.bellalor.commonlib.utils.DpUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.image.ImageLoader2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Map;

public class BellaLorSplashAdapter extends AbstractAdAdapter implements ABSplashAd {
    private ABAdNative adNative;
    private Context context;
    private ViewGroup container;
    private ABSplashInteractionListener interactionListener;
    private ABAdSlot adSlot;
    /**
     * Set true when the ad is shown; from then on isAdValid returns false, so a shown ad is never
     * reported valid again.
     */
    private boolean adExposed = false;
    private ABAdStateReport stateReport;
    private ABAdDataInfo adDataInfo;
    private ImageContainerHelper adImpl;
    private AdExtra adExtra;

    /**
     * Added to the container while still empty in the constructor; refreshAd later fills it with
     * the image, countdown, button and badge.
     */
    private final RelativeLayout rootLayout;

    private ImageView imageView;
    private TextView countDownView;
    private CountdownTimer countDownTimer;

    private final RelativeLayout.LayoutParams countDownParams;

    private TextView titleView;
    private final LinearLayout clickLayout;
    private final RelativeLayout.LayoutParams clickLayoutParams;
    private final RelativeLayout.LayoutParams titleParams;
    private final ImageView clickIcon;
    private final RelativeLayout.LayoutParams clickIconParams;

    private final ImageView adMarkView;
    private final RelativeLayout.LayoutParams adMarkParams;
    private String unionId;
    /**
     * Holds the last whole-second value from onTick, so the timer can be restarted from that point
     * after the download dialog closes.
     */
    private int remainingSeconds;//剩余时间
    /**
     * Static, so a value set by one instance carries into later instances. The constructor
     * replaces it only when count_down is nonzero, e.g. 5 becomes 6; a later ad with count_down 0
     * keeps the earlier value.
     */
    private static int countDownSeconds = 4;

    /**
     * Creates every view up front, but only rootLayout is attached to parentContainer here; the
     * children are attached in refreshAd.
     */
    public BellaLorSplashAdapter(ABAdSlot adSlot, ABAdNative adNative, Context context, ViewGroup parentContainer, AdExtra adExtra) {
        this.context = context;
        this.adNative = adNative;
        this.container = parentContainer;
        this.adSlot = adSlot;
        this.adExtra = adExtra;
        adDataInfo = adNative.getABAdDataInfo();
        adImpl = new ImageContainerHelper();
        unionId = AdAdapterUtils.getAdMarkUrl();

        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only the first image is used; when the list is null or empty no load starts and the
        // ImageView stays blank.
        if (adDataInfo.getImages() != null && adDataInfo.getImages().size() > 0) {
            Image image = adDataInfo.getImages().get(0);
            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(BellalorGlobals.getInstance().getContext())
                    .asBitmap()
                    .load(image.getUrl());
            bitmapRequestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    imageView.setImageBitmap(resource);
                    // The globally configured listener is told the bitmap is ready only if one is
                    // registered; the image is set first either way.
                    if(BellalorGlobals.getInstance().getConfig().getListener()==null){
                        return;
                    }
                    BellalorGlobals.getInstance().getConfig().getListener().onResourceReady();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
        parentContainer.addView(rootLayout,rootParams);

        // A count_down of 0 leaves the static value as it was, 4 unless an earlier instance
        // changed it.
        if (adNative.getABAdDataInfo().getCount_down() != 0) {
            countDownSeconds = adNative.getABAdDataInfo().getCount_down();
            countDownSeconds = countDownSeconds + 1;
        }
        countDownView = new TextView(context);
        countDownView.setBackgroundResource(R.drawable.ab_count_down_bg);

        countDownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countDownView.setTextColor(Color.parseColor(StringDecoder2.decode(new byte[]{}, "")));
        countDownView.setGravity(Gravity.CENTER);
        // 80dp wide and wrap-content high, pinned top-right with 25dp top and 20dp right margins.
        countDownParams = new RelativeLayout.LayoutParams(DpUtils.dpToPx(80f), AbsListView.LayoutParams.WRAP_CONTENT);
        countDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countDownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countDownParams.topMargin = DpUtils.dpToPx(25f);
        countDownParams.rightMargin = DpUtils.dpToPx(20f);
        // Tapping the countdown dismisses only when a listener is set, and cancels the timer after
        // the dismiss callback returns.
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdDismiss();
                    countDownTimer.cancel();
                }
            }
        });

        clickLayout = new LinearLayout(context);
        clickLayout.setBackgroundResource(R.drawable.ab_shape_bg_25);
        // 60dp high and centred at the bottom; its bottom margin is set below depending on
        // full-screen mode.
        clickLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DpUtils.dpToPx(60f));
        clickLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        clickLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor(StringDecoder2.decode(new byte[]{}, "")));
        titleView.setText(StringDecoder2.decode(new byte[]{}, ""));
        titleView.setGravity(Gravity.CENTER);
        titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DpUtils.dpToPx(60f));
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 28dp start and 6dp end margins put the title at the left of the button, with the icon
        // after it.
        titleParams.setMarginStart(DpUtils.dpToPx(28f));
        titleParams.setMarginEnd(DpUtils.dpToPx(6f));

        clickIcon = new ImageView(context);
        clickIcon.setImageResource(R.drawable.ic_click);
        clickIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DpUtils.dpToPx(60f));
        clickIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clickIconParams.setMarginEnd(DpUtils.dpToPx(28f));

        // The bottom margin is 88dp for a full-screen splash and 32dp otherwise.
        clickLayoutParams.setMargins(0, 0, 0, DpUtils.dpToPx(adDataInfo.isIs_splash_full_screen() ? 88f : 32f));
        // Interact type 2 hides the button; setInteractionListener then registers the whole
        // container as the click view instead.
        if (adDataInfo.getInteract_type() == 2) {
            clickLayout.setVisibility(View.GONE);
        }

        // The scale animation runs on the layout as a whole, so the title and icon added next
        // animate with it.
        Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
        clickLayout.startAnimation(startAnimation);
        clickLayout.addView(titleView, titleParams);
        clickLayout.addView(clickIcon, clickIconParams);

        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is cancelled before the dismiss callback, so no further tick or onOver
                // follows a tap.
                countDownTimer.cancel();
                if (interactionListener != null) {
                    interactionListener.onAdDismiss();
                }
            }
        });

        // The badge view is always created and placed, but its image is loaded only when
        // is_ad_mark is set; otherwise it stays empty.
        adMarkView = new ImageView(context);
        if (adDataInfo.isIs_ad_mark()) {
            ImageLoader2.getInstance().loadImage(context, unionId, adMarkView);
        }
        adMarkParams = new RelativeLayout.LayoutParams(DpUtils.dpToPx(40f), DpUtils.dpToPx(20f));
        // A 40x20dp badge placed at the top-left with 16dp left and 28dp top margins.
        adMarkParams.setMargins(DpUtils.dpToPx(16f), DpUtils.dpToPx(28f), 0, 0);

        // This single report object is shared: clicks set it to CLICK and send it, and the showAd
        // overloads set it to EXPOSURE.
        stateReport = new ABAdStateReport();
        stateReport.setAbAppId(PrefsUtils.getString2(StringConfig.Keys.appIdKey));
        stateReport.setUnique_id(adSlot.getUniqueId());
        stateReport.setAbPlatformId(adSlot.getAbPlatformId());
        stateReport.setCreative_uid(adDataInfo.getCreative_uid());
        stateReport.setUnion_type(StringDecoder2.decode(new byte[]{}, ""));
        adExtra.setABAdStateReport(stateReport);
        // Also hides the title for interact type 2, although its parent button was already hidden
        // above.
        if (adDataInfo.getInteract_type() == 2) {
            titleView.setVisibility(View.GONE);
        }
    }


    /*
     * 开始倒计时
     * */
    private void startCountDown(int num) {
        // Runs num seconds with a one-second tick, e.g. 6 gives 6000ms. onTick receives
        // milliseconds, which are shown as whole seconds and stored in remainingSeconds. Each call
        // replaces countDownTimer, so callers cancel the previous timer first, as onDialogShow
        // does.
        countDownTimer = new CountdownTimer(context, num * 1000, 1000, new CountdownTimer.Callback() {
            @Override
            public void onTick(int hr) {
                countDownView.setPadding(DpUtils.dpToPx(8f), DpUtils.dpToPx(4f), DpUtils.dpToPx(8f), DpUtils.dpToPx(4f));
                countDownView.setText(hr / 1000 + StringDecoder2.decode(new byte[]{}, ""));
                remainingSeconds = hr / 1000;
            }

            @Override
            public void onOver() {
                // When the countdown ends, the splash is dismissed through the interaction
                // listener.
                interactionListener.onAdDismiss();
            }
        });
        countDownTimer.start();
    }


    /**
     * Rebuilds the children only while the container is visible, in z-order from the stretched
     * image at the bottom through the countdown and button to the badge on top. removeAllViews
     * first keeps repeated calls from adding a view twice. The request-link report is sent whether
     * or not the views were rebuilt.
     */
    public void refreshAd() {
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (container.getVisibility() == View.VISIBLE) {
            rootLayout.removeAllViews();
            rootLayout.addView(imageView, rootParams);
            rootLayout.addView(countDownView,countDownParams);
            rootLayout.addView(clickLayout, clickLayoutParams);
            rootLayout.addView(adMarkView, adMarkParams);
        }
        reportRequestLink(BellalorGlobals.getInstance().getReporter(),adExtra.getABAdReqLinkData().copyBaseData(),AdPlatformType.BELLALOR.getPlatformType(),unionPlacementId(),adSlot.getAbPlatformId());
    }

    @Override
    public AdPlatform getAdSourcePlatform() {

        return AdPlatform.kABPlatform;
    }

    @Override
    public String getCreativeUid() {

        return adDataInfo.getCreative_uid();
    }
    @Override
    public String unionPlacementId() {
        return adDataInfo.getPlacementId();
    }

    @Override
    public boolean isAdValid() {
        // The ad is invalid once shown, or when the native ad, its data or the expiry time is
        // missing.
        if (adExposed) return false;
        if (adNative == null) return false;
        ABAdDataInfo adDataInfo = adNative.getABAdDataInfo();
        if (adDataInfo == null) return false;
        Long expire_time = adDataInfo.getExpiry_time();
        if (expire_time == null) return false;
        // The expiry is compared with System.currentTimeMillis, so it is treated as epoch
        // milliseconds; an ad is valid only strictly before it.
        return System.currentTimeMillis() < expire_time;
    }

    @Override
    public void setInteractionListener(final ABSplashInteractionListener listener) {
        // Stores the listener that the showAd overloads, the countdown and the tap handlers call
        // back into, so it has to be set before the ad is shown.
        this.interactionListener = listener;
        ABAdLandingPageListener abAdLandingPageListener = new ABAdLandingPageListener() {
            @Override
            public void onAdLandingPageDismiss() {
            }

            @Override
            public void onAdLandingPageShow() {
                // Opening the landing page stops the countdown and dismisses the splash.
                countDownTimer.cancel();
                listener.onAdDismiss();
            }

            @Override
            public void onAdExposure() {
            }

            @Override
            public void onAdShow(ABNativeAd abNativeAd) {
            }

            @Override
            public void onAdClicked(View view, ABAdNativeData abAdNativeData) {
                // The click is forwarded to the caller first, then the shared report is switched
                // to CLICK and sent with the ad extra.
                listener.onAdClicked(view, abAdNativeData);
                stateReport.setAbReportType(ABAdReportType.CLICK.getReportType());
                BellalorGlobals.getInstance().getReporter().report(stateReport,adExtra);
            }

            @Override
            public void onAdDismiss() {
            }
        };
        ABAdDialogListener abAdDialogListener = new ABAdDialogListener() {
            @Override
            public void onDialogShow() {
                // Showing the dialog pauses the countdown by cancelling the timer.
                countDownTimer.cancel();
            }

            @Override
            public void onDialogComfirm() {
                // Confirming or cancelling restarts with a fresh timer from remainingSeconds, e.g.
                // a dialog opened at 3 resumes with a 3-second countdown.
                startCountDown(remainingSeconds);
            }

            @Override
            public void onDialogCancel() {
                startCountDown(remainingSeconds);
            }
        };
        Map<ClickType, View> clickViewsMap = new HashMap<> ();
        // Only the ITEM click type is registered: the whole container for interact type 2,
        // otherwise the bottom button.
        clickViewsMap.put(ClickType.ITEM, adDataInfo.getInteract_type() == 2 ? container : clickLayout);
        // The dialog listener is set before bindNativeViews, so it is in place by the time the
        // native ad binds its views.
        adNative.setAbAdDialogListener(abAdDialogListener);
        adNative.bindNativeViews(adSlot.isHandleUrl(), adSlot.isDownLoadDialog(), null, clickViewsMap, adExtra, abAdLandingPageListener);
    }

    @Override
    public void showAd() {
        // Showing happens only while the container is visible: it marks the ad exposed, notifies
        // show and exposure, starts the countdown and then builds the views.
        if (container.getVisibility() == View.VISIBLE) {
            adExposed = true;
            interactionListener.onAdShow();
            interactionListener.onAdExposure();
            startCountDown(countDownSeconds);
            refreshAd();
            stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
        } else {
            // A not-visible container only logs a stack trace through LogUtils; nothing is shown
            // and the exception does not propagate.
            try {
                throw new RuntimeException(StringDecoder2.decode(new byte[]{}, ""));
            } catch (Exception e) {
                LogUtils.warnCaller(Log.getStackTraceString(e), false);
            }
        }
        // The request-link report is sent in both branches, and refreshAd sends one too, so a
        // visible show reports twice.
        reportRequestLink(BellalorGlobals.getInstance().getReporter(),adExtra.getABAdReqLinkData().copyBaseData(),AdPlatformType.BELLALOR.getPlatformType(),unionPlacementId(),adSlot.getAbPlatformId());
    }

    /*
     * 显示
     * */
    @Override
    public void showAd(ViewGroup parentView) {
        // This overload works like showAd() but then moves the container into parentView. It sends
        // no request-link report of its own, only the one from refreshAd, and does nothing when
        // the container is not visible. Any exception is printed and swallowed.
        try {
            if (container.getVisibility() == View.VISIBLE) {
                adExposed = true;
                interactionListener.onAdShow();
                interactionListener.onAdExposure();
                startCountDown(countDownSeconds);
                refreshAd();
                // A view can have only one parent, so the container's current parent is emptied
                // before parentView adds it; this also removes any siblings in that parent.
                ViewGroup viewGroup = (ViewGroup) container.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                parentView.addView(container);
                stateReport.setAbReportType(ABAdReportType.EXPOSURE.getReportType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
