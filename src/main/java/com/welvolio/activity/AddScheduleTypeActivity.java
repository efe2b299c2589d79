/*
 * Screen that picks a schedule type and forwards to the matching add screen. onCreate reads two
 * tokens from the launching intent. onClick builds a parameter map for the clicked view and
 * launches AddScheduleActivity (types 1, 2 or batch) or ScheduleOtherAddActivity (type 3) with
 * request code 100, then closes this screen. When kefuAccessToken is non-empty, both tokens are
 * passed along and the type 3 button is hidden.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvolio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 选档期 - 档期类型
 */
public class AddScheduleTypeActivity extends BaseActivity {

    private Button btnType1;

    private Button btnType2;

    private Button btnType3;

    @ID("tv_add_schedule_batch")
    private TextView tvAddBatch;

    /**
     * Both are read in onCreate and are null when the intent lacks the extra.
     */
    String kefuAccessToken = null;
    String accessToken = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btnType1) {
            Map<String, Object> param = new HashMap<>();
            param.put("type", 1);
            // The tokens are forwarded as a pair, gated only on kefuAccessToken; accessToken is
            // copied even if it is null.
            if (!TextUtils.isEmpty(kefuAccessToken)) {
                param.put("kefuAccessToken", kefuAccessToken);
                param.put("accessToken", accessToken);
            }
            startIntentForResult(AddScheduleActivity.class, param, 100);
        }
        else if(v.getId() == R.id.btnType2) {
            Map<String, Object> param = new HashMap<>();
            param.put("type", 2);
            if (!TextUtils.isEmpty(kefuAccessToken)) {
                param.put("kefuAccessToken", kefuAccessToken);
                param.put("accessToken", accessToken);
            }
            startIntentForResult(AddScheduleActivity.class, param, 100);
        }
        else if(v.getId() == R.id.btnType3) {
            Map<String, Object> param = new HashMap<>();
            // Type 3 carries neither a type value nor any token.
            startIntentForResult(ScheduleOtherAddActivity.class, param, 100);
        }
        else if(v.getId() == R.id.tv_add_schedule_batch) {
            Map<String, Object> param = new HashMap<>();
            // The batch entry sends batch=true and no type key.
            param.put("batch", true);
            if (!TextUtils.isEmpty(kefuAccessToken)) {
                param.put("kefuAccessToken", kefuAccessToken);
                param.put("accessToken", accessToken);
            }
            startIntentForResult(AddScheduleActivity.class, param, 100);
        }
        // Runs after every click that reaches this point, including views matching no branch.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_type);
        setTitleMessage("档期类型");
        setBackButton();

        kefuAccessToken = getIntent().getStringExtra("kefuAccessToken");
        accessToken = getIntent().getStringExtra("accessToken");

        tvAddBatch.setOnClickListener(this);
        // Type 3 is the only entry that never forwards tokens, so it is hidden when a kefu token
        // is present.
        if (!TextUtils.isEmpty(kefuAccessToken)) {
            btnType3.setVisibility(View.GONE);
        }
    }
}
