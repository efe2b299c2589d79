package com.welvolio.view;

import android.app.Dialog;
import android.content.Context;

import com.welvolio.R;

/**
 * Base of the app's dialogs: keeps the context and shows a message in an AlertDialog.
 */
public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context) {
        // Defaults to the app's SvAlertDialogStyle theme when the caller passes none.
        this(context, R.style.SvAlertDialogStyle);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Builds a new AlertDialog on each call from the stored context, titled 提示, with a 确定 button
     * that has no click handler.
     */
    public void showAlertDialog(String msg) {
        new AlertDialog(context).builder().setTitle("提示").setMsg(msg)
                .setPositiveButton("确定", null).show();
    }
}
