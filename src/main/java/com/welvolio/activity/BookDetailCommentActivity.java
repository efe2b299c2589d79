/*
 * Shows the booking comment passed in the "comment" intent extra, which the booking detail screen
 * sends when its comment field is tapped.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.welvolio.R;

public class BookDetailCommentActivity extends BaseActivity {
    private EditText edtComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_book_detail_comment);
        setTitleMessage("");
        setBackButton();

        edtComment.setText(getIntent().getStringExtra("comment"));
    }
}
