/*
 * Shows the time arrangement of one planner order: three address blocks (bridegroom, bride,
 * hotel), each with map navigation, and a numbered list of timed items. initView attaches the
 * adapter, reads "plannerOrderId" and calls loadData. loadData posts to
 * getPlannerOrderTimeArrange.do; on code 1 it stores shareInfo, shows the share entry and passes
 * the "timeArrange" JSON string to initData, which switches each address block and replaces
 * arrangeArray for the adapter. Unless "isCheckMode" is set, an edit button opens the edit screen,
 * and a RESULT_OK return reloads. Sharing checks storage permission, explains it in a dialog,
 * requests it, then opens the share popup.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MapNavUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PlannerOrderSharePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class NewPlannerOrderTimeArrangeDetailActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Passed when launching the edit screen and matched in onActivityResult to trigger a reload.
     */
    private static final int REQUEST_CODE_EDIT = 123;

    /**
     * Written by initData and read by ArrangeAdapter on each layout pass; both its initial value
     * and initData's fallback keep it non-null.
     */
    private JSONArray arrangeArray = new JSONArray(); // 时间安排
    private LinearListView listView;
    private ArrangeAdapter adapter;
    
    private TextView    tvBridegroom;
    private TextView    tvBridegroomDetail;
    private TextView    tvBride;
    private TextView    tvBrideDetail;
    private TextView    tvHotel;
    private TextView    tvHotelDetail;
    /**
     * Replaced in initView by the intent extra; it is sent as the request parameter and passed to
     * the edit and share screens.
     */
    private String      plannerOrderId = "";
    private String      bridegroomAddress;
    private String      brideAddress;
    private String      hotelAddress;
    private View        lBridegroomDetail;
    private TextView    tvBridegroomNavigation;
    private View        lBridegroomEmpty;
    private View        lBrideDetail;
    private TextView    tvBrideNavigation;
    private View        lBrideEmpty;
    private View        lHotelDetail;
    private TextView    tvHotelNavigation;
    private View        lHotelEmpty;
    private View        lShare;
    /**
     * Filled only by a successful load, at the same moment lShare is made visible.
     */
    private Map<String, String>     shareInfo = null;

    /**
     * Takes the "timeArrange" string from the server. A null or empty string leaves the screen as
     * it was. Any parse error is caught after the blocks before it have already been updated, so
     * the screen can be partly refreshed.
     */
    private void initData(String timeArrange) {
        if (!TextUtils.isEmpty(timeArrange)) {
            try {
                JSONObject jo = JSON.parseObject(timeArrange);

                // Each address field is itself a JSON string, parsed again below into address,
                // detailAddress, longitude and latitude.
                bridegroomAddress = jo.getString("bridegroomAddress");
                // A missing or empty address shows the empty placeholder and hides both the detail
                // block and the navigation button.
                if (TextUtils.isEmpty(bridegroomAddress)) {
                    lBridegroomEmpty.setVisibility(View.VISIBLE);
                    lBridegroomDetail.setVisibility(View.GONE);
                    tvBridegroomNavigation.setVisibility(View.GONE);
                }else {
                    lBridegroomEmpty.setVisibility(View.GONE);
                    lBridegroomDetail.setVisibility(View.VISIBLE);
                    tvBridegroomNavigation.setVisibility(View.VISIBLE);

                    // Declared final so the click listener can capture it; navigation gets
                    // longitude first, then latitude, as strings.
                    final JSONObject bridegroomObject = JSON.parseObject(bridegroomAddress);
                    tvBridegroom.setText(bridegroomObject.getString("address"));
                    tvBridegroomDetail.setText(bridegroomObject.getString("detailAddress"));
                    tvBridegroomNavigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapNavUtils.openNavigation(NewPlannerOrderTimeArrangeDetailActivity.this, 
                                    bridegroomObject.getString("longitude"),bridegroomObject.getString("latitude"));
                        }
                    });
                }

                // Same three-way visibility switch and navigation wiring as the bridegroom block,
                // for the bride address.
                brideAddress = jo.getString("brideAddress");
                if (TextUtils.isEmpty(brideAddress)) {
                    lBrideEmpty.setVisibility(View.VISIBLE);
                    lBrideDetail.setVisibility(View.GONE);
                    tvBrideNavigation.setVisibility(View.GONE);
                }else {
                    lBrideEmpty.setVisibility(View.GONE);
                    lBrideDetail.setVisibility(View.VISIBLE);
                    tvBrideNavigation.setVisibility(View.VISIBLE);
                    final JSONObject brideObject = JSON.parseObject(brideAddress);
                    tvBride.setText(brideObject.getString("address"));
                    tvBrideDetail.setText(brideObject.getString("detailAddress"));
                    tvBrideNavigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapNavUtils.openNavigation(NewPlannerOrderTimeArrangeDetailActivity.this,
                                    brideObject.getString("longitude"),brideObject.getString("latitude"));
                        }
                    });
                }

                // Same pattern again, for the hotel address.
                hotelAddress = jo.getString("hotelAddress");
                if (TextUtils.isEmpty(hotelAddress)) {
                    lHotelEmpty.setVisibility(View.VISIBLE);
                    lHotelDetail.setVisibility(View.GONE);
                    tvHotelNavigation.setVisibility(View.GONE);
                }else {
                    lHotelEmpty.setVisibility(View.GONE);
                    lHotelDetail.setVisibility(View.VISIBLE);
                    tvHotelNavigation.setVisibility(View.VISIBLE);
                    final JSONObject hotelObject = JSON.parseObject(hotelAddress);
                    tvHotel.setText(hotelObject.getString("address"));
                    tvHotelDetail.setText(hotelObject.getString("detailAddress"));
                    tvHotelNavigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapNavUtils.openNavigation(NewPlannerOrderTimeArrangeDetailActivity.this,
                                    hotelObject.getString("longitude"),hotelObject.getString("latitude"));
                        }
                    });
                }

                // JSON.parseArray returns null when "arranges" is missing or null; an empty array
                // is used instead so getCount still works on the next layout pass.
                JSONArray parsedArranges = JSON.parseArray(jo.getString("arranges"));
                arrangeArray = parsedArranges != null ? parsedArranges : new JSONArray();
                // Makes the list rebuild its rows from the new arrangeArray.
                listView.notifyChange();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The adapter is attached before loadData, so the list exists when the response arrives.
     */
    private void initView() {
        adapter = new ArrangeAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent); //去除分割线

        plannerOrderId = getIntent().getStringExtra("plannerOrderId");

        // Clicks on lShare go to this activity's onClick, which starts the permission check.
        lShare.setOnClickListener(this);

        loadData();
    }


    /**
     * Skips the explanation when WRITE_EXTERNAL_STORAGE is already granted. Otherwise the dialog's
     * allow button goes on to the runtime request, and its deny button does nothing, so sharing
     * stops there.
     */
    private void shareCheck() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shareGrant();
        }else {
            final AlertDialog builder = new AlertDialog(this).builder();
            builder.setTitle("存储权限说明").setTitleSize(14.0f).setMsg("用于实现您分享接亲表、线客服/私聊-图片、发布作品-图片等功能")
                    .setMsgSize(12.0f)
                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareGrant();
                        }
                    }).setNegativeButton("禁止", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }


    }

    /**
     * Requests the whole storage group. onGranted opens the share popup whatever the allGranted
     * flag says.
     */
    private void shareGrant() {
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                showShare();
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                // A permanent refusal opens the app's system permission page; any other refusal
                // only shows a toast.
                if (doNotAskAgain) {
                    ToastUtil.showToastLong("存储权限被永久拒绝授权，请手动授予权限");
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.startPermissionActivity(NewPlannerOrderTimeArrangeDetailActivity.this, permissions);
                } else {
                    ToastUtil.showToastLong("获取权限失败");
                }
            }
        });
    }

    /**
     * The popup is shown first, then given share type 2 together with shareInfo and the order id.
     */
    private void showShare() {
        PlannerOrderSharePopupWindow sharePopupWindow = new PlannerOrderSharePopupWindow(this);
        sharePopupWindow.show(this);
        sharePopupWindow.setShareType(2);
        sharePopupWindow.setShareData(shareInfo,plannerOrderId);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // tag(this) links the request to this activity; the only parameter is the order id.
        HttpParams params = new HttpParams();
        params.put("plannerOrderId", plannerOrderId);
        OkGo.post(MyApplication.baseUrl + "getPlannerOrderTimeArrange.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);


                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int code, String msg, org.json.JSONObject json, String dataArray) throws Exception {
                        // Only code 1 counts as success; any other code shows the server's message
                        // in a dialog.
                        if (code == 1) {
                            // org.json's getJSONObject throws when "shareInfo" is missing, and
                            // then the lines below, including initData, do not run.
                            shareInfo = JsonUtils.jsonToMap(json.getJSONObject("shareInfo"));
                            lShare.setVisibility(View.VISIBLE);
                            // "timeArrange" comes as a string holding JSON, which initData parses
                            // a second time.
                            initData(json.getString("timeArrange"));
                        } else {
                            showAlertDialog(msg);
                        }


                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or another request code does not reload.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            loadData(); // 保存编辑后，重新获尝试获取数据
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles its clicks first; only lShare is handled here.
        if (v.getId() == R.id.lShare) {
            shareCheck();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_order_time_arrange_detail);
        setTitleMessage("时间接亲表");
        setBackButton();

        // Defaults to false, so the edit button appears unless the caller asks for check mode.
        boolean isCheckMode = getIntent().getBooleanExtra("isCheckMode", false);
        if (!isCheckMode) {
            setTitleButton("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,Object> params = new HashMap<String, Object>();
                    params.put("plannerOrderId",plannerOrderId);
                    ActivityNavigator.launchForResultWithParams(NewPlannerOrderTimeArrangeDetailActivity.this,
                            NewPlannerOrderTimeArrangeAddActivity.class, params,REQUEST_CODE_EDIT);
                }
            });
        }

        initView();
    }

    /**
     * For request codes 10003 and 10002 only, a dialog with its own message is shown, and only
     * when some permission was permanently denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10003) {
            // 是否需要跳到设置界面
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相机和文件读取权限！", 10003);

            }
        }else if (requestCode == 10002) {
            // 是否需要跳到设置界面
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相册和文件读取权限！", 10002);

            }
        }
    }

    /**
     * A grant for either of those two codes opens the share popup.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 10003 || requestCode == 10002) {
            showShare();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Reads arrangeArray directly on every call. getItem returns null and getItemId returns 0 for
     * every position, so rows are built only in getView.
     */
    class ArrangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrangeArray.size();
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
            NewPlannerOrderTimeArrangeDetailActivity.ArrangeAdapter.ViewHolder vh;
            // Inflates and caches the child views once per row view; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                vh = new NewPlannerOrderTimeArrangeDetailActivity.ArrangeAdapter.ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_planner_order_time_arrange, null);
                vh.tvTitle = convertView.findViewById(R.id.tv_title);
                vh.tvDate = convertView.findViewById(R.id.tv_date);
                vh.tvTime = convertView.findViewById(R.id.tv_time);
                vh.tvComment = convertView.findViewById(R.id.tv_comment);
                vh.lComment = convertView.findViewById(R.id.l_comment);
                convertView.setTag(vh);
            } else {
                vh = (NewPlannerOrderTimeArrangeDetailActivity.ArrangeAdapter.ViewHolder) convertView.getTag();
            }


            JSONObject jo = arrangeArray.getJSONObject(position);
            try {
                // The time must be in "yyyy-MM-dd HH:mm" form, as the add-item picker writes it.
                // For an item at 09:30, tvTime shows "09:30" and tvDate shows month and day. If
                // parsing fails, the rest is skipped, and a recycled row keeps its earlier text.
                String time = jo.getString("time");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = sdf.parse(time);
                SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日");
                vh.tvDate.setText(sdfDate.format(date));
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                vh.tvTime.setText(sdfTime.format(date));
                // Numbering is 1-based, so the first row starts with "1、" before the title.
                vh.tvTitle.setText((position+1) + "、" + jo.getString("title") + "：");
                String comment = jo.getString("comment");
                vh.tvComment.setText(comment);
                // A null or empty comment hides the whole comment row instead of leaving a blank
                // line.
                if (TextUtils.isEmpty(comment)) {
                    vh.lComment.setVisibility(View.GONE);
                }else {
                    vh.lComment.setVisibility(View.VISIBLE);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvDate;
            TextView tvTime;
            TextView tvComment;
            View     lComment;
        }

    }

}
