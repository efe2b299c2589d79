/*
 * Shows a notice dialog whose layout is inflated in onCreate. Its 查看 button closes it and starts
 * the answer list with the scheduleId and plannerOrderId read from the body given to setData; the
 * close button only dismisses.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.welvolio.R;
import com.welvolio.activity.WenJuanUserListActivity;

import org.json.JSONObject;

/**
 * Tells that a couple answered a questionnaire (of a schedule or a planner order); "查看" opens
 * the answers.
 */
public class WenJuanNewDialog extends BaseDialog {
    private Activity activity;
    /**
     * Read only when 查看 is tapped, so setData must have given a body by then.
     */
    private JSONObject body;

    public WenJuanNewDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wenjuan_new, null);
        setContentView(view);
        view.findViewById(R.id.btn_wenjuan_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(activity, WenJuanUserListActivity.class);
                // optString yields an empty string for a missing key, so the list always receives
                // both extras, one of them possibly empty.
                intent.putExtra("scheduleId", body.optString("scheduleId"));
                intent.putExtra("plannerOrderId", body.optString("plannerOrderId"));
                activity.startActivity(intent);
            }
        });
        view.findViewById(R.id.btn_wenjuan_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(Activity activity, JSONObject body) {
        // Replaces the activity from the constructor; this activity is the one that starts the
        // list.
        this.activity = activity;
        this.body = body;
    }
}
