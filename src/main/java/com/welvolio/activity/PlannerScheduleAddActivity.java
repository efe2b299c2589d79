/*
 * Resubmits a planner booking. The caller passes the earlier booking's fields as string extras;
 * four of them are shown for editing and the rest are sent back unchanged. On submit, the edited
 * fields and the copied ones go to addPlannerSchedule.do. Code 1 closes the page with RESULT_OK,
 * and anything else shows the message in a dialog.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 重新预订: books the same vendor again after a refused planner schedule, starting from the
 * refused booking's date, address, prices, comment and protocols.
 */
public class PlannerScheduleAddActivity extends BaseActivity {
    private TextView tvScheduleDate;
    private EditText edtAddress, edtPriceTotal, edtPricePaid, edtComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planner_schedule_add);
        setTitleMessage("重新预订");
        setBackButton();

        // The "time" extra must be a numeric string; a missing or non-numeric value makes
        // Integer.parseInt throw while the page is being created.
        tvScheduleDate.setText(getIntent().getStringExtra("scheduleDate") + " "
                + Schedule.getTimeStr(Integer.parseInt(getIntent().getStringExtra("time"))));
        edtAddress.setText(getIntent().getStringExtra("address"));
        edtPriceTotal.setText(getIntent().getStringExtra("priceTotal"));
        edtPricePaid.setText(getIntent().getStringExtra("pricePaid"));
        edtComment.setText(getIntent().getStringExtra("scheduleComment"));

        setTitleButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Only the total price is required; address, paid amount and comment may be sent empty.
        if (TextUtils.isEmpty(edtPriceTotal.getText().toString().trim())) {
            ToastUtil.show("请输入订单总价");
            return;
        }
        HttpParams params = new HttpParams();
        // These six keys are copied from the intent as received, so date and time cannot be
        // changed here; an absent key yields null from getStringExtra.
        for (String key : new String[]{"scheduleAccessToken", "scheduleDate", "time", "scheduleType", "tradeType", "protocols"}) {
            params.put(key, getIntent().getStringExtra(key));
        }
        params.put("address", edtAddress.getText().toString().trim());
        params.put("priceTotal", edtPriceTotal.getText().toString().trim());
        params.put("pricePaid", edtPricePaid.getText().toString().trim());
        params.put("scheduleComment", edtComment.getText().toString().trim());
        OkGo.post(MyApplication.serverUrl + "addPlannerSchedule.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String json) throws Exception {
                        // On code 1 the server message is shown as a toast and the caller gets
                        // RESULT_OK; otherwise the dialog keeps the page open so the user can edit
                        // and submit again.
                        if (code == 1) {
                            ToastUtil.show(msg);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showAlertDialog(msg);
                        }
                    }
                });
    }
}
