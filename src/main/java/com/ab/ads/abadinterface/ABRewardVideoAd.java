/*
 * Reward-video ad that RewardVideoLoader passes to its caller; it offers show, validity and
 * reward-info methods, and hasShown reports an earlier display.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;

public interface ABRewardVideoAd extends BaseAttributeInterface {

    void setInteractionListener(ABRewardVideoInteractionListener listener);

    void showRewardVideoAd();

    boolean isAdValid();

    ABRewardInfo getRewardInfo();

    boolean hasShown();
}
