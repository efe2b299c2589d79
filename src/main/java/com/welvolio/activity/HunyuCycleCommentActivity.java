/*
 * Posts one comment or reply typed by the user to addDynamicComment.do and closes the page on
 * success. The "type" extra picks the title and is sent as is, along with whichever target ids the
 * caller put in the intent.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 婚语圈评论: writes a comment on a dynamic (type 0), a reply to a comment (type 1) or a reply to
 * a like (type 2), then hands RESULT_OK back so the caller reloads its comments.
 */
public class HunyuCycleCommentActivity extends BaseActivity {

    private EditText edtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunyu_cycle_comment);
        // A missing extra means 0, which titles the page 评论; any other value titles it 回复.
        final int type = getIntent().getIntExtra("type", 0);
        setTitleMessage(type == 0 ? "评论" : "回复");
        setBackButton();
        setTitleButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(type);
            }
        });
    }

    private void send(int type) {
        String content = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showMessage("请输入评论内容");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("type", type);
        // All three target ids are always sent, and any id the caller left out is read as null.
        // The type sent alongside tells which id is meant: for example, the comment list's 回复
        // passes type 1 with dynamicId and dynamicCommentId but no dynamicZanId.
        params.put("dynamicId", getIntent().getStringExtra("dynamicId"));
        params.put("dynamicCommentId", getIntent().getStringExtra("dynamicCommentId"));
        params.put("dynamicZanId", getIntent().getStringExtra("dynamicZanId"));
        params.put("content", content);
        OkGo.<String>post(MyApplication.baseUrl + "addDynamicComment.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
            @Override
            public void onSuccess(int code, String msg, JSONObject data, String json) throws Exception {
                // Only code 1 closes the page with RESULT_OK; for any other code the page stays
                // open with the text kept, so the user can send again.
                if (code == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
