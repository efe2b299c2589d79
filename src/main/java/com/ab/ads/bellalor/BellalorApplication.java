/*
 * Module initializer whose init2 stores the report helper, module handler and context in the
 * BellalorGlobals singleton and then registers an AdapterMaker with the module handler; preInit
 * does nothing.
 */
package com.ab.ads.bellalor;

import android.content.Context;

import com.ab.ads.AdModuleInitializer;
import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.entity.PreInitBean;

public class BellalorApplication implements AdModuleInitializer {

    private String className = getClass().getName();

    @Override
    public void preInit(PreInitBean initBean) {

    }

    @Override
    public void init2(Context context, ModuleHandler moduleHandler, String appKey) {
        // The globals are filled before the maker is registered, so adapters built from it can
        // already read them.
        BellalorGlobals.getInstance().setReportHelper(moduleHandler.getReportHelper());
        BellalorGlobals.getInstance().setModuleHandler(moduleHandler);
        BellalorGlobals.getInstance().setContext(context);
        moduleHandler.registerAdapterMaker(new AdapterMaker());
    }
}
