/*
 * A dialog type that only passes its context to BaseDialog.
 */
package com.welvolio.activity;

import android.content.Context;

import com.welvolio.view.BaseDialog;

public class OpenWordPlayDialog extends BaseDialog {
    public OpenWordPlayDialog(Context context) {
        super(context);
    }

}
