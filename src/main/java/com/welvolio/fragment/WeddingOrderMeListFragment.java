/*
 * Shows a pull-to-refresh, load-more list of wedding orders from one of two list endpoints, chosen
 * by the "index" argument that newInstance stores and onCreate reads. onCreateView hands the
 * orders field to the adapter and starts the first request. The refresh and load-more listeners
 * set firstPage and then call loadOrders. loadOrders posts pageNo and pageSize with OkGo. Its
 * JsonCallback either replaces or appends to orders, drops duplicate rows, and toggles the empty
 * view. The orders, pageNo, firstPage and firstLoad fields outlive view recreation, so a recreated
 * view shows the rows already loaded instead of fetching again.
 */
package com.welvolio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.WeddingOrderAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeddingOrderMeListFragment extends BaseFragment implements View.OnClickListener {

    private View emptyView;
    private TextView emptyText;
    private SwipeRefreshView swipeRefresh;
    private ListView listView;
    private WeddingOrderAdapter adapter;

    /**
     * Cleared by the first loadOrders call, so only the first view creation shows the spinner and
     * fetches on its own.
     */
    private boolean firstLoad = true;//第一次加载
    /**
     * Selects page 1 with a cleared list, or the page after pageNo with appended rows; the
     * callback reads it again when the response arrives.
     */
    private boolean firstPage = true;//第一页

    /**
     * Holds the last page that returned rows; load-more asks for pageNo + 1 and advances only when
     * that page is non-empty.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    private List<Map<String, String>> orders = new ArrayList<>();

    /**
     * Any value other than 1 uses the recommendation endpoint.
     */
    private int orderType = 0;//0: Recommendation  1: Pull an order

    /**
     * The index goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static WeddingOrderMeListFragment newInstance(int index) {
        WeddingOrderMeListFragment f = new WeddingOrderMeListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            orderType = args.getInt("index", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.activity_wedding_order_details, null);
        swipeRefresh = (SwipeRefreshView) contentView.findViewById(R.id.swipe_refresh);

        listView = (ListView) contentView.findViewById(R.id.orders);
        adapter = new WeddingOrderAdapter(getActivity());
        listView.setAdapter(adapter);
        // Each successful response changes the orders field and then passes it to setOrders again.
        adapter.setOrders(orders);

        emptyView = contentView.findViewById(R.id.empty);
        emptyText = (TextView) contentView.findViewById(R.id.empty_text);

        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress1,
                android.R.color.holo_blue_bright,
                R.color.black,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        swipeRefresh.setItemCount(3);
        swipeRefresh.measure(0, 0);

        // A recreated view skips both the spinner and the request, because firstLoad is already
        // false.
        if (firstLoad) {
            swipeRefresh.setRefreshing(true);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                firstPage = true;
                loadOrders();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                firstPage = false;
                loadOrders();
            }
        });

        if (firstLoad) {
            loadOrders();
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    private void loadOrders() {
        firstLoad = false;

        HttpParams params = new HttpParams();

        // Example: pageNo is 2 after two non-empty pages, so load-more sends 3. pageNo becomes 3
        // only if page 3 returns rows, so an empty page 3 is requested again on the next
        // load-more.
        if (firstPage) {
            pageNo = 1;
            params.put("pageNo", 1);
        } else {
            params.put("pageNo", pageNo + 1);
        }

        params.put("pageSize", pageSize);

        String serviceApi = "listRecommendWeddingOrder.do";
        if (orderType == 1) {
            serviceApi = "listMeQiangDanWeddingOrder.do";
        }

        OkGo.<String>post(MyApplication.baseUrl + serviceApi).tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String message, JSONObject data, String otherMessage) throws Exception {
                if (code == 1) {
                    JSONArray orderArray = data.getJSONArray("weddingOrders");

                    if (firstPage) {
                        orders.clear();
                    } else {
                        if (orderArray.length() > 0) {
                            pageNo++;
                        }
                    }

                    // Each row already held contributes two keys: its weddingOrderId and a
                    // composite of token, role, date and address.
                    List<String> distinctKeys = new ArrayList<>();
                    for (int i = 0; i < orders.size(); i++) {
                        distinctKeys.add(orders.get(i).get("weddingOrderId"));
                        distinctKeys.add(orders.get(i).get("orderUserAccessToken") + "_" + orders.get(i).get("role") + "_"
                                + orders.get(i).get("date") + "_" + orders.get(i).get("address"));
                    }

                    for (int i = 0; i < orderArray.length(); i++) {
                        Map<String, String> order = JsonUtils.jsonToMap(orderArray.getJSONObject(i));

                        String weddingOrderId = order.get("weddingOrderId");
                        String distinctKey = order.get("orderUserAccessToken") + "_" + order.get("role") + "_"
                                + order.get("date") + "_" + order.get("address");

                        // An incoming row is dropped if either key matches. Example: a new id with
                        // the same token, role, date and address as a listed row is skipped.
                        // Accepted rows add their keys, so duplicates inside one response are also
                        // removed.
                        if (!(distinctKeys.contains(weddingOrderId) || distinctKeys.contains(distinctKey))) {
                            distinctKeys.add(weddingOrderId);
                            distinctKeys.add(distinctKey);

                            orders.add(order);
                        }
                    }

                    adapter.setOrders(orders);

                    // The empty text depends on orderType. A non-empty list with a zero-row
                    // response shows the "all loaded" tip instead.
                    if (orders.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        if(orderType == 0){
                            emptyText.setText("暂无订单推荐信息！");
                        } else
                            emptyText.setText("暂无抢单信息！");
                    } else {
                        emptyView.setVisibility(View.GONE);
                        if (orderArray.length() == 0) {
                            ToastUtil.showTip("数据已加载完");
                        }
                    }
                } else {
                    // Non-1 codes show the server message and leave orders unchanged.
                    ToastUtil.showError(message);
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtil.showError(message);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after success or failure, stopping both swipe indicators and clearing
                // firstPage so it stays set for at most one request.
                firstPage = false;
                swipeRefresh.setLoading(false);
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

}
