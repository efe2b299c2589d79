/*
 * First step of password recovery by phone: the user enters a mobile number, asks for an SMS code,
 * then submits the number and code for checking. The send button posts to forgetPwdSmsCode.do. On
 * returnCode 1 it locks the number field and starts TimeRunnable, a 60-second countdown on
 * baseHandler that turns the button into a resend button and shows the no-code help link. The next
 * button posts to checkForgetPwdSmsCode.do and, on returnCode 1, opens ForgetPwdActivity with the
 * phone and closes this screen. The countdown state is the time field, which the send callback and
 * the runnable share; onDestroy removes the runnable from the handler.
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdPhoneActivity extends BaseActivity {

    /**
     * Created once in onCreate; because the same instance is always posted, removeCallbacks can
     * cancel the pending tick.
     */
    TimeRunnable runnable;
    private EditText edtPhone;
    private EditText edtSmsCode;
    private TextView tvNoCode;
    private Button btnSendCode;
    private Button btnNext;
    /**
     * Seconds left in the resend countdown; set to 60 after a successful send and lowered by one
     * on each tick.
     */
    int time;

    /**
     * Accepts exactly 11 digits that start with 1, and the second class allows any digit. For
     * example, 13800000000 and 10000000000 both match, while a 10-digit number or one with a +86
     * prefix fails, because matches needs the whole string.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("[1][1234567890]\\d{9}");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen as well when a screen started with request code 100 finishes with
        // RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnNext) {
            // The checks run in order and stop at the first failure, so an empty field gets the
            // empty-number message and not the format message.
            final String phone = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showErrorToast("请输入手机号码");
                return;
            }
            if (!isMobileNO(phone)) {
                ToastUtil.showErrorToast("请输入正确的手机号码");
                return;
            }
            final String smsCode = edtSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showErrorToast("请输入验证码");
                return;
            }
            HttpParams params = new HttpParams();
            params.put("phone", phone);
            params.put("smsCode", smsCode);
            // The server decides whether the code is valid: returnCode 1 moves on, and any other
            // value shows the server's message in a dialog.
            OkGo.<String>post(MyApplication.baseUrl + "checkForgetPwdSmsCode.do").tag(this).params(params).execute(new ProgressJsonCallback(ForgetPwdPhoneActivity.this, "提交数据") {
                @Override
                public void onSuccess(int returnCode,
                                      String message, JSONObject obj, String dataStr) throws Exception {
                    if (returnCode == 1) {
                        showShortToast("验证成功");
                        // The phone is handed to the next screen through startIntent's map, and
                        // finish removes this step from the back stack.
                        Map<String, Object> map = new HashMap<>();
                        map.put("phone", phone);
                        startIntent(ForgetPwdActivity.class, map);
                        finish();
                    } else {
                        showAlertDialog(message);
                    }
                }

            });
        } else if (v.getId() == R.id.btnSendCode) {
            // Sending a code needs only a valid number, guarded by the same empty and format
            // checks as the next button.
            final String phone = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showErrorToast("请输入手机号码");
                return;
            }
            if (!isMobileNO(phone)) {
                ToastUtil.showErrorToast("请输入正确的手机号码");
                return;
            }
            HttpParams params = new HttpParams();
            params.put("phone", phone);
            OkGo.<String>post(MyApplication.baseUrl + "forgetPwdSmsCode.do").tag(this).params(params).execute(new ProgressJsonCallback(ForgetPwdPhoneActivity.this, "提交数据") {
                @Override
                public void onSuccess(int returnCode,
                                      String message, JSONObject obj, String dataStr) throws Exception {
                    if (returnCode == 1) {
                        showShortToast("发送验证码成功");
                        // Locks the number the code was sent to; nothing in this class enables the
                        // field again, including the end of the countdown.
                        edtPhone.setEnabled(false);
                        btnSendCode.setBackgroundColor(Color.parseColor("#dddddd"));
                        btnSendCode.setEnabled(false);
                        // Resetting time before posting gives each successful send a full
                        // countdown, and the first tick runs at once and shows 60s.
                        time = 60;
                        baseHandler.post(runnable);
                    } else {
                        ToastUtil.showToast(message);
                    }
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_phone_activity);
        setTitleMessage("忘记密码");
        setBackButton();
        runnable = new TimeRunnable();
        // The help link is shown when the countdown ends; its dialog button copies a fixed support
        // account ID.
        tvNoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog(ForgetPwdPhoneActivity.this).builder()
                        .setTitle("提示")
                        .setMsg("请联系婚语客服获取验证码！\n婚语客服微信：wxid_example_service");
                dialog.setPositiveButton("复制微信号", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.copyToClipboard(ForgetPwdPhoneActivity.this, "wxid_example_service");
                        ToastUtil.showToast("微信号复制成功！");
                    }
                });
                dialog.show();
            }
        });
        edtPhone.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // Switches the send button to the active colour once the field holds 11
                        // characters. This changes only the colour; the send handler still runs
                        // its own validation.
                        if (arg0.length() == 11) {
                            btnSendCode.setBackgroundColor(getResources().getColor(R.color.tab_blue));
                        } else {
                            btnSendCode.setBackgroundColor(Color.parseColor("#dddddd"));
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so that the countdown stops updating views after the activity
        // is destroyed.
        baseHandler.removeCallbacks(runnable);
    }

    /**
     * Each run either ends the countdown or shows the seconds left and posts itself again one
     * second later. With time = 60 it shows 60s down to 1s, and the 61st run, about 60 seconds
     * after the first, restores the button.
     */
    class TimeRunnable implements Runnable {
        @Override
        public void run() {
            if (time <= 0) {
                btnSendCode.setEnabled(true);
                btnSendCode.setText("重发");
                btnSendCode.setBackgroundColor(getResources().getColor(R.color.tab_blue));
                // Makes sure no further tick stays queued once the countdown has ended.
                baseHandler.removeCallbacks(runnable);
                tvNoCode.setVisibility(View.VISIBLE);
                return;
            }
            btnSendCode.setText(time + "s");
            time--;
            baseHandler.postDelayed(runnable, 1000);
        }
    }
}
