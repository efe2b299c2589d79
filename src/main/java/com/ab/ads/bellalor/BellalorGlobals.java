/*
 * Eagerly created singleton holding the reporter, module handler and context that
 * BellalorApplication.init2 stores; every getter returns null until that call has run, and a later
 * call overwrites the values.
 */
package com.ab.ads.bellalor;

import android.content.Context;

import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.adapter.AdReporter;

public class BellalorGlobals {

    /**
     * Returned by getReportHelper, getReporter and getClickReporter alike, so setting it once
     * changes all three.
     */
    private AdReporter reportHelper;
    /**
     * Also returned by getConfig.
     */
    private ModuleHandler moduleHandler;
    private Context context;

    /**
     * Created when the class is initialized, so getInstance always returns this same object.
     */
    private static final BellalorGlobals INSTANCE = new BellalorGlobals();

    private BellalorGlobals() {

    }

    public static BellalorGlobals getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setModuleHandler(ModuleHandler moduleHandler) {
        this.moduleHandler = moduleHandler;
    }

    public void setReportHelper(AdReporter reportHelper) {
        this.reportHelper = reportHelper;
    }

    public Context getContext() {
        return context;
    }

    public ModuleHandler getModuleHandler() {
        return moduleHandler;
    }

    public AdReporter getReportHelper() {
        return reportHelper;
    }

    // the adapters read the same two values under these names
    public AdReporter getReporter() {
        return reportHelper;
    }

    public AdReporter getClickReporter() {
        return reportHelper;
    }

    public ModuleHandler getConfig() {
        return moduleHandler;
    }
}
