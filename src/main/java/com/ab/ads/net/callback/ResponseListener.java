/*
 * Callback pair HttpClient uses to deliver a response body or an error.
 */
package com.ab.ads.net.callback;

public interface ResponseListener {
    void onSuccess(int requestCode, Object attach, String response, boolean isFile);

    /**
     * type is 1 to 4 for an exception, or the HTTP status for a non-200 reply.
     */
    void onError(int requestCode, Object attach, int type, Exception e);
}
