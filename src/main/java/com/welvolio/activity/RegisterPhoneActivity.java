/*
 * Runs the first step of registration: the user enters a mobile number, requests an SMS code, then
 * submits the number and code to the server for checking. The send button posts sendSmsCode.do. On
 * code 1 it locks the phone field and starts TimeRunnable on baseHandler, which counts down once
 * per second and then turns the button into a resend button and shows the no-code link. The next
 * button posts checkSmsCode.do. On code 1 it opens RegisterInfoActivity with the phone number and
 * closes this screen. Both buttons check the number with isMobileNO first, and time and runnable
 * are shared by the send callback, the countdown and onDestroy.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.vodplayer.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseActivity {

    private EditText edtPhone, edtSmsCode;
    @ID("btn_next")
    private Button btnNext;
    @ID("btn_sendcode")
    private Button btnSendCode;
    private View lBottom;
    private TextView tvXieYi, tvYinSi, tvNoCode;
    /**
     * 按手机规则验证手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // matches() needs the whole string to fit, so it accepts exactly 11 digits beginning with
        // 1: "13800138000" passes, while "1380013800" (10 digits) and "23800138000" fail; the
        // second character class admits every digit.
        Pattern p = Pattern.compile("[1][1234567890]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100 closes this screen; any other result leaves it
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch reads and trims the phone field itself and rejects it before any request is
        // sent.
        if (v.getId() == R.id.btn_next) {
            String phone = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTip("请输入手机号码");
                return;
            }
            if (!isMobileNO(phone)) {
                ToastUtil.showTip("请输入正确的手机号码");
                return;
            }

            String smsCode = edtSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showTip("请输入验证码");
                return;
            }

            HttpParams params = new HttpParams();
            params.put("phone", phone);
            params.put("smsCode", smsCode);
            // Tagging the request with this activity lets OkGo cancel it by that tag.
            OkGo.<String>post(MyApplication.baseUrl + "checkSmsCode.do")
                    .tag(this)
                    .params(params)
                    .execute(new ProgressJsonCallback(this, "提交数据") {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
                            // Code 1 means the code was accepted; any other code shows the
                            // server's message and keeps the user on this screen.
                            if (code == 1) {
                                showShortToast("验证成功");
                                Map<String, Object> params = new HashMap<>();
                                params.put("phone", phone);
                                // The checked number is passed to the next step under the key
                                // "phone".
                                startIntent(RegisterInfoActivity.class, params);
                                finish();
                            } else {
                                ToastUtil.showMessage(msg);
                            }
                        }
                    });
        } else if (v.getId() == R.id.btn_sendcode) {
            String phone = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showTip("请输入手机号码");
                return;
            }
            if (!isMobileNO(phone)) {
                ToastUtil.showTip("请输入正确的手机号码");
                return;
            }
            HttpParams params = new HttpParams();
            params.put("phone", phone);
            OkGo.<String>post(MyApplication.baseUrl + "sendSmsCode.do")
                    .tag(this)
                    .params(params)
                    .execute(new ProgressJsonCallback(this, "提交数据") {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
                            if (code == 1) {
                                showShortToast("发送验证码成功");
                                // The phone field is locked so the number can't be edited once a
                                // code has been sent to it, and the send button stays disabled
                                // until the countdown reaches zero.
                                edtPhone.setEnabled(false);
                                btnSendCode.setBackgroundColor(Color.parseColor("#dddddd"));
                                btnSendCode.setEnabled(false);
                                // Posting with no delay starts the countdown at once, so the
                                // button shows 60s straight away.
                                time = 60;
                                baseHandler.post(runnable);
                            } else {
                                showLongToast(msg);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        setTitleMessage("注册");
        setBackButton();
        runnable = new TimeRunnable();
        tvNoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(RegisterPhoneActivity.this).builder().setTitle("提示").setMsg("请联系星禾客服获取验证码！\n星禾客服微信：13000000000")
                        .setPositiveButton("复制微信号", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.copyToClipboard(RegisterPhoneActivity.this, "13000000000");
                                ToastUtil.showMessage("微信号复制成功！");
                            }
                        }).show();
            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only recolors the button when the text is 11 characters long; it neither
                // enables nor disables it, and isMobileNO still does the real check on click.
                if (s.length() == 11) {
                    btnSendCode.setBackgroundColor(getResources().getColor(R.color.btn_color));
                } else {
                    btnSendCode.setBackgroundColor(Color.parseColor("#dddddd"));
                }
            }
        });
    }

    /**
     * Seconds left before a resend is allowed; the send callback sets it to 60 and only
     * TimeRunnable lowers it.
     */
    int time;
    TimeRunnable runnable;

    class TimeRunnable implements Runnable {

        @Override
        public void run() {
            // Starting from 60, the button shows 60s, 59s down to 1s, one second apart; the run
            // that finds 0 restores the button for a resend and stops rescheduling itself.
            if (time <= 0) {
                btnSendCode.setEnabled(true);
                btnSendCode.setText("重发");
                btnSendCode.setBackgroundColor(getResources().getColor(R.color.btn_color));
                baseHandler.removeCallbacks(runnable);
                tvNoCode.setVisibility(View.VISIBLE);
            } else {
                btnSendCode.setText(time + "s");
                time--;
                baseHandler.postDelayed(runnable, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so it can't touch this activity's views after it is
        // destroyed.
        baseHandler.removeCallbacks(runnable);
    }
}
