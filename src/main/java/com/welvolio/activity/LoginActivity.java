/*
 * Signs the user in with a phone number and password. onCreate builds the screen and fills the
 * phone field from the "username" preference. onClick sends taps to the register screen, the
 * password-reset screen or login(). login() checks the input, posts it to login.do, and on success
 * stores the returned tokens and profile fields before opening the next screen. The phone number
 * saved at the end of a successful login is the value the next onCreate reads back, so both steps
 * depend on that preference key.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.MainActivity;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 登录: phone and password; links to register and to password reset.
 */
public class LoginActivity extends BaseActivity {

    private EditText edtPhone, edtPassword;
    private Button btnLogin;
    private TextView tvRegister, tvForgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleMessage("登录");
        setBackMode(BACK_MODE_2COUNT);
        // Reads the number a previous successful login saved under "username"; an empty or absent
        // value leaves the field blank.
        String username = AppPreferenceStore.getString3("username");
        if (!TextUtils.isEmpty(username)) {
            edtPhone.setText(username);
        }
        tvRegister.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click before this screen matches its own view ids.
        super.onClick(v);
        if (v.getId() == R.id.tvRegister) {
            startIntent(RegisterPhoneActivity.class);
        } else if (v.getId() == R.id.tvForgetPwd) {
            startIntent(ForgetPwdPhoneActivity.class);
        } else if (v.getId() == R.id.btnLogin) {
            login();
        }
    }

    private void login() {
        // Both inputs are trimmed, so a password with leading or trailing spaces is sent without
        // them.
        final String phone = edtPhone.getText().toString().trim();
        final String password = edtPassword.getText().toString().trim();
        // The phone check is reused from the registration screen. The first check that fails shows
        // a tip and returns, so no request is made.
        if (!RegisterPhoneActivity.isMobileNO(phone)) {
            ToastUtil.showTip("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showTip("请输入密码");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("phone", phone);
        params.put("password", password);
        // tag(this) marks the request with this activity, which lets OkGo cancel it by that tag.
        OkGo.<String>post(MyApplication.baseUrl + "login.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "登录中") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
                        // getString and getInt throw if a key is missing, and the throws clause
                        // lets that leave onSuccess part way: earlier values stay stored and the
                        // later ones, the username and the navigation are skipped. teamId uses
                        // optString, so it may be absent without stopping the rest.
                        MyApplication.onUserLogin();
                        AppPreferenceStore.setAccessToken(data.getString("accessToken"));
                        AppPreferenceStore.setAuthToken(data.getString("authToken"));
                        AppPreferenceStore.setUserId(data.getString("hunyu"));
                        AppPreferenceStore.setLastLoginToken(data.getString("lastLoginToken"));
                        AppPreferenceStore.setRongToken(data.getString("rongToken"));
                        AppPreferenceStore.setProvince(data.getString("province"));
                        AppPreferenceStore.setCity(data.getString("city"));
                        AppPreferenceStore.setRole(data.getInt("role"));
                        AppPreferenceStore.setTeamId(data.optString("teamId"));
                        // The phone is saved only after the server accepted the login, so a failed
                        // attempt never replaces the prefilled number.
                        AppPreferenceStore.putString("username", phone);
                        // Role 1 opens PlannerTabActivity and any other role opens MainActivity.
                        // Both get the extra "login" = true, and finish() takes the login screen
                        // off the back stack.
                        Intent intent = new Intent(LoginActivity.this,
                                data.getInt("role") == 1 ? PlannerTabActivity.class : MainActivity.class);
                        intent.putExtra("login", true);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
