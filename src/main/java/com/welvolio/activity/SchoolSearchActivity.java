/*
 * Searches courses by keyword. Nothing loads on open; each tap of 搜索 reads the keyword, posts it
 * to searchSchoolCourse.do and hands the returned courses to the adapter. An empty keyword stops
 * with a prompt before any request.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.CourseAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 搜索课程：courses whose name holds the keyword (searchSchoolCourse.do, data.courses); a tap opens
 * the course.
 */
public class SchoolSearchActivity extends BaseActivity {
    private EditText edtKeyword;
    private ListView listView;
    private CourseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_search);
        setTitleMessage("搜索课程");
        setBackButton();
        adapter = new CourseAdapter(this);
        listView.setAdapter(adapter);
        setTitleButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search happens only on this tap; loadData is the search itself.
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        String keyword = edtKeyword.getText().toString().trim();
        // Trimmed first, so a keyword of only spaces counts as empty and no request is sent.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show("请输入课程名称");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("keyword", keyword);
        OkGo.<String>post(MyApplication.baseUrl + "searchSchoolCourse.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "搜索课程") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String s) throws Exception {
                        // getJSONArray throws when "courses" is absent, so the adapter is only
                        // updated from an array that is present.
                        adapter.setItems(JsonUtils.jsonArrayToMapList(data.getJSONArray("courses")));
                        // The count is read after the new items are set, so the toast reflects
                        // this search, not the previous one.
                        if (adapter.getCount() == 0) ToastUtil.show("没有找到相关课程");
                    }
                });
    }
}
