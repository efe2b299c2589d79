package com.welvolio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 接口签名设置 (RequestSigner): the secret appended to the signing string, the names of the
 * signature and encrypted-data params and the data key. None of them is in the source: each is the
 * system property "welvolio.&lt;name&gt;" or else the manifest meta-data "com.welvolio.&lt;name&gt;",
 * and empty when unset (then the signature goes as a nameless param).
 */
public class Welvolio {

    public static String getSignStr() {
        return setting("signStr", "");
    }

    public static String getSignParamName() {
        return setting("signParam", "");
    }

    public static String getDataParamName() {
        return setting("dataParam", "");
    }

    /** The key CryptoUtils encrypts the data param with. */
    public static String getDataKey() {
        return setting("dataKey", "");
    }

    /** A setting of the app: the system property "welvolio.name", else the meta-data "com.welvolio.name". */
    public static String setting(String name, String fallback) {
        // A system property, when set, wins over the manifest meta-data.
        String value = System.getProperty("welvolio." + name);
        Context context = MyApplication.getAppContext();
        // Without an app context only the system property counts.
        if (value == null && context != null) {
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // A manifest without any meta-data gives a null metaData, hence the check.
                value = meta == null ? null : meta.getString("com.welvolio." + name);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // An empty-string setting is kept as is; only a missing one falls back.
        return value != null ? value : fallback;
    }
}
