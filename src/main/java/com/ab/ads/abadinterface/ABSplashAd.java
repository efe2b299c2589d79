/*
 * Splash ad that SplashLoader passes to its caller; showAd comes in two forms, one given a
 * ViewGroup to show in and one taking none.
 */
package com.ab.ads.abadinterface;

import android.view.ViewGroup;

import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;

public interface ABSplashAd extends BaseAttributeInterface {

    void setInteractionListener(ABSplashInteractionListener listener);

    void showAd(ViewGroup viewGroup);

    boolean isAdValid();

    void showAd();
}
