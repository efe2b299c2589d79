/*
 * Wraps one native ad's data and connects the host app's views to it. bindNativeViews puts touch
 * and click listeners on each supplied view, reports an impression through the loader, and then
 * tells the listener the ad was shown. On a click, the handler reports the press and release
 * coordinates saved by the touch listener together with the view's measured size. It then
 * optionally runs performClick and gives the listener a summary of the ad. performClick chooses by
 * interaction type between an in-app landing page, an external URL and a download service, the
 * last optionally behind a confirmation dialog. Only the placement id and the ad data survive
 * parceling.
 */
package com.ab.ads.abnativead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import decoder.StringDecoder2;

import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdDialogListener;
import com.ab.ads.abadinterface.listener.ABAdInteractionListener;
import com.ab.ads.abadinterface.listener.ABAdLandingPageListener;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.LandingPageLauncher;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.WebIntentData;
import com.ab.ads.service.DownloadService;
import com.ab.ads.view.ADVideoView;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.RateLimiter;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ABAdNative implements Parcelable {

    private static final String TAG = ABAdNative.class.getSimpleName();
    /**
     * Loader used for click and impression reports and for the click-link lookup. It may be null:
     * reports are then skipped and the landing page gets a null click URL.
     */
    private NativeAdLoader  abAdNativeUnit;
    private ABAdInteractionListener abAdInteractionListener;
    private ABAdDialogListener mAbAdDialogListener;
    private ABAdDataInfo mABAdDataInfo;
    private boolean isSplash = false;
    private String placementId;
    /**
     * Set by createVideoView and copied into the landing-page data when a video creative is
     * clicked.
     */
    private ABAdNativeVideoPolicy policy;
    /**
     * Held weakly so this object does not keep the video view alive. If the view has been
     * collected, clicks simply carry no playback position.
     */
    private WeakReference<ADVideoView> ad_video_view;

    public ABAdNative() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. The loader, listeners, policy
     * and video view are not restored, so a rebuilt instance has a null loader until
     * setAbAdNativeUnit is called.
     */
    protected ABAdNative(Parcel in) {
        placementId = in.readString();
        mABAdDataInfo = in.readParcelable(ABAdDataInfo.class.getClassLoader());
    }

    public void setAbAdDialogListener(ABAdDialogListener listener) {
        this.mAbAdDialogListener = listener;
    }


    public void setAbAdNativeUnit(NativeAdLoader abAdNativeUnit) {
        this.abAdNativeUnit = abAdNativeUnit;
    }

    public void setABAdDataInfo(ABAdDataInfo mABAdDataInfo) {
        this.mABAdDataInfo = mABAdDataInfo;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** the video pages read the placement id under this name */
    public String getAdData() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSplash(boolean splash) {
        isSplash = splash;
    }

    /**
     * One set of coordinates and sizes serves every bound view. A click therefore reports the last
     * down and up seen on any of them, not necessarily on the clicked view.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private int viewWidth;
    private int viewHeight;
    /**
     * The listener must be non-null, because onAdShow is called unconditionally. The ad data must
     * be set before any click, because the click handler reads it without a null check. The
     * impression is reported on every call, even when clickViewList is null.
     */
    public void bindNativeViews(boolean disablePerformClick,boolean clickTip, final ViewGroup viewGroup, Map<ClickType, View> clickViewList, final AdExtra adExtra, final ABAdInteractionListener listener) {
        this.abAdInteractionListener = listener;
        if (clickViewList != null){
            for (final Map.Entry<ClickType, View> entry: clickViewList.entrySet()) {
                // Null entries are skipped, but the view inside an entry is used without a null
                // check.
                if (entry == null){
                    continue;
                }
                final View clickView = entry.getValue();
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs and fires the click listener after ACTION_UP has recorded upX and
                // upY.
                clickView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            downX = event.getRawX();
                            downY = event.getRawY();
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),  StringDecoder2.decode(new byte[]{},"") + event.getRawX(), true);
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{},"") + event.getRawY(), true);
                        }else if(event.getAction() == MotionEvent.ACTION_UP){
                            upX = event.getRawX();
                            upY = event.getRawY();
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),  StringDecoder2.decode(new byte[]{},"") + event.getRawX(), true);
                            LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{},"") + event.getRawY(), true);
                        }
                        return false;
                    }
                });
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When checkThrottle(1000L) returns true the whole click is dropped: no
                        // report, no navigation and no onAdClicked.
                        if (RateLimiter.checkThrottle(1000L)) {
                            return;
                        }
                        // Measured size is read at click time, so it reflects the view's current
                        // layout.
                        viewWidth = clickView.getMeasuredWidth();
                        viewHeight = clickView.getMeasuredHeight();

                        LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),  StringDecoder2.decode(new byte[]{},"") + clickView.getMeasuredWidth(), true);
                        LogUtils.error(StringDecoder2.decode(new byte[]{}, ""), StringDecoder2.decode(new byte[]{},"") + clickView.getMeasuredHeight(), true);

                        if (abAdNativeUnit != null) {
                            // Coordinates are truncated to int, so a raw press at 120.7, 455.2 is
                            // reported as 120, 455. The third argument is the flag of the
                            // ClickType key this view was registered under.
                            abAdNativeUnit.reportClick(placementId,adExtra,entry.getKey().getFlag(),viewWidth,viewHeight,(int) downX,(int) downY,(int) upX,(int) upY);
                        }
                        LogUtils.error(TAG, StringDecoder2.decode(new byte[]{},""), true);
                        // When disablePerformClick is true, reporting and onAdClicked still happen
                        // but no navigation or download is started here.
                        if (!disablePerformClick) {
                            performClick(clickView, clickTip,listener);
                        }

                        // The summary is built after performClick. The listener is therefore
                        // called even when performClick opened an external URL and returned early.
                        ABAdNativeData mABAdNativeData = new ABAdNativeData();
                        mABAdNativeData.setLandingUrl(mABAdDataInfo.getLanding_url());
                        mABAdNativeData.setDownloadUrl(mABAdDataInfo.getApp_download_url());
                        mABAdNativeData.setInteractType(mABAdDataInfo.getInteract_type());
                        listener.onAdClicked(v, mABAdNativeData);
                    }
                });
            }
        }

        LogUtils.error(TAG, StringDecoder2.decode(new byte[]{}, "") + placementId, true);
        // An impression needs both a loader and a placement id; without them only the log line
        // runs.
        if (abAdNativeUnit != null && placementId != null){
            abAdNativeUnit.reportImpression(viewGroup,placementId,adExtra);
        }

        listener.onAdShow(null);
    }

    /**
     * Interaction type 0 opens the landing page. Type 1 opens the landing page with app details,
     * or starts DownloadService when the landing URL is null-free but ends with the decoded
     * suffix. Any other type does nothing.
     */
    private void performClick(final View view, boolean clickTip, ABAdInteractionListener listener) {
        // In this branch the landing URL is dereferenced without a null check, so it must be set
        // whenever the type is 0.
        if (this.mABAdDataInfo.getInteract_type() == 0) {

            WebIntentData mWebIntentData = new WebIntentData();
            mWebIntentData.SetLandingUrl(mABAdDataInfo.getLanding_url());
            String clickLink = abAdNativeUnit != null ? abAdNativeUnit.getClickLink(placementId) : null;
            mWebIntentData.SetClickUrl(clickLink);
            // The first image, if any, becomes the image shown on the landing page.
            if (mABAdDataInfo.getImages() != null && mABAdDataInfo.getImages().size() > 0) {
                mWebIntentData.SetShowImgUrl(mABAdDataInfo.getImages().get(0).getUrl());
            }
            // Creative type 3 also carries the video policy, the video URL, the current playback
            // position and the first image as cover.
            if (mABAdDataInfo.getCreative_type() == 3) {
                mWebIntentData.SetVideoPolicy(policy);
                mWebIntentData.SetVideoUrl(mABAdDataInfo.getVideo_url());
                // The second null check covers the reference being cleared between the two get
                // calls.
                if (ad_video_view != null && ad_video_view.get() != null) {
                    ADVideoView videoView = ad_video_view.get();
                    if (videoView != null) {
                        mWebIntentData.SetVideoPos(videoView.getCurrentPosition());
                    }
                }
                if (mABAdDataInfo.getImages() != null && mABAdDataInfo.getImages().size() > 0) {
                    mWebIntentData.SetCoverImage(mABAdDataInfo.getImages().get(0));
                }
            }
            // The in-app landing page is used only when the URL starts with one of two decoded
            // prefixes. Otherwise DeviceRequestInfo.openUrl opens it and the method returns, so no
            // landing-page listener is registered.
            if (mABAdDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, "")) || mABAdDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))){
                LandingPageLauncher.launchLandingPage(view.getContext(), mWebIntentData);
            }else {
                DeviceRequestInfo.openUrl(view.getContext(),mABAdDataInfo.getLanding_url());
                return;
            }

            // Landing-page callbacks are registered after the launch, and only when the listener
            // also implements ABAdLandingPageListener.
            if (listener instanceof ABAdLandingPageListener) {
                LandingPageLauncher.setLandingPageListener((ABAdLandingPageListener) listener);
            }
        } else if (this.mABAdDataInfo.getInteract_type() == 1) {
            // A non-null landing URL that does not end with the decoded suffix takes the
            // landing-page path. It adds download URL, icon, title, description, app name and
            // package so the page can present the app.
            if (this.mABAdDataInfo.getLanding_url() != null && !this.mABAdDataInfo.getLanding_url().endsWith(StringDecoder2.decode(new byte[]{}, ""))) {

                WebIntentData mWebIntentData = new WebIntentData();
                mWebIntentData.SetLandingUrl(mABAdDataInfo.getLanding_url());
                String clickLink = abAdNativeUnit != null ? abAdNativeUnit.getClickLink(placementId) : null;
                mWebIntentData.SetClickUrl(clickLink);
                mWebIntentData.SetDownloadUrl(mABAdDataInfo.getApp_download_url());
                mWebIntentData.SetIconUrl(mABAdDataInfo.getIcon_url());
                mWebIntentData.SetTitle(mABAdDataInfo.getTitle());
                mWebIntentData.SetDesc(mABAdDataInfo.getDescription());
                mWebIntentData.SetAppName(mABAdDataInfo.getApp_name());
                mWebIntentData.SetPkgName(mABAdDataInfo.getApp_pkg());
                if (mABAdDataInfo.getImages() != null && mABAdDataInfo.getImages().size() > 0) {
                    mWebIntentData.SetShowImgUrl(mABAdDataInfo.getImages().get(0).getUrl());
                }
                if (mABAdDataInfo.getCreative_type() == 3) {
                    mWebIntentData.SetVideoPolicy(policy);
                    mWebIntentData.SetVideoUrl(mABAdDataInfo.getVideo_url());
                    if (ad_video_view != null && ad_video_view.get() != null) {
                        ADVideoView videoView = ad_video_view.get();
                        if (videoView != null) {
                            mWebIntentData.SetVideoPos(videoView.getCurrentPosition());
                        }
                    }
                    if (mABAdDataInfo.getImages() != null && mABAdDataInfo.getImages().size() > 0) {
                        mWebIntentData.SetCoverImage(mABAdDataInfo.getImages().get(0));
                    }
                }
                // Same prefix rule as for type 0: other URLs are opened externally and no
                // landing-page listener is set.
                if (mABAdDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, "")) || mABAdDataInfo.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                    LandingPageLauncher.launchLandingPage(view.getContext(), mWebIntentData);
                } else {
                    DeviceRequestInfo.openUrl(view.getContext(), mABAdDataInfo.getLanding_url());
                    return;
                }

                if (listener instanceof ABAdLandingPageListener) {
                    LandingPageLauncher.setLandingPageListener((ABAdLandingPageListener) listener);
                }
            } else {
                // A null landing URL ends the click here with no navigation and no download.
                if (this.mABAdDataInfo.getLanding_url() != null) {
                    // When clickTip is true the download waits for the user to confirm in a
                    // non-cancelable dialog. The dialog listener, if set, is told about show,
                    // cancel and confirm.
                    if (clickTip) {
                        AlertDialog mAlertDialog = new AlertDialog(view.getContext()).build();
                        mAlertDialog
                                .reset()
                                .setTitle(StringDecoder2.decode(new byte[]{}, ""))
                                .setMessage(StringDecoder2.decode(new byte[]{}, ""))
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setNegativeButton(StringDecoder2.decode(new byte[]{}, ""), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mAbAdDialogListener != null) {
                                            mAbAdDialogListener.onDialogCancel();
                                        }
                                    }
                                })
                                .setPositiveButton(StringDecoder2.decode(new byte[]{}, ""), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mAbAdDialogListener != null) {
                                            mAbAdDialogListener.onDialogComfirm();
                                        }
                                        // The view's context is cast to Activity, so the ad must
                                        // be hosted in an Activity. Without location permission
                                        // the confirm only notifies the dialog listener and starts
                                        // nothing.
                                        if (!PermissionUtils.hasLocationPermission((Activity) view.getContext())) {
                                            return;
                                        }

                                        // DownloadService receives the download URL, package name
                                        // and app name under three decoded extra keys.
                                        Intent intent = new Intent(view.getContext(), DownloadService.class);
                                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), mABAdDataInfo.getApp_download_url());
                                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), mABAdDataInfo.getApp_pkg());
                                        intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), mABAdDataInfo.getApp_name());
                                        view.getContext().startService(intent);
                                    }
                                });
                        mAlertDialog.show();
                        // Notified after show(), so the dialog is already visible when
                        // onDialogShow runs.
                        if (mAbAdDialogListener != null) {
                            mAbAdDialogListener.onDialogShow();
                        }
                    } else {
                        // Without a dialog, the same permission check and service start happen
                        // immediately on click.
                        if (!PermissionUtils.hasLocationPermission((Activity) view.getContext())) {
                            return;
                        }
                        Intent mIntent = new Intent(view.getContext(), DownloadService.class);
                        mIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), this.mABAdDataInfo.getApp_download_url());
                        mIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), this.mABAdDataInfo.getApp_pkg());
                        mIntent.putExtra(StringDecoder2.decode(new byte[]{}, ""), this.mABAdDataInfo.getApp_name());
                        view.getContext().startService(mIntent);
                    }
                }
            }
        }
    }

    /**
     * The ad data must be set first, because the video view is built from it. Each call replaces
     * the stored policy and weak handle, so clicks pass the position of the most recently created
     * view only.
     */
    public View createVideoView(Context context, ABAdNativeVideoPolicy policy) {
        this.policy = policy;
        ADVideoView adVideoView = new ADVideoView(context, getABAdDataInfo(), policy);
        ad_video_view = new WeakReference<ADVideoView>(adVideoView);
        return adVideoView;
    }

    public NativeAdLoader getAbAdNativeUnit() {
        return abAdNativeUnit;
    }

    public ABAdDataInfo getABAdDataInfo() {
        return mABAdDataInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placementId);
        // The ad data is written as a nested Parcelable and read back with its own class loader in
        // the parcel constructor.
        dest.writeParcelable(mABAdDataInfo, 0);
    }

    /**
     * createFromParcel and newArray delegate to readFromParcel and createArray, which build
     * through the parcel constructor.
     */
    public static final Creator<ABAdNative> CREATOR = new Creator<ABAdNative>() {
        public ABAdNative readFromParcel(Parcel parcel) {
            return new ABAdNative(parcel);
        }

        public ABAdNative[] createArray(int len) {
            return new ABAdNative[len];
        }

        @Override
        public ABAdNative createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ABAdNative[] newArray(int size) {
            return createArray(size);
        }
    };
}
