/*
 * Changes the account's phone number in two requests. The code button sends the typed phone to
 * sendSmsCode.do; the submit button then sends the phone with the received code to changePhone.do.
 * On success the phone is saved locally under "username" and the page closes with RESULT_OK. Both
 * buttons check the phone format first, so neither request goes out with a malformed number.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 修改手机：the new phone gets an SMS code (sendSmsCode.do), the code confirms the change
 * (changePhone.do); the new phone becomes the stored username and RESULT_OK tells InfoActivity.
 */
public class InfoChangePhoneActivity extends BaseActivity {
    private TextView tvOldPhone;
    private EditText edtPhone, edtSmsCode;
    private Button btnSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_change_phone);
        setTitleMessage("修改手机");
        setBackButton();
        // oldPhone is only displayed; it is never sent.
        tvOldPhone.setText("当前手机：" + getIntent().getStringExtra("oldPhone"));
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edtPhone.getText().toString().trim();
                // Checked before any request so no code is asked for an invalid number; the user
                // stays on the page to correct it.
                if (!AppUtils.isValidPhoneNumber(phone)) {
                    ToastUtil.showTip("请输入正确的手机号码");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("phone", phone);
                OkGo.<String>post(MyApplication.baseUrl + "sendSmsCode.do").tag(InfoChangePhoneActivity.this).params(params)
                        .execute(new ProgressJsonCallback(InfoChangePhoneActivity.this, "发送验证码") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject data, String s) throws Exception {
                                // Only a toast: the fields are left as they are and the button
                                // stays usable.
                                showShortToast("发送验证码成功");
                            }
                        });
            }
        });
        setTitleButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the success callback stores this exact value, not whatever the field
                // holds when the reply arrives.
                final String phone = edtPhone.getText().toString().trim();
                String smsCode = edtSmsCode.getText().toString().trim();
                // Validated again because the field may have been edited after the code was sent;
                // the phone sent here is the one typed now.
                if (!AppUtils.isValidPhoneNumber(phone)) {
                    ToastUtil.showTip("请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.showTip("请输入验证码");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("phone", phone);
                params.put("smsCode", smsCode);
                OkGo.<String>post(MyApplication.baseUrl + "changePhone.do").tag(InfoChangePhoneActivity.this).params(params)
                        .execute(new ProgressJsonCallback(InfoChangePhoneActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject data, String s) throws Exception {
                                // Stored before finishing so later readers of "username" already
                                // see the new number.
                                AppPreferenceStore.putString("username", phone);
                                ToastUtil.show("修改手机成功");
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
            }
        });
    }
}
