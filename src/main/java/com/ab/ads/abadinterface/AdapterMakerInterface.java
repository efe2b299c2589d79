/*
 * Creates a per-platform ABAdInternalFactory and reports that maker's platform type and version.
 */
package com.ab.ads.abadinterface;

import android.content.Context;

import com.ab.ads.enums.AdPlatformType;

public interface AdapterMakerInterface {
    ABAdInternalFactory createAdapter(Context context, String str, BannerDestroyInterface bannerDestroyInterface, Object obj);

    AdPlatformType getPlatform();

    String getVersion();
}
