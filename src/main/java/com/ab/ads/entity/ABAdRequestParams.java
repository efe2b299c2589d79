/*
 * Holds the settings for one network request: target URL, request method, headers, body
 * parameters, download file path and name, timeout, retry limit and per-retry delays. It also
 * carries a ResponseListener for the result, a request code, and an attach object that travels
 * with the request. It is a mutable bean filled through setters. postCount holds the running retry
 * count next to the retryCount limit, and getMillis turns a count into a wait time taken from a
 * delay list such as delayMillis.
 */
package com.ab.ads.entity;

import com.ab.ads.net.callback.ResponseListener;

import java.util.HashMap;
import java.util.List;

public class ABAdRequestParams {

    /**
     * 请求地址
     */
    private String urlString;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 是否下载
     */
    private boolean download;

    /**
     * 参数
     */
    private HashMap<String, Object> params;

    /**
     * 请求超时
     */
    private int timeout;

    /**
     * 重试次数
     */
    private int retryCount;

    /**
     * 重试计数器
     */
    private int postCount;

    /**
     * 间隔时间
     */
    private List<Long> delayMillis;

    /**
     * 请求头
     */
    private HashMap<String, String> headers;

    /**
     * 请求code
     */
    private int requestCode;

    /**
     * 请求结果回调
     */
    private ResponseListener listener;

    /**
     * 附带数据
     */
    private Object attach;

    /**
     * Plain flag read by isSendHandler and set by setSendHandler; it is false until set.
     */
    private boolean isSendHandler;

    /**
     * 请求类型
     */
    private String requestMethod;

    public Object getAttach() {
        return attach;
    }

    public void setAttach(Object attach) {
        this.attach = attach;
    }

    public List<Long> getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(List<Long> delayMillis) {
        this.delayMillis = delayMillis;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the delay for retry number count, counting from 0. It falls back to 3000 when list is
     * null or empty, and reuses the last entry once count runs past the end. With list [1000,
     * 2000, 5000], count 0 gives 1000, count 2 gives 5000, and count 7 also gives 5000 because 7 +
     * 1 > 3 selects index 2. It reads only its arguments, not the delayMillis field, so callers
     * pass the list in themselves. A negative count reaches list.get with a negative index and
     * throws IndexOutOfBoundsException.
     */
    public Long getMillis(int count, List<Long> list) {
        if (null == list || list.size() == 0) {
            return 3000L;
        }
        int index;
        if (count + 1 > list.size()) { // 重试次数大于设置的参数
            index = list.size() - 1;
        } else {
            index = count;
        }
        return list.get(index);
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    /**
     * postCount is only stored here. Nothing in this class compares it with retryCount, so any
     * limit check happens in the code that drives the retries.
     */
    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isSendHandler() {
        return isSendHandler;
    }

    public void setSendHandler(boolean sendHandler) {
        isSendHandler = sendHandler;
    }
}
