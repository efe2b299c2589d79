/*
 * Shows a bare dialog whose only content is a spinning ProgressBar; back presses and outside taps
 * cannot dismiss it.
 */
package com.ab.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * 视频广告页的加载中对话框
 */
public class ABRVDialog extends Dialog {

    public ABRVDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
