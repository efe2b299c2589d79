/*
 * Shows the preset schedule-card sentences fetched from the server and lets the user pick one as
 * the card text. onCreate sets up a MapListAdapter over the shared listData list and a row click
 * handler, then calls loadData. loadData posts listScheduleText.do and appends the returned
 * "texts" array to listData before notifying the adapter. Tapping a row opens a non-cancelable
 * confirmation, and confirming posts that row's textId and content to setScheduleCardInfo.do. When
 * the reply's result is 1, both values go back to the caller with RESULT_OK and the activity
 * closes; otherwise the server's message is toasted.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置档期内容(选择预设)
 */
public class ScheduleCardSetListActivity extends BaseActivity {

    /**
     * Backing rows, each a map read through its "textId" and "content" keys by the binder and the
     * click handler; the adapter is given this same list, and loadData fills it in place.
     */
    private List<Map<String, String>> listData = new ArrayList<>();
    private MapListAdapter adapter;

    private ListView listView;

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.apiRootUrl + "listScheduleText.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showMessage(message);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The title-bar spinner is shown in onBefore and hidden again in onAfter,
                        // which receives both the response and any exception.
                        showTitleProgress();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject jsonObject, String body) throws Exception {
                        // Rows are appended without clearing, so each call to loadData adds the
                        // server's list on top of whatever is already there; onCreate calls it
                        // once.
                        listData.addAll(JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("texts")));
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_card_set_list);
        setTitleMessage("档期卡文字");
        setBackButton();

        listView = (ListView)findViewById(R.id.schedule_card_list);

        adapter = new MapListAdapter(this,
                listData,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                        // Each row shows the id, the enumeration comma, then the text in the item
                        // layout's first text view, e.g. textId 3 with content "周末有空" gives
                        // "3、周末有空".
                        holder.textViews.get(0).setText(item.get("textId")+"、" + item.get("content"));
                    }
                },
                R.layout.item_schedule_card_text_text);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //点击后确认并保存
                new AlertDialog(ScheduleCardSetListActivity.this).builder().setTitle("提示").setMsg("确定设置这句话作为档期卡文字?").setCancelable(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                HttpParams params = new HttpParams();
                                // position was captured as final when the row was clicked, so the
                                // values sent are read from listData at confirm time for that same
                                // index.
                                params.put("textId", listData.get(position).get("textId"));
                                params.put("content", listData.get(position).get("content"));
                                OkGo.<String>post(MyApplication.apiRootUrl + "setScheduleCardInfo.do")
                                        .tag(ScheduleCardSetListActivity.this)
                                        .params(params)
                                        .execute(new ProgressJsonCallback(ScheduleCardSetListActivity.this, "提交数据") {
                                            @Override
                                            public void onSuccess(int result, String message, JSONObject jsonObject, String body) throws Exception {
                                                // Only result 1 counts as success here; any other
                                                // value leaves the activity open and shows the
                                                // server message, so the caller gets no result.
                                                if(result==1){
                                                    Intent intent = new Intent();
                                                    intent.putExtra("textId", listData.get(position).get("textId"));
                                                    intent.putExtra("content", listData.get(position).get("content"));
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }else{
                                                    ToastUtil.showMessage(message);
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    // Cancel has an empty handler, so declining sends no request and changes no
                    // data.
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });

        // Called after the adapter exists, because the success callback notifies it.
        loadData();

    }
}
