// Stand-in for OkGo 2.x (com.lzy.okgo, not served): the callback of one request. Everything but
// convertResponse runs on the main thread, in this order: onBefore (inside execute), onCacheSuccess
// (FIRST_CACHE_THEN_REQUEST with a cached answer), progress, onSuccess or onError, onAfter.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns the server's answer into T; runs on the network thread. */
    public abstract T convertResponse(Response response) throws Exception;

    /** Turns a cached answer back into T; only callbacks that cache answers override it. */
    public T convertCache(String cached) {
        return null;
    }

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(T t, Call call, Response response);

    public void onCacheSuccess(T t, Call call) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    /** t is the result, or null after an error; e is the error, or null after success. */
    public void onAfter(T t, Exception e) {
    }

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
