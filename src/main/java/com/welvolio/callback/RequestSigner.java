/*
 * Signs an OkGo request and, for URLs containing "/app/", wraps all its parameters in one
 * encrypted parameter. The method fills in missing tokens, adds version, timestamp and device
 * fields, then builds a sorted key=value string with a suffix and hashes it into a signature
 * parameter. The method is synchronized and static, so concurrent requests are signed one at a
 * time.
 */
package com.welvolio.callback;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.CryptoUtils;
import com.welvolio.util.HashUtils;
import com.welvolio.util.Welvolio;
import com.welvolio.util.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestSigner {

    /**
     * Returns the request's own params for plain URLs, or a new HttpParams holding only the
     * encrypted data for "/app/" URLs.
     */
    public synchronized static HttpParams signRequest(BaseRequest request){
        String url = request.getUrl();
        HttpParams params = request.getParams();
        String userAgent = "hunyu_android "+request.getHeaders().get("User-Agent");
        request.getHeaders().put("User-Agent",userAgent);
        // Tokens the caller supplied are kept. Missing ones come from stored preferences, or are
        // set to "" when none are stored.
        if(!params.urlParamsMap.containsKey("accessToken")) {
            String accessToken = AppPreferenceStore.getAccessToken();
            params.put("accessToken", TextUtils.isEmpty(accessToken) ? "" : accessToken);
        }
        if(!params.urlParamsMap.containsKey("authToken")) {
            String authToken = AppPreferenceStore.getAuthToken();
            params.put("authToken", TextUtils.isEmpty(authToken) ? "" : authToken);
        }
        params.put("version", AppUtils.getVersionCode(MyApplication.getAppContext()));
        // The millisecond timestamp changes on every call, so the same parameters produce a
        // different signature each time.
        params.put("timestrap", new Date().getTime());
        params.put("deviceType","android");
        LinkedHashMap<String, List<String>> urlParamsMap = params.urlParamsMap;
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : urlParamsMap.entrySet()) {
            list.add(entry.getKey());
        }

        // 按参数名排序后拼接签名串
        Collections.sort(list);
        StringBuilder signBuilder = new StringBuilder(200);
        List<String> valueList;
        for(int i=0;i<list.size();i++){
            if(i!=0) signBuilder.append("&");
            signBuilder.append(list.get(i));
            signBuilder.append("=");
            valueList = urlParamsMap.get(list.get(i));
            if(valueList.size()==1){
                signBuilder.append(valueList.get(0));
            }else if(valueList.size()==0 || valueList.size()<=1){
                continue;
            }else{
                for(int j=0;j<valueList.size();j++){
                    if(j!=0){
                        signBuilder.append("&");
                        signBuilder.append(list.get(i));
                        signBuilder.append("=");
                    }
                    signBuilder.append(valueList.get(j));
                }
            }
        }
        signBuilder.append(Welvolio.getSignStr());

        String signature = HashUtils.hash(signBuilder.toString());
        params.put(Welvolio.getSignParamName(), signature);


        if(!url.contains("/app/")){
            return params;
        }
        // /app/ 接口：全部参数转为 JSON 加密后作为单一参数提交
        HttpParams newParams = new HttpParams();
        JSONObject data = new JSONObject();
        LinkedHashMap<String, List<String>> paramsList = params.urlParamsMap;
        List<String> listParams = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : paramsList.entrySet()) {
            try{
                listParams.add(entry.getKey());
                valueList = paramsList.get(entry.getKey());
                for(String value:valueList){
                    // put overwrites, so for a multi-valued key only the last value reaches the
                    // JSON.
                    data.put(entry.getKey(),value);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Removes the plain keys from the request's own params object, leaving the encrypted entry
        // as the only data that is returned.
        for(String key:listParams){
            params.remove(key);
        }
        newParams.put(Welvolio.getDataParamName(), CryptoUtils.encrypt(data.toString()));
        return newParams;
    }


}
