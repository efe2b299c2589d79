/*
 * Picks the app's storage root: a "welvolio/" folder on external storage when it is mounted and
 * present, otherwise under the app's internal files directory.
 */
package com.welvolio.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil implements Thread.UncaughtExceptionHandler {

    public static String getStoragePath() {
        // 判断是否有SD卡
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean isExists = Environment.getExternalStorageDirectory().exists();
        String path;
        // Both the mounted state and an existing external directory are required; if either check
        // fails, internal storage is used.
        if (hasSDCard && isExists) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = MyApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        // The result always ends with "/", so callers can append file or folder names directly, as
        // ImageCompressor does.
        path = path + "/" + "welvolio" + "/";
        return path;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Nothing installs this class as a thread's handler; the path helper is its only use.
    }

}
