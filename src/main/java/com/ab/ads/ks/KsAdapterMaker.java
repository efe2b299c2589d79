/*
 * Factory that the handler uses to build KS ad adapters. It reports the platform type KS and the
 * KS SDK's version string.
 */
package com.ab.ads.ks;

import android.content.Context;

import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.AdapterMakerInterface;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.adapter.KsAdsAdapter;
import com.ab.ads.enums.AdPlatformType;
import com.kwad.sdk.api.KsAdSDK;

public class KsAdapterMaker implements AdapterMakerInterface {


    @Override
    public ABAdInternalFactory createAdapter(Context context, String adLocationId, BannerDestroyInterface destroyListener, Object bindView) {
        // bindView is not used; only the context, location id and destroy listener are passed on.
        return new KsAdsAdapter(context,adLocationId,destroyListener);
    }

    @Override
    public AdPlatformType getPlatform() {
        return AdPlatformType.KS;
    }

    @Override
    public String getVersion() {
        return KsAdSDK.getSDKVersion();
    }

}
