package com.welvolio.util;

import com.lzy.okgo.OkGo;
import com.welvolio.callback.JsonCallback;

import org.json.JSONObject;

/**
 * 七牛上传凭证：the upload screens call this on opening and when an upload reports an expired or
 * missing token; it fetches a fresh upload token (getQiniuToken.do) into the preferences, where
 * the uploads read it.
 */
public class LoginUtil {

    public static void refreshUploadToken() {
        // Tagged with LoginUtil.class so OkGo.cancelTag can drop a pending fetch. Only onSuccess
        // writes, so on failure the stored token stays as it was.
        OkGo.post(MyApplication.baseUrl + "getQiniuToken.do").tag(LoginUtil.class).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String message, JSONObject data, String json) throws Exception {
                // getString throws JSONException when "uploadToken" is missing, and nothing is
                // stored then.
                AppPreferenceStore.setUploadToken(data.getString("uploadToken"));
            }
        });
    }

    public static void handleTokenExpired() { refreshUploadToken(); }
    public static void onTokenExpired() { refreshUploadToken(); }
    public static void checkLogin() { refreshUploadToken(); }
    public static void prepare() { refreshUploadToken(); }
    public static void clearLogin() { refreshUploadToken(); }
    public static void logout() { refreshUploadToken(); }
}
