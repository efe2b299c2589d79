// Stand-in for OkGo 2.x (com.lzy.okgo, not served): the members this app calls, handing the HTTP
// work to the served okhttp3. execute() calls onBefore at once on the calling thread, enqueues the
// call on okhttp's dispatcher threads and posts every later callback to the main looper.
// Tests (Robolectric, paused main looper) wait for a request by idling the main looper until the
// callback's onAfter ran, e.g. `while (!done) { shadowOf(getMainLooper()).idle(); Thread.sleep(5); }`,
// or until isIdle() below is true.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkGo {
    private static OkGo instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build();
    /** Answers kept for FIRST_CACHE_THEN_REQUEST: cache key -> {saved at ms, body}. */
    private final Map<String, Object[]> cache = new ConcurrentHashMap<>();

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    /** True when no call is queued or running and the main looper has nothing left to run. */
    public boolean isIdle() {
        return client.dispatcher().runningCallsCount() == 0 && Looper.getMainLooper().getQueue().isIdle();
    }

    /** Cancels the queued and running calls made with this tag; they end in onError and onAfter. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : client.dispatcher().queuedCalls())
            if (tag.equals(call.request().tag())) call.cancel();
        for (Call call : client.dispatcher().runningCalls())
            if (tag.equals(call.request().tag())) call.cancel();
    }

    public <T> void execute(final BaseRequest<?> request, final AbsCallback<T> callback) {
        callback.onBefore(request);
        final Call call = request.client().newCall(request.buildRequest(callback));
        final boolean cached = request.getCacheMode() == CacheMode.FIRST_CACHE_THEN_REQUEST;
        if (cached) {
            Object[] entry = cache.get(request.getCacheKey());
            long age = entry == null ? 0 : System.currentTimeMillis() - (Long) entry[0];
            final T t = entry == null || (request.getCacheTime() >= 0 && age > request.getCacheTime())
                    ? null : callback.convertCache((String) entry[1]);
            if (t != null) getDelivery().post(() -> callback.onCacheSuccess(t, call));
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                final T t;
                try {
                    if (!response.isSuccessful()) throw new OkGoException("服务器错误：" + response.code());
                    t = callback.convertResponse(response);
                } catch (Exception e) {
                    fail(c, response, e);
                    return;
                }
                if (cached && t instanceof String)
                    cache.put(request.getCacheKey(), new Object[]{System.currentTimeMillis(), t});
                getDelivery().post(() -> {
                    callback.onSuccess(t, c, response);
                    callback.onAfter(t, null);
                });
            }

            private void fail(Call c, Response response, Exception e) {
                getDelivery().post(() -> {
                    callback.onError(c, response, e);
                    callback.onAfter(null, e);
                });
            }
        });
    }
}
