package com.welvolio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TabHost;

import com.welvolio.activity.BaseTabActivity;
import com.welvolio.activity.WebActivity;
import com.welvolio.util.AppUtils;

/**
 * The home hub (roles other than 1): one tab a root screen of JOBS §1.4.
 */
public class MainActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the main layout; any view lookups must come after this call.
        setContentView(R.layout.activity_main);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "档期", tabRoot(this, "com.welvolio.activity.ScheduleActivity"));
        addTab(tabHost, "查档期", tabRoot(this, "com.welvolio.activity.SearchScheduleActivity"));
        addTab(tabHost, "发布", tabRoot(this, "com.welvolio.activity.AddActivity"));
        addTab(tabHost, "婚语圈", tabRoot(this, "com.welvolio.activity.HunYuCycleActivity"));
        addTab(tabHost, "我的", tabRoot(this, "com.welvolio.activity.PlannerInfoActivity"));
        openFromStart(this);
    }

    /** What the start hands on: a deep link (Welcome) or a start image's page (extra "url"). */
    public static void openFromStart(BaseTabActivity hub) {
        Intent intent = hub.getIntent();
        if (intent.getData() != null) {
            AppUtils.startUriActivity(hub, intent.getData());
        } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            Intent web = new Intent(hub, WebActivity.class);
            web.putExtra("href", intent.getStringExtra("url"));
            hub.startActivity(web);
        }
    }

    /** The root screen of a tab, by class name (the screens come from the other parts). */
    public static Intent tabRoot(BaseTabActivity hub, String className) {
        return new Intent().setClassName(hub, className);
    }

    /** A tab labelled label whose content is the screen root. */
    public static void addTab(TabHost tabHost, String label, Intent root) {
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(root));
    }

    @Override
    protected void interstitialAfterShow() {
        getTodaySignInfo();
        checkWenjuanNew();
    }
}
