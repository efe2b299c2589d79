/*
 * Adds AdExtra load callbacks to the reward video listener, which also requires
 * onAdRewardVideoCached, so an implementer must write five methods.
 */
package com.ab.ads.abadinterface.listener.loader;

import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.listener.ABRewardVideoAdListener;
import com.ab.ads.entity.AdExtra;

public interface RewardVideoAdLoadListener extends ABRewardVideoAdListener {


    public void loadSucceeded(ABRewardVideoAd iLoadAd, AdExtra adExtra);


    public void loadFailed(int code, String message, AdExtra adExtra);
}
