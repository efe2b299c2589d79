/*
 * Sets up the Baidu ad module when the host calls init. It hands the shared report helper to
 * BDAdapterHolder, registers a report-data provider and an adapter maker, and only then configures
 * and starts the Baidu SDK. If the SDK classes are missing at runtime, the module marks Baidu as
 * not needed and removes its platform from the handler instead of throwing.
 */
package com.ab.ads.baidu;

import android.content.Context;

import com.ab.ads.AdModuleInitializer;
import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.entity.PreInitBean;
import com.ab.ads.report.BaiduReportDataProvider;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.StringUtils;
import com.baidu.mobads.sdk.api.BDAdConfig;

public class BDApplication implements AdModuleInitializer {
    private String className = getClass().getName();

    private void initBaidu(Context context, String BdAppId, ModuleHandler moduleHandler) {
        try {
            // Probes the classpath for the SDK; a ClassNotFoundException jumps straight to the
            // catch, so buildConfig is never reached when the SDK is absent.
            Class.forName("com.baidu.mobads.sdk.api.BDAdConfig");
            // An empty app id leaves the needed flag as it was, but the config is still built and
            // started.
            if (!StringUtils.isNullOrEmpty(BdAppId)) {
                moduleHandler.setIsNeedBD(true);
            }
            buildConfig(context, BdAppId, moduleHandler.getTTName(), moduleHandler.useHttps());
        } catch (ClassNotFoundException e) {
            moduleHandler.setIsNeedBD(false);
            moduleHandler.removePlatform(AdPlatform.kBDPlatform);
        }
    }

    private void buildConfig(Context context, String appId, String appName, Boolean useHttps){
        BDAdConfig.Builder builder;
        // A null useHttps leaves the SDK's HTTPS setting at its own default instead of forcing
        // true or false.
        if (useHttps != null) {
            builder = new BDAdConfig.Builder()
                    .setAppName(appName)
                    .setAppsid(appId)
                    .setHttps(useHttps.booleanValue());
        } else {
            builder = new BDAdConfig.Builder()
                    .setAppName(appName)
                    .setAppsid(appId);
        }
        builder.build(context).init();
    }

    @Override
    public void preInit(PreInitBean preInitBean) {

    }

    @Override
    public void init(Context appContext, ModuleHandler moduleHandler, String BDAppId) {
        LogUtils.errorCaller("", false);
        // The reporter and both registrations happen before initBaidu, so they are already in
        // place even when the SDK probe fails.
        BDAdapterHolder.getInstance().setAdapter(moduleHandler.getReportHelper());

        moduleHandler.registerReportHandler(new BaiduReportDataProvider());
        moduleHandler.registerAdapterMaker(new BDAdapterMaker());

        initBaidu(appContext, BDAppId, moduleHandler);
    }
}
