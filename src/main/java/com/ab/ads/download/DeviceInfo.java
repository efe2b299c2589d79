/*
 * Static accessors for device values, most delegating to the PrefsConstants singleton with the
 * application context from AppContextHolder. getDeviceId caches its result in a static field,
 * while the other getters ask PrefsConstants again on every call.
 */
package com.ab.ads.download;

import android.content.res.Configuration;

import core.StringDecoder4;
import core.device.info.PrefsConstants;

import com.bellalor.commonlib.utils.AppContextHolder;

/**
 * Utility class for obtaining device information.
 */
public class DeviceInfo {

    public static final String EMPTY = "";
    private static String cachedDeviceId;

    private DeviceInfo() {
        // Throws even when reached by reflection, so the class can only be used through its static
        // methods.
        throw new UnsupportedOperationException(StringDecoder4.decode(new byte[]{}, ""));
    }

    public static String getCachedOrEmpty() {
        // Calls getCachedValue twice, once to test for null and once for the result, and falls
        // back to a fixed string when it is null.
        return PrefsConstants.getInstance().getCachedValue(AppContextHolder.getAppContext())!=null?
                PrefsConstants.getInstance().getCachedValue(AppContextHolder.getAppContext())
                : StringDecoder4.decode(new byte[]{}, "");
    }

    public static String getSecondaryValue(){
        return PrefsConstants.getInstance().getSecondaryValue();
    }

    public static String getProviderValue(){
        return PrefsConstants.getInstance().getProvider();
    }

    public static String getModelValue(){
        return PrefsConstants.getInstance().getModel();
    }

    /**
     * Returns whether the device is a tablet or not.
     *
     * @return {@code true} if the device is a tablet, {@code false} if it is not.
     */
    public static boolean isTablet() {
        // Compares the screen size bits against SCREENLAYOUT_SIZE_LARGE, so both large and
        // extra-large layouts count as tablets.
        return (AppContextHolder.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceId() {
        if (cachedDeviceId == null) {
            cachedDeviceId =PrefsConstants.getInstance().getDeviceId(AppContextHolder.getAppContext());
        }
        // A null lookup is cached as EMPTY, so PrefsConstants is not asked again and later calls
        // return the empty string.
        if (cachedDeviceId == null) {
            cachedDeviceId = EMPTY;
        }
        return cachedDeviceId;
    }

    public static String getExtraValue() {
        String brandID =PrefsConstants.getInstance() .getExtraValue(AppContextHolder.getAppContext());
        return brandID != null ? brandID : EMPTY;
    }
}
