/*
 * Eagerly created singleton holding the module handler and context for the module-base code; both
 * stay null until ModuleBaseApplication.init2 sets them, and later calls overwrite them.
 */
package com.ab.ads.bellalor.modulebase;

import android.content.Context;

import com.ab.ads.abadinterface.ModuleHandler;

public class ModuleBaseContext {

    private ModuleHandler moduleHandler;
    private Context context;

    /**
     * Created at class initialization, so getInstance always returns the same object.
     */
    private static final ModuleBaseContext INSTANCE = new ModuleBaseContext();

    private ModuleBaseContext() {

    }

    public static ModuleBaseContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setModuleHandler(ModuleHandler moduleHandler) {
        this.moduleHandler = moduleHandler;
    }

    public Context getContext() {
        return context;
    }

    public ModuleHandler getModuleHandler() {
        return moduleHandler;
    }
}
