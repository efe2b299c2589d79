/*
 * Shows a paged, pull-to-refresh list of the current user's orders, fetched by posting to
 * listMeSendOrderUser.do. onCreate wires the SwipeRefreshView refresh and load-more gestures to
 * loadData, which sends pageNo and pageSize and, on success, either replaces or appends rows in
 * listData before notifying SendOrderAdapter. The adapter draws each row from a string map and
 * switches its status panels on the order's state field. isRefresh and pageNo are shared between
 * the gesture listeners and the response callback, so each gesture sets isRefresh before calling
 * loadData.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendOrderUserMeActivity extends BaseActivity implements View.OnClickListener {
    private SendOrderAdapter sendOrderAdapter;
    private ListView listView;

    private SwipeRefreshView swipeRefreshView;
    /**
     * True means the next response replaces listData; false means it is appended. It starts true
     * so the first load in onCreate counts as a refresh.
     */
    private boolean isRefresh = true;
    /**
     * Number of the last page merged into listData. It only advances after a load-more response
     * that returned at least one row.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Shown only when listData is empty after a successful response.
     */
    private View lEmpty;

    /**
     * One map per order row, holding the JSON fields as strings. The adapter reads it by position,
     * so it must change only on the UI thread and be followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendorderuser_me);
        setTitleMessage("我的抢单");

        setBackButton();

        sendOrderAdapter = new SendOrderAdapter();
        listView.setAdapter(sendOrderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                Map<String, String> user = listData.get(position);
                HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
            }
        });

        //initView
        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // The first entry is a raw color resource id, not an R constant, so it is tied to the
        // resource table this build generates.
        swipeRefreshView.setColorSchemeResources(2131034517,
                android.R.color.holo_blue_bright, R.color.black,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.measure(0, 0);
        // The spinner is started by hand because the loadData call at the end of onCreate is not
        // triggered by a swipe.
        swipeRefreshView.setRefreshing(true);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadData();
            }
        });
        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more leaves pageNo unchanged here. loadData asks for pageNo + 1, and the
                // success callback commits the increment.
                isRefresh = false;
                loadData();
            }
        });
        loadData();
    }

    @Override
    public void loadData() {
        HttpParams params = new HttpParams();
        // Refresh resets pageNo to 1 and sends 1. Load-more sends the next page without storing
        // it. Example: after a refresh, pageNo is 1 and load-more sends 2; ten rows come back, so
        // pageNo becomes 2 and the next load-more sends 3. An empty page leaves pageNo at 1, so
        // the next load-more asks for page 2 again.
        if (isRefresh)
            params.put("pageNo", pageNo = 1);
        else
            params.put("pageNo", pageNo + 1);
        params.put("pageSize", pageSize);
        // The request is tagged with this activity so OkGo calls can address it by tag.
        OkGo.<String>post(MyApplication.baseUrl + "listMeSendOrderUser.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Resets to append mode, so a later load-more works without a refresh gesture.
                // onSuccess reads isRefresh to choose between clearing and appending.
                isRefresh = false;
                // Both indicators are cleared whatever the outcome, so a failed request does not
                // leave a spinner running.
                swipeRefreshView.setLoading(false);
                if (swipeRefreshView.isRefreshing())
                    swipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                ToastUtil.showError(errorMessage);
            }

            @Override
            public void onSuccess(int returnCode, String errorMessage, JSONObject returnObject, String returnArray) throws Exception {
                // Only return code 1 is treated as success; any other code shows the server's
                // message and leaves listData untouched.
                if (returnCode == 1) {
                    JSONArray jArray = returnObject.getJSONArray("sendOrders");
                    // A refresh drops the old rows before adding the first page. A load-more keeps
                    // them and counts the page only if it was non-empty.
                    if (isRefresh)
                        listData.clear();
                    else if (jArray.length() > 0)
                        pageNo++;
                    for (int i = 0; i < jArray.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(jArray.getJSONObject(i));
                        listData.add(map);
                    }
                    //Must call this function
                    sendOrderAdapter.notifyDataSetChanged();
                    // Empty after a success means the first page had no orders, so the empty view
                    // and message are shown. A non-empty list with an empty page means load-more
                    // reached the end.
                    if (listData.isEmpty()) {
                        lEmpty.setVisibility(View.VISIBLE);
                        ToastUtil.showMessage("订单空空如也!");
                    } else {
                        lEmpty.setVisibility(View.GONE);
                        if (jArray.length() == 0) {
                            ToastUtil.showMessage("数据已加载完");
                        }
                    }
                } else {
                    ToastUtil.showError(errorMessage);
                }
            }
        });
    }

    /**
     * Caches the row's child views so a recycled row needs no second round of findViewById
     * lookups.
     */
    class SendOrderViewHolder {
        //发单用户信息
        VipImageView ivAvatar;
        TextView tvSendOrderName;
        TextView tvSubmitTime;
        TextView tvDate, tvRole, tvPrice, tvAddress;
        View lComment;      //说明
        TextView tvComment;
        //订单状态
        View lQiangDan;     //抢单信息，从订单state=1来
        TextView tvPersonCount, tvQiangDan;
        View lSelectUser;   //被选中的用户，从订单state=2来
        VipImageView ivSelectUserAvatar;
        TextView tvSelectUserName;
        ImageView ivState;
    }

    /**
     * Backed directly by listData, so its count and items always reflect the latest response
     * merge.
     */
    class SendOrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SendOrderViewHolder holder;
            // A null convertView means a new row: inflate it, look up the children once and store
            // the holder as the tag. A recycled row gets its holder back from the tag.
            if (convertView == null) {
                holder = new SendOrderViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()
                                .getApplicationContext())
                        .inflate(R.layout.fragment_sendorder_item, null);

                holder.ivAvatar = (VipImageView) convertView.findViewById(R.id.ivAvatar);
                holder.tvSendOrderName = (TextView) convertView.findViewById(R.id.tvSendOrderName);
                holder.tvSubmitTime = (TextView) convertView.findViewById(R.id.tvSubmitTime);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvRole = (TextView) convertView.findViewById(R.id.tvRole);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                holder.lComment = convertView.findViewById(R.id.lComment);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);

                holder.lQiangDan = convertView.findViewById(R.id.lQiangDan);
                holder.tvPersonCount = (TextView) convertView.findViewById(R.id.tvPersonCount);
                holder.tvQiangDan = (TextView) convertView.findViewById(R.id.tvQiangDan);

                holder.lSelectUser = convertView.findViewById(R.id.lSelectUser);
                holder.ivSelectUserAvatar = (VipImageView) convertView.findViewById(R.id.ivSelectUserAvatar);
                holder.tvSelectUserName = (TextView) convertView.findViewById(R.id.tvSelectUserName);
                holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);

                convertView.setTag(holder);
            } else {
                holder = (SendOrderViewHolder) convertView.getTag();
            }

            final Map<String, String> item = listData.get(position);

            holder.ivAvatar.setImage(item.get("sendOrderUserAvatar"), 32);
            holder.tvSendOrderName.setText(RoleNames.getRoleNameByCode(item.get("sendOrderUserRole")) + " " + item.get("sendOrderUserName"));
            holder.tvSubmitTime.setText(item.get("submitTime"));

            // Keeps the raw scheduleDate if it does not parse as yyyy-MM-dd; otherwise it is
            // reformatted into the year/month/day display pattern.
            String dateStr = item.get("scheduleDate");
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                dateStr = sdf.format(new SimpleDateFormat("yyyy-MM-dd").parse(item.get("scheduleDate")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The time field must be a decimal integer string; parseInt throws on anything else,
            // and getView fails for that row.
            holder.tvDate.setText(dateStr + " " + Schedule.getTimeStr(Integer.parseInt(item.get("time"))));
            holder.tvRole.setText(RoleNames.getRoleNameByCode(item.get("role")));
            holder.tvPrice.setText(item.get("price"));
            // Address parts are joined with spaces in province, city, county, street order. A
            // missing key appears as the text null.
            holder.tvAddress.setText(item.get("province") + " " + item.get("city") + " " + item.get("county") + " " + item.get("address"));
            // Hides the comment panel when the comment is null or empty. Both branches set
            // visibility because the row view may be reused.
            if (!TextUtils.isEmpty(item.get("comment"))) {
                holder.tvComment.setText(item.get("comment"));
                holder.lComment.setVisibility(View.VISIBLE);
            } else
                holder.lComment.setVisibility(View.GONE);

            // The state decides which panel is visible. 1 shows the grab-count panel, 2 shows the
            // chosen user, and 3 shows the grab panel as a cancelled notice with the grab button
            // hidden.
            String state = item.get("state");
            if (TextUtils.equals(state, "1")) {
                holder.lQiangDan.setVisibility(View.VISIBLE);
                holder.lSelectUser.setVisibility(View.GONE);
                holder.tvPersonCount.setText("已有" + item.get("personCount") + "人抢单");
                holder.tvQiangDan.setVisibility(View.VISIBLE);
                // A qiangdan value of 1 shows the done label and background; any other value,
                // including a missing key, shows the active button.
                if (TextUtils.equals("1", item.get("qiangdan"))) {
                    holder.tvQiangDan.setText("已抢单");
                    holder.tvQiangDan.setBackgroundResource(R.drawable.order_qiangdan_done_bg);
                } else {
                    holder.tvQiangDan.setText("抢单");
                    holder.tvQiangDan.setBackgroundResource(R.drawable.order_role_selected_bg);
                }

                holder.ivState.setVisibility(View.GONE);
            } else if (TextUtils.equals(state, "2")) {
                holder.lQiangDan.setVisibility(View.GONE);
                holder.lSelectUser.setVisibility(View.VISIBLE);
                holder.ivSelectUserAvatar.setImage(item.get("selectUserAvatar"), 32);
                holder.tvSelectUserName.setText(RoleNames.getRoleNameByCode(item.get("selectUserRole")) + " " + item.get("selectUserName") + " 抢单成功");
                //显示抢单成功
                holder.ivState.setVisibility(View.VISIBLE);
                // Compares the stored access token with the chosen user's token, so the success
                // badge tells this user apart from someone else.
                if (TextUtils.equals(AppPreferenceStore.getAccessToken(), item.get("selectUserAccessToken")))
                    holder.ivState.setImageResource(R.drawable.order_state_success_me);
                else
                    holder.ivState.setImageResource(R.drawable.order_state_success_other);
            } else if (TextUtils.equals(state, "3")) {
                // Cancelled orders reuse the grab panel with its text replaced and the button
                // hidden, so state 1 must set the button back to visible.
                holder.lQiangDan.setVisibility(View.VISIBLE);
                holder.lSelectUser.setVisibility(View.GONE);
                holder.tvPersonCount.setText("订单已取消");
                holder.tvQiangDan.setVisibility(View.GONE);

                //显示订单已取消
                holder.ivState.setVisibility(View.VISIBLE);
                holder.ivState.setImageResource(R.drawable.order_state_cancelled);
            }

            holder.tvQiangDan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The sender's name and avatar both open the sender's home page with their token and
            // role. The listeners are set on every bind, so recycled rows never point at an old
            // item.
            holder.tvSendOrderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(SendOrderUserMeActivity.this, item.get("sendOrderUserAccessToken"), item.get("sendOrderUserRole"));
                }
            });

            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(SendOrderUserMeActivity.this, item.get("sendOrderUserAccessToken"), item.get("sendOrderUserRole"));
                }
            });

            // The chosen user's avatar and name open that user's home page. They only matter in
            // state 2, where the panel holding them is visible.
            holder.ivSelectUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(SendOrderUserMeActivity.this, item.get("selectUserAccessToken"), item.get("selectUserRole"));
                }
            });

            holder.tvSelectUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(SendOrderUserMeActivity.this, item.get("selectUserAccessToken"), item.get("selectUserRole"));
                }
            });

            return convertView;
        }
    }
}
