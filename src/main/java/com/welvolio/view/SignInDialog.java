/*
 * Dialog whose layout is inflated in onCreate. The sign-in button closes it and starts
 * SignInCenterActivity from the stored activity, and the close icon only dismisses it. tvAward
 * exists only once onCreate has run, so setSignAward must be called after the dialog has been
 * shown.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.SignInCenterActivity;

/**
 * Daily reminder that today's sign-in is still open, with its award; "去签到" opens the sign-in
 * center.
 */
public class SignInDialog extends BaseDialog {
    private Activity activity;
    private TextView tvAward;

    public SignInDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sign_in, null);
        setContentView(view);
        tvAward = view.findViewById(R.id.tv_sign_award);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The activity field is read at tap time, so a later setActivity call changes
                // which activity launches the sign-in center.
                activity.startActivity(new Intent(activity, SignInCenterActivity.class));
            }
        });
        view.findViewById(R.id.iv_sign_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSignAward(String signAward) {
        // tvAward is still null before onCreate, so the dialog must have been shown first.
        tvAward.setText(signAward);
    }
}
