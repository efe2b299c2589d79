/*
 * Builds a vertical confirmation dialog entirely in code: a message line and two buttons whose
 * clicks are passed to an optional ActionListener. Neither button dismisses the dialog itself, so
 * the listener has to call dismiss when it wants the dialog gone.
 */
package com.ab.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 激励视频中途关闭时的确认框：继续观看或放弃奖励关闭
 */
public class ABRewardDialog extends Dialog {

    public interface ActionListener {
        void onContinue();

        void onClose();
    }

    /**
     * Read at click time, so it can be set any time before a tap; while it is null both buttons do
     * nothing.
     */
    private ActionListener actionListener;

    public ABRewardDialog(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        root.setPadding(48, 48, 48, 24);
        TextView message = new TextView(activity);
        message.setText("观看完整视频才能获得奖励");
        root.addView(message);
        Button keepOn = new Button(activity);
        keepOn.setText("继续观看");
        keepOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) actionListener.onContinue();
            }
        });
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) actionListener.onClose();
            }
        });
        root.addView(keepOn);
        root.addView(close);
        setContentView(root);
    }

    /**
     * Returns this so the setter chains with construction, as in new
     * ABRewardDialog(activity).setActionListener(l).show().
     */
    public ABRewardDialog setActionListener(ActionListener listener) {
        this.actionListener = listener;
        return this;
    }
}
