/*
 * Edits the text of one protocol entry and returns it to the caller. A position extra of -1, or no
 * extra at all, means a new entry; any other value means an existing entry, whose content extra
 * pre-fills the field. Saving rejects blank input and returns the unchanged position and the text
 * under RESULT_OK.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.util.ToastUtil;

public class PlannerScheduleAddProtocolActivity extends BaseActivity {

    private EditText edtContent;
    /**
     * -1 marks add mode and is returned as-is, so the caller can tell a new entry from an edited
     * one.
     */
    private int position =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_planner_schedule_protocol_add);
        position = getIntent().getIntExtra("position",-1);
        if(position==-1){
            setTitleMessage("添加协议");
        }else{
            setTitleMessage("编辑协议");
            edtContent.setText(getIntent().getStringExtra("content"));
        }
        setBackButton();
        setTitleButton("保存", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blankness is checked on the trimmed text, but the untrimmed text is returned, so
                // surrounding spaces are kept.
                if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
                    ToastUtil.show("请输入协议内容");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("position",position);
                intent.putExtra("content",edtContent.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

}
