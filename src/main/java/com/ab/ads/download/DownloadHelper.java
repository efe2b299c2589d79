/*
 * A static-only holder, and loadDownloadIds is an empty method that callers can invoke with no
 * effect.
 */
package com.ab.ads.download;

/**
 * 下载相关：视频缓存目录名；SDK 不在两次启动之间保存下载任务，没有要恢复的下载
 */
public class DownloadHelper {
    /** 外部缓存目录下的视频缓存子目录 */
    public static final String cacheDirSuffix = "/abvideo";

    public static void loadDownloadIds() {
    }
}
