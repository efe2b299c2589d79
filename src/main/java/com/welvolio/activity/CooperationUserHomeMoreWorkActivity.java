/*
 * Shows a paged grid of a cooperating user's works, filled by pull-to-refresh and load-more
 * gestures on a swipe container. onCreate hands the shared workList to the adapter, wires both
 * listeners and starts the first load. Each listener sets isRefresh and then calls loadData, which
 * posts the page request and, on success, either replaces or extends workList. The fields pageNo,
 * total and isRefresh carry the paging state between calls. onAfter clears both indicators after
 * every request.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationUserHomeMoreWorkActivity extends BaseActivity {

    private String userAccessToken;
    private GridView workGridView;
    private DynamicAdapter workAdapter;
    /**
     * Backing list owned here and handed to the adapter in onCreate; loadData clears or extends it
     * in place and then notifies the adapter.
     */
    private List<Map<String, String>> workList = new ArrayList<Map<String, String>>();
    private SwipeRefreshView swipeRefreshView;
    /**
     * Last page appended so far; starts at 1 and is reset to 1 whenever a refresh runs.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Server-reported item count; -1 means unknown until the first success, so the load-more guard
     * comparing it with workList.size() cannot match before then.
     */
    private int total = -1;
    /**
     * Starts true, so the first load requests page 1 and replaces the list.
     */
    private boolean isRefresh = true;

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        // A refresh restarts paging, while load-more asks for the page after pageNo; for example,
        // with pageNo at 2 it requests page 3.
        if (isRefresh) {
            total = -1;
            pageNo = 1;
            params.put("pageNo", 1);
        } else {
            params.put("pageNo", pageNo + 1);
        }
        params.put("pageSize", pageSize);
        params.put("userAccessToken", userAccessToken);
        PostRequest request = OkGo.post(MyApplication.baseUrl + "getCooperationUserMoreWork.do");
        request.tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

            }

            @Override
            public void onSuccess(int code, String msg, JSONObject data, String totalMsg) throws Exception {
                JSONArray dynamics = data.getJSONArray("dynamics");

                List<Map<String, String>> list = JsonUtils.jsonArrayToMapList(dynamics);
                if (isRefresh) {
                    workList.clear();
                } else {
                    // pageNo only advances for a non-empty page, so an empty response leaves it
                    // unchanged and the next load-more asks for the same page again.
                    if (list.size() > 0) {
                        pageNo++;
                    }
                }
                workList.addAll(list);
                workAdapter.notifyDataSetChanged();
                total = data.getInt("total");
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.showToast(error);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs after both success and error, so later loads append unless a pull
                // sets isRefresh back to true.
                isRefresh = false;
                swipeRefreshView.setLoading(false);
                if (swipeRefreshView.isRefreshing()) {
                    swipeRefreshView.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_userhome_more_work);
        setTitleMessage("作品");
        setBackButton();

        userAccessToken = getIntent().getStringExtra("userAccessToken");

        workAdapter = new DynamicAdapter(this);
        workAdapter.setItems(workList);
        workGridView.setAdapter(workAdapter);

        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshView.setColorSchemeResources(2131034517,
                android.R.color.holo_blue_bright,
                R.color.black,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.measure(0, 0);
        swipeRefreshView.setRefreshing(true);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadData();
            }
        });
        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                // All known items are already shown, so the indicators are cleared and no request
                // is sent; while total is still -1 this branch is never taken.
                if (total == workList.size()) {
                    swipeRefreshView.setLoading(false);
                    if (swipeRefreshView.isRefreshing()) {
                        swipeRefreshView.setRefreshing(false);
                    }
                    return;
                }
                loadData();
            }
        });

        loadData();
    }
}
