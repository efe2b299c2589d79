/*
 * Lists the user's prices from listPrice.do and lets the user add, edit or pin one to the top.
 * Adding and editing both open PriceAddActivity with request code 110, and a RESULT_OK return
 * triggers a full refetch. Each row's pin view posts its priceId to priceFirst.do and then
 * reloads. The first row's pin view is hidden.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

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
import com.welvolio.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PriceInputActivity extends BaseActivity {
    Button btnSubmit;
    EditText edtText;

    private ScrollListView listView;
    private MapListAdapter adapter;
    /**
     * This is the adapter's backing list, and every load replaces its contents.
     */
    List<Map<String ,String >> listData =new ArrayList<>();
    private Button btnAdd;

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params  = new HttpParams();

        OkGo.post(MyApplication.apiUrl + "listPrice.do").tag(this).params(params).execute(new JsonCallback(){
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String message, JSONObject data, String apiId) throws Exception {
                // Clearing before addAll makes a reload replace the rows instead of appending
                // duplicates after an add, edit, delete or pin.
                listData.clear();
                listData.addAll(JsonUtils.jsonArrayToMapList(data.getJSONArray("prices")));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtil.showMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from PriceAddActivity with RESULT_OK refresh the list; a cancel leaves it
        // unchanged.
        if(requestCode == 110){
            if(resultCode == Activity.RESULT_OK){
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        if(v.getId() == R.id.btn_add){
            // An empty map passes no priceId, which puts PriceAddActivity in add mode.
            startIntentForResult(PriceAddActivity.class , new HashMap(),110);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_price_input);

        this.setBackButton();
        this.setTitleMessage("价格管理");

        adapter = new MapListAdapter(getApplicationContext(),listData,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder lv, final Map<String, String> item, int position) {
                        lv.textViews.get(0).setText(item.get("area"));
                        lv.textViews.get(1).setText(item.get("price") + "元");
                        // Visibility is set in both branches because row views can be reused, and
                        // a reused view could otherwise keep the state from another position.
                        if(position == 0){
                            lv.views.get(0).setVisibility(View.GONE);
                        }else{
                            lv.views.get(0).setVisibility(View.VISIBLE);
                        }
                        // A fresh listener is attached on every bind so the click posts the
                        // priceId of the row now shown.
                        lv.views.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("priceId",item.get("priceId"));
                                OkGo.post(MyApplication.apiUrl + "priceFirst.do").tag(PriceInputActivity.this).params(params).execute(new ProgressJsonCallback(PriceInputActivity.this,"提交数据"){
                                    @Override
                                    public void onSuccess(int result, String message, JSONObject data, String apiId) throws Exception {
                                        ToastUtil.showHint("置顶成功!");
                                        // Refetching shows the new order after the pin.
                                        loadData();
                                    }
                                });
                            }
                        });
                    }
                }, Integer.valueOf(R.layout.item_price));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's keys, including priceId, price and area, become the extras that
                // PriceAddActivity reads to enter edit mode and prefill its fields.
                Map<String , Object> paramsMap = new HashMap<>();
                paramsMap.putAll(listData.get(position));
                startIntentForResult(PriceAddActivity.class , paramsMap,110);
            }
        });
        loadData();
    }
}
