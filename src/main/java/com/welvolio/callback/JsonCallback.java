/*
 * Base OkGo string callback that signs each request before it is sent and turns the server's JSON
 * envelope of "result", "message" and "data" into typed callbacks. onBefore records the URL and
 * replaces the parameters with RequestSigner's output. onSuccess and onCacheSuccess parse the
 * envelope, filter out result codes -1 and 0, and then call the int-based hooks. onError maps
 * network exceptions to user-facing text for onError(String). Subclasses must implement
 * onSuccess(int, …) and may override the other hooks.
 */
package com.welvolio.callback;

import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.log.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback extends StringCallback {


    /**
     * Set in onBefore and used only to label the response log in onSuccess.
     */
    private String url = "";

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);

        url = request.getUrl();
        // Signing adds token, version, timestamp and signature parameters. For "/app/" URLs it
        // also collapses them into one encrypted parameter, so this must run before the request is
        // sent.
        HttpParams newParams = RequestSigner.signRequest(request);
        request.params(newParams);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        Log.print("AppStringCallback", e.getMessage());
        Log.printException("AppStringCallback", e);
        // Exception types not listed here leave error empty, so onError(String) is not called for
        // them.
        String error = "";
        if (e instanceof ConnectException) {
            error = "连接超时，请重试";
        } else if (e instanceof UnknownHostException) {
            error = "无法连接网络，请检查您的网络配置";
        } else if (e instanceof SocketTimeoutException) {
            error = "网络连接超时，请重试";
        } else if (e instanceof OkGoException) {
            error = e.getMessage();
        }
        if (!TextUtils.isEmpty(error)) onError(error);
    }


    /**
     * No-op hook for the mapped network error text. ProgressJsonCallback overrides it to show a
     * toast.
     */
    public void onError(String error) {
    }

    @Override
    public void onCacheSuccess(String data, Call call) {
        super.onCacheSuccess(data, call);
        int result;//响应码
        String message;//提示信息
        JSONObject dataObject = null;//业务数据JSON描述
        try {
            JSONObject obj = new JSONObject(data);
            result = obj.getInt("result");
            message = obj.getString("message");
            // data is null when the key is absent or JSON null. A non-object value makes
            // getJSONObject throw, and then nothing is dispatched.
            if (!obj.isNull("data")){
                dataObject =obj.getJSONObject("data");
            }
            // -1 和 0 表示请求无效或出错
            if(result==-1 || result==0){
                return;
            }
            // Exceptions from the subclass hook are printed and swallowed, so a faulty handler
            // cannot crash the callback chain.
            try {
                onCacheSuccess(result, message, dataObject, data);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String data, Call call, Response response) {
        int result;//响应码
        String message;//提示信息
        JSONObject dataObject = null;//业务数据JSON描述
        try {
            android.util.Log.e(url+" 返回数据：", data);
            JSONObject obj = new JSONObject(data);
            result = obj.getInt("result");
            message = obj.getString("message");
            if (!obj.isNull("data")){
                dataObject =obj.getJSONObject("data");
            }
            // Code -1 only shows the server message. Code 0 also reports it through onResultError.
            // Any other code reaches onSuccess.
            if(result==-1){
                ToastUtil.show(message);
                return;
            }else if(result==0){
                ToastUtil.show(message);
                onResultError(message);
                return;
            }
            try {
                onSuccess(result, message, dataObject, data);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show("解析数据失败！");
        }
    }

    public void onCacheSuccess(int result, String message, JSONObject data, String json) throws Exception {
    }

    public abstract void onSuccess(int result, String message, JSONObject data, String json) throws Exception;


    public void onResultError(String message) {
    }

}
