/*
 * Builds a vertical two-button dialog in code and passes Save and Cancel taps to an optional
 * callback. The buttons do not dismiss the dialog, so the callback has to.
 */
package com.ab.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 落地页长按图片时的"保存图片 / 取消"对话框
 */
public class SaveImgDialog extends Dialog {

    public interface SaveImgCallback {
        void onSave();

        void onCancel();
    }

    /**
     * Read at click time, so it may be set after construction; while it is null taps are ignored.
     */
    private SaveImgCallback callback;

    public SaveImgDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button save = new Button(activity);
        save.setText("保存图片");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onSave();
            }
        });
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCancel();
            }
        });
        root.addView(save);
        root.addView(cancel);
        setContentView(root);
    }

    public void setCallback(SaveImgCallback callback) {
        this.callback = callback;
    }
}
