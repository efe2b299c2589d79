/*
 * Process-wide singleton holding one AdReporter: BDApplication.init stores the module handler's
 * report helper here, and getAdapter returns it, or null before that call.
 */
package com.ab.ads.baidu;

import com.ab.ads.adapter.AdReporter;

public class BDAdapterHolder {
    private final static BDAdapterHolder INSTANCE = new BDAdapterHolder();

    public static BDAdapterHolder getInstance() {
        return INSTANCE;
    }

    private BDAdapterHolder() {

    }

    private AdReporter adapter;

    public void setAdapter(AdReporter dataHandler) {
        this.adapter = dataHandler;
    }

    public AdReporter getAdapter() {
        return adapter;
    }
}
