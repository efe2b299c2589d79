// Stand-in for the Glide copy shaded into the ad SDK under obfuscated names (com.bumptech.glide.ab);
// the loading itself is handed on to the served Glide 4.12. Called members only.
package com.bumptech.glide.ab;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** RequestBuilder: n(url) = load(url), h(target) = into(target) */
public class f<T> {
    private final Context context;
    private final Class<T> type;
    private String url;

    f(Context context, Class<T> type) {
        this.context = context;
        this.type = type;
    }

    public f<T> n(String url) {
        this.url = url;
        return this;
    }

    public void h(final com.bumptech.glide.ab.request.h.f<T> target) {
        Glide.with(context).as(type).load(url).into(new CustomTarget<T>() {
            @Override
            public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                target.onResourceReady(resource, null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
