/*
 * Shows a paged list of recommendation messages fetched from hunyuCycleMesssageRecommendList.do,
 * ten rows per request. onCreate binds each row map to one image and three text views, sends item
 * taps to the dynamic detail screen, and routes pull-to-refresh and load-more gestures into
 * loadData after setting isRefresh. loadData posts the page request, and its callback either
 * clears or extends listData, advances pageNo and asks the list view to redraw. listData is given
 * to the adapter once and is then only changed in place, never replaced.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HunyuCycleMessageRecommendActivity extends BaseActivity {

    private LinearListView listView;
    private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Read twice per request: loadData uses it to choose the page number, and the success callback
     * uses it to decide whether to discard the existing rows; each gesture sets it before calling
     * loadData.
     */
    private boolean isRefresh = true;
    /**
     * Holds the last page merged into listData rather than the next one to fetch, so a load-more
     * requests pageNo + 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int total = 0;

    @Override
    protected void loadData() {
        HttpParams p = new HttpParams();

        // A refresh resets pageNo and always asks for page 1; a load-more made while pageNo is 3
        // asks for page 4.
        if (isRefresh) {
            pageNo = 1;
            p.put("pageNo", 1);
        } else {
            p.put("pageNo", pageNo + 1);
        }
        p.put("pageSize", pageSize);
        // tag(this) labels the request with this activity so OkGo can find or cancel it by that
        // tag.
        PostRequest r = OkGo.post(MyApplication.apiRootUrl + "hunyuCycleMesssageRecommendList.do").tag(this).params(p);
        r.execute(new JsonCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
                // onAfter runs on success and on error alike, so both finish calls stop whichever
                // spinner the gesture started; the 0 is passed to the layout as given.
                pullToRefreshLayout.refreshFinish(0);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject responseDataJSONObj, String results) throws Exception {
                // Total count reported by the server across all pages. It is stored alongside the
                // page rows.
                total = responseDataJSONObj.getInt("total");
                JSONArray array = responseDataJSONObj.getJSONArray("dynamics");
                // Clearing happens only when the response arrives, so the old rows stay on screen
                // while a refresh is in flight, and a load-more appends after them.
                if (isRefresh) {
                    listData.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Map<String, String> data = JsonUtils.jsonToMap(obj);
                    listData.add(data);
                }
                // Only a load-more advances pageNo, and only when the page returned rows. For
                // example, with total = 25 and 20 rows held after page 2, pageNo becomes 2. When
                // the last page fills the list to the total, pageNo becomes 3, and the next
                // load-more asks for page 4, which returns no rows.
                if (!isRefresh) {
                    if (array.length() > 0) {
                        pageNo += 1;
                    }
                }
                // notifyChange makes the list view redraw from listData after the new rows were
                // added.
                listView.notifyChange();
            }

            @Override
            public void onError(String results) {
                super.onError(results);
                // Errors only show a toast and leave listData and pageNo untouched, so a failed
                // load-more asks for the same page again next time.
                ToastUtil.showError(results);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_msg_child_news);
        setTitleMessage("推荐");
        setBackButton();

        listView = (LinearListView) this.findViewById(R.id.listView);
        // The binder expects admin_msg_child_news_item to provide at least one image view and
        // three text views, used in the order shown.
        adapter = new MapListAdapter(this, listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                ImageLoader2.loadThumbnail100NoCache(item.get("image"), holder.imageViews.get(0));
                holder.textViews.get(0).setText(item.get("desc"));
                // The role code is turned into a display name and joined to the sender's name with
                // a space.
                holder.textViews.get(1).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
                holder.textViews.get(2).setText(item.get("content"));
            }
        }, R.layout.admin_msg_child_news_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                try {
                    // An empty or missing dynamicId means the dynamic was deleted, so a toast
                    // replaces the navigation.
                    String dynamicId = listData.get(position).get("dynamicId");
                    if (TextUtils.isEmpty(dynamicId)) {
                        ToastUtil.showToast("抱歉，此条动态已被删除");
                        return;
                    }
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("dynamicId", dynamicId);
                    startIntent(HunYuCycleDynamicDetailActivity.class, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = false;
                loadData();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = true;
                loadData();
            }
        });

        // isRefresh still holds its initial true here, so the first load fetches page 1.
        loadData();
    }
}
