/*
 * Sends HTTP GET or POST requests through HttpURLConnection and reports the outcome to a
 * ResponseListener. request turns null header and parameter maps into empty ones, and when an
 * ABAdRequestParams is given it records the arguments in it and swaps one parameter for an
 * AES-encrypted, URL-encoded token built from two other parameters, a timestamp and a random
 * suffix; it then hands execute to TaskExecutor. execute builds the URL or body, treats only HTTP
 * 200 as success, and delivers the body, saves it as a file or reports an error. Requests carrying
 * ABAdRequestParams are retried through retryLater, which counts attempts in that object and
 * re-enters request after a delay on mainHandler.
 */
package com.ab.ads.net.callback;

import android.os.Handler;

import decoder.StringDecoder4;

import com.ab.ads.download.AesEncryptor;
import com.ab.ads.download.DeviceRequestInfo;
import com.ab.ads.download.TaskExecutor;
import com.ab.ads.entity.ABAdRequestParams;
import com.bellalor.commonlib.utils.ABLogUtils;
import com.google.gson.ab.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {

    /**
     * Compared with equals in execute; any method string not equal to METHOD_GET is sent as a POST
     * with a body.
     */
    public static String METHOD_GET = StringDecoder4.decode(new byte[]{}, "");

    public static String METHOD_POST = StringDecoder4.decode(new byte[]{}, "");

    /**
     * Created with the looper of the thread that first initializes HttpClient; retryLater posts
     * its delayed retries there.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Entry point for every call in RequestBase; a non-null requestParams turns on the encrypted
     * token and retries, while null gives a single plain attempt.
     */
    public static void request(final int requestCode, final String method,
                               final int timeout, final boolean isDownload,
                               final String downloadFilePath, final String downloadFileName,
                               final String urlString,
                               HashMap<String, String> tmpHeaders,
                               final HashMap<String, Object> originParams,
                               final ResponseListener listener, final Object attach,
                               final ABAdRequestParams requestParams) {
        
        // Null maps become empty ones so execute and retryLater can read and write them; a
        // non-null map is the caller's own and is changed in place.
        final HashMap<String, String> headers;
        if (tmpHeaders == null)
            headers = new HashMap<>();
        else
            headers = tmpHeaders;

        final HashMap<String, Object> params;
        if (originParams == null)
            params = new HashMap<>();
        else
            params = originParams;
        
        // Every argument is copied into the record, but execute and retryLater read back only its
        // post and retry counts.
        if (requestParams != null) {
            requestParams.setRequestCode(requestCode);
            requestParams.setRequestMethod(method);
            requestParams.setTimeout(timeout);
            requestParams.setDownload(isDownload);
            requestParams.setFilePath(downloadFilePath);
            requestParams.setFileName(downloadFileName);
            requestParams.setUrlString(urlString);;
            requestParams.setHeaders(headers);
            requestParams.setListener(listener);
            requestParams.setAttach(attach);
            
            Object firstPart = params.get(StringDecoder4.decode(new byte[]{}, ""));

            Object secondPart = params.get(StringDecoder4.decode(new byte[]{}, ""));

            // The token text joins two parameter values, the current time in milliseconds and a
            // random suffix with decoded strings; a missing value contributes the text null, and
            // since the time changes, each call, retries included, encrypts a different token.
            String value = firstPart + StringDecoder4.decode(new byte[]{}, "")
                    + secondPart
                    + StringDecoder4.decode(new byte[]{}, "") + System.currentTimeMillis()
                    + StringDecoder4.decode(new byte[]{}, "")
                    + DeviceRequestInfo.generateRandomSuffix();

            // One entry is removed and the URL-encoded ciphertext is put under a decoded key; if
            // the encoding is unsupported, the trace is printed and the map is stored without the
            // new entry.
            try {
                params.remove(StringDecoder4.decode(new byte[]{}, ""));
                params.put(StringDecoder4.decode(new byte[]{}, ""), URLEncoder
                        .encode(AesEncryptor.encrypt(value, AesEncryptor.buildKey()),
                                StringDecoder4.decode(new byte[]{}, "")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            requestParams.setParams(params);
        }
        
        final ABAdRequestParams finalRequestParams = requestParams;
        // execute runs inside TaskExecutor with the normalized maps and the filled record.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(requestCode, method,
                        timeout, isDownload,
                        downloadFilePath, downloadFileName,
                        urlString,
                        headers,
                        params,
                        listener, attach, finalRequestParams);
            }
        });
    }

    /**
     * Writes the whole byte array as a file named downloadFileName inside filePath, replacing any
     * file of that name.
     */
    private static void saveFile(String filePath, String downloadFileName, byte[] bytes) throws IOException {
        File filedir = new File(filePath);
        if (!filedir.exists()) {
            // mkdir makes only the last directory level; if a parent is missing, the
            // FileOutputStream below throws and execute treats it as a failed request.
            filedir.mkdir();
        }
        File file = new File(filedir + File.separator + downloadFileName);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(bytes);
        fileOutputStream.close();
    }
    
    /**
     * Runs one attempt on the calling thread: builds the URL or body, sends it, and routes the
     * outcome to the listener or to retryLater. Calling it directly skips the token step done in
     * request.
     */
    public static void execute(final int requestCode, final String method,
                               final int timeout, final boolean isDownload,
                               final String downloadFilePath, final String downloadFileName,
                               final String urlString,
                               HashMap<String, String> headers,
                               HashMap<String, Object> originParams,
                               ResponseListener listener, Object attach, ABAdRequestParams requestParams) {

        URL url;
        HttpURLConnection connection = null;
        try {
            // GET requests carry their parameters in the query string
            if (method.equals(METHOD_GET)) {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(urlString);
                if (originParams != null) {
                    boolean hasDone = false;
                    // Null values are skipped here, and each value is cast to String, so a value
                    // of any other type throws ClassCastException and ends up as error type 4.
                    for (Map.Entry<String, Object> entry : originParams.entrySet()) {
                        if(entry.getValue() == null)
                            continue;
                    	// The first kept entry is preceded by one decoded string and later entries
                    	// by another, each followed by its key, a decoded string and the encoded
                    	// value.
                    	if (!hasDone) {
                            urlBuilder.append( StringDecoder4.decode(new byte[]{}, ""));
                            urlBuilder.append(entry.getKey());
                            urlBuilder.append( StringDecoder4.decode(new byte[]{}, ""));
                            urlBuilder.append(URLEncoder.encode((String)entry.getValue(), StringDecoder4.decode(new byte[]{}, "")));

                            hasDone = true;
                        } else {
                            urlBuilder.append( StringDecoder4.decode(new byte[]{}, ""));
                            urlBuilder.append(entry.getKey());
                            urlBuilder.append( StringDecoder4.decode(new byte[]{}, ""));
                            urlBuilder.append(URLEncoder.encode((String)entry.getValue(), StringDecoder4.decode(new byte[]{}, "")));
                        }
                    }
                }
                url = new URL(urlBuilder.toString());
            } else {
                url = new URL(urlString);
            }

            connection = (HttpURLConnection) url.openConnection();
            // The same timeout, in milliseconds, bounds both connecting and each read; 5000 allows
            // five seconds for each.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // Caller headers are added first; the JSON branch below then sets four properties of
            // its own, which replace any caller value under the same name.
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.addRequestProperty(e.getKey(), e.getValue());
                }
            }

            if (method.equals(METHOD_GET)) {
                connection.setRequestMethod( StringDecoder4.decode(new byte[]{}, ""));
            } else {
                connection.setRequestMethod( StringDecoder4.decode(new byte[]{}, ""));
                connection.setDoInput(true);
                connection.setDoOutput(true);

                StringBuilder sbParams = new StringBuilder();
                // these request codes send their parameters as a JSON body
                if ((requestCode == 112 || requestCode == 123)) {
                    // The whole parameter map, token included, is serialized with Gson and logged
                    // before it is written.
                    final String outParams = new Gson().toJson(originParams);
                    ABLogUtils.error(StringDecoder4.decode(new byte[]{}, ""),
                            StringDecoder4.decode(new byte[]{}, "")
                                    + outParams, true);

                    connection.setRequestProperty( StringDecoder4.decode(
                            new byte[]{}, ""),
                            StringDecoder4.decode(
                                    new byte[]{}, ""));
                    connection
                            .setRequestProperty(
                                    StringDecoder4.decode(new byte[]{}, ""),
                                    StringDecoder4.decode(new byte[]{}, ""));
                    connection
                            .setRequestProperty(
                                    StringDecoder4.decode(new byte[]{}, ""),
                                    StringDecoder4.decode(new byte[]{}, ""));
                    connection
                            .setRequestProperty(StringDecoder4.decode(new byte[]{}, ""),
                                    StringDecoder4.decode(new byte[]{}, ""));

                    // The body bytes use the platform default charset of String.getBytes.
                    OutputStream os = connection.getOutputStream();
                    os.write(outParams.getBytes());
                    os.flush();
                    os.close();
                } else {
                    // Unlike the GET branch, an entry with a null value keeps its key with an
                    // empty value, so a null under key k still adds k and a decoded string to the
                    // body.
                    if (originParams != null) {
                        boolean hasDone = false;
                        for (Map.Entry<String, Object> entry : originParams.entrySet()) {
                            if(!hasDone) {
                                sbParams.append(entry.getKey());
                                sbParams.append( StringDecoder4.decode(new byte[]{}, ""));
                                sbParams.append(entry.getValue() == null ? "" :
                                        URLEncoder.encode((String)entry.getValue(), StringDecoder4.decode(new byte[]{}, "")));
                                hasDone = true;
                            } else {
                                sbParams.append( StringDecoder4.decode(new byte[]{}, ""));
                                sbParams.append(entry.getKey());
                                sbParams.append( StringDecoder4.decode(new byte[]{}, ""));
                                sbParams.append(entry.getValue() == null ? "" :
                                        URLEncoder.encode((String)entry.getValue(), StringDecoder4.decode(new byte[]{}, "")));
                            }
                        }
                    }

                    OutputStream outputStream = connection.getOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                    bos.write(sbParams.toString().getBytes());
                    bos.flush();
                    bos.close();
                    outputStream.close();
                }
            }

            // Only status 200 counts as success; 201 or 204, for example, take the error branch
            // below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                if (requestParams != null) {
                    ABLogUtils.errorCaller(StringDecoder4.decode(new byte[]{}, "")
                            + requestParams.getPostCount(), true);
                }

                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The full body is collected in memory in 1 KB chunks before anything is
                // delivered.
                byte[] buf = new byte[1024];
                int length = 0;
                while ((length = bis.read(buf)) != -1) {
                    bos.write(buf, 0, length);
                }

                bis.close();
                is.close();
                final byte[] bytes = bos.toByteArray();
                // With no listener nothing is delivered, and a download is not saved either.
                if (listener != null) {
                    // Without a record, every 200 reaches the listener; with one, only an attempt
                    // made while the post count is still 0 does, so a success on a retry is not
                    // reported.
                    if (requestParams == null) {
                        if (isDownload) {
                            // The download is saved before onSuccess, which then gets an empty
                            // response and isFile true; a save failure goes to the catch block
                            // instead.
                            saveFile(downloadFilePath, downloadFileName, bytes);
                            listener.onSuccess(requestCode, attach, "", true);
                        } else {
                            listener.onSuccess(requestCode, attach, new String(bytes), false);
                        }
                    } else {
                        if (requestParams.getPostCount() == 0) {
                            if (isDownload) {
                                saveFile(downloadFilePath, downloadFileName, bytes);
                                listener.onSuccess(requestCode, attach, "", true);
                            } else {
                                listener.onSuccess(requestCode, attach, new String(bytes), false);
                            }
                        }
                    }
                }
            } else {
                ABLogUtils.debugCaller(url + StringDecoder4.decode(new byte[]{}, "")
                        + connection.getResponseCode(), false);
                ABLogUtils.debugCaller(StringDecoder4.decode(new byte[]{}, "")+connection.getResponseMessage(), false);
                // For a non-200 reply, type is the HTTP status, for example 404, rather than one
                // of the 1 to 4 exception codes.
                if (requestParams == null) {
                    listener.onError(requestCode, attach,
                            connection.getResponseCode(), new Exception(connection.getResponseMessage() + ""));
                } else {
                    // retryLater runs before the count check, so when retries remain the count is
                    // already 1 and the listener is not called; only with retryCount 0 does
                    // onError fire here.
                    retryLater(requestCode, method, timeout, isDownload, downloadFilePath, downloadFileName, urlString, 
                            headers, originParams, listener, attach, requestParams);
                    if (requestParams.getPostCount() == 0 && listener != null) {
                        listener.onError(requestCode, attach,
                                connection.getResponseCode(), new Exception(connection.getResponseMessage() + ""));
                    }
                }
            }
        } catch (Exception e) {
            if (requestParams == null) {
                if (listener != null) {
                    // The order matters: MalformedURLException and SocketTimeoutException are
                    // IOException subclasses, so they are tested first; the codes are 1 malformed
                    // URL, 2 timeout, 3 other I/O, 4 anything else.
                    if (e instanceof MalformedURLException) {
                        listener.onError(requestCode, attach, 1, e);
                    } else if (e instanceof SocketTimeoutException) {
                        listener.onError(requestCode, attach, 2, e);
                    } else if (e instanceof IOException) {
                        listener.onError(requestCode, attach, 3, e);
                    } else {
                        listener.onError(requestCode, attach, 4, e);
                    }
                }
            } else {
                // Same rule as for a non-200 reply: schedule a retry first, then report only if
                // the count is still 0.
                retryLater(requestCode, method, timeout, isDownload, downloadFilePath, downloadFileName, urlString,
                        headers, originParams, listener, attach, requestParams);
                if (requestParams.getPostCount() == 0 && listener != null) {
                    ABLogUtils.errorCaller(StringDecoder4.decode(new byte[]{}, ""), true);

                    if (e instanceof MalformedURLException) {
                        listener.onError(requestCode, attach, 1, e);
                    } else if (e instanceof SocketTimeoutException) {
                        listener.onError(requestCode, attach, 2, e);
                    } else if (e instanceof IOException) {
                        listener.onError(requestCode, attach, 3, e);
                    } else {
                        listener.onError(requestCode, attach, 4, e);
                    }
                }
            }
            
        } finally {
            // The connection is released on every path, including after a retry has been
            // scheduled.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
    /**
     * Schedules one more attempt unless postCount has reached retryCount. With retryCount 2, the
     * first failure moves the count 0 to 1, the second 1 to 2, and the third stops, so at most
     * three attempts are made.
     */
    private static void retryLater(final int requestCode, final String method,
                                   final int timeout, final boolean isDownload,
                                   final String downloadFilePath, final String downloadFileName,
                                   final String urlString,
                                   final HashMap<String, String> headers,
                                   final HashMap<String, Object> originParams,
                                   final ResponseListener listener, final Object attach, 
                                   final ABAdRequestParams requestParams) {
        // resend the request after three seconds, at most retryCount times
        if (requestParams.getPostCount() >= requestParams.getRetryCount()) {
            return;
        }
        // The count is raised now, not when the retry runs, so the check in execute right after
        // this call already sees the new value.
        requestParams.setPostCount(requestParams.getPostCount() + 1);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ABLogUtils.errorCaller(StringDecoder4.decode(new byte[]{}, "") + urlString, true);
                // Before re-sending, a decoded entry is added to the caller's parameter map, which
                // request then holds alongside a freshly built token.
                originParams.put(StringDecoder4.decode(new byte[]{}, ""),
                        StringDecoder4.decode(new byte[]{}, ""));
                // Going back through request rather than execute rebuilds the token and hands the
                // attempt to TaskExecutor again.
                request(requestCode, method, timeout, isDownload,
                        downloadFilePath, downloadFileName, urlString,
                        headers, originParams, listener, attach, requestParams);
            }
        }, 3000);
    }
}
