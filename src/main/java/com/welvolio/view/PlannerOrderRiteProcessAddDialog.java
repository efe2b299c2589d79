/*
 * Inflates a form with title and remark fields into a BaseDialog; callers may prefill both with
 * setTitle and setComment to edit a step. Cancel just closes, and save closes and, when a CallBack
 * is set, passes both texts trimmed.
 */
package com.welvolio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvolio.R;

/**
 * 添加/编辑仪式流程: a title and a remark; save hands both to the CallBack and closes.
 */
public class PlannerOrderRiteProcessAddDialog extends BaseDialog {

    public interface CallBack {
        void save(String title, String comment);
    }

    private final EditText etTitle;
    private final EditText etComment;
    private CallBack callBack;

    public PlannerOrderRiteProcessAddDialog(Context context) {
        super(context, R.style.SvAlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_plannerorder_riteprocess_add, null);
        etTitle = (EditText) view.findViewById(R.id.et_title);
        etComment = (EditText) view.findViewById(R.id.et_comment);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so the callback runs with the dialog already gone; with no
                // CallBack set, save only closes.
                dismiss();
                if (callBack != null) {
                    // Trimmed, so "  Vows " arrives as "Vows"; blank fields arrive as empty
                    // strings and are not checked here.
                    callBack.save(etTitle.getText().toString().trim(), etComment.getText().toString().trim());
                }
            }
        });
        setContentView(view);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setTitle(String title) {
        etTitle.setText(title);
    }

    public void setComment(String comment) {
        etComment.setText(comment);
    }
}
