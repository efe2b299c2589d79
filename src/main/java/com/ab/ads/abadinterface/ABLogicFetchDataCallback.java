/*
 * Receives raw load results from factory listeners, with each outcome in forms with and without an
 * AdExtra; the loaders' listeners call the AdExtra forms.
 */
package com.ab.ads.abadinterface;

import com.ab.ads.entity.AdExtra;

import java.util.List;

public interface ABLogicFetchDataCallback<T> {

    void onLoadSuccess(List<T> abAd);

    void onLoadSuccess(List<T> abAd, AdExtra loadExtra);

    void onLoadFail(int code, String msg);

    void onLoadFail(int code, String msg, AdExtra loadExtra);
}
