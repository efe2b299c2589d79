/*
 * The builder calls only record flags and set texts and listeners on the views that builder made,
 * so builder must run first. show then applies the flags in setLayout, deciding which of the
 * title, message, buttons and divider are visible. Every button goes through thenDismiss, so a
 * click runs the caller's listener and then closes the dialog.
 */
package com.welvolio.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.R;

/**
 * 提示框: new AlertDialog(activity).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show(); a button click runs its listener, then closes.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    /**
     * These flags stay false until the matching setter runs, and setLayout hides each part whose
     * flag is false.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = (ImageView) view.findViewById(R.id.img_line);

        dialog = new Dialog(context, R.style.SvAlertDialogStyle);
        dialog.setContentView(view);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The card is 85 percent of the screen width, e.g. 1080 px gives 918 px, and its height
        // fits its content.
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        // A null title shows as empty text but still makes the title row visible.
        txt_title.setText(title == null ? "" : title);
        return this;
    }

    public AlertDialog setTitleSize(float size) {
        // The size is in sp, so it scales with the user's font setting.
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        txt_msg.setText(msg == null ? "" : msg);
        return this;
    }

    public AlertDialog setMsgSize(float size) {
        txt_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        // A null text falls back to 确定 here, and to 取消 on the negative button.
        btn_pos.setText(text == null ? "确定" : text);
        btn_pos.setOnClickListener(thenDismiss(listener));
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btn_neg.setText(text == null ? "取消" : text);
        btn_neg.setOnClickListener(thenDismiss(listener));
        return this;
    }

    /** A button click runs listener (if any), then closes the dialog. */
    private View.OnClickListener thenDismiss(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss runs after the listener, so a listener that opens another dialog does so
                // while this one is still up.
                dialog.dismiss();
            }
        };
    }

    private void setLayout() {
        txt_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        // With neither button set, the flag is raised here, so a second show keeps that default
        // button.
        if (!showPosBtn && !showNegBtn) {
            // no button given: one "确定" that just closes
            btn_pos.setText("确定");
            btn_pos.setOnClickListener(thenDismiss(null));
            showPosBtn = true;
        }
        btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider between the buttons shows only when both are visible.
        img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setLayout();
        dialog.show();
    }

    public void dismiss() {
        // The null check covers a dismiss on an instance whose builder never ran.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
