/*
 * Shows a paged list of live sessions of one type, fetched from listLive.do into a list of string
 * maps that backs a MapListAdapter. Pull-to-refresh and load-more each set isRefresh and then call
 * loadLives. The JSON callback replaces or appends rows, advances pageNo only when it appends a
 * non-empty page, and in onAfter clears isRefresh and both loading indicators. Two broadcast
 * receivers, registered in onCreateView under action names suffixed with liveType and unregistered
 * in onDestroyView, trigger a one-time load and a scroll to the top. Tapping a row opens
 * LiveDetailActivity with a copy of that row's map.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.activity.LiveDetailActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListFragment extends BaseFragment {
    private ListView listView;
    private MapListAdapter adapter;
    /**
     * Set in onCreateView; screenHeight is then capped at the width, so it ends up holding the
     * smaller side.
     */
    int screenHeight;
    int screenWidth;
    /**
     * Read from the "index" argument; it is sent as the liveType parameter and appended to both
     * broadcast action names, so each instance only hears broadcasts for its own type.
     */
    private int liveType = 0;
    RefreshReceiver refreshReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;
    private SwipeRefreshView refreshLayout;
    /**
     * Number of the last page appended. A load-more asks for pageNo + 1, and the counter moves
     * only once that page arrives non-empty, so an empty page is asked for again on the next
     * load-more.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Held by the fragment rather than the view, so it is not reset when the view and its
     * receivers are re-created.
     */
    private boolean reloadPending = true;
    /**
     * Chooses between replacing the list (true) and appending the next page (false). onSuccess
     * reads it again, so the value at response time decides how the rows are applied.
     */
    private boolean isRefresh = true;
    /**
     * The same list object is handed to the adapter and indexed by the row click handler, so both
     * see every clear and add.
     */
    private List<Map<String, String>> lives = new ArrayList();
    /**
     * Read from "isAutoLoad"; when true, the first page is requested in onCreate, before the view
     * exists.
     */
    private boolean autoLoad = false;

    /**
     * Example: pageNo is 1 after a refresh; a load-more asks for page 2, and a non-empty answer
     * moves pageNo to 2, so the next load-more asks for 3.
     */
    private void loadLives() {
        HttpParams httpParams = new HttpParams();
        if (this.isRefresh) {
            this.pageNo = 1;
            httpParams.put("pageNo", this.pageNo);
        } else {
            httpParams.put("pageNo", this.pageNo + 1);
        }
        httpParams.put("pageSize", this.pageSize);
        httpParams.put("liveType", this.liveType);
        OkGo.post(MyApplication.baseUrl + "listLive.do").tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onAfter(String str, Exception exc) {
                // Resetting isRefresh to false here makes any later call that does not set the
                // flag behave as a load-more.
                super.onAfter(str, exc);
                LiveListFragment.this.isRefresh = false;
                LiveListFragment.this.refreshLayout.setLoading(false);
                if (LiveListFragment.this.refreshLayout.isRefreshing()) {
                    LiveListFragment.this.refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(String str) {
                super.onError(str);
                ToastUtil.showError(str);
            }

            @Override
            public void onSuccess(int i, String str, JSONObject jSONObject, String str2) throws Exception {
                Map jsonToMap;
                // getJSONArray throws JSONException when "lives" is absent or not an array, before
                // the list or pageNo is touched.
                JSONArray jSONArray = jSONObject.getJSONArray("lives");
                // A refresh drops the old rows. A load-more with rows moves pageNo, e.g. from 2 to
                // 3 after 10 rows; with 0 rows it stays at 2.
                if (LiveListFragment.this.isRefresh) {
                    LiveListFragment.this.lives.clear();
                } else if (jSONArray.length() > 0) {
                    LiveListFragment.this.pageNo++;
                }
                // A row that fails to convert ends the loop, keeping the rows already added; the
                // adapter is still notified afterwards.
                try {
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        jsonToMap = JsonUtils.jsonToMap(jSONArray.getJSONObject(i2));
                        LiveListFragment.this.lives.add(jsonToMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LiveListFragment.this.adapter.notifyDataSetChanged();
                // The end-of-data toast also shows after a refresh that returned no rows.
                if (jSONArray.length() == 0) {
                    ToastUtil.show("数据已加载完");
                }
            }
        });
    }

    /**
     * Stores the type under "index" and the auto-load flag under "isAutoLoad", the keys onCreate
     * reads back.
     */
    public static LiveListFragment newInstance(int i, boolean z) {
        LiveListFragment liveListFragment = new LiveListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", i);
        bundle.putBoolean("isAutoLoad", z);
        liveListFragment.setArguments(bundle);
        return liveListFragment;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.liveType = arguments.getInt("index", 0);
            this.autoLoad = arguments.getBoolean("isAutoLoad", false);
        }
        if (this.autoLoad) {
            loadLives();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Both receivers are registered on the host activity each time a view is created and
        // unregistered in onDestroyView, so each view lifetime holds one registration of each.
        this.refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("liveListFragment" + this.liveType);
        getActivity().registerReceiver(this.refreshReceiver, intentFilter);
        this.scrollTopReceiver = new ScrollTopReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("liveListScrollTopFragment" + this.liveType);
        getActivity().registerReceiver(this.scrollTopReceiver, intentFilter2);
        // For a 1920x1080 display, screenWidth is 1080 and screenHeight is reduced from 1920 to
        // 1080.
        this.screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int width = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        this.screenWidth = width;
        if (this.screenHeight > width) {
            this.screenHeight = width;
        }
        View inflate = layoutInflater.inflate(R.layout.view_listview, null);
        this.refreshLayout = (SwipeRefreshView) inflate.findViewById(R.id.refresh_layout);
        this.listView = (ListView) inflate.findViewById(R.id.list_view);
        // The binder hides view 0 (8 is View.GONE), shows view 1 (0 is View.VISIBLE), loads "logo"
        // into image slot 2 and fills text slots 4 to 7 from the map.
        this.adapter = new MapListAdapter(getActivity(), this.lives, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> map, int i) {
                viewHolder.views.get(0).setVisibility(8);
                viewHolder.views.get(1).setVisibility(0);
                ImageLoader2.loadImageNoCache(map.get("logo"), viewHolder.imageViews.get(2));
                viewHolder.textViews.get(4).setText(map.get("personCount"));
                viewHolder.textViews.get(5).setText(map.get("stateText"));
                viewHolder.textViews.get(6).setText(map.get("title"));
                viewHolder.textViews.get(7).setText(map.get("buttonText"));
            }
        }, Integer.valueOf(R.layout.list_book_live_item));
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The clicked position indexes lives directly, and its entries are copied into a
                // new HashMap that is passed with request code 101.
                Map map = (Map) LiveListFragment.this.lives.get(i);
                HashMap hashMap = new HashMap();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    hashMap.put(entry.getKey(), entry.getValue());
                }
                LiveListFragment.this.openActivityForResult(LiveDetailActivity.class, hashMap, 101);
            }
        });
        this.refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        this.refreshLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_bright, R.color.black,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        this.refreshLayout.setItemCount(this.pageSize);
        this.refreshLayout.measure(0, 0);
        // The spinner starts out shown; onAfter hides it once a load finishes.
        this.refreshLayout.setRefreshing(true);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the flag before loading makes the response replace the list instead of
                // appending to it.
                LiveListFragment.this.isRefresh = true;
                LiveListFragment.this.loadLives();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing the flag makes the request ask for pageNo + 1 and the response append.
                LiveListFragment.this.isRefresh = false;
                LiveListFragment.this.loadLives();
            }
        });
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onCreateView.
        getActivity().unregisterReceiver(this.refreshReceiver);
        getActivity().unregisterReceiver(this.scrollTopReceiver);
    }

    class ScrollTopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps to the first row, then also smooth-scrolls there.
            LiveListFragment.this.listView.setSelection(0);
            LiveListFragment.this.listView.setSelectionAfterHeaderView();
            LiveListFragment.this.listView.smoothScrollToPosition(0);
        }
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only the first broadcast triggers a load
            if (LiveListFragment.this.reloadPending) {
                LiveListFragment.this.reloadPending = false;
                // Uses whatever isRefresh holds at that moment, so this single load replaces the
                // list only while the flag still has its initial true or was set by a refresh.
                LiveListFragment.this.loadLives();
            }
        }
    }
}
