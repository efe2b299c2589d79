/*
 * Reports the current connection as a small code: 0 for none or unknown, 1 for Wi-Fi, and 2 to 5
 * for the mobile generation. getNetworkType reads the active network from a lazily fetched
 * ConnectivityManager. For mobile it defers to getMobileNetworkType, which maps TelephonyManager
 * types to generations. The first result is cached in a static field and returned on every later
 * call.
 */
package com.bellalor.commonlib.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    private static ConnectivityManager connectivityManager;
    /**
     * -1 means not yet computed. Any other value is returned from then on, including 0 from a call
     * made while offline, until something sets this back to -1.
     */
    public static int cachedNetworkType = -1;
    private static TelephonyManager telephonyManager;

    /**
     * Both managers are fetched once from AppContextHolder's application context and kept in
     * static fields. A null lookup result is retried on the next call.
     */
    private static void initConnectivityManager() {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager)AppContextHolder.getAppContext().getApplicationContext().getSystemService(StringDecoder3.decode(new byte[]{}, ""));
    }

    private static void initTelephonyManager() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager)AppContextHolder.getAppContext().getApplicationContext().getSystemService(StringDecoder3.decode(new byte[]{}, ""));
    }

    public static int getMobileNetworkType() {
        // From API 30 (R) on, reading the network type needs a permission checked through
        // PermissionUtils. Without it the method returns 0 and does not call TelephonyManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!PermissionUtils.hasPermission(AppContextHolder.getAppContext(),
                    StringDecoder3.decode(new byte[]{}, ""))) {
                return 0;
            }
        }

        initTelephonyManager();

        if (telephonyManager == null) {
            return 0;
        }

        int networkType = telephonyManager.getNetworkType();

        // For example, NETWORK_TYPE_HSPA falls into the 3G group and returns 3. Types not listed
        // here return 0.
        switch (networkType) {
            // 2G 网络类型
            case TelephonyManager.NETWORK_TYPE_GPRS:           // GPRS
            case TelephonyManager.NETWORK_TYPE_EDGE:           // EDGE
            case TelephonyManager.NETWORK_TYPE_CDMA:           // CDMA
            case TelephonyManager.NETWORK_TYPE_1xRTT:          // 1xRTT
            case TelephonyManager.NETWORK_TYPE_IDEN:           // iDEN
                return 2;

            // 3G 网络类型
            case TelephonyManager.NETWORK_TYPE_UMTS:           // UMTS
            case TelephonyManager.NETWORK_TYPE_EVDO_0:         // EVDO_0
            case TelephonyManager.NETWORK_TYPE_EVDO_A:         // EVDO_A
            case TelephonyManager.NETWORK_TYPE_HSDPA:          // HSDPA
            case TelephonyManager.NETWORK_TYPE_HSUPA:          // HSUPA
            case TelephonyManager.NETWORK_TYPE_HSPA:           // HSPA
            case TelephonyManager.NETWORK_TYPE_EVDO_B:         // EVDO_B
            case TelephonyManager.NETWORK_TYPE_EHRPD:          // eHRPD
            case TelephonyManager.NETWORK_TYPE_HSPAP:          // HSPAP
                return 3;

            // 4G 网络类型
            case TelephonyManager.NETWORK_TYPE_LTE:            // LTE
                return 4;

            // 5G 网络类型
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;

            default:
                return 0;
        }
    }


    public static int getNetworkType() {
        if (cachedNetworkType != -1) {
            return cachedNetworkType;
        }

        int networkType = 0;

        initConnectivityManager();

        if (connectivityManager == null) {
            return networkType;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            final int type = activeNetworkInfo.getType();

            // Type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE. Any other connected
            // type leaves networkType at 0.
            if (type == 1) {
                // WiFi 连接，设置为 1
                networkType = 1;
            } else if (type == 0) {
                // 对于移动网络，获取具体网络类型（2G、3G、4G 等）
                networkType = getMobileNetworkType();
            }
        }

        // The value is cached only on this path. The early return when the manager is null stores
        // nothing, so the next call tries again.
        cachedNetworkType = networkType;
        return networkType;
    }
}
