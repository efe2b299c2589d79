/*
 * Implements PictureSelector's ImageEngine with Glide, skipping each call when ContextUtils
 * reports the context no longer alive.
 */
package com.welvolio.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * PictureSelector's image loading, done by Glide; nothing loads once the screen is gone.
 */
public class PictureImageEngine implements ImageEngine {
    /**
     * The engine keeps no state, so one shared instance serves every picker.
     */
    private static final PictureImageEngine instance = new PictureImageEngine();

    public static PictureImageEngine getInstance() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // The check runs before Glide.with, which rejects a destroyed activity.
        if (ContextUtils.isContextAlive(context)) Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        // override decodes to the picker's requested bounds instead of the view's size.
        if (ContextUtils.isContextAlive(context)) Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        // Album covers and grid cells are decoded as fixed 180 and 200 pixel squares and
        // centre-cropped to fill them.
        if (ContextUtils.isContextAlive(context)) Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (ContextUtils.isContextAlive(context)) Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Pausing and resuming act on every request of that context's Glide manager, not just one
        // view.
        if (ContextUtils.isContextAlive(context)) Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (ContextUtils.isContextAlive(context)) Glide.with(context).resumeRequests();
    }
}
