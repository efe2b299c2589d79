package com.ab.ads;

import android.content.Context;

import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.entity.PreInitBean;

public interface AdModuleInitializer {
    void init2(Context context, ModuleHandler callback, String preinitJsonStr);

    void preInit(PreInitBean preInitBean);
}
