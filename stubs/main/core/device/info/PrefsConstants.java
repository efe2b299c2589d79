// Stand-in for the unpublished device-information helper the ad SDK reads device values through
// (class name as the code imports it). Reads what the Android framework offers; no identifiers are
// made up.
package core.device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

public final class PrefsConstants {
    private static final PrefsConstants INSTANCE = new PrefsConstants();

    public static PrefsConstants getInstance() {
        return INSTANCE;
    }

    /** the phone's IMEI, when the system hands it out (it does not to ordinary apps) */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getCachedValue(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public String getSecondaryValue() {
        return Build.VERSION.RELEASE;
    }

    public String getProvider() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** the WebView user agent */
    public String getExtraValue(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSimOperator(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? null : tm.getSimOperator();
    }

    public String getSimCountryIso(Context context) {
        TelephonyManager tm = telephony(context);
        return tm == null ? null : tm.getSimCountryIso();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
