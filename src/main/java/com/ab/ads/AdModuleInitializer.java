package com.ab.ads;

import android.content.Context;

import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.entity.PreInitBean;

public interface AdModuleInitializer {
    // modules implement the start under one of these two names; the SDK calls init
    default void init(Context context, ModuleHandler callback, String preinitJsonStr) {
        init2(context, callback, preinitJsonStr);
    }

    default void init2(Context context, ModuleHandler callback, String preinitJsonStr) {
        init(context, callback, preinitJsonStr);
    }

    void preInit(PreInitBean preInitBean);
}
