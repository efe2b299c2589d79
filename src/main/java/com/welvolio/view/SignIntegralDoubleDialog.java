package com.welvolio.view;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 积分翻倍成功: shown after a rewarded video has doubled the sign-in points; its button offers
 * another video.
 */
public class SignIntegralDoubleDialog extends SignSuccessDialog {

    public SignIntegralDoubleDialog(Activity activity) {
        super(activity);
    }

    /** Called after show(), once the views exist. */
    public void setData(Activity activity, JSONObject data, CallBack callBack) {
        this.callBack = callBack;
        // Only the title changes here; tvContent keeps the layout's own text.
        tvTitle.setText("签到积分翻倍成功");
    }
}
