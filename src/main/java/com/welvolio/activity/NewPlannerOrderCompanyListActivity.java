package com.welvolio.activity;

import android.os.Bundle;

import com.welvolio.R;
import com.welvolio.fragment.PlannerOrderListFragment;

/**
 * 公司订单: the company account's planner orders, shown by the order list the planner tab uses.
 */
public class NewPlannerOrderCompanyListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_order_company_list);
        setTitleMessage("公司订单");
        setBackButton();
        // Only on first creation, so a recreated activity keeps the restored fragment instead of
        // adding a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.order_list_container, new PlannerOrderListFragment()).commit();
        }
    }
}
