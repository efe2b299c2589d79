/*
 * Shows a paged list of school courses filtered by the type and role passed in the intent, with
 * pull-to-refresh and load-more. Both listeners set isRefresh and call loadData, which posts the
 * page request. Its callback rewrites listDatas and hands it to the CourseAdapter. The server's
 * more flag, kept between responses, decides whether a load-more is sent at all, and isToastMore
 * limits its notice to one showing per refresh.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.CourseAdapter;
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

public class SchoolCourseMoreActivity extends BaseActivity {

    private ListView listView;
    private SwipeRefreshView swipeRefreshView;

    /**
     * Last page merged into listDatas. Load-more requests pageNo + 1, and the counter only
     * advances when that page returns courses.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean isRefresh = true;
    CourseAdapter adapter = null;
    private List<Map<String, String>> listDatas = new ArrayList<>();
    /**
     * Both values are read from intent extras with these same defaults, and both are sent with
     * every request.
     */
    private int type = 1;
    private int role = 2;
    /**
     * Server flag from the last response; 0 makes onLoadMore skip the request. A refresh sets it
     * to 0 before sending, so a load-more fired while that refresh is pending is not sent.
     */
    private int more = 0;
    /**
     * Whether the no-more notice has shown since the last refresh.
     */
    private boolean isToastMore = false;


    @Override
    public void loadData() {
        final HttpParams params = new HttpParams();

        if(isRefresh){
            // A refresh clears the paging state, so the notice can show again and pageNo restarts
            // from 1.
            this.more = 0;
            this.isToastMore = false;
            pageNo = 1;
            params.put("pageNo", 1, new boolean[0]);
        } else {
            params.put("pageNo", pageNo + 1, new boolean[0]);
        }
        params.put("pageSize", pageSize, new boolean[0]);
        params.put("role", role, new boolean[0]);
        params.put("type", type, new boolean[0]);

        PostRequest request = OkGo.post(MyApplication.baseUrl + "schoolCourseMoreList.do").tag(this)
                .params(params);

        request.execute(new JsonCallback() {

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s,e);
                // Clears the flag after the response is handled, so later calls default to
                // load-more, and stops both spinners.
                isRefresh = false;
                swipeRefreshView.setLoading(false);
                if(swipeRefreshView.isRefreshing()){
                    swipeRefreshView.setRefreshing(false);
                }
            }

            @Override
            public void onError(String err) {
                super.onError(err);
                ToastUtil.showError(err);
            }

            @Override
            public void onSuccess(int code, String err, JSONObject data, String objArrry)
                    throws Exception {
                if (code == 1) {
                    JSONArray courses = data.getJSONArray("courses");
                    // Stored before the list changes, so the next onLoadMore sees the value from
                    // this page.
                    more = data.getInt("more");

                    if(isRefresh){
                        listDatas.clear();
                    } else {
                        if(courses.length() > 0){
                            pageNo++;
                        }
                    }

                    for(int i = 0; i < courses.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(courses.getJSONObject(i));
                        listDatas.add(map);
                    }

                    // The same listDatas object is passed every time, after being changed in
                    // place.
                    adapter.setItems(listDatas);

                    // An empty page gives this notice whether it came from a refresh or a
                    // load-more. It is separate from the one onLoadMore shows.
                    if(courses.length() == 0) {
                        ToastUtil.showToast("无更多数据!");
                    }
                } else {
                    // A failing code shows the server's message and leaves the list unchanged.
                    ToastUtil.showError(err);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_course_more);
        setBackButton();
        type = getIntent().getIntExtra("type", 1);
        role = getIntent().getIntExtra("role", 2);

        // Types other than 1 to 3 leave the title unset.
        if(type == 1){
            setTitleMessage("会员课程");
        }
        else if(type == 2){
            setTitleMessage("付费精品");
        }else if(type == 3){
            setTitleMessage("免费课程");

        }

        adapter = new CourseAdapter(this);
        listView.setAdapter(adapter);
        listView.setDivider(ContextCompat.getDrawable(getApplicationContext(),R.drawable.my_divier));

        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshView.setColorSchemeResources(R.color.actionsheet_green,
                android.R.color.holo_blue_bright, R.color.black,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        // The view is measured before setRefreshing(true) so that the indicator can show before
        // the first layout pass.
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
                // no further pages: stop the spinner and show the notice only once
                if(more == 0) {
                    swipeRefreshView.setLoading(false);
                    if(swipeRefreshView.isRefreshing()){
                        swipeRefreshView.setRefreshing(false);
                    }

                    if(!isToastMore) {
                        isToastMore = true;
                        ToastUtil.showToast("无更多数据");
                    }
                } else {
                    loadData();
                }
            }
        });

        // First load. isRefresh starts true, so page 1 is requested and the list is cleared.
        loadData();

    }

}
