/*
 * Screen for changing the user's password. On submit it reads three text fields and checks them in
 * a fixed order, stopping at the first failed check with a toast. It then posts the old and new
 * password to the server's changePwd.do endpoint. A progress callback labelled with a submitting
 * message runs the request, and on success the screen shows a toast and closes.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
    // **************************************************************************
    // 控件变量
    // **************************************************************************
    private EditText edtOldPwd;
    private EditText edtNewPwd;
    private EditText edtReNewPwd;
    private Button btnSubmit;

    // **************************************************************************
    // 重载方法
    // **************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setTitleMessage("修改密码");
        setBackButton();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwd();
            }
        });
    }

    // **************************************************************************
    // 私有方法
    // **************************************************************************
    private void changePwd() {

        // Each value is trimmed, so input made only of spaces counts as empty and spaces around a
        // password are never sent.
        String oldPwd = edtOldPwd.getText().toString().trim();
        String newPwd = edtNewPwd.getText().toString().trim();
        String reNewPwd = edtReNewPwd.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            showShortToast("旧密码不能为空");
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            showShortToast("新密码不能为空");
            return;
        }

        if (TextUtils.isEmpty(reNewPwd)) {
            showShortToast("重复密码不能为空");
            return;
        }

        // The match is checked before the length, so two different entries report a mismatch even
        // when both are too short.
        if (!TextUtils.equals(newPwd, reNewPwd)) {
            showShortToast("两次新密码输入不一致");
            return;
        }

        // The range is inclusive: 6 or 20 characters pass, while 5 or 21 fail; this check alone
        // uses a long toast.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            ToastUtil.showLong("密码长度必须在6-20位之间");
            return;
        }

        if(TextUtils.equals(newPwd, oldPwd)){
            showShortToast("新密码和原密码不能一样");
            return;
        }

        HttpParams params = new HttpParams();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        // tag(this) groups the request under this activity's tag in OkGo.
        OkGo.post(MyApplication.baseUrl + "changePwd.do").tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int retCode, String retMsg, JSONObject jsonObject, String data) throws Exception {
                        ToastUtil.showShort("修改密码成功!");
                        finish();
                    }
                });
    }

}
