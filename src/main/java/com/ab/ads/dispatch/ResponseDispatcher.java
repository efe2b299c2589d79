/*
 * Turns network callbacks into ResultListener calls delivered on the Android main thread. The
 * constructor builds an internal ResponseListener and a main-looper Handler, and both onError and
 * onSuccess post a Runnable that reads the listener field when it runs. onSuccess parses the
 * message as JSON, compares one field with 200 and routes the payload by response code. Errors, a
 * non-matching or missing parse result and exceptions each end in fail, with 406, the value read
 * from the JSON or 0, and 405 as error codes.
 */
package com.ab.ads.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import codec.StringDecoder;

import com.ab.ads.net.callback.ResponseListener;
import com.ab.ads.callback.ResultListener;
import com.bellalor.commonlib.utils.JsonUtils;
import com.bellalor.commonlib.utils.LogUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class ResponseDispatcher {
    /**
     * Built once in initCallback; every call on it is forwarded through handler to listener.
     */
    protected ResponseListener callback;
    protected ResultListener listener;
    /**
     * Bound to the main looper, so listener methods run on the UI thread whichever thread the
     * network callback arrives on.
     */
    protected Handler handler;

    public ResponseDispatcher(ResultListener listener) {
        this.listener = listener;
        LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
        // initCallback runs before handler is assigned; the anonymous listener reads the field
        // only when a callback fires, which happens after the constructor has set it.
        initCallback();
        LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
        handler = new Handler(Looper.getMainLooper());

        LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
    }

    private void initCallback() {
        callback = new ResponseListener() {
            @Override
            public void onError(final int code, Object data, final int errorCode, final Exception exception) {
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "") + errorCode + StringDecoder.decode(new byte[]{}, "") + exception.getMessage(), true);

                // Nothing is posted while handler is null, so the listener is not called at all in
                // that case.
                if (handler != null) {
                    LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "") + errorCode + StringDecoder.decode(new byte[]{}, "") + exception.getMessage() + exception.toString() + Arrays.toString(exception.getStackTrace()), true);
                                // Every error that reaches the listener arrives as fail with error
                                // code 406, the original response code, the data and the
                                // exception.
                                listener.fail(406, StringDecoder.decode(new byte[]{}, ""), code, data, exception);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final int code, final Object data, final String message, final boolean skipParse) {
                LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                if (handler != null) {
                    LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, ""), true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener field is read once into a local for the null check and
                            // the response calls; the fail branches read the field again.
                            ResultListener resultListener = listener;
                            if (resultListener != null) {
                                try {
                                    // With skipParse set, the message is not parsed and response
                                    // receives an empty string as its payload.
                                    if (!skipParse) {
                                        LogUtils.errorCaller(StringDecoder.decode(new byte[]{}, "") + message + StringDecoder.decode(new byte[]{}, "") + code, true);
                                        final JSONObject jsonObj = JsonUtils.parseJson(message);
                                        int encode = 200;
                                        String responseMsg = "";
                                        // Response code 111 bypasses the 200 comparison and passes
                                        // the whole parsed object to response.
                                        if (code == 111) {
                                            resultListener.response(code, jsonObj, "", data);
                                        } else if (jsonObj != null && encode == jsonObj.optInt(StringDecoder.decode(new byte[]{}, ""))) {
                                            // In the matching branch the payload depends on the
                                            // code: 104 gets an object member, 112 an array
                                            // member, any other code an object member;
                                            // optJSONObject and optJSONArray return null rather
                                            // than throwing when the member is absent or of
                                            // another type.
                                            if (code == 104) {
                                                if (jsonObj.get(StringDecoder.decode(new byte[]{}, "")) == null) {
                                                    listener.fail(407, StringDecoder.decode(new byte[]{}, ""), code, data, new Exception());
                                                    return;
                                                } else {
                                                    resultListener.response(code, jsonObj.optJSONObject(StringDecoder.decode(new byte[]{}, "")), "", data);
                                                }
                                            } else if (code == 112) {
                                                resultListener.response(code, jsonObj.optJSONArray(StringDecoder.decode(new byte[]{}, "")), "", data);
                                            } else {
                                                resultListener.response(code, jsonObj.optJSONObject(StringDecoder.decode(new byte[]{}, "")), "", data);
                                            }
                                        } else {
                                            // When parsing yields no object, fail receives error
                                            // code 0, an empty message, the response code and
                                            // data; otherwise the code and text are read from the
                                            // JSON.
                                            if (jsonObj != null) {
                                                // These locals shadow the outer message and code
                                                // only inside this block; the fail call below still
                                                // passes the outer response code.
                                                String message = jsonObj.optString(StringDecoder.decode(new byte[]{}, ""));
                                                int code = jsonObj.optInt(StringDecoder.decode(new byte[]{}, ""));
                                                encode = code;
                                                responseMsg = message;
                                            } else {
                                                encode = 0;
                                            }
                                            listener.fail(encode, responseMsg, code, data, new Exception());
                                        }
                                    } else {
                                        resultListener.response(code, "", "", data);
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing or while calling response ends
                                    // in fail with error code 405, the response code, data and the
                                    // caught exception.
                                    LogUtils.error(StringDecoder.decode(new byte[]{}, ""), Log.getStackTraceString(e), false);
                                    listener.fail(405, StringDecoder.decode(new byte[]{}, ""), code, data, e);
                                }
                            }
                        }
                    });
                }
            }
        };
    }

}
