/*
 * Checks permissions through checkCallingOrSelfPermission; a null context counts as not granted,
 * while an empty or null permission name counts as granted.
 */
package com.bellalor.commonlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 权限检查；没有给出权限名时没有要检查的，视为已有
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location counts as granted when either fine or coarse access is granted; fine is checked
     * first.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
