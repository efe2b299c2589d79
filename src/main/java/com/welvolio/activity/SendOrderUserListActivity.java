/*
 * Shows a paged list of the users who signed up for one send order, named by the sendOrderId
 * extra, and lets the viewer open a user's home page, call them, chat with them or pick one of
 * them. loadData posts a page request. Pull-to-refresh sets isRefresh and reloads from page 1,
 * while load-more asks for pageNo + 1. The callback either replaces or appends to listData, which
 * SendOrderAdapter renders row by row. Picking a user posts the choice, marks that row's map with
 * select "1", and sets an OK result with the chosen user's fields and the clickPostion received at
 * launch.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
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

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看报名用户
 */
public class SendOrderUserListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty-state view, shown after a successful response that leaves listData with no rows and
     * hidden after one that leaves it with rows.
     */
    private View lEmpty;
    /**
     * When true, the next response replaces listData and paging restarts at 1. It starts true for
     * the first load, is set by pull-to-refresh, is cleared by load-more, and is reset to false in
     * onAfter once a request ends.
     */
    private boolean isRefresh = true;
    /**
     * Highest page number whose rows are in listData, counting from 1.
     */
    private int pageNo = 1;
    /**
     * Sent as pageSize with every list request and also passed to swipeRefreshView.setItemCount.
     */
    private int pageSize = 10;
    private ListView listView;
    private SendOrderAdapter sendOrderAdapter;
    /**
     * Rows shared by loadData and the adapter, one map of string fields per user; the adapter also
     * writes "select" = "1" into a map after that user is picked.
     */
    private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
    private SwipeRefreshView swipeRefreshView;
    /**
     * Read from the launching intent and sent with both the list request and the select request.
     */
    private String sendOrderId;
    /**
     * Not read anywhere else here; it is only echoed back in the result intent, and stays -1 when
     * the extra is absent.
     */
    private int clickPostion = -1;// 选择的列表位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_order_user_list);
        setTitleMessage("");
        setBackButton();

        // Both extras are read before the first loadData because sendOrderId is part of every
        // request.
        sendOrderId = getIntent().getStringExtra("sendOrderId");
        clickPostion = getIntent().getIntExtra("clickPostion", -1);

        sendOrderAdapter = new SendOrderAdapter();
        listView.setAdapter(sendOrderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map item = listData.get(position);
                ActivityNavigator.startUserHome(SendOrderUserListActivity.this, (String) item.get("userAccessToken"), item.get("userRole"));
            }
        });

        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshView.setColorSchemeResources(R.color.orangeColor, android.R.color.holo_blue_bright, R.color.black, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.measure(0, 0);
        // Shows the spinner for the first load started at the end of onCreate; onAfter hides it.
        swipeRefreshView.setRefreshing(true);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 1 and replaces every row.
                isRefresh = true;
                loadData();
            }
        });

        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends; loadData then asks for the page after pageNo.
                isRefresh = false;
                loadData();
            }
        });

        loadData();
    }

    @Override
    public void loadData() {
        HttpParams httpParams = new HttpParams();
        if (isRefresh) {
            pageNo = 1;
            httpParams.put("pageNo", pageNo);
        } else {
            // pageNo only advances once the next page actually returned data
            httpParams.put("pageNo", pageNo + 1);
        }
        httpParams.put("pageSize", pageSize);
        httpParams.put("sendOrderId", sendOrderId);
        // tag(this) groups the request under this activity so OkGo can cancel it by tag.
        OkGo.<String>post(MyApplication.apiRootUrl + "listSendOrderUser.do").tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showError(msg);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                isRefresh = false;
                swipeRefreshView.setLoading(false);
                if (swipeRefreshView.isRefreshing()) {
                    swipeRefreshView.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
                // A code of 1 is treated as success. Any other code only shows the server's
                // message and leaves listData untouched.
                if (code == 1) {
                    JSONArray sendOrderUsers = data.getJSONArray("sendOrderUsers");
                    // pageNo was already reset to 1 in loadData, so a refresh only needs to drop
                    // the old rows here.
                    if (isRefresh) {
                        listData.clear();
                    } else {
                        if (sendOrderUsers.length() > 0) {
                            pageNo++;
                        }
                    }
                    for (int i = 0; i < sendOrderUsers.length(); i++) {
                        // Each user object becomes a map through JsonUtils.jsonToMap, and the
                        // adapter reads its fields by key.
                        Map<String, String> map = JsonUtils.jsonToMap(sendOrderUsers.getJSONObject(i));
                        listData.add(map);
                    }

                    sendOrderAdapter.notifyDataSetChanged();
                    // An empty list shows the empty view. A non-empty list whose latest page had
                    // no rows means the end was reached, so it shows the end-of-data toast
                    // instead.
                    if (listData.isEmpty()) {
                        lEmpty.setVisibility(View.VISIBLE);
                        ToastUtil.showMessage("");
                    } else {
                        lEmpty.setVisibility(View.GONE);
                        if (sendOrderUsers.length() == 0) {
                            ToastUtil.showMessage("\u6570\u636e\u5df2\u52a0\u8f7d\u5b8c");
                        }
                    }
                } else {
                    ToastUtil.showError(msg);
                }
            }
        });
    }

    /**
     * Reads listData directly, so changes made there only appear after notifyDataSetChanged.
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
        public long getItemId(int i) {
            // Every row returns the same id, so rows are told apart by position, not by id.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final SendOrderViewHolder viewHolder;
            if (view == null) {
                viewHolder = new SendOrderViewHolder();
                view = LayoutInflater.from(getApplicationContext().getApplicationContext()).inflate(R.layout.item_send_order_user, null);
                viewHolder.lUser = view.findViewById(R.id.lUser);
                viewHolder.ivAvatar = (VipImageView) view.findViewById(R.id.ivAvatar);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
                viewHolder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                viewHolder.tvSubmitTime = (TextView) view.findViewById(R.id.tvSubmitTime);
                viewHolder.lVideo = view.findViewById(R.id.lVideo);
                viewHolder.ivVideo = (ImageView) view.findViewById(R.id.ivVideo);
                viewHolder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                viewHolder.ivVideoPlay = (ImageView) view.findViewById(R.id.ivVideoPlay);
                viewHolder.ivTeleTextPlay = (ImageView) view.findViewById(R.id.ivTeleTextPlay);
                viewHolder.tvCall = (TextView) view.findViewById(R.id.tvCall);
                viewHolder.tvChat = (TextView) view.findViewById(R.id.tvChat);
                viewHolder.tvSelect = (TextView) view.findViewById(R.id.tvSelect);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SendOrderViewHolder) view.getTag();
            }
            // Captured as final so the click listeners below act on this row's map even after the
            // view is recycled.
            final Map item = listData.get(position);

            viewHolder.ivAvatar.setImage((String) item.get("userAvatar"), 38);
            viewHolder.tvName.setText(RoleNames.getRoleNameByCode((String) item.get("userRole")) + " " + item.get("userName"));

            // Province and city are joined with a space into one line.
            viewHolder.tvAddress.setText(item.get("userProvince") + " " + item.get("userCity"));
            viewHolder.tvSubmitTime.setText(item.get("submitTime") + "");
            viewHolder.tvPrice.setText((String) item.get("price"));

            // Tapping the user block opens the same home page as tapping the whole list item.
            viewHolder.lUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startUserHome(SendOrderUserListActivity.this, (String) item.get("userAccessToken"), item.get("userRole"));
                }
            });

            try {
                // dynamicInfo is a JSON string nested inside the row map. If it is missing or
                // malformed, or a key is absent, an exception is thrown and only logged, so the
                // media views are not updated for this row.
                JSONObject duserDynamic = new JSONObject((String) item.get("dynamicInfo"));
                String dynamicType = duserDynamic.getString("dynamicType");
                // Type "2" loads the cover image and shows the video play overlay. Type "3" shows
                // the other overlay instead, and type "1" shows the image with neither overlay.
                // Any other type changes nothing.
                if (TextUtils.equals(dynamicType, "2")) {// 视频
                    ImageLoader2.loadImageNoCache(duserDynamic.getString("dynamicImage"), viewHolder.ivVideo);
                    viewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
                    viewHolder.ivTeleTextPlay.setVisibility(View.GONE);
                } else if (TextUtils.equals(dynamicType, "3")) {
                    ImageLoader2.loadImageNoCache(duserDynamic.getString("dynamicImage"), viewHolder.ivVideo);
                    viewHolder.ivVideoPlay.setVisibility(View.GONE);
                    viewHolder.ivTeleTextPlay.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(dynamicType, "1")) {
                    ImageLoader2.loadImageNoCache(duserDynamic.getString("dynamicImage"), viewHolder.ivVideo);
                    viewHolder.ivVideoPlay.setVisibility(View.GONE);
                    viewHolder.ivTeleTextPlay.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.tvCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls whatever userPhone the row holds; AppUtils.showCallDialog decides how
                    // to present it.
                    AppUtils.showCallDialog(SendOrderUserListActivity.this, (String) item.get("userPhone"));
                }
            });

            viewHolder.tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chat title is the role name followed directly by the user name, with no
                    // space, unlike tvName.
                    ChatLauncher.startChat(SendOrderUserListActivity.this, (String) item.get("userId"), (String) item.get("userAvatar"), RoleNames.getRoleNameByCode((String) item.get("userRole")) + "" + (String) item.get("userName"));
                }
            });

            // A row whose "select" is "1" is already picked: it is greyed out and cannot be
            // clicked. Any other value leaves it orange and clickable.
            if (TextUtils.equals((CharSequence) item.get("select"), "1")) {
                // Clears any listener left over from a recycled row that was still selectable.
                viewHolder.tvSelect.setOnClickListener(null);
                viewHolder.tvSelect.setText("");
                viewHolder.tvSelect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray_999));
            } else {
                viewHolder.tvSelect.setText("");
                viewHolder.tvSelect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orangeColor));
                viewHolder.tvSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog's message includes the row's displayed name, read
                        // from tvName at click time.
                        new AlertDialog(SendOrderUserListActivity.this).builder().setTitle("").setMsg("" + viewHolder.tvName.getText().toString() + "").setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On confirm, posts selectSendOrderUser with the order id and this
                                // row's sendOrderUserId.
                                HttpParams httpParams = new HttpParams();
                                httpParams.put("sendOrderId", sendOrderId);
                                httpParams.put("sendOrderUserId", (String) item.get("sendOrderUserId"));
                                OkGo.<String>post(MyApplication.apiRootUrl + "selectSendOrderUser.do").tag(SendOrderUserListActivity.this).params(httpParams).execute(new ProgressJsonCallback(SendOrderUserListActivity.this, "") {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
                                        // A code other than 1 stops here, so the row stays
                                        // selectable and no result is set.
                                        if (code != 1) {
                                            ToastUtil.showError(msg);
                                            return;
                                        }
                                        // Marks the shared map so the next render greys this row
                                        // out without reloading the list.
                                        item.put("select", "1");
                                        sendOrderAdapter.notifyDataSetChanged();
                                        Intent intent = new Intent();
                                        intent.putExtra("sendOrderId", sendOrderId);
                                        intent.putExtra("clickPostion", clickPostion);
                                        intent.putExtra("selectUserId", (String) item.get("userId"));
                                        intent.putExtra("selectUserAccessToken", (String) item.get("userAccessToken"));
                                        intent.putExtra("selectUserAvatar", (String) item.get("userAvatar"));
                                        intent.putExtra("selectUserRole", (String) item.get("userRole"));
                                        intent.putExtra("selectUserName", (String) item.get("userName"));
                                        intent.putExtra("selectUserPhone", (String) item.get("userPhone"));
                                        // setResult does not close the activity; the launching
                                        // screen gets these extras only once this activity
                                        // finishes.
                                        setResult(Activity.RESULT_OK, intent);
                                        showAlertDialog("");
                                    }
                                });
                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                });
            }

            return view;
        }
    }

    /**
     * Holds the views found once per inflated row, stored as the view's tag so recycled rows skip
     * findViewById.
     */
    class SendOrderViewHolder {
        View lUser;
        VipImageView ivAvatar;
        TextView tvName;
        TextView tvAddress;
        TextView tvSubmitTime;

        View lVideo;
        ImageView ivVideo;
        ImageView ivVideoPlay;

        ImageView ivTeleTextPlay;

        TextView tvPrice;
        TextView tvCall;
        TextView tvChat;
        TextView tvSelect;
    }
}
