/*
 * Opens the PictureSelector gallery for images or a single video, with optional Luban compression
 * and UCrop cropping plugged in as engines. The public methods differ only in builder settings,
 * and results reach the caller's OnResultCallbackListener. When cropping is on, CropFileEngineImpl
 * keeps the activity and aspect ratio. On each crop it builds fresh UCrop options through
 * buildCropOptions, which also ensures the output folder exists under the app's external files
 * directory. CompressFileEngineImpl reports each compressed file back keyed by its source.
 */
package com.welvolio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.welvolio.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class PictureSelectorHelper {
    /**
     * 获取裁剪输出目录
     */
    private static String getCropOutputDir(Activity activity) {
        // The folder lives in app-specific external storage, which needs no storage permission to
        // write.
        File externalFilesDir = activity.getExternalFilesDir("");

        File customDir = new File(externalFilesDir.getAbsolutePath(), "marrhshare");
        if (!customDir.exists()) {
            customDir.mkdirs();
        }
        return customDir.getAbsolutePath() + File.separator;
    }

    /**
     * 构建裁剪配置对象
     */
    private static UCrop.Options buildCropOptions(Activity activity, int aspectx, int aspecty) {
        // The two ratio values set the frame's starting shape, for example 16 and 9 for a wide
        // frame. Free-style mode still lets the user drag the edges away from that shape. Bottom
        // controls are hidden, so the ratio and rotation widgets there are not offered.
        UCrop.Options options = new UCrop.Options();

        // 基础裁剪设置
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setCircleDimmedLayer(false);
        options.withAspectRatio(aspectx, aspecty);

        // 输出目录设置
        options.setCropOutputPathDir(getCropOutputDir(activity));

        // 交互设置
        options.isCropDragSmoothToCenter(false);
        // GIF and WEBP files are set to skip cropping, and the user may not skip images during a
        // multi-image crop.
        options.setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP());
        options.isForbidCropGifWebp(true);
        options.isForbidSkipMultipleCrop(true);
        // Allows zooming up to 100 times, so small images can be enlarged a long way before
        // cropping.
        options.setMaxScaleMultiplier(100F);

        // UI设置
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color));
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.app_color));
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.white));

        return options;
    }

    /**
     * 通用相册选择（带压缩）
     */
    public static void openGalleryWithCompress(Activity activity, int maxSelectNum,
                                               OnResultCallbackListener listener) {
        // Images only, up to maxSelectNum, with GIF, WEBP and BMP hidden, and with the compression
        // engine attached.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(PictureImageEngine.getInstance())
                .setMaxSelectNum(maxSelectNum)
                .setCompressEngine(new CompressFileEngineImpl())
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .forResult(listener);
    }

    /**
     * 通用相册选择（无压缩）
     */
    public static void openGallery2(Activity activity, int maxSelectNum,
                                    OnResultCallbackListener listener) {
        // Same as openGalleryWithCompress but with no compression engine, so the listener gets the
        // original files.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(PictureImageEngine.getInstance())
                .setMaxSelectNum(maxSelectNum)
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .forResult(listener);
    }

    /**
     * 带裁剪功能的相册选择
     */
    public static void openGalleryWithCrop(Activity activity, int aspectx, int aspecty,
                                           OnResultCallbackListener listener) {
        // One image, no camera tile, with compression and cropping both set. A new crop engine is
        // made per call so the aspect ratio travels with it.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(PictureImageEngine.getInstance())
                .setMaxSelectNum(1)
                .setCompressEngine(new CompressFileEngineImpl())
                .isDisplayCamera(false)
                .isGif(false)
                .isWebp(false)
                .isBmp(false)
                .setCropEngine(new CropFileEngineImpl(activity, aspectx, aspecty))
                .forResult(listener);
    }

    /**
     * 视频选择
     */
    public static void openVideoGallery(Activity activity, OnResultCallbackListener listener) {
        // One video, no camera tile; isPreviewVideo lets the user play a clip before choosing it.
        // No compression or crop engine is set.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(PictureImageEngine.getInstance())
                .setMaxSelectNum(1)
                .isDisplayCamera(false)
                .isPreviewVideo(true)
                .forResult(listener);
    }

    /**
     * 图片压缩引擎实现
     */
    private static class CompressFileEngineImpl implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source,
                                    OnKeyValueResultCallbackListener call) {
            // Builds a single Luban job over all picked URIs and launches it. Each file reports
            // through the listener below, keyed by its source string. ignoreBy takes Luban's size
            // threshold in kilobytes; files below it are returned without compression.
            Luban.Builder loader = Luban.with(context);
            loader.load(source);
            loader.ignoreBy(100);
            loader.setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String source) {
                    // Keeps the extension from the last dot, for example ".png" from "photo.png",
                    // or uses ".jpg" when there is no dot. That extension follows a "CMP_" name
                    // from DateUtils.
                    int indexOf = source.lastIndexOf(".");
                    String postfix = ".jpg";

                    if (indexOf != -1) {
                        postfix = source.substring(indexOf);
                    }
                    return DateUtils.getCreateFileName("CMP_") + postfix;
                }
            });
            loader.filter(new CompressionPredicate() {
                @Override
                public boolean apply(String t) {
                    // Local image paths are always compressed. Other sources are compressed unless
                    // they are GIFs, so a remote GIF is left alone while a remote JPEG passes the
                    // filter.
                    if (PictureMimeType.isUrlHasImage(t) && !PictureMimeType.isHasHttp(t)) {
                        return true;
                    }
                    return !PictureMimeType.isUrlHasGif(t);
                }
            });
            loader.setCompressListener(new OnNewCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String source, File compressFile) {
                    // The picker's callback may be null, so each report is guarded. On success it
                    // receives the absolute path of the compressed file; on failure the path is
                    // null.
                    if (call != null) {
                        call.onCallback(source, compressFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(String source, Throwable e) {
                    if (call != null) {
                        call.onCallback(source, null);
                    }
                }
            });
            loader.launch();
        }
    }

    /**
     * 图片裁剪引擎实现
     */
    private static class CropFileEngineImpl implements CropFileEngine {
        /**
         * Held so each crop can take its colors, output folder and ratio from this activity and
         * these values.
         */
        private Activity activity;
        private int aspectx;
        private int aspecty;

        public CropFileEngineImpl(Activity activity, int aspectx, int aspecty) {
            this.activity = activity;
            this.aspectx = aspectx;
            this.aspecty = aspecty;
        }

        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri,
                                ArrayList<String> dataSource, int requestCode) {
            // dataSource carries the selected paths used for multi-image cropping. Options are
            // rebuilt on every call, so the output folder is checked for each crop.
            UCrop.Options options = buildCropOptions(activity, aspectx, aspecty);
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Skips loading once the context is no longer alive, because Glide rejects
                    // requests made for a destroyed activity.
                    if (!ContextUtils.isContextAlive(context)) {
                        return;
                    }
                    Glide
                            .with(context)
                            .load(url)
                            .override(180, 180)
                            .into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight,
                                      OnCallbackListener<Bitmap> call) {
                    // Decodes at most maxWidth by maxHeight and hands the Bitmap to UCrop. If the
                    // target is cleared, onLoadCleared passes null instead.
                    Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    if (call != null) {
                                        call.onCall(null);
                                    }
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource,
                                                            @Nullable Transition<? super Bitmap> transition) {
                                    if (call != null) {
                                        call.onCall(resource);
                                    }
                                }
                            });
                }
            });
            // Opens the crop screen from the fragment's host activity and delivers the result to
            // the fragment under requestCode. requireActivity throws if the fragment is not
            // attached.
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }
}
