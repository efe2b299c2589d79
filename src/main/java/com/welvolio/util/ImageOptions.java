package com.welvolio.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welvolio.R;

/**
 * Universal-Image-Loader display options: cached in memory and on disk, a grey placeholder while
 * loading and on failure. The names are the same set; long images are not scaled down.
 */
public class ImageOptions {

    /**
     * Each call returns a fresh builder, so longImageOptions' scale type does not leak into the
     * shared set.
     */
    private static DisplayImageOptions.Builder base() {
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory but
        // drops alpha.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.placeholder_default).showImageForEmptyUri(R.drawable.placeholder_default)
                .showImageOnFail(R.drawable.placeholder_default);
    }

    /**
     * Every alias below refers to this one instance; changing it changes every screen that uses
     * any of the names.
     */
    public static final DisplayImageOptions displayOptions = base().build();
    public static final DisplayImageOptions defaultOptions = displayOptions;
    public static final DisplayImageOptions DEFAULT = displayOptions;
    public static final DisplayImageOptions DEFAULT_OPTIONS = displayOptions;
    public static final DisplayImageOptions options = displayOptions;
    public static final DisplayImageOptions itemOptions = displayOptions;
    public static final DisplayImageOptions titleOptions = displayOptions;
    public static final DisplayImageOptions videoCover = displayOptions;
    /**
     * ImageScaleType.NONE decodes at full size, so long images keep their resolution at a higher
     * memory cost.
     */
    public static final DisplayImageOptions longImageOptions = base().imageScaleType(ImageScaleType.NONE).build();
}
