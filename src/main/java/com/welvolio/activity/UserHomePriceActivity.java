/*
 * Shows another user's price list. The screen reads userAccessToken from the launching intent,
 * posts it to getUserHomePriceList.do once from onCreate, and turns each entry of the "prices"
 * array into a string map appended to listDatas. PriceAdapter reads listDatas directly to draw a
 * city and a price per row, so new data appears only after notifyDataSetChanged.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 价格详情
 *
 */
public class UserHomePriceActivity extends BaseActivity {

    private ListView listView;
    PriceAdapter adapter=null;
    private String userAccessToken;

    /**
     * Rows shared with PriceAdapter. They are only ever appended, never cleared, so a second
     * loadData call would list every price twice.
     */
    private List<Map<String,String>> listDatas = new ArrayList<Map<String,String>>();

    /**
     * 从服务器拉取数据
     */
    @Override
    public void loadData() {
        HttpParams params = new HttpParams();
        // The extra is null if the launching intent did not supply it, and that null is sent as
        // is.
        params.put("userAccessToken", userAccessToken);

        PostRequest request = OkGo.post(MyApplication.apiRootUrl+ "getUserHomePriceList.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);

            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.showError(errorMsg);
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject json, String extEnd) throws Exception {
                // A code of 1 means success; any other code shows the server's msg instead of
                // touching the list.
                if(code==1) {
                    JSONArray pricesArray = json.getJSONArray("prices");
                    for (int i = 0; i < pricesArray.length(); i++) {
                        JSONObject temp = pricesArray.getJSONObject(i);
                        Map<String, String> map = JsonUtils.jsonToMap(temp);
                        listDatas.add(map);
                    }
                    // The adapter must already exist here; onCreate creates it before calling
                    // loadData.
                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showError(msg);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userhome_price);

        setBackButton();

        userAccessToken = getIntent().getStringExtra("userAccessToken");

        setTitleMessage("价格详情");


        // Created before loadData runs, because the response callback calls notifyDataSetChanged
        // on it.
        adapter = new PriceAdapter();
        listView.setAdapter(adapter);

        loadData();
    }

    class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up through getItem or getItemId; getView reads listDatas by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row layout is inflated only when no recycled view is offered. The found
            // TextViews are cached in a ViewHolder tag so reused rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_userhome_price_list_item, null);

                holder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
                holder.tvPrice = (TextView) convertView.findViewById(2131233211);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row whose map lacks "city" or "price" gets null text.
            holder.tvCity.setText(listDatas.get(position).get("city"));

            holder.tvPrice.setText(listDatas.get(position).get("price"));

            return convertView;
        }

        class ViewHolder {
            public TextView tvCity, tvPrice;
        }
    }
}
