/*
 * Holds one application Context statically; call setAppContext before getAppContext, which
 * otherwise throws NullPointerException.
 */
package com.bellalor.commonlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

public final class AppContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;


    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException(cipher.StringCipher.decrypt(new byte[]{}, ""));
        } else {
            return appContext;
        }
    }


    public static void setAppContext(@NonNull Context context) {
        // Stores the application context, not the caller's, so no Activity stays referenced by the
        // static field.
        appContext = context.getApplicationContext();
    }
}
