/*
 * Plugs the BellaLor ad network into the module system: it identifies itself as
 * AdPlatformType.BELLALOR and builds a BellaLorAdFactoryAdapter when asked.
 */
package com.ab.ads.bellalor;

import android.content.Context;

import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.AdapterMakerInterface;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.adapter.adbrightadapter.BellaLorAdFactoryAdapter;
import com.ab.ads.enums.AdPlatformType;

public class AdapterMaker implements AdapterMakerInterface {

    @Override
    public AdPlatformType getPlatform() {
        return  AdPlatformType.BELLALOR;
    }

    @Override
    public String getVersion() {
        return "";
    }

    /**
     * Only the context and the destroy callback reach the adapter; appId and the extra object are
     * ignored, and each call makes a new adapter.
     */
    @Override
    public ABAdInternalFactory createAdapter(Context context, String appId,
                                             BannerDestroyInterface destroyInterface, Object object) {
        return new BellaLorAdFactoryAdapter(context, destroyInterface);
    }
}
