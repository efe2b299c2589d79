package com.welvolio.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;

import org.json.JSONObject;

/**
 * 签到成功: the points the sign-in center awards today (newAwardSignIntegral); the button offers
 * the rewarded video that doubles the points.
 */
public class SignSuccessNewDialog extends BaseDialog {

    public interface CallBack {
        void clickGuanggao();
    }

    private TextView tvTitle, tvContent;
    private CallBack callBack;

    public SignSuccessNewDialog(Activity activity) {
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
    public void setData(Activity activity, JSONObject data, CallBack callBack) {
        this.callBack = callBack;
        tvTitle.setText("签到成功 +" + data.optString("newAwardSignIntegral") + "积分");
    }
}
