/*
 * Shows the user's bought courses in a paged list with pull-to-refresh and load-more. loadData
 * posts pageNo and pageSize, and its callback either rebuilds or extends listDatas before passing
 * it to the CourseAdapter. isRefresh, set by the listener that started the request, tells the
 * callback which of the two to do. The more flag from each response gates later load-more calls,
 * and isToastMore keeps the no-more notice to once per refresh.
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

public class SchoolCoursePayedActivity extends BaseActivity {

    private ListView listView;
    private SwipeRefreshView swipeRefreshView;

    /**
     * Last page held. Example: after a refresh it is 1, a load-more sends 2, and a non-empty reply
     * raises it to 2.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private boolean isRefresh = true;
    CourseAdapter adapter = null;
    private List<Map<String, String>> listDatas = new ArrayList<>();
    /**
     * 0 means the server reported no further pages, so onLoadMore sends nothing.
     */
    private int more = 0;
    /**
     * Set once the no-more notice has shown; cleared by each refresh.
     */
    private boolean isToastMore = false;



    @Override
    public void loadData() {
        final HttpParams params = new HttpParams();
        // Resetting more to 0 here also blocks load-more until this refresh reports whether more
        // pages exist.
        if(isRefresh){
            this.more = 0;
            this.isToastMore = false;
            pageNo = 1;
            params.put("pageNo", 1, new boolean[0]);
        } else {
            params.put("pageNo", pageNo + 1, new boolean[0]);
        }
        params.put("pageSize", pageSize, new boolean[0]);

        PostRequest request = OkGo.post(MyApplication.baseUrl + "schoolCoursePayedList.do").tag(this)
                .params(params);

        request.execute(new JsonCallback() {

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s,e);
                // Clears the flag after the response is handled and stops both spinners.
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
                    // Kept for the next onLoadMore, which reads it before deciding to send.
                    more = data.getInt("more");
                    if(isRefresh){
                        listDatas.clear();
                    } else {
                        // An empty page leaves pageNo where it was, so the same page is asked for
                        // next time.
                        if(courses.length() > 0){
                            pageNo++;
                        }
                    }

                    for(int i = 0; i < courses.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(courses.getJSONObject(i));
                        listDatas.add(map);
                    }
                    // Hands over the same list object each time, after it is changed in place.
                    adapter.setItems(listDatas);

                    if(courses.length() == 0) {
                        ToastUtil.showToast("无更多数据!");
                    }
                } else {
                    // For a failing code, only the server's message is shown and the list stays as
                    // it was.
                    ToastUtil.showError(err);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_course_payed);
        setBackButton();
        setTitleMessage("已购课程");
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
        // Initial load, sent as a refresh because isRefresh starts true.
        loadData();


    }

}
