/*
 * A generic one-field text editor: the caller passes a title, a starting value, a minimum height
 * in lines and a length limit, and gets the trimmed text back. A watcher keeps a count label in
 * step with the text.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolio.R;

/**
 * 编辑文字: edits "value" under the title "title", "lines" lines high and at most "maxLength"
 * characters; 保存 returns the text as "value" with RESULT_OK.
 */
public class InfoEditActivity extends BaseActivity {
    private EditText edtValue;
    private TextView tvCount;
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infoedit);
        String title = getIntent().getStringExtra("title");
        setTitleMessage(title == null ? "" : title);
        setBackButton();
        // Defaults are 200 characters and 5 lines when the caller leaves them out.
        maxLength = getIntent().getIntExtra("maxLength", 200);
        edtValue = (EditText) findViewById(R.id.edt_value);
        tvCount = (TextView) findViewById(R.id.tv_count);
        edtValue.setMinLines(getIntent().getIntExtra("lines", 5));
        // The filter also cuts a starting value that is too long: with maxLength 10, a
        // 15-character value shows its first 10 and the counter reads 10/10.
        edtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows length over limit, for example 37/200.
                tvCount.setText(s.length() + "/" + maxLength);
            }
        });
        String value = getIntent().getStringExtra("value");
        // Set after the watcher is added so the filter and counter apply to the starting text; a
        // null value becomes empty.
        edtValue.setText(value == null ? "" : value);
        tvCount.setText(edtValue.getText().length() + "/" + maxLength);
        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The trimmed text may be empty; unlike the name editor, nothing here rejects it.
                data.putExtra("value", edtValue.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
