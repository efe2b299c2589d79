/*
 * Delivers a run's final outcome with an AdExtraVo; the loaders implement it to forward the result
 * to app listeners.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.entity.AdExtraVo;

import java.util.List;

public interface ABLogicReturnDataCallback<T> {

    void onLoadSuccess(List<T> abAd, AdExtraVo adVo);

    void onLoadFail(int code, String msg, AdExtraVo adVo);
}
