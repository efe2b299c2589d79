/*
 * Shows the two ID card images passed in by the audit list and lets the reviewer submit an ID
 * number and a name to be checked. onCreate reads both image extras and loads them, or shows an
 * alert when the first one is empty. It then wires the submit button, which requires both fields
 * to be non-empty before posting. A successful reply's description appears in an alert, and any
 * other reply appears in a toast.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class CompanyAuthAuditIdcardActivity extends BaseActivity {

    /**
     * These come from the intent extras idcard1 and idcard2, which the audit list sets from the
     * row's record.
     */
    private String idcard1, idcard2;

    private ImageView ivIdcard1, ivIdcard2;
    private EditText edtIdcard, edtName;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_auth_audit_idcard);
        setBackButton();
        setTitleMessage("身份证校验");

        idcard1 = getIntent().getStringExtra("idcard1");
        idcard2 = getIntent().getStringExtra("idcard2");

        // Only idcard1 is checked. When it is empty, neither image loads and an alert appears, but
        // the submit button is still wired below.
        if (TextUtils.isEmpty(idcard1)) {
            showAlertDialog("未提交身份证信息");
        } else {
            ImageLoader2.loadNoCache(idcard1, ivIdcard1);
            ImageLoader2.loadNoCache(idcard2, ivIdcard2);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String idcard = edtIdcard.getText().toString().trim();
                String name = edtName.getText().toString().trim();

                // Both fields are required. The first empty field gets a toast and stops the
                // submit, so each tap shows at most one message.
                if (TextUtils.isEmpty(idcard)) {
                    ToastUtil.show("请输入身份证号");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show("请输入姓名");
                    return;
                }

                //提交数据
                HttpParams params = new HttpParams();
                // Only the typed number and name are posted. No record id or image goes with them.
                params.put("idcard", idcard);
                params.put("name", name);
                PostRequest request = OkGo.post(MyApplication.apiRootUrl + "submitCompanyAuthIdcardCheck.do")
                    .tag(CompanyAuthAuditIdcardActivity.this)
                    .params(params);

                request.execute(new ProgressJsonCallback(CompanyAuthAuditIdcardActivity.this, "提交数据") {
                    @Override
                    public void onError(String errorDesc) {
                        super.onError(errorDesc);
                        ToastUtil.show(errorDesc);
                    }

                    @Override
                    public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                        if (resultCode == 1) {
                            // On success the alert shows the server's resultDesc rather than fixed
                            // text, so the reviewer sees the check outcome the server reports.
                            CompanyAuthAuditIdcardActivity.this.showAlertDialog(resultDesc);
                        } else {
                            ToastUtil.show(resultDesc);
                        }
                    }
                });

            }
        });

    }
}
