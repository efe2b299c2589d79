/*
 * Lets a user set a new password for the phone number passed in the launching intent's "phone"
 * extra. Submit validates the two entries, then posts the phone and password to changeNewPwd.do
 * and closes the screen when the server returns code 1.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
    private EditText edtPwd;
    private EditText edtNewPwd;
    private Button btnSubmit;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnSubmit) {
            final String pwd = edtPwd.getText().toString().trim();
            final String pwdNew = edtNewPwd.getText().toString().trim();

            // Checks run in order and stop at the first failure: empty new password, empty
            // confirmation, mismatch, then length.
            if (TextUtils.isEmpty(pwd)) {
                showShortToast("新密码不能为空");
                return;
            }
            if (TextUtils.isEmpty(pwdNew)) {
                showShortToast("确认新密码不能为空");
                return;
            }
            if (!TextUtils.equals(pwd, pwdNew)) {
                showShortToast("两次新密码输入不一致");
                return;
            }
            // Only pwd is measured, which is enough because it equals pwdNew at this point; the
            // bounds are inclusive, so 6 and 20 characters pass while 5 or 21 are rejected.
            if (pwd.length() < 6 || pwd.length() > 20) {
                ToastUtil.showErrorToast("密码长度必须在6-20位之间");
                return;
            }

            HttpParams params = new HttpParams();
            params.put("phone", getIntent().getStringExtra("phone"));
            params.put("password", pwd);
            OkGo.<String>post(MyApplication.baseUrl + "changeNewPwd.do").tag(this).params(params).execute(new ProgressJsonCallback(ForgetPwdActivity.this, "提交数据") {
                @Override
                public void onSuccess(int returnCode,
                                      String message, JSONObject obj, String dataStr) throws Exception {
                    // A return code of 1 means success; any other code shows the server's message
                    // in a dialog and keeps the screen open for another try.
                    if (returnCode == 1) {
                        ToastUtil.showToast("修改密码成功!");
                        finish();
                    } else {
                        showAlertDialog(message);
                    }
                }

            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_activity);
        setTitleMessage("修改密码");
        setBackButton();
    }


}
