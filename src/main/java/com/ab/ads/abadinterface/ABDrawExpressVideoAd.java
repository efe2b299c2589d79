/*
 * Video ad whose view is taken from getView, with an ABAdNativeVideoPolicy or without one; callers
 * set an interaction listener and call render.
 */
package com.ab.ads.abadinterface;

import android.view.View;

import com.ab.ads.abadinterface.configs.ABAdNativeVideoPolicy;
import com.ab.ads.abadinterface.listener.adlistener.ABDrawExpressAdInteractionListener;

public interface ABDrawExpressVideoAd extends BaseAttributeInterface {

    void setInteractionListener(ABDrawExpressAdInteractionListener listener);

    void render();

    void resume();

    View getView(ABAdNativeVideoPolicy adpolicy);

    View getView();
}
