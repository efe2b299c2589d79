// The SDK's toast helper: getInstance() is the one instance, show(text) shows a toast.
package com.bellalor.commonlib.utils;

public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Forwards to the single ToastUtils instance.
     */
    public void show(String text) {
        ToastUtils.getInstance().show(text);
    }
}
