/*
 * Builds its whole layout in code: a centred message above a right-aligned row holding a cancel
 * button and a confirm button. Cancel only ever dismisses the dialog. Confirm does nothing until
 * setConfirmButton or setPositiveButton installs a click handler; after that, it calls the
 * listener if one was given and otherwise dismisses.
 */
package com.ab.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 落地页 JS alert/confirm 用的对话框：一段消息和一个或两个按钮
 */
public class ABDialog extends Dialog {

    /** 按钮回调；两个名字是同一个点击 */
    public interface DialogButtonListener {
        /**
         * Both methods have defaults, so an implementer overrides either one. The dialog always
         * calls onButtonClick, which calls onClick unless it is overridden.
         */
        default void onClick() {
        }

        default void onButtonClick() {
            onClick();
        }
    }

    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;

    public ABDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in raw pixels, not dp.
        root.setPadding(48, 48, 48, 24);
        messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = new Button(activity);
        confirmButton.setText("确定");
        // Cancel is added before confirm, so confirm sits at the right end of the row.
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** 1: 只有确定；2: 确定与取消 */
    public void setButtonCount(int count) {
        // Any count above 1 shows cancel, while 1, 0 or a negative count hide it, for example 1
        // gives GONE.
        cancelButton.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    public void setConfirmButton(String text, final DialogButtonListener listener) {
        // Null or empty text keeps the current label, which starts as the default "确定".
        if (text != null && text.length() > 0) {
            confirmButton.setText(text);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // When a listener is given, the dialog is not dismissed here, so the listener
                    // has to dismiss it if that is wanted.
                    listener.onButtonClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Same behaviour as setConfirmButton under another name.
     */
    public void setPositiveButton(String text, DialogButtonListener listener) {
        setConfirmButton(text, listener);
    }
}
