package com.welvolio.activity;

import android.os.Bundle;
import android.widget.TabHost;

import com.welvolio.MainActivity;
import com.welvolio.R;

/**
 * The planner's hub (role 1): one tab a planner root screen of JOBS §1.4.
 */
public class PlannerTabActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannertab);
        TabHost tabHost = getTabHost();
        MainActivity.addTab(tabHost, "订单", MainActivity.screen(this, "com.welvolio.activity.PlannerOrderActivity"));
        MainActivity.addTab(tabHost, "合作", MainActivity.screen(this, "com.welvolio.activity.CooperationActivity"));
        MainActivity.addTab(tabHost, "消息", MainActivity.screen(this, "com.welvolio.tencentim.TencentImConversationListActivity"));
        MainActivity.addTab(tabHost, "我的", MainActivity.screen(this, "com.welvolio.activity.HomeInfoPlannerActivity"));
        MainActivity.openFromStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showTeamCourse();
    }

    @Override
    protected void interstitialAfterShow() {
        getTodaySignInfo();
        checkWenjuanNew();
        getInviteRegisterNew(getTabWidget());
    }
}
