/*
 * Shows the place picked on the map as a title and an address line, and collects an optional
 * detail typed into the field below them. OK closes the dialog and passes the trimmed detail to
 * the registered callback; Cancel only closes it. setContent clears the field on each call, so one
 * instance can be reused for successive picks. The detail handed back may be an empty string but
 * never null.
 */
package com.welvolio.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolio.R;

/**
 * Confirms a place picked on the map; the user may add a detail (house number) that is handed
 * back to be appended to the place name.
 */
public class PlannerOrderSelectAddressConfirmDialog extends BaseDialog {
    private TextView tvTitle, tvAddress;
    private EditText edtAddress;
    private CallBack callBack;

    public PlannerOrderSelectAddressConfirmDialog(Activity activity) {
        super(activity, R.style.dialog_send_msg);
        setContentView(R.layout.dialog_planner_order_select_address);
        tvTitle = findViewById(R.id.tvTitle);
        tvAddress = findViewById(R.id.tvAddress);
        edtAddress = findViewById(R.id.edtAddress);
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so anything the callback shows
                // next appears with this dialog already gone.
                dismiss();
                if (callBack != null) {
                    // trim() strips surrounding blanks, so "  12号 " comes back as "12号" and an
                    // untouched field comes back as "".
                    callBack.confirm(edtAddress.getText().toString().trim());
                }
            }
        });
    }

    public void setContent(String title, String address) {
        tvTitle.setText(title);
        tvAddress.setText(address);
        // Without this reset, the detail typed for the previous place would still be in the field
        // for the next one.
        edtAddress.setText("");
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void confirm(String addressDetail);
    }
}
