/*
 * Confirmation dialog for an agreement. One button only closes it, a link opens the agreement page
 * through AppUtils, and the confirm button closes it and then calls the CallBack. setmActivity
 * supplies the activity for the link, and setCallBack must be set before confirm is tapped,
 * because the callback is called without a null check.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.welvolio.R;
import com.welvolio.util.AppUtils;

public class VipXieyiConfirmDialog extends BaseDialog {

    private Context mContext;
    private Activity mActivity;

    private CallBack callBack;

    /**
     * Applies ActionSheetDialogStyle whatever themeResId is given, and unlike the one-argument
     * constructor it leaves back-press and outside-tap cancelling on.
     */
    public VipXieyiConfirmDialog(Context ctx, int themeResId) {
        super(ctx, R.style.ActionSheetDialogStyle);
        mContext = ctx;

    }

    public VipXieyiConfirmDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
        // With both turned off, only the dialog's buttons can close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_vip_xieyi_confirm, null);
        setContentView(view);

        view.findViewById(R.id.tv_not_show_it).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });

        //查看会员协议
        view.findViewById(R.id.tv_xieyi_name).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Uses the activity from setmActivity, not the dialog's own context.
                        AppUtils.startUriActivity(mActivity, Uri.parse("https://www.site.example/vip_xieyi.html"));
                    }
                });

        view.findViewById(R.id.tv_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The dialog is dismissed before the callback runs, so the callback sees
                        // it already closed.
                        dismiss();
                        callBack.confirm();
                    }
                });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public interface CallBack {
        void confirm();
    }


}
