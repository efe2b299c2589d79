/*
 * Writes one image to app storage and shows a toast with the outcome. The source can be either a
 * data URI holding base64 bytes or a URL that is fetched with HttpURLConnection.
 */
package com.ab.ads.download;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.bellalor.commonlib.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 落地页长按保存图片：网络图片或 data:image 的 base64 图片存到图片目录（调用方已在子线程）
 */
public class ImageSaver {

    public static void saveImage(String src, Activity activity) {
        if (TextUtils.isEmpty(src) || activity == null) {
            return;
        }
        // Uses the app-specific external Pictures directory, and falls back to internal storage
        // when that call returns null, as it does when external storage is unavailable.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // The name comes from the current milliseconds, so two saves in the same millisecond would
        // share a file. The extension is always .jpg, whatever the real format is.
        File file = new File(dir, "ad_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (src.startsWith("data:")) {
                // Everything after the first comma is decoded as base64. With no comma, indexOf
                // gives -1 and the whole string, prefix included, is decoded.
                out.write(Base64.decode(src.substring(src.indexOf(',') + 1), Base64.DEFAULT));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies the body in 8 KB chunks until read returns -1.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
            }
            ToastUtils.getInstance().showShortToast("图片已保存到 " + file.getAbsolutePath());
        } catch (Exception e) {
            // By the time this runs, try-with-resources has already closed the stream. Any
            // failure, whether network, decoding or I/O, deletes the partial file.
            file.delete();
            ToastUtils.getInstance().showShortToast("图片保存失败");
        }
    }
}
