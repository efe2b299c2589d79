/*
 * Lets the user compose and submit a send-order: a wedding date and time slot from a date picker,
 * a role from a grid, an area from another activity, and free-text address, price and comment.
 * Date, area and role choices are kept in fields, filled in by callbacks, by onActivityResult or
 * by user info read from preferences in onCreate. Send checks date, area and price in order, shows
 * a toast for the first one that fails, and otherwise posts everything as form parameters to
 * addSendOrder.do. A result of 1 shows a dialog whose button closes the activity.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.ScheduleDateView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendOrderAddActivity extends BaseActivity {
    /**
     * selectRole is a position in whichever list the grid shows at the moment. selectRoleMode 0
     * means the short list and 1 the full list, and nothing here sets it back to 0.
     */
    private int selectRole = 0, selectRoleMode = 0;
    /**
     * roleList1 holds roles 2 to 6 plus the "-1" entry, six items in all. roleList2 holds roles 2
     * to 28, 27 items.
     */
    private List<Map<String, String>> roleList1 = new ArrayList<>(), roleList2 = new ArrayList<>();
    private MapListAdapter roleAdapter;
    private GridView roleGridView;
    private ScheduleDateView scheduleDateView;
    private String scheduleDate;
    /**
     * Stays at 2 unless the date picker callback replaces it with the state the user picked.
     */
    private Integer time = 2;
    private TextView btnSend;
    private EditText edtDate, edtCity, edtAddress, edtPrice, edtComment;
    private String province, city, county;
    private ImageView ivOutsideProvince;
    /**
     * Toggled between 0 and 1 by the image click and sent as an int with the order.
     */
    private Integer outsiteProvince = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code used when the city field starts SelectAreaActivity, so only that
        // result fills the area fields.
        if (resultCode == RESULT_OK && requestCode == 123) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            county = data.getStringExtra("county");

            edtCity.setText(province + " " + city + " " + county);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.edtDate) {
            scheduleDateView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.edtCity) {
            startIntentForResult(SelectAreaActivity.class, 123);
        } else if (v.getId() == R.id.ivOutsideProvince) {
            // Each tap flips the flag and swaps the icon so the image reflects the value that will
            // be sent.
            if (outsiteProvince == 0) {
                outsiteProvince = 1;

                ivOutsideProvince.setImageResource(2131165826);
            } else {
                outsiteProvince = 0;

                ivOutsideProvince.setImageResource(2131165827);
            }
        } else if (v.getId() == R.id.btnSend) {

            // The check compares strings lexically, which orders dates correctly only when both
            // use the same zero-padded yyyy-MM-dd layout. Today's date passes because compareTo
            // returns 0.
            String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString();
            if (TextUtils.isEmpty(scheduleDate)) {
                ToastUtil.showToast("请选择婚礼时间");
            } else if (now.compareTo(scheduleDate) > 0) {
                ToastUtil.showToast("婚礼时间不能小于当前日期");
            } else if (TextUtils.isEmpty(province)) {
                ToastUtil.showToast("请选择婚礼城市");
            } else if (TextUtils.isEmpty(edtPrice.getText().toString().trim())) {
                ToastUtil.showToast("请输入价格描述");
            } else {
                HttpParams params = new HttpParams();
                params.put("scheduleDate", scheduleDate);
                params.put("time", time.intValue());
                // The role is always read from roleList2. In mode 0, positions 0 to 4 of roleList1
                // and roleList2 both hold roles 2 to 6, so position 3 gives role 5 either way.
                // Position 5, the "-1" entry, switches mode instead of being selected.
                params.put("role", roleList2.get(selectRole).get("role"));
                params.put("province", province);
                params.put("city", city);
                params.put("county", county);
                params.put("address", edtAddress.getText().toString().trim());
                params.put("price", edtPrice.getText().toString().trim());
                params.put("comment", edtComment.getText().toString().trim());
                params.put("outsiteProvince", outsiteProvince.intValue());
                // The activity is set as the request tag, so the request can be looked up by this
                // activity.
                PostRequest request = OkGo.post(MyApplication.serverUrl + "addSendOrder.do").tag(this).params(params);
                request.execute(new ProgressJsonCallback(SendOrderAddActivity.this, "提交数据") {

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Runs when the request ends, whether it failed or not, so the button
                        // becomes usable again.
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Disabling the button while the request is in flight stops repeated taps
                        // from posting the same order twice.
                        btnSend.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject callbackJSON, String returnString) throws Exception {
                        // Only result 1 counts as success. Any other result shows the server
                        // message and leaves the form open for another try.
                        if (result == 1) {
                            final AlertDialog dialog = new AlertDialog(
                                    SendOrderAddActivity.this).builder()
                                    .setTitle("提示").setMsg(message);
                            dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                        } else {
                            showAlertDialog(message);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendorder_add);
        setTitleMessage("发单");
        setBackButton();
        roleGridView = (GridView) findViewById(R.id.gridview);

        // Roles 2 to 6 make up the short grid. The full list reuses minRole as its start and goes
        // up to 28.
        int minRole = 2, maxRole = 6;

        for (int i = minRole; i <= maxRole; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("role", String.valueOf(i));
            item.put("name", RoleNames.getRoleNameByCode(String.valueOf(i)));
            roleList1.add(item);
        }

        Map<String, String> itemQi = new HashMap<String, String>();
        itemQi.put("role", String.valueOf(-1));
        itemQi.put("name", "其他");
        roleList1.add(itemQi);

        // Names come from RoleNames for each code, so the full list lines up position by position
        // with codes 2 to 28.
        for (int i = minRole; i <= 28; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("role", String.valueOf(i));
            item.put("name", RoleNames.getRoleNameByCode(String.valueOf(i)));
            roleList2.add(item);
        }

        roleAdapter = new MapListAdapter(getApplicationContext(), roleList1, new MapListAdapter.ItemBinder() {

            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.textViews.get(0).setText(item.get("name"));

                // Highlighting depends only on the position. After switching to the full list, the
                // old selectRole position stays highlighted even though it now points at a
                // different item.
                if (position == selectRole) {
                    holder.textViews.get(0).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    holder.textViews.get(0).setBackgroundResource(R.drawable.order_role_selected_bg);
                } else {
                    holder.textViews.get(0).setTextColor(ContextCompat.getColor(getApplicationContext(), 2131034515));
                    holder.textViews.get(0).setBackgroundResource(R.drawable.order_role_normal_bg);
                }
            }
        }, R.layout.activity_sendorder_add_roleitem);

        roleGridView.setAdapter(roleAdapter);
        roleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // the "-1" entry switches the grid to the full role list
                if (selectRoleMode == 0
                        && TextUtils.equals("-1", roleList1.get(position).get("role"))) {
                    // Once in mode 1 the "-1" test is skipped, so every tap, including one on
                    // position 5, simply selects that position of roleList2.
                    selectRoleMode = 1;
                    roleAdapter.setData(roleList2);
                } else {
                    selectRole = position;
                }

                // Redraws in both cases, for the swapped data or for the moved highlight.
                roleAdapter.notifyDataSetChanged();

            }
        });

        // Not focusable, so a tap raises the click listener for the date picker instead of opening
        // the keyboard. The city field below works the same way for the area picker.
        edtDate.setFocusable(false);
        edtDate.setOnClickListener(this);

        edtCity.setFocusable(false);
        edtCity.setOnClickListener(this);

        ivOutsideProvince.setOnClickListener(this);

        ToastUtil.showToast("请选择婚礼时间");
        scheduleDateView.setEmptyClickHideView();
        scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {

            @Override
            public void selectDate(String date, int state) {
                // The picked date and state overwrite the fields sent with the order. The text
                // field only shows them together with the slot label.
                scheduleDate = date;
                time = state;

                edtDate.setText(date + " " + Schedule.getTimeStr(state));

            }
        });

        // Fills the area from the stored user info so the user need not pick it. It runs only when
        // that JSON has result 1 and data.info.
        try {
            String userInfo = AppPreferenceStore.getUserInfo();

            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject callbackJSONObject = new JSONObject(userInfo);
                int result = callbackJSONObject.getInt("result");
                String message = callbackJSONObject.getString("message");

                // With any other result the stored message is shown and the area stays unset until
                // the user picks one.
                if (result == 1) {
                    JSONObject data = callbackJSONObject.getJSONObject("data");
                    JSONObject dataObject = data.getJSONObject("info");

                    province = dataObject.getString("province");
                    city = dataObject.getString("city");
                    county = dataObject.getString("county");

                    edtCity.setText(province + " " + city + " " + county);
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
