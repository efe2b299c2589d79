/*
 * Edits the greeting in a single text field prefilled from the caller's greetWord extra. The
 * title-bar save button returns the field's text under the same greetWord key with RESULT_OK and
 * then finishes. Leaving any other way sets no result here.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvolio.R;

public class WenJuanGreetwordActivity extends BaseActivity {

    private EditText edtGreetWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjuan_greetword);
        setTitleMessage("填写问候语");
        setBackButton();

        final String greetWord = getIntent().getStringExtra("greetWord");

        edtGreetWord.setText(greetWord);

        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String greetWord = edtGreetWord.getText().toString();
                Intent data = new Intent();
                data.putExtra("greetWord", greetWord);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
