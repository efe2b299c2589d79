// Stand-in for the Glide copy shaded into the ad SDK under obfuscated names (com.bumptech.glide.ab);
// the loading itself is handed on to the served Glide 4.12. Called members only.
package com.bumptech.glide.ab.request.h;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.ab.request.i.b_2;

/** Target: hears the loaded resource */
public abstract class f<T> {
    public abstract void onResourceReady(@NonNull T resource, @Nullable b_2<? super T> transition);
}
