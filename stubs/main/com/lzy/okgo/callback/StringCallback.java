// Stand-in for OkGo 2.x (com.lzy.okgo, not served): the answer as text.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public String convertCache(String cached) {
        return cached;
    }
}
