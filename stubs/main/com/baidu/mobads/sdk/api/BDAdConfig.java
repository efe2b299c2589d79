// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): plain, no network, nothing paid. Called members only.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private String appName;
    private String appsid;
    private boolean https = true;

    public String getAppsid() {
        return appsid;
    }

    /** nothing to start: the stand-in keeps no state outside the ads it hands out */
    public void init() {
    }

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public Builder setHttps(boolean https) {
            config.https = https;
            return this;
        }

        public BDAdConfig build(Context context) {
            return config;
        }
    }
}
