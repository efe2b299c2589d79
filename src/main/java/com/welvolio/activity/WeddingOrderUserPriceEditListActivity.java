/*
 * Shows one row per chosen city with editable market and cooperation prices, then either submits
 * them or returns them to the selection screen. onCreate parses the JSON from the citys extra into
 * priceLists and attaches ItemAdapter. Text watchers in each row write edits straight into the
 * maps in priceLists, which is the state shared by the adapter, the submit button and the returned
 * result. The title button posts priceLists as JSON under prices and, on success, finishes with
 * RESULT_OK and no data. The back key and a view in the title bar instead return priceLists in the
 * cityPrices extra so the caller can merge the edited prices.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.media.R;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeddingOrderUserPriceEditListActivity extends BaseActivity{
    private LinearListView listView;

    /**
     * One map per city with the keys province, city, marketPrice and cooperationPrice, in the
     * order they arrived in the citys extra.
     */
    private List<Map<String, String>> priceLists = new ArrayList<Map<String, String>>();

    private ItemAdapter itemAdapter;

    private void loadUserPrice(){
        HttpParams params = new HttpParams();
        PostRequest request = OkGo.post(MyApplication.baseUrl + "getWeddingOrderUserPriceList.do").tag(this).params(params);
        request.execute(new ProgressJsonCallback(this, "加载数据") {
            @Override
            public void onSuccess(int successNum, String responseMsg, JSONObject jsonObject, String responseData) throws Exception {
                if (successNum == 1){
                    JSONArray jsonArray = jsonObject.getJSONArray("cityPrices");
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                        String province = object.getString("province");
                        String city = object.getString("city");
                        String marketPrice = object.getString("marketPrice");
                        String cooperationPrice = object.getString("cooperationPrice");

                        for (int j=0; j<priceLists.size(); j++){
                            if (TextUtils.equals(priceLists.get(j).get("province"), province) &&
                                    TextUtils.equals(priceLists.get(j).get("city"), city)){
                                priceLists.get(j).put("marketPrice", marketPrice);
                                priceLists.get(j).put("cooperationPrice", cooperationPrice);
                                break;
                            }
                        }
                    }

                    listView.notifyChange();
                }
            }
        });
    }

    /**
     * Expects the citys extra to be a JSON array of objects. Each value is copied as a string, and
     * fastjson's getString yields null for a missing key.
     */
    private void parseCityData(){
        com.alibaba.fastjson.JSONArray citys = JSON.parseArray(getIntent().getStringExtra("citys"));
        for (int i=0; i<citys.size(); i++){
            Map<String, String> map = new HashMap<String, String>();
            map.put("province", citys.getJSONObject(i).getString("province"));
            map.put("city", citys.getJSONObject(i).getString("city"));
            map.put("marketPrice", citys.getJSONObject(i).getString("marketPrice"));
            map.put("cooperationPrice", citys.getJSONObject(i).getString("cooperationPrice"));
            priceLists.add(map);
        }
    }

    /**
     * Returns the current prices, including edits that were never submitted. The caller matches
     * them back to its own entries by province and city.
     */
    private void setResultData(){
        Intent intent = new Intent();
        intent.putExtra("cityPrices", JSON.toJSONString(priceLists));
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts on ACTION_DOWN of the back key, and the event is still passed on to super
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){ //点击的是返回键
                setResultData();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_userparameter_city_list);

        setBackButton();

        setTitleMessage("城市价格设置");

        // A view inside the title bar, found by a literal resource id, is given a listener that
        // returns the edited prices the same way the back key does.
        findViewById(R.id.title).findViewById(2131231717).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultData();
            }
        });

        // Must run before the adapter is attached so that the list has its rows on first layout.
        parseCityData();

        itemAdapter = new ItemAdapter();
        listView.setDivider(2131166104);
        listView.setAdapter(itemAdapter);

        setTitleButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String prices = JSON.toJSONString(priceLists);

                HttpParams params = new HttpParams();
                params.put("prices", prices);
                PostRequest request = OkGo.post(MyApplication.baseUrl + "submitWeddingOrderUserPriceList.do").tag(WeddingOrderUserPriceEditListActivity.this).params(params);
                request.execute(new ProgressJsonCallback(WeddingOrderUserPriceEditListActivity.this, "提交数据") {
                    @Override
                    public void onSuccess(int successNum, String responseMsg, JSONObject jsonObject, String responseData) throws Exception {
                        // A success result carries no data, which tells the selection screen to
                        // finish as well. On failure the screen stays open and shows the server
                        // message.
                        if (successNum == 1){
                            ToastUtil.d(responseMsg);

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showAlertDialog(responseMsg);
                        }
                    }
                });
            }
        });

        // The flag is stored before the dialog is shown, so the hint appears only once per stored
        // preference.
        if (!AppPreferenceStore.isJieDanCityPriceHint()) {
            AppPreferenceStore.setJieDanCityPriceHint(true);
            showAlertDialog("合作价仅对已认证的婚礼机构展示！");
        }
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return priceLists.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * A new row is inflated on every call and convertView is not reused, so each EditText
         * carries only the two watchers added here.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;

            holder = new ViewHolder();
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.write_userparameter_city_list_item, null);
            holder.tvCity = convertView.findViewById(R.id.tvCity);
            holder.edtMarketPrice = convertView.findViewById(R.id.edtMarketPrice);
            holder.edtCooperationPrice = convertView.findViewById(R.id.edtCooperationPrice);

            convertView.setTag(holder);

            final Map<String, String> map = priceLists.get(position);
            holder.tvCity.setText(map.get("city"));
            // The text is set before the watchers are attached, so filling the fields does not
            // write back into the map.
            holder.edtMarketPrice.setText(map.get("marketPrice"));
            holder.edtCooperationPrice.setText(map.get("cooperationPrice"));

            holder.edtMarketPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stores the text exactly as typed, empty string included, into the map for
                    // this row.
                    priceLists.get(position).put("marketPrice", editable.toString());
                }
            });

            holder.edtCooperationPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same as the market price: the raw text goes into cooperationPrice for this
                    // row.
                    priceLists.get(position).put("cooperationPrice", editable.toString());
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView tvCity;
            public EditText edtMarketPrice;
            public EditText edtCooperationPrice;
        }
    }
}
