/*
 * Lets the user build a list of service cities from a bundled province and city list, then hands
 * that list to a price-editing screen. On creation, area.json from the assets fills provinceList
 * and provinceMap, three grid adapters are attached, and the server's saved city prices are
 * fetched into selectList. Tapping a province either adds it straight away (names ending in 市) or
 * swaps the province grid for that province's city grid, where each tap toggles a city in
 * selectList. selectList is the state shared by all three adapters, and changes to it are followed
 * by notifyDataSetChanged on the grids that show it. The title button sends selectList as JSON to
 * the edit screen with request code 101, and onActivityResult merges that screen's result back in.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayer.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeddingOrderUserPriceCitySelectActivity extends BaseActivity{
    private Button btnReturn;
    private GridView provinceGridView;
    private GridView cityGridView;
    private GridView selectGridView;
    private ScrollView scrollView;

    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private SelectAdapter selectAdapter;

    /**
     * Province names in file order; selectProvince is an index into this list.
     */
    private List<String> provinceList = new ArrayList<String>();
    /**
     * Maps each province name to its city names, and keeps the file order because it is a
     * LinkedHashMap.
     */
    private Map<String, List<String>> provinceMap = new LinkedHashMap<String, List<String>>();

    /**
     * Index of the province whose cities are shown, or -1 until a province not ending in 市 is
     * tapped. CityAdapter reads provinceList.get(selectProvince), so the city grid must only get
     * rows after this is set; cityList stays empty until then, so no row is bound.
     */
    private int selectProvince = -1;

    /**
     * Cities of the chosen province. The list is cleared and refilled in place, so cityAdapter
     * keeps reading the same list object.
     */
    private List<String> cityList = new ArrayList<String>();

    /**
     * 地区选择列表
     */
    private List<Map<String, String>> selectList = new ArrayList<Map<String, String>>();

    /**
     * 加载城市信息
     */
    private void loadCityData(){
        // Any failure while reading or parsing is caught and printed, which leaves provinceList
        // and provinceMap empty and the province grid blank.
        try {
            Resources res = getResources();
            InputStream is = res.getAssets().open("area.json");

            // The buffer is sized with available() and filled by one read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            String jsonString = new String(buffer, "utf-8");
            JSONObject jsonObject = JSON.parseObject(jsonString);

            // Expected shape: result 1, with data.provinces as an array of objects that each have
            // a name and a citys array of objects with a name. Any other result value leaves both
            // collections empty.
            if (jsonObject.getIntValue("result") == 1){
                JSONArray provinceArray = jsonObject.getJSONObject("data").getJSONArray("provinces");
                for (int i=0; i<provinceArray.size(); i++) {
                    // jsonObject is reused first for each province and then for each of its
                    // cities. The root object is no longer needed once the provinces array has
                    // been taken from it.
                    jsonObject = provinceArray.getJSONObject(i);

                    String province = jsonObject.getString("name");
                    provinceList.add(province);

                    List<String> citys = new ArrayList<String>();
                    JSONArray cityArray = jsonObject.getJSONArray("citys");
                    for (int j=0; j<cityArray.size(); j++) {
                        jsonObject = cityArray.getJSONObject(j);
                        String city = jsonObject.getString("name");
                        citys.add(city);
                    }

                    provinceMap.put(province, citys);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts with no parameters and appends one map per returned city (province, city, marketPrice,
     * cooperationPrice) to selectList. The list is not cleared and entries are not checked for
     * duplicates, so this relies on being called once, from onCreate.
     */
    private void loadUserCity(){
        HttpParams params = new HttpParams();
        PostRequest request = OkGo.post(MyApplication.baseUrl + "getWeddingOrderUserPriceList.do").tag(this).params(params);
        request.execute(new ProgressJsonCallback(this, "加载数据") {
            @Override
            public void onSuccess(int successNum, String responseMsg, org.json.JSONObject jsonObject, String responseData) throws Exception {
                // Any successNum other than 1 leaves selectList untouched.
                if (successNum == 1){
                    org.json.JSONArray jsonArray = jsonObject.getJSONArray("cityPrices");
                    for (int i=0; i<jsonArray.length(); i++){
                        org.json.JSONObject object = jsonArray.getJSONObject(i);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("province", object.getString("province"));
                        map.put("city", object.getString("city"));
                        map.put("marketPrice", object.getString("marketPrice"));
                        map.put("cooperationPrice", object.getString("cooperationPrice"));
                        selectList.add(map);
                    }

                    // Only the selected grid is refreshed here; the city grid shows these entries
                    // as highlighted the next time its rows are bound.
                    selectAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 101 is handled, which is the code the title button uses to
        // start the edit screen.
        if (resultCode == RESULT_OK){
            if (requestCode == 101){
                // A non-empty cityPrices extra comes from the edit screen's back path, carrying
                // the prices typed so far. The result with no data comes from a successful submit,
                // and in that case this screen finishes too and passes RESULT_OK up.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("cityPrices"))){
                    JSONArray cityPrices = JSON.parseArray(data.getStringExtra("cityPrices"));
                    for (int i=0; i<cityPrices.size(); i++){
                        JSONObject object = cityPrices.getJSONObject(i);
                        // Each returned entry is matched by province and city, and only the first
                        // match is updated. Returned entries with no match are ignored, so this
                        // never adds or removes cities.
                        for (int j=0; j<selectList.size(); j++){
                            Map<String, String> map = selectList.get(j);
                            if (TextUtils.equals(object.getString("province"), map.get("province")) &&
                                    TextUtils.equals(object.getString("city"), map.get("city"))){
                                selectList.get(j).put("marketPrice", object.getString("marketPrice"));
                                selectList.get(j).put("cooperationPrice", object.getString("cooperationPrice"));
                                break;
                            }
                        }
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Goes back from the city grid to the province grid and scrolls to the top. selectProvince
        // keeps its last value.
        if (v.getId() == R.id.btnReturn){
            btnReturn.setVisibility(View.GONE);
            provinceGridView.setVisibility(View.VISIBLE);
            cityGridView.setVisibility(View.GONE);

            scrollView.smoothScrollTo(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_userparameter_city);

        setTitleMessage("接单地区设置");
        setBackButton();

        // The city data is loaded synchronously before the adapters are attached, so the province
        // grid has its data on first layout.
        loadCityData();

        provinceAdapter = new ProvinceAdapter();
        provinceGridView.setAdapter(provinceAdapter);
        cityAdapter = new CityAdapter();
        cityGridView.setAdapter(cityAdapter);
        selectAdapter = new SelectAdapter();
        selectGridView.setAdapter(selectAdapter);

        // Called after selectAdapter is created, because the response callback calls
        // selectAdapter.notifyDataSetChanged.
        loadUserCity();

        setTitleButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectList.size() == 0){
                    ToastUtil.e("请选择接单城市");
                    return;
                }
                // Serialized as a JSON array of objects with the four keys. The edit screen parses
                // it back from the citys extra.
                String selectCitys = JSON.toJSONString(selectList);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("citys", selectCitys);
                // Request code 101 is the one onActivityResult checks.
                startIntentForResult(WeddingOrderUserPriceEditListActivity.class, params, 101);
            }
        });
    }

    class ProvinceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return provinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return provinceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            View view;
            // Standard holder reuse: the row is inflated only when convertView is null, and
            // otherwise its holder comes back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.write_userparameter_city_item_a, null);
                holder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.textView.setText(provinceList.get(position));
            // A new listener is set on every bind so that it captures the row's current position.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String province = provinceList.get(position);

                    // A province name ending in 市 has no city step. It is added as an entry whose
                    // province and city are both that name, for example "X市" becomes province "X市"
                    // and city "X市" with empty prices. Tapping it again only finds the existing
                    // entry, so this is add-only, and removing it is done from the selected grid.
                    if (province.endsWith("市")){
                        boolean isSelect = false;
                        for (int i=0; i<selectList.size(); i++){
                            Map<String, String> cityMap = selectList.get(i);
                            if (TextUtils.equals(province, cityMap.get("province")) &&
                                    TextUtils.equals(province, cityMap.get("city"))){
                                isSelect = true;
                                break;
                            }
                        }

                        if (!isSelect) {
                            Map<String, String> cityMap = new HashMap<String, String>();
                            cityMap.put("province", province);
                            cityMap.put("city", province);
                            // Prices start empty and are filled on the edit screen.
                            cityMap.put("marketPrice", "");
                            cityMap.put("cooperationPrice", "");
                            selectList.add(cityMap);

                            selectAdapter.notifyDataSetChanged();
                        }

                    } else {
                        selectProvince = position;

                        provinceGridView.setVisibility(View.GONE);
                        cityGridView.setVisibility(View.VISIBLE);

                        cityList.clear();
                        // Looks up the cities by the tapped province's name and copies them into
                        // the existing cityList.
                        cityList.addAll(provinceMap.get(provinceList.get(position)));
                        cityAdapter.notifyDataSetChanged();

                        btnReturn.setVisibility(View.VISIBLE);
                        scrollView.smoothScrollTo(0,0);
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Binds the city grid for provinceList.get(selectProvince) and highlights cities already in
     * selectList. Tapping a row toggles its entry.
     */
    class CityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.write_userparameter_city_item_a, null);
                holder.textView = (TextView) view.findViewById(R.id.textView);
                holder.lBg = view.findViewById(R.id.lBg);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.textView.setText(cityList.get(position));

            String province = provinceList.get(selectProvince);
            String city = cityList.get(position);

            boolean isSelect = false;
            int t = -1;
            // Linear search on each bind. t keeps the index of the matching entry so that a tap
            // can remove it.
            for (int i=0; i<selectList.size(); i++){
                Map<String, String> cityMap = selectList.get(i);
                if (TextUtils.equals(province, cityMap.get("province")) &&
                        TextUtils.equals(city, cityMap.get("city"))){
                    isSelect = true;
                    t = i;
                    break;
                }
            }

            if (isSelect) {
                // Selected rows use white text on the primary colour, and the others use black
                // text on a gray outlined background.
                holder.textView.setTextColor(getResources().getColor(com.ab.ads.R.color.white));
                holder.lBg.setBackgroundResource(R.color.colorPrimary);
            } else {
                holder.textView.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
                holder.lBg.setBackgroundResource(R.drawable.bg_line_rec_gray_a);
            }

            // The selection state and index are captured at bind time. Both paths that remove from
            // selectList (here and in SelectAdapter) notify cityAdapter, so rows are rebound with
            // fresh indices after a removal.
            final boolean finalIsSelect = isSelect;
            final int finalT = t;
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalIsSelect){
                        // Removes by the index found during binding rather than by searching
                        // again.
                        selectList.remove(finalT);
                    } else {
                        Map<String, String> cityMap = new HashMap<String, String>();
                        cityMap.put("province", province);
                        cityMap.put("city", city);
                        cityMap.put("marketPrice", "");
                        cityMap.put("cooperationPrice", "");
                        selectList.add(cityMap);
                    }

                    selectAdapter.notifyDataSetChanged();
                    // Both grids are refreshed so that the selected list and the city highlight
                    // stay in step.
                    cityAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            public TextView textView;
            public View lBg;
        }
    }

    /**
     * Shows the current selectList and lets the user delete an entry. getItem returns null, so
     * callers must read selectList directly.
     */
    class SelectAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return selectList.size();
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
            ViewHolder holder ;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.write_userparameter_city_item, null);
                holder.textView = (TextView) view.findViewById(R.id.textView);
                holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
                holder.lDelete = view.findViewById(R.id.lDelete);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            Map<String, String> cityMap = selectList.get(position);

            // Only the city name is shown, which for a 市 province entry is the province name
            // itself.
            holder.textView.setText(cityMap.get("city"));

            // Deletes by the position captured at bind, then refreshes both grids so the city grid
            // drops the highlight.
            holder.lDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectList.remove(position);
                    selectAdapter.notifyDataSetChanged();
                    cityAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            public TextView textView;
            public ImageView ivDelete;
            public View lDelete;
        }
    }
}
