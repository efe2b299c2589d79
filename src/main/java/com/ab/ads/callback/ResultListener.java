/*
 * Receives ResponseDispatcher's results on the main thread: response on success, fail on error.
 */
package com.ab.ads.callback;

public interface ResultListener {
    void response(int respCode, Object attachObj, String subRespCode, Object subRespObj);

    void fail(int errCode, String errMsg, int respCode, Object subRespObj, Exception exception);
}
