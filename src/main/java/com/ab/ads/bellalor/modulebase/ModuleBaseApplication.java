/*
 * Module initializer whose init2 stores the module handler and context in ModuleBaseContext and
 * then registers a NetworkConnectChangedReceiver for three intent actions; preInit does nothing.
 */
package com.ab.ads.bellalor.modulebase;

import android.content.Context;
import android.content.IntentFilter;

import decoder.StringDecoder4;

import com.ab.ads.AdModuleInitializer;
import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.entity.PreInitBean;
import com.bellalor.modulebase.NetworkConnectChangedReceiver;

public class ModuleBaseApplication implements AdModuleInitializer {

    private String className = getClass().getName();

    @Override
    public void preInit(PreInitBean initBean) {

    }

    private void registerNetworkReceiver(Context context) {
        // Unregistering first means a repeated init2 leaves one registration rather than two; the
        // exception thrown when the receiver is not yet registered is swallowed.
        try {
            context.unregisterReceiver(networkReceiver);
        }catch (Exception e){}
        final IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder4.decode(new byte[]{}, ""));
        filter.addAction(StringDecoder4.decode(new byte[]{}, ""));
        filter.addAction(StringDecoder4.decode(new byte[]{}, ""));
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * One receiver per initializer instance, created with the object; that same instance is
     * unregistered and registered again on each init2.
     */
    private NetworkConnectChangedReceiver networkReceiver = new NetworkConnectChangedReceiver();

    @Override
    public void init2(Context context, ModuleHandler moduleHandler, String appKey) {
        ModuleBaseContext.getInstance().setModuleHandler(moduleHandler);
        ModuleBaseContext.getInstance().setContext(context);
        registerNetworkReceiver(context);
    }
}
