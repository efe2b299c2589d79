/*
 * Plain holder for an app's name, package name and URL; each field starts null and is set only
 * through its setter, which accepts any value unchecked.
 */
package com.ab.ads.entity;

public class DownLoad {
    private String appName;
    private String pkName;
    private String url;

    public String getAppName() {
        return appName;
    }

    public String getPkName() {
        return pkName;
    }

    public String getUrl() {
        return url;
    }

    public void setAppName(String str) {
        this.appName = str;
    }

    public void setPkName(String str) {
        this.pkName = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }
}
