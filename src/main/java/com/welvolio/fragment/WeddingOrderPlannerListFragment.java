/*
 * Lists the planner's wedding orders page by page, loading once the view exists and the inherited
 * lazyLoaded flag is set. loadOrders posts pageNo and pageSize and records which page it asked
 * for. Its callback clears orders on page 1 before appending, stores the server total, and toggles
 * the empty view and publish button. Page 1 is reloaded on pull-to-refresh, on a RESULT_OK return
 * from the detail screen, and on an ACTION_REFRESH broadcast from WeddingOrderUtil. Load-more
 * compares total with the rows held to decide whether to fetch another page. The inner adapter
 * renders each row's state, schedule count and new-count badge.
 */
package com.welvolio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.activity.WeddingOrderDetailActivity;
import com.welvolio.activity.WeddingOrderPublishActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeddingOrderPlannerListFragment extends BaseLazyFragment implements View.OnClickListener {

    private View publishButton;
    private View publishFab;
    private View emptyView;
    private SwipeRefreshView swipeRefresh;
    private ListView listView;
    private OrderAdapter adapter;

    /**
     * Cleared at the start of every loadOrders, so loadData triggers at most one automatic fetch.
     */
    private boolean firstLoad = true;//第一次加载

    private List<Map<String, String>> orders = new ArrayList<>();

    /**
     * Becomes true only after onCreateView has found the views, so loadData cannot request before
     * the list and swipe views exist.
     */
    private boolean viewCreated;

    private int pageNo = 1;

    private int pageSize = 10;

    /**
     * Stays -1 until a successful response, and is set back to -1 whenever the list comes back
     * empty.
     */
    private int total = -1;

    /**
     * True until the "all loaded" tip has been shown once. Nothing sets it back, so the tip
     * appears at most once per fragment instance.
     */
    private boolean noMoreTipShown = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole life and unregistered in onDestroy, so broadcasts
        // reload page 1 even while the view is torn down.
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WeddingOrderUtil.ACTION_REFRESH);
        getActivity().registerReceiver(refreshReceiver, intentFilter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.activity_wedding_orders, null);

        publishButton = contentView.findViewById(R.id.publish_order);
        publishFab = contentView.findViewById(R.id.fab_publish_oder);

        listView = (ListView) contentView.findViewById(R.id.orders);
        emptyView = contentView.findViewById(R.id.empty);
        swipeRefresh = (SwipeRefreshView) contentView.findViewById(R.id.swipe_refresh);

        publishButton.setOnClickListener(this);
        publishFab.setOnClickListener(this);

        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the row's unread count locally so the badge disappears at once; a later
                // reload replaces the row with server data.
                orders.get(position).put("newCount", "0");
                adapter.notifyDataSetChanged();

                Map<String, Object> params = new HashMap<>();
                params.put("weddingOrderId", orders.get(position).get("weddingOrderId"));

                // Request code 101 is matched in onActivityResult, where RESULT_OK reloads page 1.
                openActivityForResult(WeddingOrderDetailActivity.class, params, 101);
            }
        });

        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress1,
                android.R.color.holo_blue_bright,
                R.color.black,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        swipeRefresh.setItemCount(pageSize);

        swipeRefresh.measure(0, 0);
        // The spinner shows only while the first load is still pending.
        swipeRefresh.setRefreshing(firstLoad);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Example: with total 23 and pages of 10, pages 1 to 3 give 23 rows, so the next
                // load-more stops the indicators and does not request page 4. While total is -1,
                // the sizes never match and requests continue.
                if (total == orders.size()) {
                    swipeRefresh.setLoading(false);
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    if (noMoreTipShown) {
                        noMoreTipShown = false;
                        ToastUtil.showTip("数据已加载完");
                    }
                } else {
                    // pageNo is advanced before the request and is rolled back if the request
                    // fails.
                    pageNo++;
                    loadOrders();
                }
            }
        });

        swipeRefresh.setOnScollListener(new SwipeRefreshView.OnScollListener() {

            @Override
            public void scrollTop() {

            }

            @Override
            public void scrollBottom() {
                // At the list bottom, hides the publish button once more than 8 orders are shown,
                // or while no total is known. Any scroll shows it again.
                if ((publishButton.getVisibility() == View.VISIBLE && orders.size() > 8) || total == -1) {
                    publishButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void scroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (publishButton.getVisibility() == View.GONE) {
                    publishButton.setVisibility(View.VISIBLE);
                }
            }
        });

        viewCreated = true;

        loadData();

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pairs with the 101 request from the item click; other codes and cancelled results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            reloadFirstPage();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // All three flags must hold, so this fetches only before any load has run and after both
        // the view and the lazy flag are ready.
        if (viewCreated && lazyLoaded && firstLoad) {
            loadOrders();
        }
    }

    /**
     * Reads the orders field directly, so notifyDataSetChanged must follow every change to that
     * list.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled through a ViewHolder kept as the view tag. Each state branch
            // therefore resets the visibility and colours it uses.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_wedding_order, null);

                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.roleView = (TextView) convertView.findViewById(R.id.role);
                holder.priceView = (TextView) convertView.findViewById(R.id.price);
                holder.scheduleView = (TextView) convertView.findViewById(R.id.schedule);
                holder.newCountView = (TextView) convertView.findViewById(R.id.new_planner_count);
                holder.stateView = (TextView) convertView.findViewById(R.id.state);
                holder.stateMark = convertView.findViewById(R.id.state_mark);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = orders.get(position);

            holder.dateView.setText(map.get("date"));
            holder.roleView.setText(map.get("role"));
            holder.priceView.setText(map.get("price"));
            holder.scheduleView.setText(map.get("scheduleCount") + "人有档期");

            String state = map.get("state");
            // State "1" shows the mark and the unread badge in place of the state label.
            if (TextUtils.equals(state, "1")) {
                holder.stateMark.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.GONE);
                holder.stateView.setTextColor(getResources().getColor(R.color.theme_color));
                holder.stateView.setBackgroundResource(R.drawable.bg_order_state);

                holder.dateView.setTextColor(getResources().getColor(R.color.black));

                // newCount must be an integer string, since parseInt throws NumberFormatException
                // on null or non-numeric text. Example: 0 hides the badge, 42 shows "42", 150
                // shows "150+".
                int newCount = Integer.parseInt(map.get("newCount"));
                if (newCount == 0) {
                    holder.newCountView.setVisibility(View.GONE);
                } else {
                    holder.newCountView.setVisibility(View.VISIBLE);
                    String newCountStr;
                    if (newCount < 100) {
                        newCountStr = newCount + "";
                    } else {
                        newCountStr = newCount + "+";
                    }
                    holder.newCountView.setText(newCountStr);
                }
            } else {
                holder.stateMark.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);

                holder.dateView.setTextColor(getResources().getColor(R.color.theme_color));
                holder.stateView.setTextColor(getResources().getColor(R.color.theme_color));
                holder.stateView.setBackgroundResource(R.drawable.bg_order_state);

                // Theme colours are the default for the label. "2" switches to grey text with the
                // selected background, and "3" or "4" shows the ended text.
                if (TextUtils.equals(state, "2")) {
                    holder.stateView.setText("已选定");
                    holder.stateView.setTextColor(getResources().getColor(R.color.txt_gray));
                    holder.stateView.setBackgroundResource(R.drawable.bg_order_selected);

                } else if (TextUtils.equals(state, "3") || TextUtils.equals(state, "4")) {
                    holder.stateView.setText("已结束");
                }
            }

            return convertView;
        }

        class ViewHolder {
            public TextView dateView;
            public TextView roleView;
            public TextView priceView;
            public TextView scheduleView;
            public TextView newCountView;
            public TextView stateView;

            private View stateMark;
        }
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    RefreshReceiver refreshReceiver;

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            reloadFirstPage();

        }

    }

    /**
     * Resetting to 1 makes the callback see requestPage 1 and replace the list instead of
     * appending.
     */
    private void reloadFirstPage() {
        pageNo = 1;

        loadOrders();
    }

    private void loadOrders() {
        firstLoad = false;
        // Snapshot of the page sent, because load-more or a refresh can change pageNo before the
        // response arrives.
        final int requestPage = pageNo;

        HttpParams params = new HttpParams();

        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        OkGo.<String>post(MyApplication.baseUrl + "listPlannerWeddingOrder.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String message, JSONObject data, String otherMessage) throws Exception {

                if (code == 1) {
                    // Only code 1 touches the list; other codes leave it and total unchanged.
                    total = data.getInt("total");

                    // Page 1 replaces the rows; later pages append without any duplicate check.
                    if (requestPage == 1) {
                        orders.clear();
                    }

                    JSONArray array = data.getJSONArray("weddingOrders");
                    Map<String, String> order;
                    for (int i = 0; i < array.length(); i++) {
                        order = JsonUtils.jsonToMap(array.getJSONObject(i));
                        orders.add(order);
                    }

                    adapter.notifyDataSetChanged();

                    // An empty result sets total back to -1 and hides the publish button along
                    // with showing the empty view.
                    if (orders.isEmpty()) {
                        total = -1;
                        emptyView.setVisibility(View.VISIBLE);
                        publishButton.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        publishButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

                // The blocking progress shows only when no rows are on screen; loads over existing
                // rows rely on the swipe indicators.
                if (orders.isEmpty()) {
                    showProgress("加载数据");
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);

                // Runs after success or failure, dismissing the progress and stopping both swipe
                // indicators.
                dismissProgress();
                swipeRefresh.setLoading(false);

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Rolls back the advance made in onLoadMore. Example: a failed page 3 sets pageNo
                // back to 2, so the next load-more asks for 3 again. If a refresh reset pageNo to
                // 1 in the meantime, it no longer equals requestPage and is left alone.
                if (requestPage > 1 && pageNo == requestPage) {
                    pageNo--;
                }
                ToastUtil.showError(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the inline button and the floating button open the publish screen.
        if (v.getId() == R.id.publish_order || v.getId() == R.id.fab_publish_oder) {
            openActivity(WeddingOrderPublishActivity.class);
        }
    }

}
