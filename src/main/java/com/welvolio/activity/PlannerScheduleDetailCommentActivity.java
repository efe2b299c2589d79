/*
 * Lets the user add or edit a note on one schedule entry and save it to the server. The schedule
 * id, the note kind and any existing note arrive as intent extras, and the title switches to the
 * edit label when a note is already present. Saving posts the text and, on success, hands it back
 * to the caller as the "comment" result extra before closing.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class PlannerScheduleDetailCommentActivity extends BaseActivity {

    private String scheduleId;
    private EditText edtContent;
    /**
     * Picks the server field that receives the note: 1 sends plannerComment and any other value
     * sends comment. It falls back to 1 when the intent has no type extra.
     */
    private Integer type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannerschedule_detail_comment);
        setTitleMessage("添加备注");
        setBackButton();

        scheduleId = getIntent().getStringExtra("scheduleId");
        type = getIntent().getIntExtra("type", 1);//1是策划备注
        String comment = getIntent().getStringExtra("comment");
        edtContent.setText(comment);
        // A missing comment extra gives null, which TextUtils.isEmpty treats as empty, so the add
        // title stays.
        if (!TextUtils.isEmpty(comment)) {
            setTitleMessage("编辑备注");
        }

        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = edtContent.getText().toString();
                // Blank input is stopped here with a toast, so no request is ever sent with an
                // empty note.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入备注");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("scheduleId", scheduleId);
                if (type == 1) {
                    params.put("plannerComment", content);
                } else {
                    params.put("comment", content);
                }
                // Tagging the request with this activity lets OkGo cancel it by that tag.
                PostRequest request = OkGo.post(MyApplication.apiBaseUrl + "addPlannerScheduleDetailComment.do").tag(PlannerScheduleDetailCommentActivity.this).params(params);
                request.execute(new ProgressJsonCallback(PlannerScheduleDetailCommentActivity.this, "提交数据") {
                    @Override
                    public void onSuccess(int success, String msg, JSONObject data, String errors) throws Exception {
                        ToastUtil.showToast("保存备注成功！");
                        Intent intent = new Intent();
                        // The text is read from the field again at success time, and the caller
                        // receives it with RESULT_OK in its onActivityResult.
                        intent.putExtra("comment", edtContent.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }
}
