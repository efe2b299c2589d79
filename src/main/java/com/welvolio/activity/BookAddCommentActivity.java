/*
 * Edits the booking comment, pre-filled from the "comment" extra, and returns the trimmed text as
 * the "comment" extra with RESULT_OK when the title button is tapped.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.ads.R;
import com.welvolio.util.ToastUtil;

/**
 * 填写预订备注说明
 */
public class BookAddCommentActivity extends BaseActivity {
    private EditText edtComment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_add_comment);
        setTitleMessage("填写备注说明");
        setBackButton();

        edtComment.setText(getIntent().getStringExtra("comment"));
        setTitleButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = edtComment.getText().toString().trim();
                // Because the text is trimmed first, whitespace alone counts as empty; the screen
                // then stays open with a toast and sets no result.
                if(TextUtils.isEmpty(comment)){
                    ToastUtil.show("请输入内容");
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("comment",comment);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }
}
