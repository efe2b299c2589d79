/*
 * Plugs the Baidu SDK into the ad module: BDApplication.init registers an instance, and
 * createAdapter then builds a BaiduAdFactoryAdapter for each slot, with the platform reported as
 * AdPlatformType.BD and the version taken from the SDK itself.
 */
package com.ab.ads.baidu;

import android.content.Context;

import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.AdapterMakerInterface;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.adapter.baidu.BaiduAdFactoryAdapter;
import com.ab.ads.enums.AdPlatformType;
import com.baidu.mobads.sdk.api.AdSettings;

public class BDAdapterMaker implements AdapterMakerInterface {
    @Override
    public ABAdInternalFactory createAdapter(Context context, String AdSlotId, BannerDestroyInterface destroyHandle, Object obj) {
        // The extra obj argument is not used; only the context, slot id and destroy handle reach
        // the adapter.
        return new BaiduAdFactoryAdapter(context, AdSlotId, destroyHandle);
    }

    @Override
    public AdPlatformType getPlatform() {
        return AdPlatformType.BD;
    }

    @Override
    public String getVersion() {
        return AdSettings.getSDKVersion();
    }
}
