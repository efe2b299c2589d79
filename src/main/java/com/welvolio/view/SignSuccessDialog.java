/*
 * Dialog whose views are built in onCreate. tvTitle, tvContent and callBack are protected so that
 * a subclass can reuse the layout and set its own title. The video button dismisses the dialog and
 * then calls clickGuanggao if a callback is set; the close button only dismisses it. setData fills
 * in the texts and so depends on the views that onCreate creates.
 */
package com.welvolio.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;

/**
 * 签到成功: today's points and the rise in the ranking; the button offers the rewarded video
 * that doubles the points.
 */
public class SignSuccessDialog extends BaseDialog {

    public interface CallBack {
        void clickGuanggao();
    }

    protected TextView tvTitle, tvContent;
    protected CallBack callBack;

    public SignSuccessDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sign_success, null);
        setContentView(view);
        tvTitle = (TextView) view.findViewById(R.id.tv_sign_title);
        tvContent = (TextView) view.findViewById(R.id.tv_sign_content);
        view.findViewById(R.id.tv_sign_guanggao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.clickGuanggao();
                }
            }
        });
        view.findViewById(R.id.tv_sign_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Called after show(), once the views exist. */
    public void setData(Activity activity, String signIntegral, String sortUp, CallBack callBack) {
        // Each call replaces the callback, so the video button reports to the one passed most
        // recently.
        this.callBack = callBack;
        // With signIntegral "10" and sortUp "3", the title reads "签到成功 +10积分" and the content
        // reads "排名上升3名".
        tvTitle.setText("签到成功 +" + signIntegral + "积分");
        tvContent.setText("排名上升" + sortUp + "名");
    }
}
