/*
 * Lets the user write a comment on the live item named by the liveId intent extra and posts it to
 * addLiveComment.do from the title button. On success it returns RESULT_OK to the caller and
 * closes.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class LiveDetailCommentActivity extends BaseActivity {

    private EditText edtContent;
    private String liveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail_write_comment);

        setTitleMessage("写评论");
        setBackButton();

        // Read once and sent with every submit; if the extra is absent, getStringExtra gives null.
        liveId = getIntent().getStringExtra("liveId");
        setTitleButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty and is
                // stopped with a hint before any request is sent.
                String content = edtContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showHint("请输入评论的内容额");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("content", content);
                params.put("liveId", liveId);
                OkGo.<String>post(MyApplication.apiRootUrl + "addLiveComment.do").tag(LiveDetailCommentActivity.this)
                        .params(params).
                        execute(new ProgressJsonCallback(LiveDetailCommentActivity.this, "提交数据") {
                            // Shows 保存成功, sets RESULT_OK so the starting activity can tell a
                            // comment was saved, then finishes.
                            @Override
                            public void onSuccess(int ret, String message, JSONObject jo, String html) throws Exception {
                                ToastUtil.showToast("保存成功");
                                LiveDetailCommentActivity.this.setResult(RESULT_OK);
                                LiveDetailCommentActivity.this.finish();
                            }
                        });
            }
        });
    }
}
