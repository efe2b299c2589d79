/*
 * Dialog that cannot be dismissed by the back key or by tapping outside, so the user must pick one
 * of its two buttons. The layout is inflated in onCreate. Each button dismisses the dialog and
 * then reports the choice to the callback: "cancel" calls refuse and "button_yes" calls agree.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.welvolio.R;

/**
 * Asked after the privacy policy was refused: agree after all, or look around as a guest.
 */
public class PrivacyYoukeDialog extends BaseDialog {
    private Context mContext;
    private Activity mActivity;
    private CallBack callBack;

    public PrivacyYoukeDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.mContext = context;
        // setCancelable(false) ignores the back key and setCanceledOnTouchOutside(false) ignores
        // taps outside the window, so only the buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_youke, null);
        setContentView(contentView);
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // callBack is used without a null check, so setCallBack must have been called
                // before either button can be tapped.
                callBack.refuse();
            }
        });
        contentView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.agree();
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
        void agree();

        void refuse();
    }
}
