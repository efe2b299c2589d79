/*
 * Edits a single name: it shows the caller's role label and current name, and returns the trimmed
 * new name as "value" with RESULT_OK.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ToastUtil;

/**
 * 修改姓名: the name ("value") after its role label ("role"); 保存 returns the new name as
 * "value" with RESULT_OK.
 */
public class InfoNameActivity extends BaseActivity {
    private EditText edtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infoname);
        setTitleMessage("修改姓名");
        setBackButton();
        ((TextView) findViewById(R.id.tv_role)).setText(getIntent().getStringExtra("role"));
        edtName = (EditText) findViewById(R.id.edt_name);
        String value = getIntent().getStringExtra("value");
        edtName.setText(value);
        // The cursor goes after the existing name so typing continues it.
        edtName.setSelection(edtName.getText().length());
        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtName.getText().toString().trim();
                // Trimmed first, so a name of only spaces is rejected just like an empty one and
                // the page stays open.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("请输入姓名");
                    return;
                }
                // The name is only handed back; saving it is left to the caller.
                Intent data = new Intent();
                data.putExtra("value", name);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
