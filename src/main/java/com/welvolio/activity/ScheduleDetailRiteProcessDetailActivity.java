/*
 * Shows a read-only, numbered list of ceremony steps for one schedule, with an edit button and a
 * share button. loadData fetches the steps and share data; on success it stores shareInfo, reveals
 * the share button and passes the steps to initData, which replaces processArray and refreshes the
 * list. Edit starts the add/edit activity for a result with REQUEST_CODE_EDIT, and a RESULT_OK
 * return triggers a reload. The share popup receives shareInfo together with scheduleId.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScheduleRiteProcessSharePopupWindow;
import com.uuzuche.lib_zxing.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 计划管理-订单-仪式流程表
 *
 */
public class ScheduleDetailRiteProcessDetailActivity extends BaseActivity {
    private LinearListView listView;
    private ProcessAdapter adapter;
    private JSONArray processArray = new JSONArray();
    private String scheduleId = "";

    /**
     * Null until the first successful load, and replaced on every reload.
     */
    private Map<String, String> shareInfo; // 获取数据时保存到本地，用于分享
    private View lShare;
    /**
     * Links the result of the edit screen back to this activity, so that only that result triggers
     * a reload.
     */
    private static final int REQUEST_CODE_EDIT = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail_rite_process_detail);

        setTitleMessage("仪式流程表");
        setBackButton();

        setTitleButton("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("scheduleId", scheduleId);
                ActivityNavigator.launchForResultWithParams(ScheduleDetailRiteProcessDetailActivity.this, ScheduleDetailRiteProcessAddActivity.class, params, REQUEST_CODE_EDIT);
            }
        });

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result for any other request, leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.l_share:
                // The popup gets the share data from the most recent successful load.
                ScheduleRiteProcessSharePopupWindow popup = new ScheduleRiteProcessSharePopupWindow(this);
                popup.show(this);
                popup.setShareData(shareInfo, scheduleId);
                break;

            default:
                break;
        }
    }

    /**
     * 解析数据
     */
    private void initData(String riteProcess) {
        // An empty or null riteProcess clears the current list, so after a reload an emptied result
        // is not left on the screen.
        if (!TextUtils.isEmpty(riteProcess)) {
            try {
                processArray = !TextUtils.isEmpty(riteProcess) ? JSON.parseArray(riteProcess) : new JSONArray();
                listView.notifyChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            processArray = new JSONArray();
            listView.notifyChange();
        }
    }

    /**
     * 初始化view
     *
     */
    private void initView() {

        adapter = new ProcessAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent);
        lShare.setOnClickListener(this);

        // This id is sent to the server and is also passed on to the edit screen and the share
        // popup.
        scheduleId = getIntent().getStringExtra("scheduleId");

        loadData();
    }

    /**
     * 加载数据
     *
     */
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);

        OkGo.post(MyApplication.baseUrl + "getScheduleRiteProcess.do").tag(this).params(params)
            .execute(new ProgressJsonCallback(this, "获取数据") {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter(String s, Exception e) {
                    super.onAfter(s, e);
                }

                @Override
                public void onSuccess(int code, String msg, JSONObject data, String result) throws Exception {
                    if(code == 1) {
                        shareInfo = JsonUtils.jsonToMap(data.getJSONObject("shareInfo"));
                        // The share button is made visible only here, after shareInfo has been
                        // assigned.
                        lShare.setVisibility(View.VISIBLE);
                        initData(data.getString("riteProcess"));
                    } else {
                        showAlertDialog(msg);
                    }
                }
            });
    }

    /**
     * Renders processArray directly. getItem and getItemId return fixed values.
     */
    class ProcessAdapter extends BaseAdapter {
        class ViewHolder {
            TextView tvTitle;
            TextView tvComment;
            View lComment;
        }

        @Override
        public int getCount() {
            return processArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_schedule_detail_rite_process_detail_item, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.lComment = convertView.findViewById(R.id.l_comment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final com.alibaba.fastjson.JSONObject jsonObject = processArray.getJSONObject(position);
            try {
                // Numbering is 1-based, so position 0 shows "1、" followed by its title.
                holder.tvTitle.setText((position+1) + "、" + jsonObject.getString("title"));
                String comment = jsonObject.getString("comment");
                holder.tvComment.setText(comment);
                // The comment block is set in both branches because rows are recycled. A row that
                // hid an empty comment must show the block again when it is reused for a step that
                // has one.
                if (TextUtils.isEmpty(comment)) {
                    holder.lComment.setVisibility(View.GONE);
                } else {
                    holder.lComment.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

}
