/*
 * Shows a paged grid of users fetched by POST from plannerMoreUser.do, filtered by the stored
 * province and city. onCreate builds the adapter over listDatas, opens a user's home on item
 * click, and fetches the first page. Later pages come from the scroll-bottom listener, which sets
 * isLoad and bumps pageNo before calling loadData. Each response appends to listDatas, and onAfter
 * clears isLoad so the next bottom scroll can fetch again. The server's total tells when every
 * user has been loaded.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerUserMoreActivity extends BaseActivity {
    MapListAdapter adapter = null;
    private ScrollGridView gridView;

    private View lLoadMore;
    private ScrollBottomScrollView scrollView;
    /**
     * The adapter reads this same list; pages are only ever appended to it, never cleared.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();
    private int pageNo =1;
    /**
     * With 32 per page, page 3 asks for users 65 to 96.
     */
    private int pageSize = 32;
    /**
     * Staying at -1 until the first response means the bottom-scroll check cannot match the empty
     * list (size 0) before any data arrives.
     */
    private int total = -1; //总列表数
    /**
     * Lets the "no more data" hint show only once for the life of the activity.
     */
    private boolean isShowHint = true ;
    /**
     * True while a scroll-triggered page is in flight. It blocks duplicate requests and tells
     * onError whether pageNo was advanced.
     */
    private boolean isLoad = false;

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params =new HttpParams();
        params.put("pageNo",pageNo);
        params.put("pageSize",pageSize);
        params.put("province", AppPreferenceStore.getProvince());
        params.put("city",AppPreferenceStore.getCity());

        OkGo.post(MyApplication.apiUrl + "plannerMoreUser.do").tag(this).params(params).execute(new JsonCallback(){
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String message, JSONObject data, String apiId) throws Exception {
                lLoadMore.setVisibility(View.GONE);
                // Every page response overwrites total, so the latest server count wins.
                total = data.getInt("total");
                JSONArray array = data.getJSONArray("users");
                for (int i = 0 ;i < array.length() ;i ++){
                    JSONObject json = array.getJSONObject(i);
                    // Each user becomes a flat string map that the binder and click handler read
                    // by "avatar", "name", "accessToken" and "role".
                    Map<String,String> map = JsonUtils.jsonToMap(json);
                    listDatas.add(map);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // This runs after success and after failure alike, so a failed page load still
                // unlocks paging. onError moves pageNo back, so that page is requested again.
                hideTitleProgress();
                isLoad = false;
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Only a scroll-triggered load advanced pageNo, so only then is it moved back. A
                // failed first load leaves pageNo at 1.
                if (isLoad) {
                    pageNo --;
                }
                ToastUtil.showMessage(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_planner_user_more);

        this.setTitleMessage("策划师");
        this.setBackButton();

        adapter = new MapListAdapter(getApplicationContext(),listDatas,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder lv, Map<String, String> item, int position) {
                        ImageLoader2.loadThumbnail80(item.get("avatar"),lv.imageViews.get(0));
                        lv.textViews.get(0).setText(item.get("name"));
                    }
                }, Integer.valueOf(R.layout.item_planner_user));
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listDatas directly because the adapter was built over that same
                // list.
                Map<String ,String> map = listDatas.get(position);
                ActivityNavigator.startUserHome(PlannerUserMoreActivity.this, map.get("accessToken"), map.get("role"));
            }
        });

        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scroll(int x, int y, int ox, int oy) {

            }

            @Override
            public void scrollBottom() {
                // Equal counts mean everything is loaded. For example, total 40 is reached after
                // one page of 32 and one of 8.
                if(total == listDatas.size()){
                    if(isShowHint){
                        isShowHint = false;
                        ToastUtil.showHint("无更多数据");
                    }
                }else{
                    if(!isLoad){
                        isLoad = true;
                        // The increment comes before the request so loadData sends the next page
                        // number; onError undoes it on failure.
                        pageNo ++;
                        lLoadMore.setVisibility(View.VISIBLE);
                        loadData();
                    }
                }
            }
        });

        loadData();
    }
}
