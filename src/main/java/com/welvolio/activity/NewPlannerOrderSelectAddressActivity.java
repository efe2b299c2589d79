/*
 * Lets the user pick an address on a map and returns it to the calling screen as a JSON string in
 * the "addressInfo" result extra. The map's location source starts a location client, and the
 * first good fix loads points of interest within 1000 m into the nearby list. Each later camera
 * stop reloads that list around the new centre. Text typed in the search box runs a debounced
 * keyword search, limited to the area label that the province/city popup sets. Tapping a row in
 * either list stores it in selectMap and opens a confirm dialog. That dialog, or the manual-entry
 * dialog, sets the result and finishes the activity.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.ads.R;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.ProvinceListAdapter;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.PlannerOrderSelectAddressConfirmDialog;
import com.welvolio.view.PlannerOrderSelectAddressCustomDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地址
 *
 */

public class NewPlannerOrderSelectAddressActivity extends BaseActivity implements LocationSource, AMapLocationListener {

    private static final String TAG = "NewPlannerOrderSelect";

    private MapView mMapView = null;

    private AMap aMap;

    private MyLocationStyle myLocationStyle;

    LocationSource.OnLocationChangedListener mListener;//定位监听器

    AMapLocationClient mlocationClient;

    AMapLocationClientOption mLocationOption;

    //是否是第一次定位，默认是第一次
    private boolean isFirstAddress = true;

    private ListView addressListView;

    /**
     * Nearby points of interest around the last map centre searched, rebuilt by longLatAddress.
     * Each row holds the string keys address, detailAddress, longitude and latitude.
     */
    private List<Map<String, String>> addressList = new ArrayList<>();

    private AddressAdapter addressAdapter = null;

    private EditText edtSearch;

    private TextView tvSearch;

    //搜索关键字
    private String keyWord;

    private ListView searchListView;

    /**
     * Keyword search results, rebuilt by searchAddress, with the same four keys as addressList.
     */
    private List<Map<String, String>> searchList = new ArrayList<>();

    private SearchAdapter searchAdapter = null;

    /**
     * Row last tapped in either list. It stays null until a tap, and the confirm callback reads it
     * to build the result.
     */
    private Map<String, String> selectMap = null;

    private PlannerOrderSelectAddressConfirmDialog confirmDialog;

    private PlannerOrderSelectAddressCustomDialog customDialog;

    /**
     * One shared instance, so removeCallbacks can cancel a pending search before the next one is
     * posted.
     */
    private SearchRunnable searchRunnable;

    private View lArea;

    private TextView tvArea;

    /**
     * Names of the area last committed in the popup. initmPopupWindowView matches them against
     * area.json to find the indices to highlight.
     */
    private String province;

    private String city;

    /**
     * Committed popup indices. selectCity is -1 when a province with no city level was chosen.
     */
    private int selectProvince;

    private int selectCity;

    /**
     * Indices the popup highlights while the user browses provinces. They only become the
     * committed values when a city is tapped.
     */
    private int tempSelectProvince;

    private int tempSelectCity;

    /**
     * Built lazily on the first area click. The touch listener sets it back to null, so the next
     * click builds it again.
     */
    private PopupWindow popupwindow;

    ProvinceListAdapter provinceAdapter;

    /**
     * Each entry holds "name" and "cityList", the province's own list of city maps.
     */
    List<Map<String, Object>> provinceList = new ArrayList<>();

    MapListAdapter cityAdapter;

    /**
     * Backing list of cityAdapter. It is only changed in place (clear/addAll), so the adapter
     * always sees the current province's cities.
     */
    List<Map<String, String>> cityList = new ArrayList<>();

