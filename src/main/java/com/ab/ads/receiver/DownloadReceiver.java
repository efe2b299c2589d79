/*
 * Forwards a broadcast to the DownloadService passed in at construction: when the intent's action
 * matches a decoded name, it reads a long extra (0 if absent) and hands that id to
 * onDownloadComplete, which does the actual work.
 */
package com.ab.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import decoder.StringDecoder2;

import com.ab.ads.service.DownloadService;

/**
 * 接收下载完成事件广播
 */
public class DownloadReceiver extends BroadcastReceiver {

    private DownloadService downloadService;

    public DownloadReceiver(DownloadService downloadService) {
        this.downloadService = downloadService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(StringDecoder2.decode(new byte[]{}, ""))) {
            downloadService.onDownloadComplete(intent.getLongExtra(
                    StringDecoder2.decode(new byte[]{}, ""), 0));
        }
    }
}
