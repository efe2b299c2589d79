/*
 * Sets the title and back button, then adds the report list fragment, created with argument 0, to
 * report_container only on first creation. On recreation the fragment manager restores the
 * fragment it already holds, so the savedInstanceState check keeps a second copy from being
 * stacked on top.
 */
package com.welvolio.activity;

import android.os.Bundle;

import com.welvolio.R;
import com.welvolio.fragment.HunyuCycleReportFragment;

/**
 * 婚语圈举报 (admins): hosts the list of reported dynamics, where each report is handled.
 */
public class HunYuCycleReportActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunyu_cycle_report);
        setTitleMessage("婚语圈举报");
        setBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.report_container, HunyuCycleReportFragment.newInstance(0))
                    .commit();
        }
    }
}
