/*
 * Shows and edits a user's order-taking settings: two on/off switches (automatic grabbing and grab
 * alerts) and a per-city list of market and cooperation prices. onCreate wires the click handlers
 * and the list adapter, then calls loadData for the switch states and texts and loadPriceData for
 * the price rows. Each switch tap posts the opposite of the locally held "0"/"1" value and flips
 * the local copy only after the server answers with status 1. priceList is shared by the adapter,
 * the edit dialog and the loaders, and each change to it is followed by
 * priceListView.notifyChange() so the rows are redrawn. Cities are added in another screen, and a
 * RESULT_OK reply to request code 101 reloads the list.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.WeddingOrderQiangDanSetScheduleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeddingOrderQiangDanSetActivity extends BaseActivity {

    private ImageView ivAutoQiangDan;
    private TextView tvAutoQiangDanText;
    private ImageView ivQiangDanAlert;
    private TextView tvQiangDanAlertText;

    private TextView tvCityPriceText;
    private TextView tvAdd;
    private LinearListView priceListView;

    /**
     * Each row is a string map read by the keys "province", "city", "marketPrice" and
     * "cooperationPrice"; loadPriceData replaces the whole list, and the edit dialog and the
     * delete handler change it in place.
     */
    private List<Map<String,String>> priceList = new ArrayList<>();
    private PriceAdapter priceAdapter = null;

    /**
     * Local copies of the server flags, where "1" means on. These defaults hold until loadData
     * overwrites them, and the toggle methods compare against "1" to decide what to send.
     */
    private String autoQiangDan = "0";
    private String qiangDanAlert = "1";

    /**
     * Adapter over priceList whose rows carry edit and delete buttons; their handlers call the
     * server first and change priceList only on success.
     */
    class PriceAdapter extends BaseAdapter{
        class ViewHolder{
            public TextView tvCity;
            public TextView tvPrice;
            public ImageView ivEdit;
            public ImageView ivDelete;
        }

        @Override
        public int getCount() {
            return priceList.size();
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
            ViewHolder viewHolder;

            // A fresh row is inflated once and its four views are cached in a ViewHolder stored as
            // the tag; a recycled row reuses that tag instead of looking the views up again.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wedding_order_qiangdan_price_item,null);
                viewHolder.tvCity = convertView.findViewById(R.id.tvCity);
                viewHolder.tvPrice = convertView.findViewById(R.id.tvPrice);
                viewHolder.ivEdit = convertView.findViewById(R.id.ivEdit);
                viewHolder.ivDelete = convertView.findViewById(R.id.ivDelete);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // itemMap and position are captured by the click listeners below, so they act on the
            // row as it was when this view was bound.
            final Map<String,String> itemMap = priceList.get(position);

            viewHolder.tvCity.setText(itemMap.get("city"));
            // For example, a market price of 3000 and a cooperation price of 2500 show as "市场价:
            // 3000 , 合作价: 2500"; a missing key appears as "null" through string concatenation.
            viewHolder.tvPrice.setText("市场价: " + itemMap.get("marketPrice") + " , 合作价: " + itemMap.get("cooperationPrice"));

            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; only the positive button sends the
                    // request, and the negative button does nothing beyond closing.
                    new AlertDialog(WeddingOrderQiangDanSetActivity.this).builder().setTitle("提示").setMsg("确定删除 " + itemMap.get("city") + " 的接单价格？").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpParams params = new HttpParams();
                            // The server identifies the row to delete by province plus city.
                            params.put("province",itemMap.get("province"),new boolean[0]);
                            params.put("city",itemMap.get("city"),new boolean[0]);

                            OkGo.post(MyApplication.serverUrl + "deleteWeddingOrderUserPrice.do").tag(WeddingOrderQiangDanSetActivity.this).params(params).execute(new ProgressJsonCallback(WeddingOrderQiangDanSetActivity.this,"提交数据") {
                                @Override
                                public void onError(String message) {
                                    super.onError(message);
                                    ToastUtil.showMessage(message);
                                }

                                @Override
                                public void onSuccess(int status, String message, JSONObject result, String data) throws Exception {
                                    // The row is removed only on status 1; any other status leaves
                                    // the list untouched and shows the server's message.
                                    if(status == 1){
                                        priceList.remove(position);
                                        priceListView.notifyChange();
                                        ToastUtil.showToast(message);
                                    } else {
                                        ToastUtil.showMessage(message);
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            });

            viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order matters: show() runs the dialog's onCreate, which creates edtCity,
                    // and setPostion writes into edtCity, so calling it before show() would hit a
                    // null field.
                    WeddingOrderQiangDanPriceDialog dialog = new WeddingOrderQiangDanPriceDialog(WeddingOrderQiangDanSetActivity.this);
                    dialog.show();
                    dialog.setPostion(position);
                }
            });

            return convertView;
        }
    }

    /**
     * Dialog that edits the two prices of one row; the row is chosen by setPostion, and the city
     * is displayed but is read from priceList when submitting.
     */
    class WeddingOrderQiangDanPriceDialog extends BaseDialog {
        private EditText edtMarketPrice;
        private EditText edtCooperationPrice;
        private EditText edtCity;
        private TextView tvCancel;
        private TextView tvOk;
        /**
         * Stays -1 until setPostion runs; the OK handler indexes priceList with it, so setPostion
         * must be called before OK can be tapped.
         */
        private int position = -1;

        public WeddingOrderQiangDanPriceDialog(Context context) {
            super(context, R.style.style_dialog);
        }

        /**
         * Applies the same style as the one-argument constructor; themeResId is not passed on.
         */
        public WeddingOrderQiangDanPriceDialog(Context context, int themeResId) {
            super(context, R.style.style_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View contentLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wedding_order_qiangdan_price_dialog, null);
            setContentView(contentLayout);

            edtMarketPrice = (EditText) contentLayout.findViewById(R.id.edtMarketPrice);
            edtCooperationPrice = (EditText) contentLayout.findViewById(R.id.edtCooperationPrice);
            edtCity = (EditText) contentLayout.findViewById(R.id.edtCity);
            tvCancel = (TextView) contentLayout.findViewById(R.id.tvCancel);
            tvOk = (TextView) contentLayout.findViewById(R.id.tvOk);

            edtMarketPrice.requestFocus();

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values are trimmed; an empty value skips the number check below and is
                    // sent as an empty string.
                    final String marketPrice = edtMarketPrice.getText().toString().trim();
                    final String cooperationPrice = edtCooperationPrice.getText().toString().trim();

                    // Integer.parseInt accepts "2500" or "-5" but rejects "25.5", "2,500" or
                    // "2147483648" (above int range); a rejected value shows a toast and returns
                    // before any request is made.
                    if(!TextUtils.isEmpty(marketPrice)){
                        try {
                            Integer.parseInt(marketPrice);
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.showToast("市场价只能是数字");
                            return;
                        }
                    }

                    if(!TextUtils.isEmpty(cooperationPrice)){
                        try {
                            Integer.parseInt(cooperationPrice);
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.showToast("合作价只能是数字");
                            return;
                        }
                    }

                    HttpParams params = new HttpParams();
                    // Province and city come from the selected row in priceList, not from the
                    // edtCity text, so text typed into the city field is not sent.
                    params.put("province",priceList.get(position).get("province"),new boolean[0]);
                    params.put("city",priceList.get(position).get("city"),new boolean[0]);
                    params.put("marketPrice",marketPrice,new boolean[0]);
                    params.put("cooperationPrice",cooperationPrice,new boolean[0]);

                    OkGo.post(MyApplication.serverUrl + "editWeddingOrderUserPrice.do").tag(WeddingOrderQiangDanSetActivity.this).params(params).execute(new ProgressJsonCallback(WeddingOrderQiangDanSetActivity.this,"提交数据") {
                        @Override
                        public void onSuccess(int status, String message, JSONObject result, String data) throws Exception {
                            if(status == 1){
                                // On success the dialog closes and the trimmed strings are written
                                // into the same row map, so the row redraws without reloading the
                                // list.
                                WeddingOrderQiangDanPriceDialog.this.dismiss();
                                priceList.get(position).put("marketPrice",marketPrice);
                                priceList.get(position).put("cooperationPrice",cooperationPrice);
                                priceListView.notifyChange();

                                ToastUtil.showMessage(message);
                            } else {
                                // On failure the dialog stays open with its input kept, and the
                                // server's message is shown in an alert.
                                new AlertDialog(WeddingOrderQiangDanSetActivity.this).builder().setTitle("提示").setMsg(message).setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }
                        }
                    });


                }
            });
        }

        /**
         * Records which row is being edited and shows that row's city.
         */
        public void setPostion(int position){
            this.position = position;
            edtCity.setText(priceList.get(position).get("city"));
        }
    }

    private void setAutoQiangDan(){
        HttpParams params = new HttpParams();
        // Sends the inverse of the local flag: "1" sends 0, and any other value, including "0",
        // sends 1.
        params.put("autoQiangDan",TextUtils.equals(this.autoQiangDan,"1") ? 0 : 1,new boolean[0]);

        OkGo.post(MyApplication.serverUrl + "setWeddingOrderAutoQiangDan.do").tag(this).params(params).execute(new ProgressJsonCallback(this,"提交数据") {
            @Override
            public void onSuccess(int status, final String message, JSONObject result, String data) throws Exception {
                // Status 1 flips the switch; 2 only shows the message; 3 opens a schedule dialog
                // with a URL from the result; 4 offers to open an upload screen; any other status
                // shows a toast.
                if(status == 1){
                    // Example: "0" becomes "1", the icon turns to icon_open and the message
                    // appears as an alert; "1" becomes "0", the icon turns to icon_close and the
                    // message is a toast.
                    autoQiangDan = TextUtils.equals(autoQiangDan,"1") ? "0" : "1";
                    if(TextUtils.equals(autoQiangDan,"0")){
                        ivAutoQiangDan.setImageResource(R.mipmap.icon_close);
                        ToastUtil.showToast(message);
                    } else {
                        ivAutoQiangDan.setImageResource(R.mipmap.icon_open);
                        showAlertDialog(message);
                    }
                } else if(status == 2) {
                    showAlertDialog(message);
                    return;
                } else if(status == 3) {

                    // Status 3 expects a "scheduleAccurateUrl" string in the result; getString
                    // throws if the key is absent.
                    String url = result.getString("scheduleAccurateUrl");
                    WeddingOrderQiangDanSetScheduleDialog dialog = new WeddingOrderQiangDanSetScheduleDialog(WeddingOrderQiangDanSetActivity.this,url);
                    dialog.show();
                    dialog.setActivity(WeddingOrderQiangDanSetActivity.this);

                } else if(status == 4) {
                    // type picks the upload screen: "1" opens AddDynamicActivity, "2"
                    // AddVideoActivity, "3" AddTeletextActivity; any other value starts nothing.
                    final String type = result.getString("type");
                    new AlertDialog(WeddingOrderQiangDanSetActivity.this).builder().setTitle("提示").setMsg(message).setPositiveButton("上传作品", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(TextUtils.equals(type,"1")){
                                ActivityNavigator.startActivity(WeddingOrderQiangDanSetActivity.this, AddDynamicActivity.class);
                            } else if(TextUtils.equals(type,"2")){
                                ActivityNavigator.startActivity(WeddingOrderQiangDanSetActivity.this, AddVideoActivity.class);
                            } else if(TextUtils.equals(type,"3")){
                                ActivityNavigator.startActivity(WeddingOrderQiangDanSetActivity.this, AddTeletextActivity.class);
                            }
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    ToastUtil.showToast(message);
                }
            }
        });
    }

    /**
     * Toggles the grab alert with the same inverse-value rule as setAutoQiangDan, but it has no
     * extra status cases.
     */
    private void setQiangDanAlert(){
        HttpParams params = new HttpParams();
        params.put("qiangDanAlert",TextUtils.equals(this.qiangDanAlert,"1") ? 0 : 1,new boolean[0]);

        OkGo.post(MyApplication.serverUrl + "setWeddingOrderQiangDanAlert.do").tag(this).params(params).execute(new ProgressJsonCallback(this,"提交数据") {
            @Override
            public void onSuccess(int status, String message, JSONObject result, String data) throws Exception {
                if(status == 1){
                    qiangDanAlert = TextUtils.equals(qiangDanAlert,"1") ? "0" : "1";
                    if(TextUtils.equals(qiangDanAlert,"0")){
                        ivQiangDanAlert.setImageResource(R.mipmap.icon_close);
                    } else {
                        ivQiangDanAlert.setImageResource(R.mipmap.icon_open);
                    }
                }

                // Runs for every status, so the server's message is shown whether or not the
                // switch changed.
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        // Uses a plain JsonCallback with no progress dialog, unlike the other requests; a status
        // other than 1 leaves the defaults and views as they were.
        OkGo.post(MyApplication.serverUrl + "getWeddingOrderSetInfo.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String message, JSONObject result, String data) throws Exception {
                if(status == 1){
                    autoQiangDan = result.getString("autoQiangDan");
                    qiangDanAlert = result.getString("qiangDanAlert");
                    // Only "0" shows the closed icon; any other value from the server shows the
                    // open icon.
                    if(TextUtils.equals(autoQiangDan,"0")){
                        ivAutoQiangDan.setImageResource(R.mipmap.icon_close);
                    } else {
                        ivAutoQiangDan.setImageResource(R.mipmap.icon_open);
                    }
                    if(TextUtils.equals(qiangDanAlert,"0")){
                        ivQiangDanAlert.setImageResource(R.mipmap.icon_close);
                    } else {
                        ivQiangDanAlert.setImageResource(R.mipmap.icon_open);
                    }
                    tvAutoQiangDanText.setText(result.getString("autoQiangDanText"));
                    tvQiangDanAlertText.setText(result.getString("qiangDanAlertText"));
                    tvCityPriceText.setText(result.getString("cityPriceText"));
                }
            }
        });
    }

    private void loadPriceData(){
        HttpParams params = new HttpParams();

        OkGo.post(MyApplication.serverUrl + "getWeddingOrderUserPriceList.do").tag(this).params(params).execute(new ProgressJsonCallback(this,"加载数据") {
            @Override
            public void onSuccess(int status, String message, JSONObject result, String data) throws Exception {
                if(status == 1){
                    JSONArray priceArray = result.getJSONArray("cityPrices");

                    // Clearing before addAll replaces the list instead of appending, so reloading
                    // after an add does not duplicate rows.
                    priceList.clear();
                    priceList.addAll(JsonUtils.jsonArrayToMapList(priceArray));
                    priceListView.notifyChange();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the city screen with back, changes
        // nothing.
        if(Activity.RESULT_OK != resultCode)
            return;

        // 101: a city price was added in the city selection screen
        if(requestCode == 101){
            loadPriceData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.tvAdd){
            // Request code 101 is the one onActivityResult checks before reloading the price list.
            startIntentForResult(WeddingOrderUserPriceCitySelectActivity.class,101);
        } else if(v.getId() == R.id.ivAutoQiangDan){
            setAutoQiangDan();
        } else if(v.getId() == R.id.ivQiangDanAlert){
            setQiangDanAlert();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_order_qiangdan_set);
        setBackButton();
        setTitleMessage("接单设置");

        // The activity itself is the listener, and onClick tells these three views apart by id.
        tvAdd.setOnClickListener(this);
        ivAutoQiangDan.setOnClickListener(this);
        ivQiangDanAlert.setOnClickListener(this);

        priceAdapter = new PriceAdapter();
        priceListView.setDivider(R.mipmap.line_gray);
        priceListView.setAdapter(priceAdapter);

        // Both requests start at once and are independent; neither waits for the other or depends
        // on its order.
        loadData();
        loadPriceData();
    }
}
