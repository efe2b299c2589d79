package com.welvolio.view;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 签到成功: the points the sign-in center awards today (newAwardSignIntegral); the button offers
 * the rewarded video that doubles the points.
 */
public class SignSuccessNewDialog extends SignSuccessDialog {

    public SignSuccessNewDialog(Activity activity) {
        super(activity);
    }

    /** Called after show(), once the views exist. */
    public void setData(Activity activity, JSONObject data, CallBack callBack) {
        this.callBack = callBack;
        // A missing newAwardSignIntegral leaves the number out of the title; data itself must not
        // be null.
        tvTitle.setText("签到成功 +" + data.optString("newAwardSignIntegral") + "积分");
    }
}
