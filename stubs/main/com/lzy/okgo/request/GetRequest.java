// Stand-in for OkGo 2.x (com.lzy.okgo, not served): a GET; the params go into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.callback.AbsCallback;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request buildRequest(AbsCallback<?> callback) {
        HttpUrl.Builder url = HttpUrl.get(this.url).newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet())
            for (String value : e.getValue()) url.addQueryParameter(e.getKey(), value);
        return requestBuilder().url(url.build()).get().build();
    }
}
