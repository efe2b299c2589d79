/*
 * Builds the planner's tab hub: six tabs, the first hosting two order lists as pages and the
 * others each running one activity. Start-up handling runs after the tabs are added. Each resume
 * calls showTeamCourse, and once the interstitial has shown, three more prompts run in order.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.welvolio.MainActivity;
import com.welvolio.R;
import com.welvolio.fragment.PlannerOrderListFragment;
import com.welvolio.fragment.WeddingOrderPlannerListFragment;
import com.welvolio.tencentim.TencentImConversationListActivity;

/**
 * The planner's hub (role 1): one tab a planner root screen.
 */
public class PlannerTabActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannertab);
        TabHost tabHost = getTabHost();
        // FragmentTabActivity.intent wraps both fragment classes under the titles 订单 and 婚礼订单 in a
        // single tab.
        MainActivity.addTab(tabHost, "订单", FragmentTabActivity.intent(this, "订单", new String[]{"订单", "婚礼订单"},
                PlannerOrderListFragment.class, WeddingOrderPlannerListFragment.class));
        MainActivity.addTab(tabHost, "合作", new Intent(this, CooperationActivity.class));
        MainActivity.addTab(tabHost, "发现", new Intent(this, DiscoveryActivity.class));
        MainActivity.addTab(tabHost, "团队", new Intent(this, PlannerTeamTabActivity.class));
        MainActivity.addTab(tabHost, "消息", new Intent(this, TencentImConversationListActivity.class));
        MainActivity.addTab(tabHost, "我的", new Intent(this, PlannerMeActivity.class));
        MainActivity.openFromStart(this);
        getStartInfo();
    }

    /** As in MainActivity: a tab root's finish() leaves the hub standing. */
    @Override
    public void finishFromChild(Activity child) {
        // The whole task goes to the background instead; the child is not finished, so returning
        // shows it as it was.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        showTeamCourse();
    }

    @Override
    protected void interstitialAfterShow() {
        getTodaySignInfo();
        checkWenjuanNew();
        getInviteRegisterNew(getTabWidget());
    }
}
