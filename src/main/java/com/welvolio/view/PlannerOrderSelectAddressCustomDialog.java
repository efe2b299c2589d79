/*
 * Reuses the map-confirm layout with its title and address lines hidden, leaving only the entry
 * field for an address typed by hand. OK refuses a blank entry by showing a toast and leaving the
 * dialog open. Otherwise it closes the dialog and hands the trimmed text to the callback, if one
 * is set. Cancel only closes the dialog.
 */
package com.welvolio.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvolio.R;
import com.welvolio.util.ToastUtil;

/**
 * Lets the user type an address by hand when the map does not find the place.
 */
public class PlannerOrderSelectAddressCustomDialog extends BaseDialog {
    private EditText edtAddress;
    private CallBack callBack;

    public PlannerOrderSelectAddressCustomDialog(Activity activity) {
        super(activity, R.style.dialog_send_msg);
        setContentView(R.layout.dialog_planner_order_select_address);
        // GONE, unlike INVISIBLE, also drops the space these two views take in the layout.
        findViewById(R.id.tvTitle).setVisibility(View.GONE);
        findViewById(R.id.tvAddress).setVisibility(View.GONE);
        edtAddress = findViewById(R.id.edtAddress);
        edtAddress.setHint("请输入地址");
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming before the emptiness check means input of only spaces counts as empty:
                // "   " becomes "" and triggers the toast.
                String address = edtAddress.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.show("请输入地址");
                    // Returning here keeps the dialog on screen so the user can correct the entry.
                    return;
                }
                dismiss();
                if (callBack != null) {
                    callBack.confirm(address);
                }
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void confirm(String address);
    }
}
