/*
 * Full-screen video ad contract exposing a validity check, an interaction-listener setter and a
 * show call, plus BaseAttributeInterface attributes.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.listener.adlistener.ABFullScreenVideoInteractionListener;

public interface ABFullScreenVideoAd extends BaseAttributeInterface {

    boolean isAdValid();

    void setInteractionListener(ABFullScreenVideoInteractionListener fullScreenVideoInteractionListener);

    void showFullScreenVideoAd();
}
