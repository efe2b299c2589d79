/*
 * Single instance wrapping Picasso. The display and background variants all forward to loadImage,
 * so they share its guard against a null context, a null view or an empty url and load the image
 * unchanged. loadRoundedImage takes the same guard and adds a Transformation that redraws the
 * bitmap with rounded corners.
 */
package com.bellalor.commonlib.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * SDK 的图片加载（Picasso）；地址为空或控件为空时不加载
 */
public class ImageLoader2 {
    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView view) {
        if (context == null || view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Picasso loads asynchronously and sets the result into the view when it arrives.
        Picasso.with(context).load(url).into(view);
    }

    public void displayImage(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    public void displayBackground(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    public void loadBackgroundImage(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    public void loadRoundedImage(Context context, String url, ImageView view, final int radius) {
        if (context == null || view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context).load(url).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Draws the source through a clamped shader into a rounded rectangle on a new
                // ARGB_8888 bitmap of the same size; the radius is in pixels, and corners outside
                // the rectangle stay transparent.
                Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
                // Picasso expects a transformation that returns a new bitmap to recycle the source
                // itself.
                source.recycle();
                return out;
            }

            @Override
            public String key() {
                // The cache key carries the radius, so each radius is cached separately, e.g.
                // "round12" for a radius of 12.
                return "round" + radius;
            }
        }).into(view);
    }
}
