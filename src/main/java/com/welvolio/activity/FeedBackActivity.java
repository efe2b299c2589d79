/*
 * Lets the user send free-text feedback. onClick checks the trimmed text from edtText (not empty,
 * at most maxLength characters) and posts it as the content parameter to submitFeekBack.do. On
 * success it shows a thank-you dialog whose confirm button closes the screen. onCreate also makes
 * lvWeixin copy a fixed account ID to the clipboard.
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
import com.welvolio.util.AppUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    /**
     * Limit counted after trimming: 500 characters pass, and 501 are rejected with a toast that
     * quotes this value.
     */
    int maxLength = 500;
    EditText edtText;
    Button btnSubmit;
    private View lvWeixin;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnSubmit) {
            String content = edtText.getText().toString().trim();
            // Holds the validation message; only the submit branch leaves it null, and that branch
            // returns before showShortToast.
            String msg = null;
            if (TextUtils.isEmpty(content)) {
                msg = "请输入反馈的内容";
            } else if (content.length() > maxLength) {
                msg = "最多只能输入" + maxLength + "个字符";
            } else {
                // 非空,提交后台
                HttpParams params = new HttpParams();
                params.put("content", content);
                // The request is tagged with this activity, and the progress callback shows its
                // loading text while the post runs.
                OkGo.<String>post(MyApplication.baseUrl + "submitFeekBack.do").tag(this).params(params).execute(new ProgressJsonCallback(FeedBackActivity.this, "提交数据") {
                    @Override
                    public void onSuccess(int returnCode,
                                          String message, JSONObject obj, String dataStr) throws Exception {
                        ToastUtil.showToast("提交反馈成功!");
                        AlertDialog dialog = new AlertDialog(FeedBackActivity.this).builder()
                                .setTitle("提示")
                                .setMsg("感谢您对婚语提出的宝贵意见，我们会尽快做出调整！");
                        dialog.setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The dialog's confirm button is the only place in this class that
                                // closes the activity after a submit.
                                FeedBackActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }

                });
                // Returning here skips the toast below, because msg is still null on this path.
                return;
            }
            showShortToast(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feekback);
        setBackButton();
        setTitleMessage("用户反馈");
        // Tapping the row only copies the fixed ID and confirms with a toast; nothing is sent to
        // the server.
        lvWeixin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.copyToClipboard(FeedBackActivity.this, "wxid_example_feedback");
                        ToastUtil.showToast("微信号复制成功！");
                    }
                }
        );
    }
}
