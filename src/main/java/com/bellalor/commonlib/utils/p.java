// The SDK's toast helper under its shortened name: p.a() is the one instance, b(text) shows a toast.
package com.bellalor.commonlib.utils;

public class p {
    private static final p INSTANCE = new p();

    public static p a() {
        return INSTANCE;
    }

    public void b(String text) {
        ToastUtils.getInstance().show(text);
    }
}
