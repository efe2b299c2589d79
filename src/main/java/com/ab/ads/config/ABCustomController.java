package com.ab.ads.config;

/**
 * Description 自定义权限接口
 */
public abstract class ABCustomController {

    /**
     * 是否允许SDK主动获取地理位置信息
     *
     * @return true可以获取，false禁止获取。默认为false
     */
    public boolean isCanUseLocation() {
        return false;
    }

    /**
     * 是否允许SDK主动获取运营商信息
     *
     * @return true可以获取，false禁止获取。默认为false
     */
    public boolean isCanUseSimOperator() {
        return false;
    }

    /*
     * 是否允许SDK主动获取手机号国家标识
     *
     * @return true可以获取，false禁止获取。默认为false
     */
    public boolean isCanUseSimCountry() {
        return false;
    }

    /**
     * 是否允许SDK主动使用IMEI
     *
     * @return true可以使用，false禁止使用。默认为false
     */
    public boolean isCanUseImei() {
        return false;
    }

    /**
     * 是否允许SDK主动安卓id
     *
     * @return true可以使用，false禁止使用。默认为false
     */
    public boolean isCanUseAndroidId() {
        return false;
    }


    /**
     * 是否允许sdk主动初始化X5环境，默认为true。
     *
     * @return true可以初始化X5，false禁止初始化X5。默认为true
     */
    public boolean isCanInitX5WebView() {
        return true;
    }
}
