/*
 * Builds the screen for publishing a wedding order. The user picks a role from a grid, a date with
 * a time slot, an area and a price range, then submits. On creation it fills two role lists,
 * prefills the area from stored user info and fetches an optional alert text from the server.
 * Tapping the submit view checks the date, area and price. It then shows the alert text in a
 * confirmation dialog when one was loaded, and posts all fields. On success it opens the order
 * detail screen, broadcasts a refresh and finishes. Prices are chosen in a bottom popup whose two
 * columns keep each other consistent and are copied into the activity only when saved.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.fragment.WeddingOrderUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.ScheduleDateView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeddingOrderPublishActivity extends BaseActivity {
    private EditText edtDate;
    private EditText edtCity;
    private EditText edtPrice;
    private EditText edtComment;
    private TextView btnSearch;
    private GridView roleGridView;
    private ScheduleDateView scheduleDateView;
    /**
     * Index into roleList2 of the chosen role. roleList1 holds the same codes 2 to 6 at positions
     * 0 to 4, so a grid position in either list maps to role code position + 2. For example,
     * position 3 sends role "5".
     */
    private int selectRole = 0;
    /**
     * 0 while the grid shows the short roleList1 with its trailing "other" entry, 1 once that
     * entry has switched the grid to roleList2.
     */
    private int selectRoleMode = 0;
    /**
     * Role codes 2 to 6, then an entry whose role is "-1". Filled in onCreate.
     */
    private List<Map<String, String>> roleList1 = new ArrayList<>();
    /**
     * Every role code from 2 to 28 in order. submitData reads the submitted role from this list,
     * whichever list the grid shows.
     */
    private List<Map<String, String>> roleList2 = new ArrayList<>();
    private MapListAdapter roleAdapter;
    private String scheduleDate;
    /**
     * Time slot code from the date picker, sent as "time". It stays 2 until a date is picked.
     */
    private Integer time = 2;
    private String province;
    private String city;
    private String county;
    /**
     * 0 on both bounds means the price is negotiable. Only the price popup's save button changes
     * these fields, after its own checks.
     */
    private int minPrice = 0;
    private int maxPrice = 0;
    private boolean isFirstRole = true;
    /**
     * Stays empty unless loadAlertMessage gets a result of 1. While it is empty, submitting skips
     * the confirmation dialog.
     */
    private String alertMessage = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 123 is the request code used when the area field starts SelectAreaActivity, so only
            // that result overwrites the three area fields.
            if (requestCode == 123) {
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                edtCity.setText(province + " " + city + " " + county);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnSearch) {
            String message = "";
            if (TextUtils.isEmpty(scheduleDate)) {
                message = "请选择婚礼时间";
            } else if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).compareTo(scheduleDate) > 0) {
                message = "婚礼时间不能小于当前日期";
            } else if (TextUtils.isEmpty(province)) {
                message = "请选择婚礼城市";
            } else if (minPrice == -1 || maxPrice == -1) {
                message = "请选择价格范围";
            } else {
                // With an alert text, submission waits for the dialog's confirm button; cancelling
                // does nothing and keeps the form as it is.
                if (!TextUtils.isEmpty(alertMessage)) {
                    new AlertDialog(this).builder().setTitle("提示").setMsg(alertMessage)
                            .setCancelable(false).setPositiveButton("确认发单", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitData();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    submitData();
                }
                // Returning here skips the toast below, which is only reached when one of the
                // checks set a message.
                return;
            }
            ToastUtil.show(message);
        } else if (v.getId() == R.id.edtDate) {
            scheduleDateView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.edtCity) {
            // The chosen area comes back in onActivityResult under the same request code 123.
            startIntentForResult(SelectAreaActivity.class, 123);
        } else if (v.getId() == R.id.edtPrice) {
            showPricePopupWindow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_publish);
        setTitleMessage("查档/发单");
        setBackButton();
        roleGridView = findViewById(R.id.roleGridView);
        // Short list: codes 2 to 6 with names from RoleNames, followed by the "other" entry with
        // code -1 that opens the full list.
        for (int i = 2; i <= 6; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("role", i + "");
            map.put("name", RoleNames.getRoleNameByCode(i + ""));
            roleList1.add(map);
        }
        Map<String, String> map = new HashMap<>();
        map.put("role", -1 + "");
        map.put("name", "其他");
        roleList1.add(map);
        // Full list: codes 2 to 28, so index i holds role i + 2. submitData and the role popup
        // both depend on this layout.
        for (int i = 2; i <= 28; i++) {
            map = new HashMap<>();
            map.put("role", i + "");
            map.put("name", RoleNames.getRoleNameByCode(i + ""));
            roleList2.add(map);
        }
        roleAdapter = new MapListAdapter(getApplicationContext(), roleList1,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> o, int position) {
                        holder.textViews.get(0).setText(o.get("name"));
                        // The item at selectRole is drawn filled with white text, and all others
                        // outlined in green. Because selectRole indexes roleList2, the same
                        // position is highlighted whichever list is shown.
                        if (position == selectRole) {
                            holder.textViews.get(0).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                            holder.textViews.get(0).setBackgroundResource(R.drawable.shape_content_bg_2);
                        } else {
                            holder.textViews.get(0).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_common));
                            holder.textViews.get(0).setBackgroundResource(R.drawable.border_content_bg_2);
                        }
                    }
                }, R.layout.item_role);
        roleGridView.setAdapter(roleAdapter);
        roleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking "other" switches the grid to the full role list
                if (selectRoleMode == 0 && TextUtils.equals("-1", roleList1.get(position).get("role"))) {
                    selectRoleMode = 1;
                    roleAdapter.setData(roleList2);
                } else {
                    // The position is stored unchanged as a roleList2 index. This also works while
                    // the short list is shown because its first five entries match.
                    selectRole = position;
                }
                // Redraws the grid so the new highlight or the switched list appears.
                roleAdapter.notifyDataSetChanged();
            }
        });
        // The three fields are made non-focusable so a tap opens a picker instead of the keyboard.
        // Their text only changes through the pickers.
        edtDate.setFocusable(false);
        edtDate.setOnClickListener(this);
        edtCity.setFocusable(false);
        edtCity.setOnClickListener(this);
        edtPrice.setFocusable(false);
        edtPrice.setOnClickListener(this);
        // Matches the default minPrice and maxPrice of 0, which mean negotiable.
        edtPrice.setText("价格详谈");
        ToastUtil.show("请选择查档日期");
        scheduleDateView.setEmptyClickHideView();
        // The callback stores the picked date string and time slot for submission, and shows both
        // in the date field.
        scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {
            @Override
            public void selectDate(String date, int timeType) {
                scheduleDate = date;
                time = timeType;
                edtDate.setText(date + " " + Schedule.getTimeStr(timeType));
                if (isFirstRole) {
                    isFirstRole = false;
                }
            }
        });
        // Stored user info is read as JSON with result, message and data.info holding province,
        // city and county. A result of 1 prefills the area, and any other result shows the
        // message. Any exception, such as a missing key, is only printed, so the screen still
        // opens.
        try {
            String userJson = AppPreferenceStore.getUserInfo();
            if (!TextUtils.isEmpty(userJson)) {
                JSONObject jsonObject = new JSONObject(userJson);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) {
                    jsonObject = jsonObject.getJSONObject("data").getJSONObject("info");
                    province = jsonObject.getString("province");
                    city = jsonObject.getString("city");
                    county = jsonObject.getString("county");
                    edtCity.setText(province + " " + city + " " + county);
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, so the alert text can arrive while the user fills in the form.
        loadAlertMessage();
    }

    /**
     * Posts with no parameters and tags the request with this activity. Only a result of 1 stores
     * the returned alertMessage.
     */
    private void loadAlertMessage() {
        Map<String, Object> params = new LinkedHashMap<>();
        OkGo.post(MyApplication.baseUrl + "getFadanAlert.do").tag(this)
                .params((Map) params).execute(new ProgressJsonCallback(this) {
            @Override
            public void onSuccess(int result, String message, JSONObject data, String jsonString) throws Exception {
                if (result == 1) {
                    alertMessage = data.getString("alertMessage");
                }
            }
        });
    }

    /**
     * List adapter for the role popup covering codes 2 to 28. Each row is inflated fresh without
     * reusing convertView. A tap passes the role code, not the position, to the callback.
     */
    class RoleAdapter extends BaseAdapter {
        private List<Integer> roles = new ArrayList<>();
        RoleSelectCallBack callBack;

        public RoleAdapter(RoleSelectCallBack callBack) {
            this.callBack = callBack;
            for (int i = 2; i <= 28; i++) {
                roles.add(i);
            }
        }

        @Override
        public int getCount() {
            return roles.size();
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
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_role_text, null);
            TextView textView = view.findViewById(com.aliyun.vodplayer.R.id.textView);
            textView.setText(RoleNames.getRoleNameByCode(String.valueOf(roles.get(position))));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // position is final, so each row's listener reports that row's own code.
                        callBack.selectRole(roles.get(position));
                    }
                }
            });
            return view;
        }
    }

    /**
     * Bottom popup listing all roles. Choosing one closes it and moves the grid selection to that
     * role.
     */
    class RolePopupWindow extends BottomPushPopupWindow<Void> {

        private Activity mActiviey;

        public RolePopupWindow(Context context, Activity activity) {
            super(context, null);
            this.mActiviey = activity;
        }

        @Override
        protected View generateCustomView(Void v) {
            View view = View.inflate(context, R.layout.view_select_role, null);
            ListView roleListView = view.findViewById(R.id.roleListView);
            roleListView.setAdapter(new RoleAdapter(new RoleSelectCallBack() {
                @Override
                public void selectRole(int role) {
                    dismiss();
                    // Roles after 6 are only in the full role list
                    if (role > 6) {
                        roleAdapter.setData(roleList2);
                    }
                    // Converts the role code back to a roleList2 index. For example, role 10 gives
                    // selectRole 8, which lies past roleList1's six entries; that is why codes
                    // above 6 switch the grid to roleList2 first.
                    WeddingOrderPublishActivity.this.selectRole = role - 2;
                    roleAdapter.notifyDataSetChanged();
                }
            }));
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            return view;
        }
    }

    interface RoleSelectCallBack {
        void selectRole(int role);
    }

    interface PriceSelectCallBack {
        void selectPrice(int price);
    }

    /**
     * Adapter for one column of the price popup. The items ascend from 0, shown as the negotiable
     * label, up to 50000.
     */
    class PriceAdapter extends BaseAdapter {
        Integer[] items = new Integer[]{0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000,
                1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000, 2200, 2400, 2600, 2800,
                3000, 3200, 3400, 3600, 3800, 4000, 4200, 4400, 4600, 4800, 5000, 5500, 6000, 6500,
                7000, 7500, 8000, 8500, 9000, 9500, 10000, 11000, 12000, 13000, 14000, 15000, 16000,
                17000, 18000, 19000, 20000, 22000, 24000, 26000, 28000, 30000, 35000, 40000, 45000,
                50000};
        /**
         * -1 means nothing is chosen in this column, 0 means negotiable, and any other value is a
         * price in yuan.
         */
        int selectPrice = -1;
        PriceSelectCallBack callBack;

        public PriceAdapter(PriceSelectCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public int getSelectPrice() {
            return selectPrice;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_price, null);
            TextView textView = view.findViewById(com.aliyun.vodplayer.R.id.textView);
            int price = items[position];
            textView.setText(price == 0 ? "价格详谈" : price + "元");
            // The chosen price is drawn orange, and the rest green.
            if (selectPrice == price) {
                textView.setTextColor(getResources().getColor(R.color.orange_common));
            } else {
                textView.setTextColor(getResources().getColor(R.color.green_common));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored before the callback runs, so the callback sees it and
                    // can adjust the other column. This column is redrawn afterwards.
                    selectPrice = price;
                    if (callBack != null) {
                        callBack.selectPrice(selectPrice);
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * Called from the other column's callback to force or clear this column's choice and
         * redraw it.
         */
        public void setSelectPrice(int selectPrice) {
            this.selectPrice = selectPrice;
            notifyDataSetChanged();
        }
    }

    /**
     * The popup is created once and shown again on later taps. minPriceAdapter and maxPriceAdapter
     * are assigned inside its generateCustomView.
     */
    private void showPricePopupWindow() {
        if (deletePopupWindow == null) {
            deletePopupWindow = new PricePopupWindow(this, this);
        }
        deletePopupWindow.show(this);
    }

    PricePopupWindow deletePopupWindow;
    PriceAdapter minPriceAdapter;
    PriceAdapter maxPriceAdapter;

    /**
     * Holds the two price columns and their labels. Choosing negotiable on one side forces
     * negotiable on the other. Choosing a real price clears a negotiable choice on the other side.
     */
    class PricePopupWindow extends BottomPushPopupWindow<Void> {

        private Activity mActiviey;

        public PricePopupWindow(Context context, Activity activity) {
            super(context, null);
            this.mActiviey = activity;
        }

        @Override
        protected View generateCustomView(Void pSharePlatformEntity) {
            View view = View.inflate(context, R.layout.view_eidt_price, null);
            TextView tvMinPrice = view.findViewById(R.id.tvMinPrice);
            TextView tvMaxPrice = view.findViewById(R.id.tvMaxPrice);
            ListView priceMinListView = view.findViewById(R.id.priceMinListView);
            minPriceAdapter = new PriceAdapter(new PriceSelectCallBack() {
                @Override
                public void selectPrice(int price) {
                    tvMinPrice.setText("最低合作价：" + (price == 0 ? "价格详谈" : price + "元"));
                    // For example, picking negotiable as the minimum sets the maximum to 0 as
                    // well. Picking 800 as the minimum while the maximum is 0 resets the maximum
                    // to -1 and blanks its label, so it must be chosen again.
                    if (price == 0) {
                        tvMaxPrice.setText("最高合作价：价格详谈");
                        maxPriceAdapter.setSelectPrice(0);
                    } else {
                        if (maxPriceAdapter.getSelectPrice() == 0) {
                            maxPriceAdapter.setSelectPrice(-1);
                            tvMaxPrice.setText("最高合作价：");
                        }
                    }
                }
            });
            priceMinListView.setAdapter(minPriceAdapter);
            ListView priceMaxListView = view.findViewById(R.id.priceMaxListView);
            maxPriceAdapter = new PriceAdapter(new PriceSelectCallBack() {
                @Override
                public void selectPrice(int price) {
                    tvMaxPrice.setText("最高合作价：" + (price == 0 ? "价格详谈" : price + "元"));
                    // Mirror of the minimum column's rule: negotiable forces the minimum to 0, and
                    // a real price clears a negotiable minimum back to -1.
                    if (price == 0) {
                        tvMinPrice.setText("最低合作价：价格详谈");
                        minPriceAdapter.setSelectPrice(0);
                    } else {
                        if (minPriceAdapter.getSelectPrice() == 0) {
                            minPriceAdapter.setSelectPrice(-1);
                            tvMinPrice.setText("最低合作价：");
                        }
                    }
                }
            });
            priceMaxListView.setAdapter(maxPriceAdapter);
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            view.findViewById(R.id.txtSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These locals shadow the activity fields and are copied over only after every
                    // check below passes, so a rejected save leaves the previous range in force.
                    int minPrice = minPriceAdapter.getSelectPrice();
                    int maxPrice = maxPriceAdapter.getSelectPrice();

                    // 0 on either side means the price is negotiable
                    if (minPrice == 0 || maxPrice == 0) {
                        minPrice = 0;
                        maxPrice = 0;
                    }
                    // This is only reached when neither column is 0, so -1 here means that column
                    // was never chosen.
                    if (minPrice == -1) {
                        ToastUtil.showError("请选择最低合作价");
                        return;
                    }
                    if (maxPrice == -1) {
                        ToastUtil.showError("请选择最高合作价");
                        return;
                    }
                    // For example, a minimum of 500 with a maximum of 300 is rejected. A minimum
                    // of 500 with a maximum of 1000 is saved and shown as "500元 - 1000元".
                    if (maxPrice < minPrice) {
                        ToastUtil.showError("最高合作价不能低于最低合作价");
                        return;
                    }
                    WeddingOrderPublishActivity.this.minPrice = minPrice;
                    WeddingOrderPublishActivity.this.maxPrice = maxPrice;
                    // A minimum of 0 implies a maximum of 0 because of the rule above, so a single
                    // label covers it.
                    if (WeddingOrderPublishActivity.this.minPrice == 0) {
                        edtPrice.setText("价格详谈");
                    } else {
                        edtPrice.setText(WeddingOrderPublishActivity.this.minPrice + "元 - " +
                                WeddingOrderPublishActivity.this.maxPrice + "元");
                    }
                    dismiss();
                }
            });
            return view;
        }

    }

    /**
     * Sends the date, time slot, role code, area, price bounds and trimmed comment. The role code
     * is looked up in roleList2 by selectRole.
     */
    private void submitData() {
        HttpParams params = new HttpParams();
        params.put("weddingOrderDate", scheduleDate);
        params.put("time", time);
        params.put("role", roleList2.get(selectRole).get("role"));
        params.put("province", province);
        params.put("city", city);
        params.put("county", county);
        params.put("minPrice", minPrice);
        params.put("maxPrice", maxPrice);
        params.put("comment", edtComment.getText().toString().trim());
        OkGo.post(MyApplication.baseUrl + "publishWeddingOrder.do").tag(this)
                .params(params).execute(new ProgressJsonCallback(this, "提交数据") {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                btnSearch.setEnabled(true);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                btnSearch.setEnabled(false);
            }

            @Override
            public void onSuccess(int result, String message, JSONObject data, String jsonString) throws Exception {
                // A result of 1 sets RESULT_OK for the caller and opens the detail screen for the
                // returned weddingOrderId with request code 100. It then broadcasts a refresh and
                // finishes. Any other result shows the server message in a dialog and keeps the
                // form.
                if (result == 1) {
                    setResult(RESULT_OK);
                    String weddingOrderId = data.getString("weddingOrderId");
                    Map<String, Object> map = new HashMap<>();
                    map.put("weddingOrderId", weddingOrderId);
                    startIntentForResult(WeddingOrderDetailActivity.class, map, 100);
                    WeddingOrderUtil.sendRefreshBroadcast(WeddingOrderPublishActivity.this);
                    finish();
                } else {
                    showAlertDialog(message);
                }
            }
        });
    }
}
