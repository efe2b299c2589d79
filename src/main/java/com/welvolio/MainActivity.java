package com.welvolio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
        addTab(tabHost, "档期", screen(this, "com.welvolio.activity.ScheduleActivity"));
        addTab(tabHost, "查档期", screen(this, "com.welvolio.activity.SearchScheduleActivity"));
        addTab(tabHost, "发布", screen(this, "com.welvolio.activity.AddActivity"));
        addTab(tabHost, "婚语圈", screen(this, "com.welvolio.activity.HunYuCycleActivity"));
        addTab(tabHost, "我的", screen(this, "com.welvolio.activity.PlannerInfoActivity"));
        openFromStart(this);
        IntentFilter jump = new IntentFilter(ACTION_JUMP_WEDDING_ORDER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(jumpWeddingOrder, jump, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(jumpWeddingOrder, jump);
        }
    }

    /** MusicVipActivity.ACTION_JUMP_WEDDING_ORDER: after buying VIP for them, the wedding orders open. */
    static final String ACTION_JUMP_WEDDING_ORDER = "com.welvolio.activity.MusicVipActivity.ACTION_JUMP_WEDDING_ORDER";

    private final BroadcastReceiver jumpWeddingOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(screen(MainActivity.this, "com.welvolio.activity.WeddingOrderMeTabActivity"));
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(jumpWeddingOrder);
        super.onDestroy();
    }

    /**
     * What the start hands on: a deep link (Welcome), a start image's page (extra "url") or the
     * splash's "去广告" tap (extra "toVip", the VIP page).
     */
    public static void openFromStart(BaseTabActivity hub) {
        Intent intent = hub.getIntent();
        if (intent.getBooleanExtra("toVip", false)) {
            hub.startActivity(screen(hub, "com.welvolio.activity.MusicVipActivity"));
        } else if (intent.getData() != null) {
            AppUtils.startUriActivity(hub, intent.getData());
        } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            Intent web = new Intent(hub, WebActivity.class);
            web.putExtra("href", intent.getStringExtra("url"));
            hub.startActivity(web);
        }
    }

    /** A screen by class name (the tab roots come from the other parts). */
    public static Intent screen(BaseTabActivity hub, String className) {
        return new Intent().setClassName(hub, className);
    }

    /** A tab labelled label whose content is the screen root. */
    public static void addTab(TabHost tabHost, String label, Intent root) {
        tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(root));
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
