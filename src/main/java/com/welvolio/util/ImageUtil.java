package com.welvolio.util;

import android.widget.ImageView;

/**
 * Loads an avatar-sized image; the app's thumbnail loader does the work.
 */
public class ImageUtil {

    /**
     * Only forwards; the size and caching are whatever ImageLoader2.loadThumbnail38 uses.
     */
    public static void load(String url, ImageView imageView) {
        ImageLoader2.loadThumbnail38(url, imageView);
    }
}
