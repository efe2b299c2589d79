/*
 * Builds a dialog in code with one text field and a 确定 button; setData fills the field and stores
 * the callback and the list position to hand back. Tapping 确定 trims the text and refuses an empty
 * one with a toast. Otherwise it closes the dialog and calls clickOk with the text and the stored
 * position.
 */
package com.welvolio.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.util.ToastUtil;

/**
 * 添加/编辑问卷问题：one question text; 确定 hands it back with the position it was opened with
 * (-1 for a new question).
 */
public class WenJuanEditAddDialog extends BaseDialog {

    public interface CallBack {
        void clickOk(String msg, int position);
    }

    private final EditText edtQuestion;
    private CallBack callBack;
    /**
     * -1 marks a new question; any other value is the index of the question being edited.
     */
    private int position = -1;

    public WenJuanEditAddDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setPadding(40, 40, 40, 40);
        edtQuestion = new EditText(activity);
        edtQuestion.setHint("请输入问卷问题");
        layout.addView(edtQuestion);
        TextView ok = new TextView(activity);
        ok.setText("确定");
        ok.setTextColor(0xFFE8546F);
        ok.setPadding(0, 30, 0, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = edtQuestion.getText().toString().trim();
                // Text made only of spaces trims to empty, so it is refused too, and the dialog
                // stays open.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show("请输入问卷问题");
                    return;
                }
                dismiss();
                if (callBack != null) callBack.clickOk(msg, position);
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    public void setData(CallBack callBack, String msg) {
        // Resets position to -1, so a dialog reused after an edit does not hand back the old
        // index.
        setData(callBack, msg, -1);
    }

    public void setData(CallBack callBack, String msg, int position) {
        this.callBack = callBack;
        this.position = position;
        edtQuestion.setText(msg);
    }
}
