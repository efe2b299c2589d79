/*
 * Wraps a platform Dialog with a chained setup API: build (or its alias builder) inflates the
 * layout and sizes the card, the setters fill in text and click handlers while recording which
 * parts were supplied, and show lays them out. Setters and setCancelable touch views or the dialog
 * created by build, so build must come first. The has-flags set by the setters are read only in
 * updateButtons, which show calls, and reset clears them and hides every part. Each button click
 * runs the caller's listener, if any, and then dismisses the dialog.
 */
package com.ab.ads.abnativead;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.StringDecoder2;

import com.ab.ads.R;

public class AlertDialog {
    private Context context;
    private Display display;

    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView dividerView;

    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialog(Context context) {
        this.context = context;
        // The default display is kept so build can size the dialog relative to the screen width.
        WindowManager windowManager = (WindowManager) context.getSystemService(StringDecoder2.decode(new byte[]{}, ""));
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    /**
     * Makes visible only the parts that were set; reset has already hidden them all.
     */
    private void updateButtons() {

        // Title 和 Message 都为空
        if (!hasTitle && !hasMessage) {
            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // 两个按钮都没
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ab_alert_dialog_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // With both buttons, each gets a side-specific background and the divider between them is
        // shown.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ab_alert_dialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.ab_alert_dialog_left_selector);
            dividerView.setVisibility(View.VISIBLE);
        }

        // A single button takes the full-width background instead of a side-specific one.
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.ab_alert_dialog_selector);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.ab_alert_dialog_selector);
        }
    }

    public AlertDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.ab_view_alert_dialog, null);

        bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        dividerView = (ImageView) view.findViewById(R.id.img_line);

        // Hides every optional part and clears the flags, so only parts set after build appear on
        // show.
        reset();

        dialog = new Dialog(context, R.style.AB_AlertDialogStyle);
        dialog.setContentView(view);
        // The card width is 85% of the display width; for example, a 1080-pixel wide display gives
        // (int) (1080 * 0.85) = 918 pixels.
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    // callers build and reset the dialog under these names
    public AlertDialog builder() {
        return build();
    }

    public AlertDialog prepare() {
        return reset();
    }

    public AlertDialog setTitle(String title) {
        hasTitle = true;
        if (TextUtils.isEmpty(title)) {
            titleView.setText(StringDecoder2.decode(new byte[]{}, ""));
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Marks the positive button as set and installs a click handler that calls the given listener
     * when it is non-null and then dismisses.
     */
    public AlertDialog setPositiveButton(String text, int color, final View.OnClickListener clickListener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText("");
        } else {
            positiveButton.setText(text);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener clickListener) {
        return setPositiveButton(text, -1, clickListener);
    }

    public AlertDialog setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public AlertDialog reset() {

        // Before build the views do not exist, so only the flags are reset.
        if (bgLayout != null) {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        hasTitle = false;
        hasMessage = false;
        hasPositive = false;
        hasNegative = false;
        return this;
    }

    public AlertDialog setMessage(String message) {
        hasMessage = true;
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    public AlertDialog setNegativeButton(String text, int color, final View.OnClickListener clickListener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText("");
        } else {
            negativeButton.setText(text);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener clickListener) {
        return setNegativeButton(text, -1, clickListener);
    }

    public AlertDialog setCanceledOnTouchOutside(boolean isCancelable) {
        dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    public void show() {
        // Visibility is decided here rather than in the setters, so the final layout depends on
        // all setters called before show.
        updateButtons();
        dialog.show();
    }

    /**
     * Safe to call before build, since a null dialog is skipped.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
