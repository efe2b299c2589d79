/*
 * Builds a native ad view from a layout template carried by the ad record and wires every
 * clickable part of it to click reporting and to landing-page or download handling. Callers give
 * the ad data (which also supplies the template), the slot id and the loader, then call render,
 * then getView, which fires the show callback and returns the built root. render sizes the
 * vertical root from the template's own spacing and colour plus the requested width, and
 * buildLayout walks the template's nested child lists to create image or video, title,
 * description, text-block and image-row views. Each clickable view is put in a shared map and
 * given touch and click listeners. Touch events record raw coordinates into shared fields, which
 * the click listener sends with the click report before handing off to handleClick and the host
 * listener.
 */
package com.ab.ads.abnativead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import decoder.StringDecoder2;

import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.ClickType;
import com.ab.ads.abadinterface.listener.ABAdInteractionListener;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.LandingPageLauncher;
import com.ab.ads.entity.ABAdDataInfo;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.WebIntentData;
import com.ab.ads.entity.express.ExpressAdBean;
import com.ab.ads.service.DownloadService;
import com.ab.ads.view.ADVideoView;
import com.bellalor.commonlib.utils.DensityUtils;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.PermissionUtils;
import com.bellalor.commonlib.utils.RateLimiter;
import com.bellalor.commonlib.utils.StringUtils;
import com.bellalor.commonlib.utils.image.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ABAdNativeExpress {
    /**
     * Ad mark image URL used by render when the preferences file has no value under
     * KEY_AD_MARK_URL.
     */
    private static final String DEFAULT_AD_MARK_URL = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Preference key under which render looks up the ad mark image URL.
     */
    private static final String KEY_AD_MARK_URL = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Name of the private preferences file that render opens to read the ad mark URL.
     */
    private static final String PREFS_NAME = StringDecoder2.decode(new byte[]{}, "");
    private static final String TAG = ABAdNativeExpress.class.getSimpleName();

    /**
     * Ad record set through setAdData. buildLayout and every click read it without a null check,
     * so it must be set before render.
     */
    private ABAdDataInfo adData;
    private String slotId;
    /**
     * Layout template taken from adData. render builds nothing and returns early while it is null.
     */
    private ExpressAdBean expressBean;
    /**
     * Vertical root built anew by each render call and returned by getView. It stays null until
     * render has got past the template check.
     */
    private LinearLayout rootLayout;
    /**
     * Extra ad context stored by render and passed unchanged to both the click report and the
     * impression report.
     */
    private AdExtra adExtra;
    /**
     * Created only when a video creative is built in buildLayout. handleClick forwards it to the
     * landing page for video ads.
     */
    private ABAdNativeVideoPolicy videoPolicy;

    /**
     * Title view from the most recent title child built. If the template contains more than one
     * title, each new one replaces the last here.
     */
    private TextView titleView;
    /**
     * Description view from the most recent description child built. It is replaced the same way
     * when the template holds several.
     */
    private TextView descView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP on any bound view. Every view
     * shares these four fields, and the click listener reads them, cast to int, for the click
     * report.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Measured size of the clicked view, captured at click time and sent with the click report.
     */
    private int viewWidth;
    private int viewHeight;

    //子容器宽度：根布局宽度减去左右内边距
    private int containerWidth;
    /**
     * Layout params of the horizontal row built in render. Its width is containerWidth and its
     * height wraps the content.
     */
    private LinearLayout.LayoutParams containerParams;

    private Context context;
    /**
     * One view per click type. Putting a newer view under the same type replaces the older entry,
     * but the older view keeps the listeners already set on it.
     */
    private Map<ClickType, View> clickViews = new HashMap<>();
    /**
     * Held weakly so this wrapper does not keep the video view alive. handleClick checks get() for
     * null before reading the playback position.
     */
    private WeakReference<ADVideoView> videoViewRef;

    /**
     * Host callback for clicks and for the show event. render stores it, and the click listener
     * calls it without a null check.
     */
    private ABAdInteractionListener interactionListener;
    /**
     * Loader used for the click link, the click report and the impression report. render skips the
     * impression when it is null.
     */
    private NativeAdLoader clickHandler;

    /**
     * Keeps the given context for creating views, reading display metrics and reading preferences.
     * Nothing is built until setAdData and render are called.
     */
    public ABAdNativeExpress(Context context) {
        this.context = context;
    }

    /**
     * Routes a click by the ad's interact type. Type 0 opens the landing URL. Type 1 starts an app
     * download, with or without a confirmation dialog, or opens the landing page with the app's
     * details attached. Any other type does nothing here. v supplies the context for every launch.
     */
    private void handleClick(final View v, boolean isDownLoadDialog) {
        if (adData.getInteract_type() == 0) {
            WebIntentData webIntentData = new WebIntentData();
            webIntentData.SetLandingUrl(adData.getLanding_url());
            // The click link comes from the loader for this slot, so the landing page receives it
            // alongside the landing URL.
            webIntentData.SetClickUrl(clickHandler.getClickLink(slotId));
            // Creative type 3 is the case in which buildLayout builds a video view. Only then are
            // the video policy, video URL, current playback position and first image (as the
            // cover) added.
            if (adData.getCreative_type() == 3) {
                webIntentData.SetVideoPolicy(videoPolicy);
                webIntentData.SetVideoUrl(adData.getVideo_url());
                // The weak reference can be cleared. In that case the playback position is simply
                // not set, and the other video fields are still passed.
                ADVideoView videoView = videoViewRef.get();
                if (videoView != null) {
                    webIntentData.SetVideoPos(videoView.getCurrentPosition());
                }
                if (adData.getImages() != null && adData.getImages().size() > 0) {
                    webIntentData.SetCoverImage(adData.getImages().get(0));
                }
            }
            // A landing URL that starts with neither of the two decoded prefixes goes straight to
            // DeviceRequestInfo.openUrl, and the method returns. Only a URL matching one prefix
            // reaches launchLandingPage with the intent data built above.
            if (!adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))
                    && !adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                DeviceRequestInfo.openUrl(v.getContext(), adData.getLanding_url());
                return;
            }
            LandingPageLauncher.launchLandingPage(v.getContext(), webIntentData);
        } else if (adData.getInteract_type() == 1) {
            // A null landing URL, or one ending with the decoded suffix, takes the download path.
            // Any other URL opens the landing page with the app's details. The null test comes
            // first, so endsWith is never called on null.
            if (adData.getLanding_url() == null || adData.getLanding_url().endsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                // The slot decides whether the user confirms the download in a dialog or the
                // download starts at once.
                if (isDownLoadDialog) {
                    AlertDialog alertDialog = new AlertDialog(v.getContext()).builder();
                    alertDialog.prepare()
                            .setTitle(StringDecoder2.decode(new byte[]{}, ""))
                            .setMessage(StringDecoder2.decode(new byte[]{}, ""))
                            .setNegativeButton(StringDecoder2.decode(new byte[]{}, ""), null)
                            .setPositiveButton(StringDecoder2.decode(new byte[]{}, ""), new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Here the view's context must be an Activity, because of the
                                    // cast. Without location permission, a warning is logged and
                                    // no download starts.
                                    if (!PermissionUtils.hasLocationPermission((Activity) v.getContext())) {
                                        LogUtils.warn(StringDecoder2.decode(new byte[]{}, ""),
                                                StringDecoder2.decode(new byte[]{}, ""),
                                                false);
                                        return;
                                    }
                                    // The download service receives three extras under decoded
                                    // keys: the download URL, the package name and the app name.
                                    // The no-dialog path at the same step sends the same three.
                                    Intent intent = new Intent(v.getContext(), DownloadService.class);
                                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_download_url());
                                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_pkg());
                                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_name());
                                    v.getContext().startService(intent);
                                }
                            });
                    alertDialog.show();
                } else {
                    // Without the dialog, the download service starts immediately, and no
                    // permission check is made on this path.
                    Intent intent = new Intent(v.getContext(), DownloadService.class);
                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_download_url());
                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_pkg());
                    intent.putExtra(StringDecoder2.decode(new byte[]{}, ""), adData.getApp_name());
                    v.getContext().startService(intent);
                }

            } else {
                // Besides the landing and click URLs, this intent data carries the app's download
                // URL, icon, title, description, name and package, so the landing page can show
                // and offer the app.
                WebIntentData webIntentData = new WebIntentData();
                webIntentData.SetLandingUrl(adData.getLanding_url());
                webIntentData.SetClickUrl(clickHandler.getClickLink(slotId));
                webIntentData.SetDownloadUrl(adData.getApp_download_url());
                webIntentData.SetIconUrl(adData.getIcon_url());
                webIntentData.SetTitle(adData.getTitle());
                webIntentData.SetDesc(adData.getDescription());
                webIntentData.SetAppName(adData.getApp_name());
                webIntentData.SetPkgName(adData.getApp_pkg());
                if (adData.getCreative_type() == 3) {
                    webIntentData.SetVideoPolicy(videoPolicy);
                    webIntentData.SetVideoUrl(adData.getVideo_url());
                    ADVideoView videoView = videoViewRef.get();
                    if (videoView != null) {
                        webIntentData.SetVideoPos(videoView.getCurrentPosition());
                    }
                    if (adData.getImages() != null && adData.getImages().size() > 0) {
                        webIntentData.SetCoverImage(adData.getImages().get(0));
                    }
                }
                // The same two-prefix test as for type 0 applies here. A landing URL that matches
                // neither prefix is opened directly, and the app details built above are not used.
                if (!adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))
                        && !adData.getLanding_url().startsWith(StringDecoder2.decode(new byte[]{}, ""))) {
                    DeviceRequestInfo.openUrl(v.getContext(), adData.getLanding_url());
                    return;
                }
                LandingPageLauncher.launchLandingPage(v.getContext(), webIntentData);
            }
        }
    }

    /**
     * Walks the template's list of child lists and picks a branch by comparing each child's type
     * with decoded type constants. The branches build the main image or video, a title, a
     * description, a text block, or an image row. Titles, descriptions and image rows go straight
     * into rootLayout in template order. The main image and the text block go into the shared
     * horizontal containerLayout. Each clickable view is bound by rebinding the whole clickViews
     * map, so earlier views get fresh listeners again.
     */
    private void buildLayout(String adMarkUrl, LinearLayout containerLayout, ABAdSlot abAdSlot) {
        // Read once. Text colours are applied only on API 26 or later.
        final int version = Build.VERSION.SDK_INT;
        for (int index = 0; index < expressBean.getChildren().size(); index++) {
            for (int childIndex = 0; childIndex < expressBean.getChildren().get(index).size(); childIndex++) {
                // Main media branch: the image or the video sits inside a RelativeLayout so that a
                // mark image can be overlaid on its corner.
                if (expressBean.getChildren().get(index).get(childIndex).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ImageView imageView = new ImageView(context);
                    // The image and the video view get the same id, 61620002. Only one of them is
                    // added to the RelativeLayout, so the mark's alignment rules resolve to
                    // whichever one is present.
                    imageView.setId(61620002);
                    clickViews.put(ClickType.IMAGE, imageView);
                    bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());
                    DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
                    int layoutWidth;
                    // A template width of 0 means fill the row. The width is containerWidth minus
                    // the child's left and right padding and margin in px. For example,
                    // containerWidth 1000 px at density 2, with 8 dp paddings and 10 dp margins,
                    // gives 1000 − 16 − 16 − 20 − 20 = 928 px.
                    if (expressBean.getChildren().get(index).get(childIndex).getValues().getWidth() == 0) {
                        layoutWidth = containerWidth - DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingLeft())
                                - DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingRight())
                                - DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginLeft())
                                - DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginRight());
                    } else {
                        // A non-zero template width is taken as dp and converted to px, ignoring
                        // containerWidth.
                        layoutWidth = DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getWidth());
                    }
                    // Height follows from width divided by the template ratio, truncated to int. A
                    // width of 928 px with ratio 2 gives 464 px.
                    int layoutHeight = (int) (layoutWidth / expressBean.getChildren().get(index).get(childIndex).getValues().getRatio());
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                    imageView.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingBottom()));
                    imageParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginBottom()));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // Each image URL of the ad is passed in turn to the loader with the same
                    // ImageView as target.
                    if (adData.getImages() != null) {
                        for (int i = 0; i < adData.getImages().size(); i++) {
                            ImageLoader2.getInstance().loadImage(context, adData.getImages().get(i).getUrl(), imageView);
                        }
                    }
                    // For a video creative, the video view takes the image's place in the wrapper.
                    // The image view is still registered under IMAGE but is not added to any
                    // layout in this branch.
                    if (adData.getCreative_type() == 3) {
                        // A fresh policy is made on each build and stored so that handleClick can
                        // pass the same object to the landing page.
                        videoPolicy = new ABAdNativeVideoPolicy();
                        ADVideoView ADVideoView = new ADVideoView(context, adData, videoPolicy);
                        ADVideoView.initView();
                        ADVideoView.setId(61620002);
                        videoViewRef = new WeakReference<>(ADVideoView);
                        clickViews.put(ClickType.VIDEO, ADVideoView);
                        bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());
                        rl.addView(ADVideoView);
                    } else {
                        rl.addView(imageView);
                    }

                    // The shared row is attached to the root on first use, so it appears at the
                    // position of the first media or text-block child. The parent check stops a
                    // second add, which Android rejects for a view that already has a parent.
                    if (containerLayout.getParent() == null) {
                        rootLayout.addView(containerLayout);
                    }
                    // The size and margins computed above apply to the wrapper RelativeLayout, not
                    // to the inner image or video view.
                    containerLayout.addView(rl, imageParams);
                    // Nested children of the media child that match the decoded mark type each
                    // become an overlay image in the same wrapper.
                    for (int k = 0; k < expressBean.getChildren().get(index).get(childIndex).getChildren().size(); k++) {
                        for (int ii = 0; ii < expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).size(); ii++) {
                            if (expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                                RelativeLayout.LayoutParams adMarkParams = new RelativeLayout.LayoutParams(
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getWidth()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getHeight()));
                                ImageView imageView1 = new ImageView(context);
                                // When the ad has no mark flag, the overlay view is still added
                                // with its size and spacing, but no image is loaded into it.
                                if (adData.isIs_ad_mark()) {
                                    ImageLoader2.getInstance().loadImage(context, adMarkUrl, imageView1);
                                }
                                // Aligning both the right and bottom edges to id 61620002 places
                                // the mark in the bottom-right corner of the main image or video.
                                adMarkParams.addRule(RelativeLayout.ALIGN_RIGHT, 61620002);
                                adMarkParams.addRule(RelativeLayout.ALIGN_BOTTOM, 61620002);

                                adMarkParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginBottom()));
                                imageView1.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingBottom()));
                                imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                rl.addView(imageView1, adMarkParams);
                            }
                        }
                    }

                } else if (expressBean.getChildren().get(index).get(childIndex).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                    // Title branch: a single-line title added directly to the root, with overflow
                    // cut in the middle of the text.
                    titleView = new TextView(context);
                    titleView.setSingleLine(true);
                    titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    clickViews.put(ClickType.TITLE, titleView);
                    bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginBottom()));
                    titleView.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingBottom()));
                    titleView.setText(adData.getTitle());
                    titleView.setTextSize(expressBean.getChildren().get(index).get(childIndex).getValues().getFontSize());
                    // The font colour splits into four items. Items 0 to 2 are parsed as int red,
                    // green and blue, and item 3 as a float alpha from 0 to 1 scaled to 0–255. For
                    // example, items 255, 0, 0, 0.5 give alpha (int)127.5 = 127.
                    String[] colorStr = StringUtils.splitItems(expressBean.getChildren().get(index).get(childIndex).getValues().getFontColor());
                    // When the split yields null, or the device is below API 26, the TextView
                    // keeps its default text colour.
                    if (colorStr != null && version >= Build.VERSION_CODES.O) {
                        int color = Color.argb((int) (Float.parseFloat(colorStr[3].trim()) * 255), Integer.parseInt(colorStr[0].trim()), Integer.parseInt(colorStr[1].trim()), Integer.parseInt(colorStr[2].trim()));
                        titleView.setTextColor(color);
                    }
                    // Added straight to the root with full width, so it sits on its own line below
                    // whatever was added before it.
                    rootLayout.addView(titleView, textParams);
                } else if (expressBean.getChildren().get(index).get(childIndex).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                    // Description branch: at most two lines, ending with an ellipsis, added
                    // directly to the root at full width.
                    descView = new TextView(context);
                    descView.setMaxLines(2);
                    descView.setEllipsize(TextUtils.TruncateAt.END);
                    clickViews.put(ClickType.DESCRIPTION, descView);
                    bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());
                    LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    descParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginBottom()));
                    descView.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingBottom()));
                    descView.setText(adData.getDescription());
                    descView.setTextSize(expressBean.getChildren().get(index).get(childIndex).getValues().getFontSize());
                    String[] colorStr = StringUtils.splitItems(expressBean.getChildren().get(index).get(childIndex).getValues().getFontColor());
                    if (colorStr != null && version >= Build.VERSION_CODES.O) {
                        int color = Color.argb((int) (Float.parseFloat(colorStr[3].trim()) * 255), Integer.parseInt(colorStr[0].trim()), Integer.parseInt(colorStr[1].trim()), Integer.parseInt(colorStr[2].trim()));
                        descView.setTextColor(color);
                    }
                    // Like the title branch, this view is placed in the root in template order,
                    // outside the horizontal row.
                    rootLayout.addView(descView, descParams);
                } else if (expressBean.getChildren().get(index).get(childIndex).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                    // Text-block branch: a vertical column beside the media in the shared row. Its
                    // width is 0 with weight 1, so it takes whatever width the media wrapper
                    // leaves in the row.
                    LinearLayout textLayout = new LinearLayout(context);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingBottom()));
                    LinearLayout.LayoutParams textBlockParams = new LinearLayout.LayoutParams
                            (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    textBlockParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginBottom()));
                    textLayout.setLayoutParams(textBlockParams);

                    // The same lazy attach as the media branch, so whichever of the two appears
                    // first decides where the row sits in the root.
                    if (containerLayout.getParent() == null) {
                        rootLayout.addView(containerLayout);
                    }
                    containerLayout.addView(textLayout);

                    // The block's nested children build their own title and description. These
                    // replace the titleView and descView fields and the TITLE and DESCRIPTION map
                    // entries.
                    for (int k = 0; k < expressBean.getChildren().get(index).get(childIndex).getChildren().size(); k++) {
                        for (int ii = 0; ii < expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).size(); ii++) {
                            if (expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                                // Same styling rules as the top-level title, but sized and spaced
                                // from the nested child's values and added to the column instead
                                // of the root.
                                titleView = new TextView(context);
                                titleView.setSingleLine(true);
                                titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                clickViews.put(ClickType.TITLE, titleView);
                                bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());
                                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams
                                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                titleParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginBottom()));
                                titleView.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingBottom()));
                                titleView.setText(adData.getTitle());
                                titleView.setTextSize(expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getFontSize());

                                String[] colorStr = StringUtils.splitItems(expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getFontColor());
                                if (colorStr != null && version >= Build.VERSION_CODES.O) {
                                    int color = Color.argb((int) (Float.parseFloat(colorStr[3].trim()) * 255), Integer.parseInt(colorStr[0].trim()), Integer.parseInt(colorStr[1].trim()), Integer.parseInt(colorStr[2].trim()));
                                    titleView.setTextColor(color);
                                }

                                textLayout.addView(titleView, titleParams);
                            } else if (expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                                // Same rules as the top-level description: two lines at most,
                                // ending ellipsis, nested values for size and spacing.
                                descView = new TextView(context);
                                descView.setMaxLines(2);
                                descView.setEllipsize(TextUtils.TruncateAt.END);
                                clickViews.put(ClickType.DESCRIPTION, descView);
                                bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());
                                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams
                                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                descParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginBottom()));
                                descView.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingBottom()));
                                descView.setText(adData.getDescription());
                                descView.setTextSize(expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getFontSize());
                                String[] colorStr = StringUtils.splitItems(expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getFontColor());
                                if (colorStr != null && version >= Build.VERSION_CODES.O) {
                                    int color = Color.argb((int) (Float.parseFloat(colorStr[3].trim()) * 255), Integer.parseInt(colorStr[0].trim()), Integer.parseInt(colorStr[1].trim()), Integer.parseInt(colorStr[2].trim()));
                                    descView.setTextColor(color);
                                }
                                textLayout.addView(descView, descParams);
                            }
                        }

                    }
                } else if (expressBean.getChildren().get(index).get(childIndex).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                    // Image-row branch: a horizontal row as wide as containerWidth, centred, and
                    // added directly to the root.
                    LinearLayout choroImageNative = new LinearLayout(context);
                    choroImageNative.setOrientation(LinearLayout.HORIZONTAL);
                    choroImageNative.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getPaddingBottom()));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (containerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginLeft()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginTop()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginRight()),
                            DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getValues().getMarginBottom()));
                    choroImageNative.setLayoutParams(layoutParams);
                    choroImageNative.setGravity(Gravity.CENTER);
                    rootLayout.addView(choroImageNative);


                    for (int k = 0; k < expressBean.getChildren().get(index).get(childIndex).getChildren().size(); k++) {
                        for (int ii = 0; ii < expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).size(); ii++) {
                            if (expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                                // Each matching nested child gets a frame with width 0 and weight
                                // 1, so all frames in the row share its width equally.
                                LinearLayout frameLayout = new LinearLayout(context);
                                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams
                                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                frameParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getMarginBottom()));
                                frameLayout.setLayoutParams(frameParams);
                                choroImageNative.addView(frameLayout);

                                ImageView imageView = new ImageView(context);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                // Each row image replaces the IMAGE entry, so after the loop the
                                // map holds only the last one. Earlier images keep the listeners
                                // set when they were bound.
                                clickViews.put(ClickType.IMAGE, imageView);
                                bindClickListeners(clickViews, abAdSlot.isHandleUrl(), abAdSlot.isDownLoadDialog());

                                // Image width comes from the template in dp, and height is width
                                // divided by ratio. For example, 100 dp at density 3 is 300 px,
                                // and with ratio 1.5 the height is 200 px.
                                int choroImageWidth = DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getWidth());
                                int choroImageHeight = (int) (choroImageWidth / expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getRatio());
                                LinearLayout.LayoutParams choroImageParams = new LinearLayout.LayoutParams(choroImageWidth, choroImageHeight, 1);
                                imageView.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingLeft()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingTop()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingRight()),
                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getValues().getPaddingBottom()));
                                // The ad image is picked by ii, the position within the current
                                // inner list, not by a count across lists. If an inner list has
                                // three children but the ad has two images, the third view stays
                                // empty.
                                if (adData.getImages() != null && adData.getImages().size() > ii) {
                                    ImageLoader2.getInstance().loadImage(context, adData.getImages().get(ii).getUrl(), imageView);
                                }
                                imageView.setLayoutParams(choroImageParams);

                                // When the row child has its own children, the image is wrapped in
                                // a RelativeLayout so marks can be overlaid on it. Otherwise the
                                // image goes straight into its frame.
                                if (expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren() != null) {
                                    RelativeLayout rl = new RelativeLayout(context);
                                    rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    // Every row image uses id 61620001. RelativeLayout rules only
                                    // look up siblings in the same RelativeLayout, so each mark
                                    // aligns to the image in its own wrapper.
                                    imageView.setId(61620001);
                                    rl.addView(imageView);
                                    frameLayout.addView(rl);

                                    for (int k1 = 0; k1 < expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().size(); k1++) {
                                        for (int ii1 = 0; ii1 < expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).size(); ii1++) {
                                            if (expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getType().equals(StringDecoder2.decode(new byte[]{}, ""))) {
                                                RelativeLayout.LayoutParams adMarkParams = new RelativeLayout.LayoutParams(
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getWidth()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getHeight()));
                                                ImageView imageView1 = new ImageView(context);
                                                // As in the media branch, the mark view is added
                                                // even without the ad mark flag, but it is left
                                                // without an image.
                                                if (adData.isIs_ad_mark()) {
                                                    ImageLoader2.getInstance().loadImage(context, adMarkUrl, imageView1);
                                                }
                                                // Bottom-right placement against the sibling image
                                                // with id 61620001.
                                                adMarkParams.addRule(RelativeLayout.ALIGN_RIGHT, 61620001);
                                                adMarkParams.addRule(RelativeLayout.ALIGN_BOTTOM, 61620001);

                                                adMarkParams.setMargins(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getMarginLeft()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getMarginTop()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getMarginRight()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getMarginBottom()));
                                                imageView1.setPadding(DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getPaddingLeft()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getPaddingTop()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getPaddingRight()),
                                                        DensityUtils.dp2px(context, expressBean.getChildren().get(index).get(childIndex).getChildren().get(k).get(ii).getChildren().get(k1).get(ii1).getValues().getPaddingBottom()));
                                                imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                                rl.addView(imageView1, adMarkParams);
                                            }
                                        }
                                    }
                                } else {
                                    frameLayout.addView(imageView);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets a touch listener and a click listener on every view in the map. It is called after each
     * new clickable view, so earlier views get their listeners replaced by equivalent new ones.
     * The touch listener only records coordinates. The click listener does the throttling,
     * measuring, reporting, optional navigation, and the host callback, in that order.
     */
    private void bindClickListeners(Map<ClickType, View> viewMap, final boolean handleUrl, final boolean isDownLoadDialog) {
        for (final Map.Entry<ClickType, View> entry : viewMap.entrySet()) {
            final View clickView = entry.getValue();
            clickView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Raw coordinates are screen-relative, not view-relative. Any bound view
                    // overwrites the shared fields.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),
                                StringDecoder2.decode(new byte[]{}, "") + event.getRawX(), true);
                        LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),
                                StringDecoder2.decode(new byte[]{}, "") + event.getRawY(), true);
                        // Returning false leaves the event to the view's default handling, which
                        // is what lets the click listener below fire.
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getRawX();
                        upY = event.getRawY();
                        LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),
                                StringDecoder2.decode(new byte[]{}, "") + event.getRawX(), true);
                        LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),
                                StringDecoder2.decode(new byte[]{}, "") + event.getRawY(), true);
                        return false;
                    }
                    return false;
                }
            });
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checkThrottle returns true for the 1000 ms interval, the click is
                    // dropped before any report, navigation or callback.
                    long interval = 1000L;
                    if (RateLimiter.checkThrottle(interval)) {
                        return;
                    }
                    // The measured size is taken at click time, so it reflects the last layout
                    // pass of the clicked view.
                    viewWidth = clickView.getMeasuredWidth();
                    viewHeight = clickView.getMeasuredHeight();
                    LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, "") + clickView.getMeasuredWidth(), true);
                    LogUtils.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, "") + clickView.getMeasuredHeight(), true);
                    // The click type flag, view size and last touch positions, truncated to int,
                    // go to the loader for this slot.
                    clickHandler.reportClick(slotId, adExtra, entry.getKey().getFlag(), viewWidth, viewHeight, (int) downX, (int) downY, (int) upX, (int) upY);
                    LogUtils.error(TAG, StringDecoder2.decode(new byte[]{}, "") +
                            entry.getKey().getFlag(), true);
                    // When the slot says the host handles URLs, the SDK's own navigation is
                    // skipped and only the callback below runs.
                    if (!handleUrl) {
                        handleClick(clickView, isDownLoadDialog);
                    }
                    // The host receives the landing URL, the download URL and the interact type,
                    // enough to route the click itself.
                    ABAdNativeData abAdNativeData = new ABAdNativeData();
                    abAdNativeData.setLandingUrl(adData.getLanding_url());
                    abAdNativeData.setDownloadUrl(adData.getApp_download_url());
                    abAdNativeData.setInteractType(adData.getInteract_type());
                    // interactionListener is set by render before any listener is bound, so it is
                    // present once render has run.
                    interactionListener.onAdClicked(v, abAdNativeData);
                }
            });
        }
    }

    /**
     * Returns the ad record last given to setAdData, or null before that.
     */
    public ABAdDataInfo getAdData() {
        return adData;
    }

    /**
     * Builds the ad view for the given listener, requested size and slot. The listener and extra
     * data are stored before the template check, so they are kept even when nothing is built.
     * getView then returns the previous root, or null if there is none.
     */
    public void render(ABAdInteractionListener listener, ABAdSize size, ABAdSlot abAdSlot, AdExtra adExtra) {
        this.adExtra = adExtra;
        this.interactionListener = listener;
        if (expressBean == null) {
            return;
        }
        // The ad mark URL is read once per render and passed down to every mark view built.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String adMarkUrl = sharedPreferences.getString(KEY_AD_MARK_URL, DEFAULT_AD_MARK_URL);
        // A new root is made on every call, and earlier views are not reused. clickViews, however,
        // keeps its entries across calls.
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Without template values, the root gets no padding, margins, layout params or background,
        // and containerWidth keeps its earlier value, which is 0 on the first call.
        if (expressBean.getValues() != null) {
            rootLayout.setPadding(DensityUtils.dp2px(context, expressBean.getValues().getPaddingLeft()),
                    DensityUtils.dp2px(context, expressBean.getValues().getPaddingTop()),
                    DensityUtils.dp2px(context, expressBean.getValues().getPaddingRight()),
                    DensityUtils.dp2px(context, expressBean.getValues().getPaddingBottom()));
        }
        LinearLayout.LayoutParams RootLayoutParams;
        // A positive requested width, in dp, fixes the root width. Otherwise the root matches its
        // parent. Height always wraps the content.
        if (size != null && size.getWidth() > 0) {
            RootLayoutParams = new LinearLayout.LayoutParams
                    (DensityUtils.dp2px(context, size.getWidth()), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            RootLayoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (expressBean.getValues() != null) {
            RootLayoutParams.setMargins(DensityUtils.dp2px(context, expressBean.getValues().getMarginLeft()),
                    DensityUtils.dp2px(context, expressBean.getValues().getMarginTop()),
                    DensityUtils.dp2px(context, expressBean.getValues().getMarginRight()),
                    DensityUtils.dp2px(context, expressBean.getValues().getMarginBottom()));
            rootLayout.setLayoutParams(RootLayoutParams);
            String[] color = StringUtils.splitItems(expressBean.getValues().getColor());
            // Same four-item colour format as the text colours: three int channels, then a 0–1
            // alpha. It is applied only on API 26 or later.
            if (color != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int colorInt = Color.argb((int) (Float.parseFloat(color[3].trim()) * 255), Integer.parseInt(color[0].trim()), Integer.parseInt(color[1].trim()), Integer.parseInt(color[2].trim()));
                rootLayout.setBackgroundColor(colorInt);
            }

            DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            int parentWidth;
            // Inner width is the requested width, or the screen width, minus the root's left and
            // right padding. For example, 360 dp at density 3 is 1080 px, and with 12 dp padding
            // on each side containerWidth is 1080 − 36 − 36 = 1008 px.
            if (size != null && size.getWidth() > 0) {
                parentWidth = DensityUtils.dp2px(context, size.getWidth());
            } else {
                parentWidth = dm.widthPixels;
            }
            containerWidth = parentWidth - DensityUtils.dp2px(context, expressBean.getValues().getPaddingLeft())
                    - DensityUtils.dp2px(context, expressBean.getValues().getPaddingRight());
        }
        // The horizontal row is shared by the media and text-block children. buildLayout attaches
        // it to the root only when one of those children appears.
        LinearLayout lineNative = new LinearLayout(context);
        lineNative.setOrientation(LinearLayout.HORIZONTAL);
        containerParams = new LinearLayout.LayoutParams
                (containerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineNative.setLayoutParams(containerParams);

        buildLayout(adMarkUrl, lineNative, abAdSlot);

        // The slot id is logged before the impression report. It is null when setSlotId was never
        // called.
        LogUtils.error(TAG, StringDecoder2.decode(new byte[]{}, "") + slotId,
                true);
        // The impression is reported as soon as the view is built, before getView hands it to the
        // host.
        if (clickHandler != null && slotId != null) {
            clickHandler.reportImpression(rootLayout, slotId, adExtra);
        }
    }

    /**
     * Must be set before the first click, because clicks use it without a null check. render only
     * checks it for the impression.
     */
    public void setClickHandler(NativeAdLoader clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Also takes the layout template from the record, so the argument must not be null. A record
     * without a template makes render build nothing.
     */
    public void setAdData(ABAdDataInfo adData) {
        this.adData = adData;
        this.expressBean = adData.getExpressAdBean();
    }

    /**
     * Slot id used for the click link, the click report and the impression. render skips the
     * impression while it is null.
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Each call fires onAdShow with a null view when a listener is set, so calling it twice
     * reports the show twice. It returns the root from the last successful render, or null.
     */
    public View getView() {
        if (interactionListener != null) {
            LogUtils.error(TAG, StringDecoder2.decode(new byte[]{}, "") + interactionListener,
                    true);
            interactionListener.onAdShow(null);
        }
        return rootLayout;
    }
}
