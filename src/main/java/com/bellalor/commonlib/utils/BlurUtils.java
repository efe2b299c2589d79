/*
 * Reads a single frame from a remote http(s) address or a local path with MediaMetadataRetriever,
 * releasing the retriever on every path.
 */
package com.bellalor.commonlib.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 视频封面
 */
public class BlurUtils {

    /** 取视频第一帧，取不到时返回 null */
    public static Bitmap extractVideoFrame(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Strings starting with http use the overload that takes a header map, which a network
            // source needs; everything else is treated as a local path.
            if (videoUrl != null && videoUrl.startsWith("http")) {
                retriever.setDataSource(videoUrl, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            // Release is guarded so a failure there cannot replace the frame already being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
