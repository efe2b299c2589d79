/*
 * Handles a broadcast about one DownloadManager download: it reads a download id from the intent,
 * queries DownloadManager for that id and branches on the row's status. Paused, pending, failed
 * and running states are only logged. On success it reads the file's location from the row,
 * reduces it to a bare file name, and moves the file to a path under the app's external cache
 * directory, deleting any file already there first. It then logs whether the rename worked. All
 * work runs synchronously inside onReceive.
 */
package com.ab.ads.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import decoder.StringDecoder2;

import com.bellalor.commonlib.utils.Logger;

import java.io.File;

public class DownloadMangerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleDownloadResult(context, intent);
    }

    private void handleDownloadResult(Context context, Intent intent) {
        //获取下载的文件id
        long downloadId = intent.getLongExtra(
                StringDecoder2.decode(new byte[]{}, ""), -1);
        // The query is narrowed to the single id read above, so the cursor holds at most one row;
        // an intent without the extra queries id -1.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager dm = (DownloadManager) context
                .getSystemService(StringDecoder2.decode(new byte[]{}, ""));
        Cursor c = dm.query(query);
        // An empty cursor skips all handling, and the cursor is then left open, since close is
        // only reached inside this branch.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(StringDecoder2.decode(new byte[]{}, "")));

            switch (status) {

                case DownloadManager.STATUS_PAUSED:
                    Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, ""), true);

                    break;
                case DownloadManager.STATUS_PENDING:
                    Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, ""), true);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, ""), true);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, ""), true);
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:

                    Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                            StringDecoder2.decode(new byte[]{}, ""), true);//下载完成

                    // The column value read here is reworked in one of two ways below, depending
                    // on the platform level.
                    String filenamePath = c.getString(c
                            .getColumnIndex(StringDecoder2.decode(new byte[]{}, "")));

                    //6.0适配
                    if (Build.VERSION.SDK_INT > 23) {
                        Uri downloadUri = Uri.parse(filenamePath);
                        filenamePath = downloadUri.getPath();
                    } else {
                        filenamePath = c.getString(c
                                .getColumnIndex(StringDecoder2.decode(new byte[]{}, "")));
                    }
                    // Keeps the text after the last separator; if the separator is absent,
                    // lastIndexOf gives -1, so the +1 yields 0 and the whole path is kept.
                    String fileName = filenamePath.substring(filenamePath.lastIndexOf(StringDecoder2.decode(new byte[]{}, "")) + 1);

                    if (fileName.contains(StringDecoder2.decode(new byte[]{}, ""))) {
                        // Cuts the name at the last occurrence of the decoded marker, dropping the
                        // marker and everything after it.
                        fileName = fileName.substring(0, fileName.lastIndexOf(StringDecoder2.decode(new byte[]{}, "")));
                    }
                    String apkPath = context.getExternalCacheDir().getAbsolutePath() + StringDecoder2.decode(new byte[]{}, "");
                    File finalFile = new File(apkPath + StringDecoder2.decode(new byte[]{}, "") + fileName);
                    File oldFile = new File(filenamePath);

                    // When the computed target already equals the current path, ignoring case, the
                    // file stays in place and is only logged.
                    if (finalFile.getPath().equalsIgnoreCase(oldFile.getPath())) {
                        Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                                StringDecoder2.decode(new byte[]{}, "") + oldFile.getAbsolutePath(), true);
                    } else {
                        if (finalFile.exists()) {
                            // A stale file at the target is removed first so the rename does not
                            // meet an existing destination; renameTo reports failure as false
                            // rather than throwing.
                            finalFile.delete();
                        }
                        boolean result = oldFile.renameTo(finalFile);
                        Logger.error(StringDecoder2.decode(new byte[]{}, ""),
                                StringDecoder2.decode(new byte[]{}, "") + result + StringDecoder2.decode(new byte[]{}, "") + oldFile.getAbsolutePath() +
                                        StringDecoder2.decode(new byte[]{}, "") + finalFile.getAbsolutePath(), true);
                    }
                    break;
            }
            c.close();
        }
    }
}
