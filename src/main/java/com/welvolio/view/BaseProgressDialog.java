/*
 * Builds a dialog from the base_pd layout with a spinning image and an optional message; callers
 * set the text, show it and call startAnim, and dismiss stops the spin before closing.
 */
package com.welvolio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;

/**
 * 加载框: a turning ring with a message, shown while a request runs.
 */
public class BaseProgressDialog extends Dialog {
    private final ImageView ivProgress;
    private final TextView tvMessage;

    public BaseProgressDialog(Context context) {
        super(context, R.style.SvAlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.base_pd, null);
        ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
        tvMessage = (TextView) view.findViewById(R.id.tv_progress_msg);
        setContentView(view);
    }

    public void setMessageText(String text) {
        tvMessage.setText(text);
        // A null or empty message collapses the text view with GONE, so only the ring takes space;
        // any other text makes it visible again.
        tvMessage.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void startAnim() {
        // Pivots at half the image's own width and height, so it spins in place; with 1000 ms,
        // linear speed and INFINITE repeats it turns once a second until cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ivProgress.startAnimation(rotate);
    }

    @Override
    public void dismiss() {
        // Clears the endless rotation so it does not keep running on a view that is no longer
        // shown.
        ivProgress.clearAnimation();
        super.dismiss();
    }
}
