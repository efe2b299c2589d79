/*
 * Pages through a user's works from listUserHomeWorkPage.do into a DynamicListAdapter: a pull-down
 * refresh reloads page 1, and load-more fetches the next page. isRefresh chooses between the two
 * in both loadData and onSuccess. onAfter resets it to false, so each refresh must set it to true
 * just before calling loadData. When the token belongs to the logged-in user, the adapter switches
 * to owner and video mode, and its cancel-first callback triggers a refresh.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品列表
 */
public class UserHomeWorkMoreActivity extends BaseActivity {
    private SwipeRefreshView swipeRefreshView;
    private ListView listView;

    private String userAccessToken;

    DynamicListAdapter adapter = null;

    /**
     * Starts true so the first load from onCreate asks for page 1 and clears the list.
     */
    private boolean isRefresh = true;
    //服务器数据
    private List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
    private boolean isMe=false;
    /**
     * Starting at -1 stops load-more's total == listDatas.size() check from matching an empty list
     * before any response arrives.
     */
    private int total = -1;  //总数据，初始默认-1就好了，不能用0
    /**
     * The last page already merged into the list. Load-more asks for pageNo + 1 and advances only
     * when that page has items. Example: after page 1 it asks for 2; ten items move pageNo to 2,
     * while an empty page leaves it at 1.
     */
    private int pageNo = 1;
    private int pageSize =  10;
    /**
     * Makes load-more show the "no more data" toast once per refresh; loadData resets it when a
     * refresh starts.
     */
    private boolean isToastMore=false;


    @Override
    public void loadData() {
        HttpParams params = new HttpParams();
        //如果是刷新，则按第一页取数据，否则按下一页取
        if (isRefresh) {
            // A refresh resets paging so that stale totals and page numbers from the previous list
            // are not carried over.
            total=-1;
            pageNo=1;
            isToastMore=false;
            params.put("pageNo",1);
        }else{
            params.put("pageNo",pageNo+1);
        }
        params.put("pageSize",pageSize);
        params.put("userAccessToken", userAccessToken);

        PostRequest request = OkGo.post(MyApplication.apiRootUrl + "listUserHomeWorkPage.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after success or error alike, so both loading indicators stop and the next
                // request counts as load-more unless a caller sets isRefresh again.
                isRefresh = false;
                swipeRefreshView.setLoading(false);
                if (swipeRefreshView.isRefreshing()) {
                    swipeRefreshView.setRefreshing(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.showError(errorMsg);
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject json, String extEnd) throws Exception {
                if (code == 1) {
                    JSONArray dynamics = json.getJSONArray("dynamics");
                    // The server's total item count, which load-more compares against
                    // listDatas.size().
                    total = json.getInt("total");
                    //三种情况第一次加载数据，上拉加载数据，下拉加载数据
                    //大于0，是上拉加载数据
                    if (isRefresh) {
                        // The list is cleared only once the response arrives, so old rows stay
                        // visible while the refresh request is in flight.
                        listDatas.clear();
                    } else {
                        if (dynamics.length() > 0)
                            pageNo++;
                    }

                    for (int i = 0; i < dynamics.length(); i++) {
                        JSONObject temp = dynamics.getJSONObject(i);
                        Map<String, String> map = JsonUtils.jsonToMap(temp);
                        listDatas.add(map);
                    }

                    adapter.notifyDataSetChanged();
                    // An empty page also triggers this toast on refresh, for example when the user
                    // has no works.
                    if (dynamics.length() == 0) {
                        ToastUtil.showInfo("无更多数据!");
                    }
                } else {
                    ToastUtil.showError(msg);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannerhome_hotmore);

        setBackButton();

        userAccessToken = getIntent().getStringExtra("userAccessToken");

        setTitleMessage("作品列表");

        // True only when the token passed in matches the stored access token, meaning the user is
        // viewing their own works.
        if(TextUtils.equals(userAccessToken, AppPreferenceStore.getAccessToken())){
            isMe=true;
        }

        adapter = new DynamicListAdapter(this, listDatas);
        adapter.setHideTeamEntry(true);
        if(isMe) {
            adapter.setVideoMode(true);
            adapter.setOwnerMode(true);

            // Owner-only callback: it shows the spinner and reloads from page 1 with isRefresh set
            // first, as loadData requires.
            adapter.setFirstListener(new DynamicListAdapter.OnCancelFirstListener() {
                @Override
                public void cancelFirst() {
                    swipeRefreshView.setRefreshing(true);
                    isRefresh = true;
                    loadData();
                }
            });
        }

        listView.setAdapter(adapter);


        //get drawable and providing it to the divider
        listView.setDivider(ContextCompat.getDrawable(getApplicationContext(), 2131165609));

        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshView.setColorSchemeResources(2131034517, android.R.color.holo_blue_bright,
                R.color.black, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.measure(0, 0);
        // Shows the spinner for the initial load; onAfter turns it off.
        swipeRefreshView.setRefreshing(true);

        // 下拉刷新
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
                // Stops without a request once every item the server counted is loaded. Example:
                // total 23 and 23 rows after three pages ends here; before any response total is
                // -1, so this never matches.
                if (total == listDatas.size()) {
                    swipeRefreshView.setLoading(false);
                    if (swipeRefreshView.isRefreshing()) {
                        swipeRefreshView.setRefreshing(false);
                    }
                    if (!isToastMore) {
                        isToastMore=true;
                        ToastUtil.showInfo("无更多数据");
                    }
                    return;
                }

                loadData();

            }
        });

        // The initial load runs with isRefresh still at its starting value of true.
        loadData();
    }
}
