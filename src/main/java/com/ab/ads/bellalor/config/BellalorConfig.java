/*
 * Default privacy switches for the module: each device-data flag returns false and only
 * isCanInitX5WebView returns true, so a subclass must override a method to opt in.
 */
package com.ab.ads.bellalor.config;

public abstract class BellalorConfig {

    public boolean isCanUseLocation() {
        return false;
    }

    public boolean isCanUseImei() {
        return false;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public boolean isCanUseSimCountry() {
        return false;
    }

    public boolean isCanUseSimOperator() {
        return false;
    }

    public boolean isCanInitX5WebView() {
        return true;
    }
}
