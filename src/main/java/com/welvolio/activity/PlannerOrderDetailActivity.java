/*
 * Shows one planner order read-only, filled entirely from string extras of the launching Intent:
 * date and time slot, both parties' names and phones, hotel, paid and unpaid amounts, comment, a
 * comma-separated image list and a JSON array of crew contacts. Images go through GridAdapter into
 * a grid, and contacts go through MapListAdapter into a linear list. Unless the Intent marks the
 * order as a team order, an edit button forwards the same extras to AddOrderActivity for a result,
 * and a delete button posts the order id to the server. A confirmed edit or a successful delete
 * sets PlannerOrderActivity.isRefresh and closes this screen.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerOrderDetailActivity extends BaseActivity {

    private EditText edtDate;
    private EditText edtManPerson;
    private EditText edtManPhone;
    private EditText edtWomanPerson;
    private EditText edtWomanPhone;
    private EditText edtPaid;
    private EditText edtNoPaid;
    private EditText edtComment;
    private EditText edtHotel;
    private GridView gridView;

    private ImageView ivManPhone;
    private ImageView ivWomanPhone;

    private GridAdapter adapter;
    /**
     * Image URLs parsed from the images extra; GridAdapter reads this list by position, so it must
     * be filled before the adapter is set.
     */
    private ArrayList<String> photos = new ArrayList<>();

    private View lContractLine;
    private LinearListView listView;

    private MapListAdapter contractAdapter;
    /**
     * Rows of type, name and phone built from the contracts JSON; the row binder also reads each
     * row's neighbour here to place the group marker.
     */
    private List<Map<String, String>> listContracts = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 102 matches the edit launch in onCreate; only a confirmed edit marks the
        // order list for reload and closes this detail view, whose extras are now out of date.
        if (resultCode == RESULT_OK && requestCode == 102) {
            PlannerOrderActivity.isRefresh = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_planner_order_detail);

        setTitleMessage("订单详情");
        setBackButton();

        // Team orders get no edit button and have the delete entry hidden; all other orders can be
        // edited.
        if (!getIntent().getBooleanExtra("isTeam", false)) {
            setTitleButton("编辑", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("orderId", getIntent().getStringExtra("orderId"));
                    map.put("orderDate", getIntent().getStringExtra("orderDate"));
                    map.put("time", getIntent().getStringExtra("time"));
                    map.put("manPerson", getIntent().getStringExtra("manPerson"));
                    map.put("manPhone", getIntent().getStringExtra("manPhone"));
                    map.put("womanPerson", getIntent().getStringExtra("womanPerson"));
                    map.put("womanPhone", getIntent().getStringExtra("womanPhone"));
                    map.put("hotel", getIntent().getStringExtra("hotel"));
                    map.put("paid", getIntent().getStringExtra("paid"));
                    map.put("nopaid", getIntent().getStringExtra("nopaid"));
                    map.put("comment", getIntent().getStringExtra("comment"));
                    map.put("images", getIntent().getStringExtra("images"));
                    map.put("contracts", getIntent().getStringExtra("contracts"));
                    // Passes every extra unchanged so the edit screen starts from the same values
                    // shown here; its result comes back to onActivityResult under code 102.
                    startIntentForResult(AddOrderActivity.class, map, 102);
                }
            });
        } else {
            findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }

        initView();
    }

    private void initView() {
        // Everything runs inside one try, so a bad date, a missing or non-numeric time, or
        // malformed contracts JSON stops setup at that step with only a stack trace, leaving later
        // views, including the delete listener, unset.
        try {
            String date = getIntent().getStringExtra("orderDate");
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat output = new SimpleDateFormat("yyyy年M月d日");
            // Reparses the yyyy-MM-dd date into the long form without leading zeros, so month 05
            // and day 07 show as 5 and 7, then appends the label Schedule.getTimeStr returns for
            // the numeric time slot inside full-width brackets.
            edtDate.setText(output.format(input.parse(date)) + " " + "（" + Schedule.getTimeStr(Integer.parseInt(getIntent().getStringExtra("time"))) + "）");
            edtManPerson.setText(getIntent().getStringExtra("manPerson"));
            String manPhone = getIntent().getStringExtra("manPhone");
            edtManPhone.setText(manPhone);

            edtWomanPerson.setText(getIntent().getStringExtra("womanPerson"));
            String womanPhone = getIntent().getStringExtra("womanPhone");
            edtWomanPhone.setText(womanPhone);

            edtHotel.setText(getIntent().getStringExtra("hotel"));

            edtPaid.setText(getIntent().getStringExtra("paid"));

            edtNoPaid.setText(getIntent().getStringExtra("nopaid"));

            // Each call icon is made visible only when its number is non-empty; callPhoneBindView
            // wires a tap on the icon to that number.
            if (!TextUtils.isEmpty(manPhone)) {
                ivManPhone.setVisibility(View.VISIBLE);
                callPhoneBindView(ivManPhone, manPhone);
            }
            if (!TextUtils.isEmpty(womanPhone)) {
                ivWomanPhone.setVisibility(View.VISIBLE);
                callPhoneBindView(ivWomanPhone, womanPhone);
            }
            String comment = getIntent().getStringExtra("comment");
            String images = getIntent().getStringExtra("images");
            edtComment.setText(comment);

            if (!TextUtils.isEmpty(images)) {
                // String.split drops trailing empty pieces, so "a.jpg,b.jpg," yields two photos,
                // while an empty piece between commas is still kept.
                String[] tmps = images.split(",");
                for (String str : tmps) {
                    photos.add(str);
                }
                gridView.setVisibility(View.VISIBLE);
                adapter = new GridAdapter(getApplicationContext());
                gridView.setAdapter(adapter);
            }

            // The comment section and its divider are hidden only when both the comment text and
            // the image list are empty.
            if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(images)) {
                findViewById(R.id.ll_line_7).setVisibility(View.GONE);
                findViewById(R.id.tv_comment).setVisibility(View.GONE);
                findViewById(R.id.ll_comment).setVisibility(View.GONE);
            }

            String contracts = getIntent().getStringExtra("contracts");
            if (!TextUtils.isEmpty(contracts)) {
                // Each element needs type, name and phone keys; getString throws when one is
                // missing, which ends initView through the catch.
                JSONArray array = new JSONArray(contracts);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String, String> tmp = new HashMap<>();
                    tmp.put("type", object.getString("type"));
                    tmp.put("name", object.getString("name"));
                    tmp.put("phone", object.getString("phone"));
                    listContracts.add(tmp);
                }
            }
            // With no contacts, the contract section line is hidden, but the empty adapter is
            // still attached below.
            if (listContracts.isEmpty()) {
                lContractLine.setVisibility(View.GONE);
            }
            contractAdapter = new MapListAdapter(getApplicationContext(), listContracts, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                    // Type codes "1" through "10" map to fixed role labels; any other value leaves
                    // the label empty, so no colon is appended.
                    String role = item.get("type");

                    String label = "";
                    if (TextUtils.equals(role, "1")) {
                        label = "主持";
                    } else if (TextUtils.equals(role, "2")) {
                        label = "摄像";
                    } else if (TextUtils.equals(role, "3")) {
                        label = "跟拍";
                    } else if (TextUtils.equals(role, "4")) {
                        label = "跟妆";
                    } else if (TextUtils.equals(role, "5")) {
                        label = "督导";
                    } else if (TextUtils.equals(role, "6")) {
                        label = "ＤＪ";
                    } else if (TextUtils.equals(role, "7")) {
                        label = "ＶＪ";
                    } else if (TextUtils.equals(role, "8")) {
                        label = "追光";
                    } else if (TextUtils.equals(role, "9")) {
                        label = "灯光";
                    } else if (TextUtils.equals(role, "10")) {
                        label = "其他";
                    }
                    if (!TextUtils.isEmpty(label)) {
                        label += ":";
                    }

                    holder.tvLabels.get(0).setTextColor(getResources().getColor(R.color.grey_2));
                    holder.tvLabels.get(0).setText(label);
                    holder.edtContacts.get(0).setText(item.get("name"));
                    holder.edtContacts.get(1).setText(item.get("phone"));
                    // The contact fields are filled but disabled, keeping the list read-only.
                    holder.edtContacts.get(0).setEnabled(false);
                    holder.edtContacts.get(1).setEnabled(false);

                    // Action 3 appears on the last row of a run of type "4" entries when a
                    // different type follows; for types [4, 4, 9] only position 1 shows it, and a
                    // run that ends the list shows none.
                    if (TextUtils.equals(role, "4") && position < listContracts.size()-1 && !TextUtils.equals(listContracts.get(position+1).get("type"), "4")) {
                        holder.ivActions.get(3).setVisibility(View.VISIBLE);
                    }
                    // Same rule as above for runs of type "9" entries.
                    if (TextUtils.equals(role, "9") && position < listContracts.size()-1 && !TextUtils.equals(listContracts.get(position+1).get("type"), "9")) {
                        holder.ivActions.get(3).setVisibility(View.VISIBLE);
                    }
                    // The call action is shown and bound only when the contact has a phone number.
                    if (!TextUtils.isEmpty(item.get("phone"))) {
                        holder.ivActions.get(0).setVisibility(View.VISIBLE);
                        callPhoneBindView(holder.ivActions.get(0), item.get("phone"));
                    }
                    // Actions 1 and 2 are always hidden here, so only the call action and the
                    // group marker can appear.
                    holder.ivActions.get(1).setVisibility(View.GONE);
                    holder.ivActions.get(2).setVisibility(View.GONE);
                }
            }, R.layout.item_in_flow_list);
            listView.setDivider(R.drawable.view_store_divider);
            listView.setAdapter(contractAdapter);

            // Time slot 0 hides the time view; parseInt throws if the extra is missing, which ends
            // setup through the catch.
            if (Integer.parseInt(getIntent().getStringExtra("time")) == 0) {
                findViewById(R.id.tv_time).setVisibility(View.GONE);
            }

            findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog mAlert = new AlertDialog(PlannerOrderDetailActivity.this)
                            .builder()
                            .setTitle("提示")
                            .setMsg("确定要删除订单！")
                            .setPositiveButton("删除", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final HttpParams params = new HttpParams();
                                    params.put("id", getIntent().getStringExtra("orderId"));
                                    // Tagging the request with this activity lets OkGo look up or
                                    // cancel it by that tag.
                                    PostRequest request = OkGo.post(MyApplication.baseUrl + "deleteOrder.do")
                                            .tag(PlannerOrderDetailActivity.this)
                                            .params(params);
                                    request.execute(new ProgressJsonCallback(PlannerOrderDetailActivity.this, "提交数据") {
                                        @Override
                                        public void onSuccess(int code, String msg, JSONObject response, String ts) throws Exception {
                                            // On success the order list is flagged for reload, a
                                            // toast confirms the delete, and this screen closes
                                            // because the order it shows no longer exists.
                                            PlannerOrderActivity.isRefresh = true;
                                            ToastUtil.show("删除订单成功!");
                                            PlannerOrderDetailActivity.this.finish();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", new OnClickListener() {
                                // Cancel runs no code of its own.
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    mAlert.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public class ViewHolder {
            public ImageView ivComemnt;
            public ImageView tvDelete;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is supplied; getView works directly from the position
            // into photos.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Standard view recycling: the first use inflates the row and caches its child views
            // in a ViewHolder tag, and later uses read that tag back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_add_image, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivComemnt = (ImageView) convertView.findViewById(R.id.ivComemnt);
                viewHolder.tvDelete = (ImageView) convertView.findViewById(R.id.tvDelete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // ImageLoader loads the URL asynchronously into the cached ImageView using the shared
            // display options.
            ImageLoader.getInstance().displayImage(photos.get(position), viewHolder.ivComemnt, ImageOptions.displayOptions);

            viewHolder.tvDelete.setVisibility(View.GONE);
            viewHolder.ivComemnt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the raw images extra together with the tapped position and a
                    // scheduleEdit flag set to true, so the viewer receives the full
                    // comma-separated list in its original order.
                    Map<String, Object> map = new HashMap<>();
                    map.put("scheduleEdit", true);
                    map.put("position", position);
                    map.put("images", getIntent().getStringExtra("images"));
                    startIntent(HomePhotoActivity.class, map);
                }
            });
            return convertView;
        }
    }

}
