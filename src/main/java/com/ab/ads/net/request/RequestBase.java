/*
 * Thin helpers over HttpClient.request with fixed choices: requestWithRetry sends a POST tracked
 * by a fresh ABAdRequestParams, while request (GET) and post (POST) pass none, so they never retry
 * and skip the encrypted token step.
 */
package com.ab.ads.net.request;

import com.ab.ads.entity.ABAdRequestParams;
import com.ab.ads.net.callback.HttpClient;
import com.ab.ads.net.callback.ResponseListener;

import java.util.HashMap;

public class RequestBase {

    /**
     * retryCount bounds the extra attempts: with 2, a failing request is sent up to three times,
     * three seconds apart, and the listener hears only about the first attempt unless retryCount
     * is 0.
     */
    protected static void requestWithRetry(int requestCode, int timeout, String urlString,
                                           HashMap<String, String> headers,
                                           HashMap<String, Object> params,
                                           ResponseListener listener, Object attach, int retryCount) {
        ABAdRequestParams requestParams = new ABAdRequestParams();
        requestParams.setRetryCount(retryCount);
        HttpClient.request(requestCode, HttpClient.METHOD_POST,
                timeout, false,
                "", "", urlString,
                headers, params, listener, attach, requestParams);
    }

    protected void request(int requestCode, int timeout, String urlString,
                           HashMap<String, String> headers,
                           HashMap<String, Object> params,
                           ResponseListener listener, Object attach) {
        HttpClient.request(requestCode, HttpClient.METHOD_GET,
                timeout, false,
                "", "", urlString,
                headers, params, listener, attach, null);
    }

    protected void post(int requestCode, int timeout, String urlString,
                        HashMap<String, String> headers,
                        HashMap<String, Object> params,
                        ResponseListener listener, Object attach) {
        HttpClient.request(requestCode, HttpClient.METHOD_POST,
                timeout, false,
                "", "", urlString,
                headers, params, listener, attach, null);
    }

}