    /**
     * Wires the map, both lists, search box and dialogs. It must run after setContentView, and
     * mMapView.onCreate must run before getMap.
     */
    private void initView(Bundle savedInstanceState) {

        mMapView = (MapView) findViewById(R.id.map);

        // The map view needs the saved state here. The other lifecycle calls are forwarded in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView.onCreate(savedInstanceState);
        //获取地图对象
        aMap = mMapView.getMap();

        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.showMyLocation(true);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        // With this activity as the location source, enabling my-location below makes the map call
        // activate, which starts locating.
        aMap.setLocationSource(this);// 设置定位监听

        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置

        // Zooms to two levels below the map's maximum, a close street-level view.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 2));//设置缩放比例
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Fires once the camera settles after a drag or zoom. The nearby list is then
                // reloaded around the new centre, which the centre-pinned marker points at.
                longLatAddress(cameraPosition.target.longitude, cameraPosition.target.latitude);
            }
        });

        //绘制周边地址条目
        addressAdapter = new AddressAdapter();

        addressListView.setAdapter(addressAdapter);

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored before showing the dialog, because the confirm callback reads selectMap
                // and not the position.
                selectMap = addressList.get(position);

                NewPlannerOrderSelectAddressActivity.this.confirmDialog.show();

                NewPlannerOrderSelectAddressActivity.this.confirmDialog.setContent(
                        selectMap.get("address"), selectMap.get("detailAddress")
                );
            }
        });

        searchAdapter = new SearchAdapter();

        searchListView.setAdapter(searchAdapter);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMap = searchList.get(position);

                NewPlannerOrderSelectAddressActivity.this.confirmDialog.show();

                NewPlannerOrderSelectAddressActivity.this.confirmDialog.setContent(
                        selectMap.get("address"), selectMap.get("detailAddress")
                );

            }
        });

        // An explicit tap searches at once, skipping the 600 ms debounce; an empty keyword does
        // nothing.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(keyWord)) {
                    searchAddress(keyWord);
                }
            }
        });

        searchRunnable = new SearchRunnable();

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();
                // Gray text marks the search button as idle while the box is empty.
                if (TextUtils.isEmpty(text)) {
                    tvSearch.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    tvSearch.setTextColor(getResources().getColor(R.color.shadow));
                }

                keyWord = text;

                // Debounce: typing "abc" quickly cancels the two earlier posts, so only one search
                // runs, 600 ms after the last key.
                baseHandler.removeCallbacks(searchRunnable);
                baseHandler.postDelayed(searchRunnable, 600);

            }
        });

        confirmDialog = new PlannerOrderSelectAddressConfirmDialog(this);

        confirmDialog.setCallBack(new PlannerOrderSelectAddressConfirmDialog.CallBack() {
            @Override
            public void confirm(String addressDetail) {

                Intent intent = new Intent();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The POI title and the extra text typed in the dialog are joined with no
                    // separator. detailAddress and the coordinates come unchanged from the tapped
                    // row.
                    jsonObject.put("address", selectMap.get("address") + addressDetail);
                    jsonObject.put("detailAddress", selectMap.get("detailAddress"));
                    jsonObject.put("longitude", selectMap.get("longitude"));
                    jsonObject.put("latitude", selectMap.get("latitude"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The caller receives one JSON string under "addressInfo" with the keys address,
                // detailAddress, longitude and latitude.
                intent.putExtra("addressInfo", jsonObject.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        customDialog = new PlannerOrderSelectAddressCustomDialog(this);

        customDialog.setCallBack(new PlannerOrderSelectAddressCustomDialog.CallBack() {
            @Override
            public void confirm(String address) {
                Intent intent = new Intent();
                JSONObject jsonObject = new JSONObject();
                try {
                    // A manually typed address has no map point, so the coordinates are sent as
                    // the string "0" and detailAddress is empty.
                    jsonObject.put("address", address);
                    jsonObject.put("detailAddress", "");
                    jsonObject.put("longitude", "0");
                    jsonObject.put("latitude", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("addressInfo", jsonObject.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        setTitleButton("手动输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.show();
            }
        });

        // The area label's click goes to this activity's onClick override, which toggles the
        // province/city popup.
        lArea.setOnClickListener(this);

    }

    /**
     * Queries points of interest with an empty keyword, type and city, bounded to a 1000 m circle
     * around the point, taking page 1 of up to 50 items. The result arrives asynchronously in the
     * listener, which replaces addressList.
     */
    private void longLatAddress(double long_degree, double lat_degree) {

        try {

            PoiSearch.Query query = new PoiSearch.Query("", "", "");
            query.setPageSize(50);
            query.setPageNum(1);

            PoiSearch poiSearch = new PoiSearch(this, query);
            // LatLonPoint takes latitude first, the reverse of this method's parameter order.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat_degree, long_degree), 1000));
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    if (i == 1000) {//1000为成功
                        List<PoiItem> poiItems = poiResult.getPois();

                        // The list is cleared only on a success code. A failed query leaves the
                        // previous rows shown.
                        addressList.clear();

                        for (int j = 0; j < poiItems.size(); j++) {
                            PoiItem item = poiItems.get(j);
                            Map<String, String> map = new HashMap<>();
                            map.put("address", item.getTitle());
                            map.put("detailAddress", item.getSnippet());
                            map.put("longitude", String.valueOf(item.getLatLonPoint().getLongitude()));
                            map.put("latitude", String.valueOf(item.getLatLonPoint().getLatitude()));

                            addressList.add(map);
                        }

                        // With no results, the list is hidden and a "no results" toast is shown
                        // instead of an empty list.
                        if (addressList.isEmpty()) {
                            addressListView.setVisibility(View.GONE);
                            addressAdapter.notifyDataSetChanged();
                            ToastUtil.showMessage("暂未搜索到结果");

                        } else {
                            addressListView.setVisibility(View.VISIBLE);
                            addressAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // Any non-success code is shown to the user, and addressList stays as it
                        // was.
                        ToastUtil.showError("查询失败！errorCode=" + i);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyword search scoped to the city text in the area label. The nationwide label, or an empty
     * label, means no city filter, so the search covers the whole country.
     */
    private void searchAddress(String address) {

        if (TextUtils.isEmpty(address)) {
            return;
        }

        String cityName = tvArea.getText().toString();

        if (TextUtils.equals(cityName, "全国")) {
            cityName = "";
        }

        try {

            // The arguments are keyword, type (empty means any) and city name.
            PoiSearch.Query query = new PoiSearch.Query(address, "", cityName);
            query.setPageSize(50);
            query.setPageNum(1);

            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    // Same handling as the nearby search, but it fills searchList and the search
                    // list view.
                    if (i == 1000) {//1000为成功
                        List<PoiItem> poiItems = poiResult.getPois();
                        searchList.clear();

                        for (int j = 0; j < poiItems.size(); j++) {
                            PoiItem item = poiItems.get(j);
                            Map<String, String> map = new HashMap<>();
                            map.put("address", item.getTitle());
                            map.put("detailAddress", item.getSnippet());
                            map.put("longitude", String.valueOf(item.getLatLonPoint().getLongitude()));
                            map.put("latitude", String.valueOf(item.getLatLonPoint().getLatitude()));
                            searchList.add(map);
                        }

                        if (searchList.isEmpty()) {
                            searchListView.setVisibility(View.GONE);
                            searchAdapter.notifyDataSetChanged();

                            ToastUtil.showMessage("暂未搜索到结果");
                        } else {
                            searchListView.setVisibility(View.VISIBLE);
                            searchAdapter.notifyDataSetChanged();
                        }



                    } else {
                        ToastUtil.showError("查询失败！errorCode=" + i);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the city name in the area label. For the four province names listed here, which have
     * no city level in the popup, it shows the province name. Choosing the nationwide entry passes
     * an empty city, so the label becomes "" and searchAddress then searches with no city filter.
     */
    private void setArea(String provinceName, String cityName) {
        tvArea.setText(cityName);
        if (TextUtils.equals(provinceName, "北京市") || TextUtils.equals(provinceName, "天津市") || TextUtils.equals(provinceName, "上海市")
                |TextUtils.equals(provinceName, "重庆市")) {
            tvArea.setText(provinceName);
        }
        // Reruns the current keyword in the new area. searchAddress returns at once if the keyword
        // is empty.
        searchAddress(keyWord);
    }

    /**
     * Called by the map when my-location is enabled. It keeps the map's listener for forwarding
     * fixes and creates the location client only once.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {

        try {

            mListener = onLocationChangedListener;
            // Guards against a second client if activate is called again before deactivate.
            if (mlocationClient == null) {

                // Privacy display and consent are recorded before the client is constructed, as
                // the location SDK requires that order.
                AMapLocationClient.updatePrivacyShow(NewPlannerOrderSelectAddressActivity.this, true, true);
                AMapLocationClient.updatePrivacyAgree(NewPlannerOrderSelectAddressActivity.this, true);

                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.startLocation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the map when my-location turns off. It stops and releases the client and clears
     * it, so a later activate creates a new one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Forwards each good fix to the map's my-location dot. Only the first good fix also loads
     * nearby places, sets the area label and adds the centre marker.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {

            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {

                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // isFirstAddress makes the nearby search, label and marker happen only once. Later
                // fixes just move the dot, so they never undo a camera the user has moved.
                if (isFirstAddress) {
                    longLatAddress(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                    isFirstAddress = false;

                    // Setting the label to the located city scopes later keyword searches to that
                    // city.
                    tvArea.setText(aMapLocation.getCity());

                    LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    Marker marker = aMap.addMarker(new MarkerOptions().position(latlng));

                    // Pinned to the map view's centre pixel, so the marker stays on the point
                    // whose surroundings onCameraChangeFinish loads as the map pans.
                    marker.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_address3));
                }

                Log.e(TAG, "long=" + aMapLocation.getLongitude() + " lat=" + aMapLocation.getLatitude());
            } else {
                // A nonzero error code is logged and shown as a toast with the code and its text.
                // The dot and the lists stay unchanged.
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
                ToastUtil.showError(errText);
            }
        }

    }

    /**
     * The layout must be set before initView, which looks up views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_planner_order_select_address);

        setTitleMessage("选择地址");
        setBackButton();

        initView(savedInstanceState);
    }

    /**
     * Renders addressList rows with an icon column; getCount follows the list, so
     * notifyDataSetChanged after each rebuild refreshes it.
     */
    class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated without a parent and reused through the ViewHolder tag.
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.list_address_item, null);

                holder.ivAddress = (ImageView)convertView.findViewById(R.id.iv_address);
                holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
                holder.tvDetailAddress = (TextView)convertView.findViewById(R.id.tv_detail_address);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 第一条为当前位置，显示图标并高亮
            if (position == 0) {
                holder.ivAddress.setVisibility(View.VISIBLE);
                holder.tvAddress.setTextColor(getResources().getColor(R.color.shadow));
            } else {
                holder.ivAddress.setVisibility(View.INVISIBLE);
                holder.tvAddress.setTextColor(getResources().getColor(R.color.black));
            }

            holder.tvAddress.setText(addressList.get(position).get("address"));
            holder.tvDetailAddress.setText(addressList.get(position).get("detailAddress"));

            return convertView;
        }

        class ViewHolder {

            public ImageView ivAddress;
            public TextView tvAddress;
            public TextView tvDetailAddress;
        }
    }

    /**
     * Renders searchList with a second row layout that has no icon, so every row looks the same.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.list_address_item2, null);

                holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
                holder.tvDetailAddress = (TextView)convertView.findViewById(R.id.tv_detail_address);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvAddress.setText(searchList.get(position).get("address"));
            holder.tvDetailAddress.setText(searchList.get(position).get("detailAddress"));

            return convertView;
        }

        class ViewHolder {

            public TextView tvAddress;
            public TextView tvDetailAddress;
        }
    }

    /**
     * Posted on baseHandler 600 ms after the last edit. Empty text clears and hides the results,
     * and any other text runs the keyword search.
     */
    class SearchRunnable implements Runnable {

        @Override
        public void run() {
            if (TextUtils.isEmpty(keyWord)) {
                searchList.clear();

                searchAdapter.notifyDataSetChanged();
                searchListView.setVisibility(View.GONE);
            } else {
                searchAddress(keyWord);
            }
        }
    }

    /**
     * Map lifecycle forwarding, which the map view needs to pause and resume its drawing.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Releases the map view and the location client when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        if(mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * Builds the full-screen province/city picker from the bundled asset area.json. It fills
     * provinceList with every province and its cities, pre-fills cityList with the committed
     * province's cities, and creates both column adapters. The province column uses the view
     * l_right and the city column uses l_left.
     */
    public void initmPopupWindowView() {

        // 获取自定义布局文件的视图

        View view = getLayoutInflater().inflate(R.layout.popup_action, null, false);

        // 创建PopupWindow实例，宽度和高度均为MATCH_PARENT

        this.popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        this.popupwindow.setOutsideTouchable(true);
        // A background drawable is set because, on older Android versions, a PopupWindow only
        // dismisses on an outside touch when it has a background.
        this.popupwindow.setBackgroundDrawable(new BitmapDrawable());

        // Any touch on the popup's root view dismisses it and clears the field, so the next area
        // click rebuilds it. Returning false leaves the touch unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        ListView provinceListView = (ListView)view.findViewById(R.id.l_right);
        ListView cityListView = (ListView)view.findViewById(R.id.l_left);

        // 弹窗可能被重新创建，重新加载前清空旧数据
        provinceList.clear();
        cityList.clear();

        try {

            InputStream inputStream = getResources().getAssets().open("area.json");
            // The whole asset is read into one buffer sized by available(), then decoded as UTF-8.
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);
            String result = new String(bytes,"utf-8");
            JSONObject jsonObject = new JSONObject(result);

            // Expected shape: an int "result", a string "message", and data.provinces[], where
            // each province has a "name" and, except for the four names listed below, a "citys"
            // array of objects with a "name".
            int status = jsonObject.getInt("result");
            jsonObject.getString("message");
            // Only a result of 1 is parsed. Any other value leaves both lists empty.
            if (status == 1) {

                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray provinces = data.getJSONArray("provinces");
                for (int i = 0; i < provinces.length(); i++) {
                    Map<String, Object> provinceMap = new HashMap<>();
                    JSONObject itemProvince = provinces.getJSONObject(i);
                    String provinceName = itemProvince.getString("name");
                    provinceMap.put("name", itemProvince.getString("name"));

                    boolean isCurrent = false;
                    // Matches the committed province name to find its index for highlighting. The
                    // name is null until a choice is made, so nothing matches on the first build.
                    if (TextUtils.equals(province, itemProvince.getString("name"))) {
                        selectProvince = i;
                        isCurrent = true;
                    }

                    List<Map<String, String>> itemCityList = new ArrayList<>();
                    // These four provinces keep an empty city list and are committed straight from
                    // the province column.
                    if (TextUtils.equals("北京市", provinceName) || TextUtils.equals("上海市", provinceName) || TextUtils.equals("天津市", provinceName)
                            || TextUtils.equals("重庆市", provinceName)) {
                    } else {
                        JSONArray citys = itemProvince.getJSONArray("citys");
                        for (int j = 0; j < citys.length(); j++) {

                            JSONObject itemCity = citys.getJSONObject(j);
                            Map<String, String> cityMap = new HashMap<>();
                            cityMap.put("name", itemCity.getString("name"));
                            itemCityList.add(cityMap);

                            // A city index is recorded only inside the committed province, because
                            // city names can repeat across provinces.
                            if (isCurrent && TextUtils.equals(city, itemCity.getString("name"))) {
                                selectCity = j;
                            }
                        }

                        // The city column opens on the committed province's cities.
                        if (isCurrent) {
                            cityList.addAll(itemCityList);
                        }
                    }
                    provinceMap.put("cityList", itemCityList);
                    provinceList.add(provinceMap);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // City column: the row at tempSelectCity is highlighted. Tapping a row commits the browsed
        // province together with that city.
        cityAdapter = new MapListAdapter(getApplicationContext(), cityList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, final int position) {
                holder.textViews.get(0).setText(data.get("name").toString());
                if (position == tempSelectCity) {
                    holder.textViews.get(0).setTextColor(getResources().getColor(R.color.shadow));
                } else {
                    holder.textViews.get(0).setTextColor(Color.BLACK);
                }

                holder.clickViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Example: browsing province 5 and tapping city 2 sets selectProvince to 5
                        // and selectCity to 2, closes the popup, updates the label and reruns the
                        // search.
                        selectCity = position;
                        cityAdapter.notifyDataSetChanged();

                        selectProvince = tempSelectProvince;
                        popupwindow.dismiss();

                        province = provinceList.get(selectProvince).get("name").toString();
                        // cityList holds the browsed province's cities here, so selectCity indexes
                        // into them.
                        city = cityList.get(selectCity).get("name");

                        setArea(province, city);

                    }
                });

            }
        }, R.layout.cell_left_city);

        cityListView.setAdapter(cityAdapter);

        // Province column: the row at tempSelectProvince is highlighted. A tap either commits at
        // once or only switches the city column.
        provinceAdapter = new ProvinceListAdapter(getApplicationContext(), provinceList, new ProvinceListAdapter.ProvinceItemHandler() {
            @Override
            public void handle(ProvinceListAdapter.ProvinceViewHolder holder, Map<String, Object> data, final int position) {
                holder.textViews.get(0).setText(data.get("name").toString());
                if (position == tempSelectProvince) {
                    holder.textViews.get(0).setTextColor(getResources().getColor(R.color.shadow));
                } else {
                    holder.textViews.get(0).setTextColor(Color.BLACK);
                }

                holder.clickViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> map = provinceList.get(position);
                        // The nationwide entry and the four listed names have no city column. They
                        // commit at once with selectCity -1 and an empty city, and the city column
                        // is emptied.
                        if (TextUtils.equals(map.get("name").toString(), "全国")
                                || TextUtils.equals(map.get("name").toString(), "北京市")
                                || TextUtils.equals(map.get("name").toString(), "上海市")
                                || TextUtils.equals(map.get("name").toString(), "天津市")
                                || TextUtils.equals(map.get("name").toString(), "重庆市")) {
                            selectProvince = position;
                            selectCity = -1;
                            popupwindow.dismiss();
                            province = provinceList.get(selectProvince).get("name").toString();
                            city = "";
                            setArea(province, city);

                            cityList.clear();
                            cityAdapter.notifyDataSetChanged();

                        } else {
                            // For any other province, the tap only browses: its own city list
                            // replaces the column's contents, and nothing is committed until a
                            // city is tapped.
                            cityList.clear();
                            cityList.addAll((List<Map<String, String>>)map.get("cityList"));
                            cityAdapter.notifyDataSetChanged();

                            tempSelectProvince = position;
                            // Moving to a different province than the committed one clears the
                            // city highlight, so no row of the new list looks selected.
                            if (selectProvince != tempSelectProvince) {
                                tempSelectCity = -1;
                            }

                            // Redraws the province rows so the highlight moves to the tapped one.
                            provinceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, R.layout.cell_left_city);
        provinceListView.setAdapter(provinceAdapter);
    }

    /**
     * Toggles the area popup: a second click closes it. Otherwise it builds the popup if needed
     * and shows it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.lArea) {
            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
            } else {
                if (popupwindow == null) {
                    initmPopupWindowView();
                }

                // Browsing always starts from the committed choice, so a popup closed without
                // picking a city does not keep the half-made highlight.
                tempSelectProvince = selectProvince;
                tempSelectCity = selectCity;
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();

                // Shown as a dropdown below the area view, 5 px lower.
                popupwindow.showAsDropDown(v, 0, 5);

            }
        }
    }
}
