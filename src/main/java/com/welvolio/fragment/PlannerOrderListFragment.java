/*
 * Lists a planner's orders as month header rows followed by order rows, and lets the user pull
 * down to add earlier months above the ones already shown. loadOrders is the one path to the
 * server. When currentMonth is empty it replaces orders; otherwise it inserts the returned rows at
 * the front. In both cases it stores the month value from the reply for the next pull.
 * OrderAdapter renders both kinds of row from the same orders list. Deleting demo data and the
 * refresh broadcast both clear currentMonth and reload, and every successful load recomputes the
 * empty view and the clear-demo button.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.activity.NewPlannerOrderAddActivity;
import com.welvolio.activity.NewPlannerOrderDetailActivity;
import com.welvolio.activity.NewPlannerOrderPersonContractAddActivity;
import com.welvolio.activity.NewPlannerOrderPersonContractDetailActivity;
import com.welvolio.activity.NewPlannerOrderRiteProcessAddActivity;
import com.welvolio.activity.NewPlannerOrderRiteProcessDetailActivity;
import com.welvolio.activity.NewPlannerOrderTimeArrangeAddActivity;
import com.welvolio.activity.NewPlannerOrderTimeArrangeDetailActivity;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.ScrollTopScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlannerOrderListFragment extends BaseFragment {

    ScrollListView listView;
    ScrollTopScrollView scrollView;
    RefreshableView refreshView;

    /**
     * emptyView is shown when orders is empty, and clearDemoButton is shown while any row has demo
     * set to "1".
     */
    private View emptyView, addButton, clearDemoButton;

    /**
     * Rows in display order, shared with the adapter. Header rows carry month and count, and order
     * rows carry the wedding fields, the three open flags, demo and wenjuanNewCount.
     */
    private List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    OrderAdapter adapter = null;

    /**
     * Empty means a fresh load is due. Otherwise it holds the month value from the last non-empty
     * reply and is sent with the next history request.
     */
    private String currentMonth = "";

    /**
     * Renders every row with one layout, showing either its headerLayout part or its item part
     * depending on the row kind.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates item_plannerorder only when no recycled row is passed in, and caches its views
         * in a ViewHolder. Because rows are recycled, every visibility and click listener is set
         * again on each call, bound to this position's own order map.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_plannerorder, null);
                holder.headerView = convertView.findViewById(R.id.headerLayout);
                holder.monthText = (TextView) convertView.findViewById(R.id.month);
                holder.countText = (TextView) convertView.findViewById(R.id.countText);

                holder.itemView = convertView.findViewById(R.id.item);

                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.hotelText = (TextView) convertView.findViewById(R.id.hotel);
                holder.timeDescText = (TextView) convertView.findViewById(R.id.timeDesc);
                holder.demoTag = (TextView) convertView.findViewById(R.id.demoTag);
                holder.personContractAddButton = convertView.findViewById(R.id.personContractAddButton);
                holder.personContractDetailButton = convertView.findViewById(R.id.personContractDetailButton);
                holder.timeArrangeAddButton = convertView.findViewById(R.id.timeArrangeAddButton);
                holder.timeArrangeDetailButton = convertView.findViewById(R.id.timeArrangeDetailButton);
                holder.riteProcessAddButton = convertView.findViewById(R.id.riteProcessAddButton);
                holder.riteProcessDetailButton = convertView.findViewById(R.id.riteProcessDetailButton);
                holder.newCountText = convertView.findViewById(R.id.newCountText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Map<String, String> order = orders.get(position);
            // rows carrying a month are section headers, the others are orders
            if (!TextUtils.isEmpty(order.get("month"))) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.itemView.setVisibility(View.GONE);

                holder.monthText.setText(order.get("month"));
                // The header shows the row's count value between a fixed prefix and suffix.
                holder.countText.setText("共计"+order.get("count")+"单");
            } else {
                holder.headerView.setVisibility(View.GONE);
                holder.itemView.setVisibility(View.VISIBLE);

                holder.dateText.setText(order.get("weddingDate"));
                holder.timeText.setText("("+order.get("weddingTime")+")");
                holder.hotelText.setText(order.get("hotel"));
                holder.timeDescText.setText(order.get("weddingTimeDesc"));

                // Flags are compared with the string "1", so a missing key counts as not set.
                if (TextUtils.equals(order.get("demo"), "1")) {
                    holder.demoTag.setVisibility(View.VISIBLE);
                } else {
                    holder.demoTag.setVisibility(View.GONE);
                }

                // Each of the three sections shows exactly one of its two buttons: detail when its
                // open flag is "1", add otherwise.
                if (TextUtils.equals(order.get("personContractOpen"), "1")) {
                    holder.personContractDetailButton.setVisibility(View.VISIBLE);
                    holder.personContractAddButton.setVisibility(View.GONE);
                } else {
                    holder.personContractDetailButton.setVisibility(View.GONE);
                    holder.personContractAddButton.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(order.get("timeArrangeOpen"), "1")) {
                    holder.timeArrangeDetailButton.setVisibility(View.VISIBLE);
                    holder.timeArrangeAddButton.setVisibility(View.GONE);
                } else {
                    holder.timeArrangeDetailButton.setVisibility(View.GONE);
                    holder.timeArrangeAddButton.setVisibility(View.VISIBLE);
                }

                if (TextUtils.equals(order.get("riteProcessOpen"), "1")) {
                    holder.riteProcessDetailButton.setVisibility(View.VISIBLE);
                    holder.riteProcessAddButton.setVisibility(View.GONE);
                } else {
                    holder.riteProcessDetailButton.setVisibility(View.GONE);
                    holder.riteProcessAddButton.setVisibility(View.VISIBLE);
                }

                // Every launch in this row uses request code 123 and passes plannerOrderId from
                // the captured order map.
                holder.personContractDetailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderPersonContractDetailActivity.class, params, 123);
                    }
                });
                holder.personContractAddButton.setOnClickListener(new View.OnClickListener() {
                    // Add screens also receive toDetail set to true; detail screens do not.
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        params.put("toDetail", true);
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderPersonContractAddActivity.class, params, 123);
                    }
                });

                holder.timeArrangeDetailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderTimeArrangeDetailActivity.class, params, 123);

                    }
                });
                holder.timeArrangeAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        params.put("toDetail", true);
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderTimeArrangeAddActivity.class, params, 123);

                    }
                });

                holder.riteProcessDetailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderRiteProcessDetailActivity.class, params, 123);

                    }
                });
                holder.riteProcessAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        params.put("toDetail", true);
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderRiteProcessAddActivity.class, params, 123);

                    }
                });

                // Final copy so the click listener can reach this holder's badge.
                final ViewHolder viewHolder = holder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Zeroing the count in the row map keeps the badge hidden when this row is
                        // bound again, and the badge is hidden at once before the detail screen
                        // opens.
                        order.put("wenjuanNewCount","0");
                        viewHolder.newCountText.setVisibility(View.GONE);


                        Map<String, Object> params = new HashMap<>();
                        params.put("plannerOrderId", order.get("plannerOrderId"));
                        ActivityNavigator.launchForResultWithParams(getActivity(), NewPlannerOrderDetailActivity.class, params, 123);
                    }
                });


                // The badge shows only for a non-empty count that parses as an int above 0. For
                // example, "3" shows 3, while "0" or a missing key hides it.
                if (order.containsKey("wenjuanNewCount")&&!TextUtils.isEmpty(order.get("wenjuanNewCount")) && Integer.parseInt(order.get("wenjuanNewCount")) > 0) {
                    holder.newCountText.setVisibility(View.VISIBLE);
                    holder.newCountText.setText(String.valueOf(order.get("wenjuanNewCount")));
                } else {
                    holder.newCountText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            View headerView;
            TextView monthText;
            TextView countText;

            View itemView;
            TextView dateText;
            TextView timeText;
            TextView hotelText;
            TextView timeDescText;
            TextView demoTag;

            View personContractAddButton;
            View personContractDetailButton;
            View timeArrangeAddButton;
            View timeArrangeDetailButton;
            View riteProcessAddButton;
            View riteProcessDetailButton;

            TextView newCountText;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment
     * rather than just its view.
     */
    RefreshReceiver refreshReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshReceiver = new RefreshReceiver();
        // Senders must use this exact action string for the list to reload.
        IntentFilter filter = new IntentFilter("com.welvolio.util.PlannerOrderUtil.ACTION_REFRESH");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plannerorder_list, null);

        listView = view.findViewById(R.id.scroll_list);
        scrollView = view.findViewById(R.id.scrollView);
        refreshView = (RefreshableView) view.findViewById(R.id.refreshable_view);

        clearDemoButton = view.findViewById(R.id.clear_demo_button);

        clearDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDemoDialog();
            }
        });

        emptyView = view.findViewById(R.id.empty_layout);

        addButton = view.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivityByClass(getActivity(), NewPlannerOrderAddActivity.class);
            }
        });

        // The adapter reads orders directly, so loadOrders only needs to call notifyDataSetChanged
        // after changing the list.
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);

        scrollView.setScrollTopListener(new ScrollTopScrollView.ScrollTopListener() {
            @Override
            public void scrollTop() {
            }

            @Override
            public void scroll() {
            }
        });

        // Pull-down here loads history rather than reloading. loadOrders sends the current month,
        // and the reply is placed above the rows already shown.
        refreshView.setRefreshText("松开加载历史订单", "下拉可加载历史订单");
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView refreshableView) {
                loadOrders();
            }
        });

        // The first load runs with currentMonth empty, so it fills the list with the latest
        // orders.
        loadOrders();

        return view;

    }

    /**
     * Asks for confirmation, then posts to deletePlannerOrderDemoData.do with no parameters;
     * cancelling sends nothing.
     */
    private void showClearDemoDialog() {
        new AlertDialog(getActivity()).builder().setTitle("提示").setMsg("确定删除所有订单示例数据？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HttpParams params = new HttpParams();

                        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "deletePlannerOrderDemoData.do").tag(getActivity()).params(params);

                        request.execute(new ProgressJsonCallback(getActivity(), "提交数据") {
                            @Override
                            public void onError(String err) {
                                super.onError(err);
                                ToastUtil.showError(err);
                            }

                            @Override
                            public void onSuccess(int resultCode, String msg, JSONObject json, String suid) throws Exception {
                                if (resultCode == 1) {
                                    ToastUtil.showMessage(msg);

                                    // Clearing the month turns the reload into a fresh load, which
                                    // replaces every row, so any deleted demo rows that were
                                    // already loaded disappear.
                                    currentMonth = "";
                                    loadOrders();
                                } else {
                                    ToastUtil.showError(msg);
                                }
                            }
                        });

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Any refresh broadcast discards the loaded history and reloads from the latest month.
            currentMonth = "";
            loadOrders();
        }
    }

    private void loadOrders() {
        HttpParams params = new HttpParams();

        // an empty month loads the latest orders, otherwise the month before it
        params.put("month", currentMonth);

        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "listPlannerOrder.do").tag(getActivity()).params(params);

        request.execute(new ProgressJsonCallback(getActivity(), "加载数据") {
            @Override
            public void onError(String err) {
                super.onError(err);
                ToastUtil.showError(err);
            }

            @Override
            public void onSuccess(int resultCode, String msg, JSONObject json, String suid) throws Exception {
                if (resultCode == 1) {
                    List<Map<String, String>> list = JsonUtils.jsonArrayToMapList(json.getJSONArray("orders"));

                    // A history request that returns no rows leaves both orders and currentMonth
                    // unchanged and only shows a message, so the next pull asks for the same month
                    // again.
                    if(!TextUtils.isEmpty(currentMonth) && list.isEmpty()){
                        ToastUtil.showMessage("暂无更多历史订单");
                    }else {
                        // Only a fresh load clears the list; history loads keep the rows already
                        // shown.
                        if (TextUtils.isEmpty(currentMonth)) {
                            orders.clear();
                        }
                        // Index 0 puts the returned rows above the existing ones. Example: with
                        // month M shown, a pull sends M, the server answers with the month before
                        // M, and those rows land at the top.
                        orders.addAll(0, list);
                        adapter.notifyDataSetChanged();

                        // Stored only after rows are accepted, so it always names the earliest
                        // month currently shown.
                        currentMonth = json.getString("month");
                    }

                    // Evaluated after every successful reply, including a history reply that added
                    // nothing.
                    if (orders.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // Scans all loaded rows and stops at the first demo row.
                    boolean showClearButton = false;
                    for(Map<String,String> order : orders){
                        if(TextUtils.equals(order.get("demo"),"1")){
                            showClearButton = true;
                            break;
                        }
                    }

                    if(showClearButton){
                        clearDemoButton.setVisibility(View.VISIBLE);
                    }else{
                        clearDemoButton.setVisibility(View.GONE);
                    }

                } else {
                    ToastUtil.showError(msg);
                }
            }
        });
    }
}
