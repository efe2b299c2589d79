package com.welvolio.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welvolio.activity.CompanyAuthActivity;

/**
 * Tells a planner that cooperation prices are shown only to certified companies and offers to
 * open the certification screen.
 */
public class CompanyAuthAlertDialog {
    private Activity activity;

    public CompanyAuthAlertDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets one instance be reused from another screen; show uses whichever activity was set last.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog(activity).builder().setTitle("提示").setMsg("仅认证婚庆公司或婚礼机构可查看合作价！")
                .setPositiveButton("去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the certification screen from the stored activity; 取消 has no
                        // handler.
                        activity.startActivity(new Intent(activity, CompanyAuthActivity.class));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
