/*
 * Builds the parts shared by SDK requests. addCommonParams copies the caller's params into a new
 * map and adds app, device, network, stats and user JSON. buildUrl joins the configured server
 * base with a path, adding a scheme when the base has none.
 */
package com.ab.ads.download;

import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.bellalor.modulebase.ModuleBaseContext;
import com.bellalor.commonlib.utils.StringConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 请求的公共部分：服务器地址与公共参数
 */
public class RequestParams {

    /** 加上应用信息；模块已启动时再加设备、网络、统计与用户信息 */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> addCommonParams(Map params) {
        // A new map is built, so the caller's map is not changed. The common keys are put after
        // putAll, so they replace any caller entries with the same names.
        HashMap<String, Object> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        result.put("app", DeviceRequestInfo.getAppInfoJson());
        // Until a module handler exists, only "app" is added.
        if (ModuleBaseContext.getInstance().getModuleHandler() != null) {
            result.put("device", DeviceRequestInfo.getDeviceJson());
            result.put("network", DeviceRequestInfo.getSimInfoJson());
            result.put("stats", DeviceRequestInfo.getStatsJson());
            result.put("user", DeviceRequestInfo.getUserInfoJson());
        }
        return result;
    }

    /** 服务器地址 + path；地址没写协议时按配置补 http(s):// */
    public static String buildUrl(String path) {
        String base = StringConfig.getBaseUrl();
        if (!base.contains("://")) {
            Boolean https = AbAdConfigManager.getInstance().getUseHttps();
            base = (https != null && https ? "https://" : "http://") + base;
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        // Joins with exactly one slash: "host/" plus "/v1" gives "host/v1", "host" plus "v1" gives
        // "host/v1", and a null or empty path returns the base unchanged.
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    /**
     * Same result as buildUrl for every input.
     */
    public static String buildPath(String path) {
        return buildUrl(path);
    }
}
