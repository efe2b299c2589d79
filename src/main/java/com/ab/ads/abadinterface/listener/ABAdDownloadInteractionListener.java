package com.ab.ads.abadinterface.listener;

/**
 * Adds file download success and failure callbacks to the ad interaction callbacks it inherits.
 */
public interface ABAdDownloadInteractionListener extends ABAdInteractionListener {

    /**
     * 文件下载成功
     */
    void loadFileSuccessed();

    /**
     * 文件下载失败
     *
     * @param code
     * @param message
     */
    void loadFileFailed(int code, String message);
}
