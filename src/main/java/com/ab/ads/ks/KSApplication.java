/*
 * Wires the KS ad platform into the module handler and starts its SDK. init2 stores the handler's
 * report helper in KsReportHelperHolder, registers a report provider and an adapter maker, and
 * then checks for an SDK class by name. If that class is missing, the platform is removed and the
 * SDK is not started. Otherwise KsAdSDK is initialised with the given app id and started.
 */
package com.ab.ads.ks;

import android.content.Context;

import decoder.StringDecoder2;

import com.ab.ads.AdModuleInitializer;
import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.entity.PreInitBean;
import com.ab.ads.report.KsReportDataProvider;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.StringUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;

public class KSApplication implements AdModuleInitializer {

    @Override
    public void init2(Context context, ModuleHandler handler,String softDevID) {
        Logger.errorCaller(StringDecoder2.decode(new byte[]{}, ""), false);
        // Stored in the shared holder so other KS code can reach the helper without the handler.
        KsReportHelperHolder.getInstance().setReportHelper(handler.getReportHelper());
        // 上报提供者
        handler.registerReportHandler(new KsReportDataProvider());
        // 广告制造工厂
        handler.registerAdapterMaker(new KsAdapterMaker());
        // Registration happens before the class check, so a platform that is later removed still
        // has its provider and maker registered.
        checkAndInit(context,softDevID, handler);
    }

    @Override
    public void preInit(PreInitBean bean) {

    }


    private void checkAndInit(Context context,String kSID, ModuleHandler handler){
        try {
            // Throws ClassNotFoundException when the class named by the decoded string is absent,
            // which jumps to the catch branch.
            Class.forName(StringDecoder2.decode(new byte[]{}, ""));
            // A null or empty id leaves the need flag unchanged, but the SDK is still started.
            if(!StringUtils.isNullOrEmpty(kSID)){
                handler.setIsNeedKS(true);
            }
            startSdk(context,kSID, handler);

        } catch (ClassNotFoundException e) {
            // When the SDK class is missing, both the need flag and the platform are cleared.
            handler.setIsNeedKS(false);
            handler.removePlatform(AdPlatform.kKSPlatform);
        }
    }

    private void startSdk(Context context,String kSID, ModuleHandler handler) {
        // showNotification and debug are fixed to true regardless of build type.
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(kSID)
                .showNotification(true) // 是否在通知栏显示下载进度
                .debug(true) // sdk debug开关
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // SDK 初始化失败
                        Logger.errorCaller(StringDecoder2.decode(new byte[]{}, ""), false);
                        // An init failure removes the platform, the same as the missing-class
                        // case.
                        handler.removePlatform(AdPlatform.kKSPlatform);
                    }

                    @Override
                    public void onSuccess() {
                        // SDK 初始化成功回调
                        Logger.infoCaller(StringDecoder2.decode(new byte[]{}, ""), false);
                    }
                })
                .build());

        // start is called right after init, without waiting for the callback.
        KsAdSDK.start();
    }
}
