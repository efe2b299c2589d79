/*
 * Builds the JSON sections of an ad request from preferences, the module handler, the display and
 * the SIM, and serializes each section to a string. Each builder returns an empty string when a
 * JSONException occurs. The PreInitBean controller from ModuleBaseContext decides whether the
 * Android id, SIM operator, SIM country and location may be read. Screen size, SIM operator, the
 * system services and the location request are fetched lazily and then reused from static fields.
 * Small helpers open URLs, check for Wi-Fi and generate random request ids.
 */
package com.ab.ads.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import core.StringDecoder4;
import core.device.info.PrefsConstants;

import com.ab.ads.abadinterface.ModuleHandler;
import com.ab.ads.abadinterface.enums.ABAdGender;
import com.ab.ads.bellalor.modulebase.ModuleBaseContext;
import com.ab.ads.entity.PreInitBean;
import com.bellalor.commonlib.utils.AppContextHolder;
import com.bellalor.commonlib.utils.LocationHelper;
import com.bellalor.commonlib.utils.LogUtils;
import com.bellalor.commonlib.utils.NetworkUtils;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequestInfo {
    private static WindowManager windowManager;
    /**
     * Zero means not yet measured; getScreenWidth and getScreenHeight fill these independently and
     * never refresh them.
     */
    private static int cachedWidth;
    private static int cachedHeight;
    /**
     * Empty until an allowed lookup returns a value; once set it is reused without checking the
     * controller flag again.
     */
    private static String cachedSimOperator = "";
    private static ConnectivityManager connectivityManager;
    /**
     * Set after the first successful getStatsJson call so that startLocationUpdate is not run
     * again, whether or not location was allowed.
     */
    private static boolean locationRequested;

    // 应用信息
    public static String getAppInfoJson() {
        // Holds the app id and version from preferences, with a fixed default for the version, and
        // the package name of the application context.
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.appIdKey));
            appInfo.put(StringDecoder4.decode(new byte[]{}, ""),  AppContextHolder.getAppContext().getPackageName());
            appInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getStringWithDefault(StringConfig.Keys.appVersionKey, StringDecoder4.decode(new byte[]{}, "")));
        } catch (JSONException e) {
            LogUtils.warn(StringDecoder4.decode(new byte[]{}, ""), e.getMessage(), true);
            return "";
        }
        return appInfo.toString();
    }

    // 打开浏览器
    public static void openUrl(Context context, String url) {
        // Any exception from building the intent or from startActivity, such as no activity
        // handling the URL, is logged and swallowed, so callers get no failure signal.
        try {
            Intent intent = new Intent(StringDecoder4.decode(new byte[]{}, ""), Uri.parse(url));
            context.startActivity( intent );
        }catch (Exception e){
            LogUtils.warn(StringDecoder4.decode(new byte[]{}, ""), e.getMessage(), true);
        }
    }

    // 判断当前网络是否为WIFI
    public static boolean isWifiConnected( Context context ) {
        if( connectivityManager == null ) {
            // The manager comes from the application context and is cached, so the context passed
            // on later calls is ignored.
            connectivityManager = ( ConnectivityManager )context.getApplicationContext().getSystemService(StringDecoder4.decode(new byte[]{}, ""));
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or any type other than Wi-Fi, gives false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // 设备信息
    public static String getDeviceJson() {
        ModuleHandler moduleHandler = ModuleBaseContext.getInstance().getModuleHandler();
        ModuleBaseContext.getInstance().getContext();
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), StringDecoder4.decode(new byte[]{}, ""));
            // Either dimension is 0 when no WindowManager could be obtained.
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), getScreenWidth());
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), getScreenHeight());

            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), DeviceInfo.getProviderValue());
            // The model and the secondary value are joined with a single space.
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), DeviceInfo.getModelValue() + " " + DeviceInfo.getSecondaryValue());
            // Stored as the string "2" for tablets and "1" otherwise.
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), "" + (DeviceInfo.isTablet() ? 2 : 1));

            // Every occurrence of a fixed substring is removed from the device code before it is
            // stored.
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.deviceCodeKey).replace(StringDecoder4.decode(new byte[]{}, ""),""));
            LogUtils.error(StringDecoder4.decode(new byte[]{}, ""), StringDecoder4.decode(new byte[]{}, "") + PrefsUtils.getString2(StringConfig.Keys.deviceCodeKey).replace(StringDecoder4.decode(new byte[]{}, ""),""), true);
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.deviceExtraKey));

            // With an OAID the value is written; without one a fixed pair is written instead.
            if (!StringUtils.isNullOrEmpty(moduleHandler.getOAID())){
                deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), moduleHandler.getOAID());
                LogUtils.error(StringDecoder4.decode(new byte[]{}, ""), StringDecoder4.decode(new byte[]{}, "") + moduleHandler.getOAID(), true);
            }else {
                deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""),StringDecoder4.decode(new byte[]{}, ""));
                LogUtils.error(StringDecoder4.decode(new byte[]{}, ""),StringDecoder4.decode(new byte[]{}, ""), true);
            }
            // android id
            PreInitBean preInitBean = moduleHandler.getPreInitBean();
            // The Android id is added only when a PreInitBean exists and its controller allows it;
            // otherwise the field is left out entirely.
            if (preInitBean != null && preInitBean.getAbCustomController().isCanUseAndroidId()) {
                String deviceId = DeviceInfo.getDeviceId();
                LogUtils.error(StringDecoder4.decode(new byte[]{}, ""), StringDecoder4.decode(new byte[]{}, "") + deviceId, true);
                deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), deviceId);
            }

            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), moduleHandler.getUserAgent());
            // 其他
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""),  PrefsUtils.getBoolean2(StringConfig.Keys.deviceFlagKey));

            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""),PrefsUtils.getBoolean2(StringConfig.Keys.deviceFlagKey));
            LogUtils.errorCaller(StringDecoder4.decode(new byte[]{}, "") + PrefsUtils.getBoolean2(StringConfig.Keys.deviceFlagKey), true);

            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.deviceAttributeKey));
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.deviceParameterKey));
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.devicePropertyKey));
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.deviceDetailKey));
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), "");
            deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), PrefsUtils.getString2(StringConfig.Keys.deviceStateKey));

            // The test id is included only when it is non-empty.
            if (!StringUtils.isNullOrEmpty(moduleHandler.getTestID()))
                deviceInfo.put(StringDecoder4.decode(new byte[]{}, ""), moduleHandler.getTestID());
        } catch (JSONException e) {
            LogUtils.warn(StringDecoder4.decode(new byte[]{}, ""), e.getMessage(), true);
            return "";
        }
        return deviceInfo.toString();
    }

    // 网络信息
    public static String getSimInfoJson() {
        JSONObject simInfo = new JSONObject();
        try {
            // The network type number is stored as a string.
            simInfo.put(StringDecoder4.decode(new byte[]{}, ""), "" + NetworkUtils.getNetworkType());

            PreInitBean preInitBean = ModuleBaseContext.getInstance().getModuleHandler().getPreInitBean();
            // The operator is looked up only while no value is cached and the controller allows
            // it, so a lookup that yields nothing is tried again on the next call.
            if (StringUtils.isNullOrEmpty(cachedSimOperator) && preInitBean != null && preInitBean.getAbCustomController().isCanUseSimOperator()) {
                // 国家码+运营商码
                cachedSimOperator = PrefsConstants.getInstance().getSimOperator( AppContextHolder.getAppContext());
            }
            // One conditional picks the key and another the value, both based on whether an
            // operator is known: the cached operator with one key, otherwise a fixed value with
            // the alternative key.
            simInfo.put(!StringUtils.isNullOrEmpty(cachedSimOperator)? StringDecoder4.decode(new byte[]{}, ""):StringDecoder4.decode(new byte[]{}, ""),
                    !StringUtils.isNullOrEmpty(cachedSimOperator)?cachedSimOperator:StringDecoder4.decode(new byte[]{}, ""));

            String isoCountryCode = "";
            // Unlike the operator, the country code is not cached; it is read on every call when
            // allowed and is empty otherwise.
            if (preInitBean != null && preInitBean.getAbCustomController().isCanUseSimCountry()) {
                isoCountryCode = PrefsConstants.getInstance().getSimCountryIso(AppContextHolder.getAppContext());
            }
            simInfo.put(StringDecoder4.decode(new byte[]{}, ""), isoCountryCode);
        } catch (JSONException e) {
            LogUtils.warn(StringDecoder4.decode(new byte[]{}, ""), e.getMessage(), true);
            return "";
        }
        return simInfo.toString();
    }

    // 统计信息
    public static String getStatsJson() {
        // All location and address fields are read from preferences as they stand, so the values
        // reported are whatever was last stored.
        String countryCode = PrefsUtils.getString2(StringConfig.Keys.countryCodeKey);
        String locality = PrefsUtils.getString2(StringConfig.Keys.localityKey);
        String address = PrefsUtils.getString2(StringConfig.Keys.addressKey);
        String longitude = PrefsUtils.getString2(StringConfig.Keys.longitudeKey);
        String latitude = PrefsUtils.getString2(StringConfig.Keys.latitudeKey);
        String lon = PrefsUtils.getString2(StringConfig.Keys.lonKey);
        String lat = PrefsUtils.getString2(StringConfig.Keys.latKey);
        PrefsUtils.getString2(StringConfig.Keys.locationKey);
        // Defaults to 0.0 when no time is stored.
        Float time = PrefsUtils.getFloat2(StringConfig.Keys.timeKey, 0.0F);
        JSONObject statsInfo = new JSONObject();
        try {
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), lon);
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), lat);
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), time);
            // Adds the current wall-clock time in milliseconds.
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), System.currentTimeMillis());

            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), countryCode);
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), locality);
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), address);
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), longitude);
            statsInfo.put(StringDecoder4.decode(new byte[]{}, ""), latitude);

        } catch (JSONException e) {
            LogUtils.warn(StringDecoder4.decode(new byte[]{}, ""), e.getMessage(), true);
            return "";
        }

        // The flag is set only after the JSON is built, so a JSONException returns early and the
        // location request is tried again on the next call. Once set, it stays set even if the
        // controller later allows location.
        if (!locationRequested) {
            startLocationUpdate();
            locationRequested = true;
        }
        return statsInfo.toString();
    }

    public static int getScreenWidth() {
        // A cached width of 0 counts as unmeasured, so a failed measurement is retried on the next
        // call.
        if (cachedWidth != 0) return cachedWidth;

        initWindowManager();
        if(windowManager==null) return 0;
        Display display = windowManager.getDefaultDisplay();

        // From API 17, getRealMetrics reports the full display including system bars. Older
        // versions fall back to getSize, which excludes areas such as the navigation bar, so the
        // two paths can differ on the same screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // The width is captured in whatever orientation is current at the first successful
            // call and is not updated after rotation.
            cachedWidth = metrics.widthPixels;
        } else {
            Point size = new Point();
            display.getSize( size );
            cachedWidth =  size.x;
        }
        return cachedWidth;
    }

    public static int getScreenHeight() {
        // Mirrors getScreenWidth for the height with its own cache, so width and height can come
        // from different orientations if the device rotates between their first calls.
        if (cachedHeight != 0) return cachedHeight;

        initWindowManager();

        if(windowManager==null) return 0;
        Display display =windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            cachedHeight = metrics.heightPixels;
        } else {
            Point size = new Point();
            display.getSize( size );
            cachedHeight =  size.y;
        }
        return cachedHeight ;
    }

    // 用户信息
    public static String getUserInfoJson() {
        ModuleHandler moduleHandler = ModuleBaseContext.getInstance().getModuleHandler();
        JSONObject userInfo = new JSONObject();
        JSONArray keywords = new JSONArray();
        try {
            // The year of birth is sent only when it is positive.
            if (moduleHandler.getYob() > 0) {
                userInfo.put(StringDecoder4.decode(new byte[]{}, ""), moduleHandler.getYob());
            }

            // Only the male and female gender values add a field; any other positive value is left
            // out.
            if (moduleHandler.getGender() > 0) {
                if (ABAdGender.ABAdGenderMale.getGender() == moduleHandler.getGender())
                    userInfo.put(StringDecoder4.decode(new byte[]{}, ""), StringDecoder4.decode(new byte[]{}, ""));
                else if (ABAdGender.ABAdGenderFemale.getGender() == moduleHandler.getGender())
                    userInfo.put(StringDecoder4.decode(new byte[]{}, ""), StringDecoder4.decode(new byte[]{}, ""));
            }

            // Keywords are copied one by one into a JSONArray, which is added only when the list
            // is non-empty.
            if (moduleHandler.getKeywords() != null && moduleHandler.getKeywords().size() > 0) {
                for (int i = 0; i < moduleHandler.getKeywords().size(); i++) {
                    keywords.put(moduleHandler.getKeywords().get(i));
                }
                userInfo.put(StringDecoder4.decode(new byte[]{}, ""), keywords);
            }

            if (!StringUtils.isNullOrEmpty(moduleHandler.getUserId())) {
                userInfo.put(StringDecoder4.decode(new byte[]{}, ""), moduleHandler.getUserId());
            }

            if (!StringUtils.isNullOrEmpty(moduleHandler.getMobileMD5())) {
                userInfo.put(StringDecoder4.decode(new byte[]{}, ""), moduleHandler.getMobileMD5());
            }
        } catch (JSONException e) {
            LogUtils.warn(StringDecoder4.decode(new byte[]{}, ""), e.getMessage(), true);
            return "";
        }
        // If the serialized object equals a fixed string, an empty string is returned instead.
        if(userInfo.toString().equals(StringDecoder4.decode(new byte[]{}, "")))return "";
        return userInfo.toString();
    }

    // 生成 RequestId
    public static String generateRequestId() {
        String iden = StringDecoder4.decode(new byte[]{}, "");
        long curtime = System.currentTimeMillis();
        // Math.random() is in [0, 1), so (r*9+1)*100000 lies in [100000, 1000000) and truncates to
        // a six-digit number; r = 0.5 gives 550000.
        int rand = (int) ((Math.random() * 9 + 1) * 100000);
        // The id joins a fixed prefix, the current time in milliseconds and the six-digit number
        // with fixed separators, so ids from the same millisecond differ only in the random part.
        return iden + StringDecoder4.decode(new byte[]{}, "") + curtime + StringDecoder4.decode(new byte[]{}, "") + rand;
    }

    // 生成后缀
    public static int generateRandomSuffix() {
        // Uses the same six-digit range, 100000 to 999999, as the request id's random part.
        return (int) ((Math.random() * 9 + 1) * 100000);
    }

    /**
     * Requests a location from LocationHelper only when a PreInitBean exists and its controller
     * allows location.
     */
    private synchronized static void startLocationUpdate() {
        PreInitBean preInitBean = ModuleBaseContext.getInstance().getModuleHandler().getPreInitBean();
        if (preInitBean != null && preInitBean.getAbCustomController().isCanUseLocation()) {
            LocationHelper.getInstance().requestLocation();
        }
    }

    private static void initWindowManager() {
        if (windowManager == null) {
            // Fetched from the application context and cached; if the lookup returns null it stays
            // null and is retried on the next call.
            windowManager = (WindowManager) AppContextHolder.getAppContext().getApplicationContext().getSystemService( StringDecoder4.decode(new byte[]{}, "") );
        }
    }
}
