/*
 * Hands out ad factories: each createAdFactory call returns a new ABAdFactoryImpl bound to the
 * given Context. Calls are serialized on the manager, and no factory is reused between calls.
 */
package com.ab.ads.abadimpl;

import android.content.Context;

import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdManager;

import java.util.ArrayList;

/**
 * 广告工厂生产管理类，负责创建factory
 */
public class AdManagerImpl implements ABAdManager {
    private ArrayList<ABAdFactoryImpl> factories;

    public AdManagerImpl() {
        this.factories = new ArrayList<>();
    }

    @Override
    public synchronized ABAdFactory createAdFactory(Context context) {
        return new ABAdFactoryImpl(context);
    }
}
