/*
 * Native ad in template form: the app sets an interaction listener, calls render, takes the view
 * from getABNativeExpressView, and releases it with destroy.
 */
package com.ab.ads.abadinterface;

import android.view.View;

import com.ab.ads.abadinterface.listener.adlistener.ABNativeExpressAdInteractionListener;

public interface ABNativeExpressAd extends BaseAttributeInterface {

    void setInteractionListener(ABNativeExpressAdInteractionListener listener);

    void render();

    View getABNativeExpressView();

    void destroy();

}
