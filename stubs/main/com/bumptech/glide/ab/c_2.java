// Stand-in for the Glide copy shaded into the ad SDK under obfuscated names (com.bumptech.glide.ab);
// the loading itself is handed on to the served Glide 4.12. Called members only.
package com.bumptech.glide.ab;

import android.content.Context;
import android.graphics.Bitmap;

/** Glide: t(context) = with(context) */
public class c_2 {
    private final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 t(Context context) {
        return new c_2(context);
    }

    /** asBitmap() */
    public f<Bitmap> b() {
        return new f<>(context, Bitmap.class);
    }
}
