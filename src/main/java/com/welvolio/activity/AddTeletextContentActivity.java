/*
 * Text editor screen that opens prefilled when given a "content" extra and, on save, returns the
 * trimmed text as the "content" extra with RESULT_OK.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.util.ToastUtil;

public class AddTeletextContentActivity extends BaseActivity {
    /** widget **/
    private EditText edtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addteletext_content);
        setBackButton();

        // An empty or absent extra means a new row, and the title says so; any other value is
        // loaded for editing.
        String content = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            setTitleMessage("添加图文内容");
        } else {
            setTitleMessage("编辑图文内容");
            edtContent.setText(content);
        }

        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edtContent.getText().toString().trim();
                // Text that is empty after trimming shows a toast and keeps the screen open
                // without setting a result.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("请输入内容");
                    return;
                }

                // The caller reads this extra on its RESULT_OK branch.
                Intent intent = new Intent();
                intent.putExtra("content", content);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
