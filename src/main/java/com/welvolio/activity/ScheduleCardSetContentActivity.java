/*
 * Lets the user type free text for the schedule card and save it online. The title-bar save button
 * trims the input and rejects an empty value with a warning. Otherwise it posts the text to
 * setScheduleCardInfo.do, and on success returns the saved text to the calling activity as the
 * "content" extra with RESULT_OK, then closes.
 */
package com.welvolio.activity;

import android.content.Intent;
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
 * 设置档期内容(在线设置)
 */
public class ScheduleCardSetContentActivity extends BaseActivity {

    private EditText edtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_card_set_content);
        setTitleMessage("档期卡文字");
        setBackButton();
        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and is rejected
                // below; the trimmed value is both what is sent and what is returned.
                final String content = edtContent.getText().toString().trim();

                if(TextUtils.isEmpty(content)){
                    ToastUtil.showWarning("请输入档期卡文字");
                    return;
                }

                HttpParams params = new HttpParams();
                params.put("content", content);
                OkGo.<String>post(MyApplication.apiRootUrl + "setScheduleCardInfo.do")
                        .tag(ScheduleCardSetContentActivity.this)
                        .params(params)
                        .execute(new ProgressJsonCallback(ScheduleCardSetContentActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int result, String message, JSONObject jsonObject, String body) throws Exception {
                                ToastUtil.showMessage("保存成功");
                                // The caller receives exactly the string that was posted, captured
                                // before the request, not anything read back from the server's
                                // reply.
                                Intent intent = new Intent();
                                intent.putExtra("content", content);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
            }
        });
    }
}
