package com.welvolio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.welvolio.activity.AddActivity;
import com.welvolio.activity.BaseTabActivity;
import com.welvolio.activity.DiscoveryActivity;
import com.welvolio.activity.FragmentTabActivity;
import com.welvolio.activity.MusicVipActivity;
import com.welvolio.activity.PlannerInfoActivity;
import com.welvolio.activity.SearchScheduleActivity;
import com.welvolio.activity.WebActivity;
import com.welvolio.activity.WeddingOrderMeTabActivity;
import com.welvolio.fragment.ScheduleCalendarFragment;
import com.welvolio.fragment.ScheduleListFragment;
import com.welvolio.util.AppUtils;

/**
 * The home hub (roles other than 1): one tab a root screen.
 */
public class MainActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the main layout; any view lookups must come after this call.
        setContentView(R.layout.activity_main);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "档期", FragmentTabActivity.intent(this, "档期", new String[]{"日历", "列表"},
                ScheduleCalendarFragment.class, ScheduleListFragment.class));
        addTab(tabHost, "查档期", new Intent(this, SearchScheduleActivity.class));
        // 发布 opens AddActivity as its own screen: the menu's finish() closes only the menu
        tabHost.addTab(tabHost.newTabSpec("发布").setIndicator("发布").setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(MainActivity.this);
            }
        }));
        getTabWidget().getChildTabViewAt(getTabWidget().getTabCount() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddActivity.class));
            }
        });
        // 发现 opens 婚语圈, 一键查档, 找人 and 婚礼音乐
        addTab(tabHost, "发现", new Intent(this, DiscoveryActivity.class));
        addTab(tabHost, WEDDING_ORDERS, new Intent(this, WeddingOrderMeTabActivity.class));
        addTab(tabHost, "我的", new Intent(this, PlannerInfoActivity.class));
        openFromStart(this);
        getStartInfo();
        IntentFilter jump = new IntentFilter(MusicVipActivity.ACTION_JUMP_WEDDING_ORDER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(jumpWeddingOrder, jump, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(jumpWeddingOrder, jump);
        }
    }

    /** The wedding-order tab: the orders to grab, the recommended ones and mine. */
    static final String WEDDING_ORDERS = "订单";

    /** MusicVipActivity.ACTION_JUMP_WEDDING_ORDER: after buying VIP for them, the wedding orders show. */
    private final BroadcastReceiver jumpWeddingOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTabHost().setCurrentTabByTag(WEDDING_ORDERS);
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
            hub.startActivity(new Intent(hub, MusicVipActivity.class));
        } else if (intent.getData() != null) {
            AppUtils.startUriActivity(hub, intent.getData());
        } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            Intent web = new Intent(hub, WebActivity.class);
            web.putExtra("href", intent.getStringExtra("url"));
            hub.startActivity(web);
        }
    }

    /** A tab root's finish() (its 返回) leaves the app as at the task's root, but the hub stays. */
    @Override
    public void finishFromChild(Activity child) {
        moveTaskToBack(true);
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
