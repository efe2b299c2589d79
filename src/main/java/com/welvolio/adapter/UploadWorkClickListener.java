/*
 * Positive-button handler of the code 4 prompt, which opens an upload screen chosen by the
 * server's type through ActivityNavigator.startActivityByClass and the adapter's activity. "1"
 * opens AddDynamicActivity, "2" opens AddVideoActivity and "3" opens AddTeletextActivity.
 */
package com.welvolio.adapter;

import android.text.TextUtils;
import android.view.View;

import com.welvolio.activity.AddDynamicActivity;
import com.welvolio.activity.AddTeletextActivity;
import com.welvolio.activity.AddVideoActivity;
import com.welvolio.util.ActivityNavigator;

class UploadWorkClickListener implements View.OnClickListener {
    final SubmitQiangDanCallback callback;
    final String type;

    UploadWorkClickListener(SubmitQiangDanCallback callback, String type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.equals accepts null, so a null type or any other value opens no screen.
        if (TextUtils.equals(type, "1")) {
            ActivityNavigator.startActivityByClass(callback.listener.adapter.activity, AddDynamicActivity.class);
        } else if (TextUtils.equals(type, "2")) {
            ActivityNavigator.startActivityByClass(callback.listener.adapter.activity, AddVideoActivity.class);
        } else if (TextUtils.equals(type, "3")) {
            ActivityNavigator.startActivityByClass(callback.listener.adapter.activity, AddTeletextActivity.class);
        }
    }
}
