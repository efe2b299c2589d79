/*
 * Adds a modal progress dialog to JsonCallback. The dialog is shown after the request is signed in
 * onBefore and dismissed in onAfter whether the request succeeds or fails. Mapped network errors
 * are shown as toasts.
 */
package com.welvolio.callback;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lzy.okgo.request.BaseRequest;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.BaseProgressDialog;

public abstract class ProgressJsonCallback extends JsonCallback{

    private BaseProgressDialog progressDialog = null;

    /**
     * Each callback owns its own dialog bound to the given activity. Touching outside the dialog
     * does not dismiss it.
     */
    public ProgressJsonCallback(Activity activity){
        progressDialog = new BaseProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessageText("加载数据");
    }

    /**
     * Runs the default constructor first, then replaces its default message with the given text.
     */
    public ProgressJsonCallback(Activity activity,String text){
        this(activity);
        progressDialog.setMessageText(text);
    }

    @Override
    public void onAfter(@Nullable String s, @Nullable Exception e) {
        super.onAfter(s, e);
        Dialog dialog = progressDialog;
        // Dismisses only while the dialog is showing, so an onAfter without a matching show does
        // nothing.
        if(dialog!=null && dialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBefore(BaseRequest request) {
        // super runs first so signing happens before the dialog appears. The isShowing check keeps
        // a reused callback from showing the dialog twice.
        super.onBefore(request);
        Dialog dialog = progressDialog;
        if(dialog!=null && !dialog.isShowing()){
            progressDialog.show();
            progressDialog.startAnim();
        }
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        if(!TextUtils.isEmpty(error)) ToastUtil.show(error);
    }
}
