package com.welvolio.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Local image helpers.
 */
public class ImageUtils {

    /** The plain file path of a local image ("file://" dropped), as the lists show and upload it. */
    public static String getLocalImagePath(String path) {
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    /** Frees the view's bitmap; only for a bitmap no cache shares (loaded without memory cache). */
    public static void recycleImageView(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        // The view lets go of the drawable before the bitmap is recycled, so it never draws a
        // recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }
}
