/*
 * Shows the person contact list of one planner order read-only, with a call button on each row, a
 * share action and, unless opened in check mode, an edit button. initView reads plannerOrderId and
 * loadData fetches both the list and the share data, and the share view is made visible only in
 * the success branch. Edit opens the add screen for result, and a RESULT_OK reply runs loadData
 * again. Sharing first makes sure storage permission is held, with an explanation dialog and then
 * an XXPermissions request when it is not, before opening the share popup. EasyPermissions
 * callbacks are also wired and open the share popup for two request codes.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppUtils;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PlannerOrderSharePopupWindow;
import com.uuzuche.lib_zxing.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class NewPlannerOrderPersonContractDetailActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * Rows shown by the adapter; initData replaces it as a whole after each successful load.
     */
    private JSONArray contractArray = new JSONArray();
    private LinearListView listView;
    private ContractAdapter adapter;

    private String plannerOrderId = "";

    /**
     * Share trigger; made visible only in loadData's success branch, after shareInfo has been set.
     */
    private View lShare;

    /**
     * Share data from the last successful load, null before one arrives; passed as it is to the
     * share popup.
     */
    private Map<String,String> shareInfo = null;
    /**
     * Request code for the edit screen; onActivityResult reloads only for this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT = 0x7b;

    /**
     * Same rule as the edit screen: a null or empty string changes nothing, and a parse failure is
     * logged and leaves the old rows in place.
     */
    private void initData(String orderContract){
        if (!TextUtils.isEmpty(orderContract)){
            try {
                if (!TextUtils.isEmpty(orderContract)){
                    contractArray = JSON.parseArray(orderContract);
                }
                listView.notifyChange();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads plannerOrderId before loadData so the request carries the id; the share view's click
     * lands in onClick below.
     */
    private void initView(){
        adapter = new ContractAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent);

        lShare.setOnClickListener(this);

        Intent intent = getIntent();
        plannerOrderId = intent.getStringExtra("plannerOrderId");

        loadData();
    }

    /**
     * If storage permission is already held the share goes ahead at once; otherwise an explanation
     * dialog comes first and only its positive button leads on to the system request.
     */
    private void shareCheck(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            shareGrant();
        } else {
            new AlertDialog(NewPlannerOrderPersonContractDetailActivity.this).builder()
                    .setTitle("存储权限说明")
                    .setTitleSize(14)
                    .setMsg("用于实现您分享联系表、线客服/私聊-图片、发布作品-图片等功能")
                    .setMsgSize(12)
                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareGrant();
                        }
                    })
                    .setNegativeButton("禁止", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Asks for the storage group through XXPermissions; a grant opens the share popup.
     */
    private void shareGrant(){
        XXPermissions.with(NewPlannerOrderPersonContractDetailActivity.this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        showShare();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // A permanent denial cannot be asked again, so the user is sent to the
                        // permission settings page; an ordinary denial just shows a toast.
                        if (never) {
                            ToastUtil.show("存储权限被永久拒绝授权，请手动授予权限");
                            XXPermissions.startPermissionActivity(NewPlannerOrderPersonContractDetailActivity.this, permissions);
                        } else {
                            ToastUtil.show("获取权限失败");
                        }
                    }
                });
    }

    /**
     * Share type 1 and the data are set on the popup right after show; shareInfo is null if no
     * load has succeeded yet.
     */
    private void showShare(){
        PlannerOrderSharePopupWindow shareWindow = new PlannerOrderSharePopupWindow(this);
        shareWindow.show(this);
        shareWindow.setShareType(1);
        shareWindow.setShareData(shareInfo, plannerOrderId);
    }

    /**
     * Fetches the list together with shareInfo; code 1 fills both and reveals the share view, any
     * other code shows the server message.
     */
    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("plannerOrderId",plannerOrderId,new boolean[0]);

        OkGo.<String>post(MyApplication.baseUrl + "getPlannerOrderPersonContract.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(NewPlannerOrderPersonContractDetailActivity.this,"获取数据"){
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String extra)throws Exception {
                        if(code == 1){
                            // shareInfo is set before the share view is revealed, so the popup has
                            // its data once the view can be tapped.
                            shareInfo = JsonUtils.jsonToMap(obj.getJSONObject("shareInfo"));
                            lShare.setVisibility(View.VISIBLE);
                            initData(obj.getString("personContract"));
                        }else{
                            showAlertDialog(msg);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_EDIT){
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lShare){
            shareCheck();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_order_persopn_contract_detail);
        setTitleMessage("人员联系表");
        setBackButton();

        Intent intent = getIntent();
        // In check mode no edit button is added, so the screen stays view-only.
        if (!intent.getBooleanExtra("isCheckMode",false)){
            setTitleButton("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("plannerOrderId",plannerOrderId);
                    // Opened for result so a successful save on the edit screen sends back
                    // RESULT_OK and triggers a reload here.
                    ActivityNavigator.launchForResultWithParams(NewPlannerOrderPersonContractDetailActivity.this,NewPlannerOrderPersonContractAddActivity.class,map,REQUEST_CODE_EDIT);
                }
            });
        }
        initView();
    }

    /**
     * Read-only counterpart of the edit screen's adapter; getItem and getItemId carry no data, and
     * rows are addressed only by position.
     */
    class ContractAdapter extends BaseAdapter{
        class ViewHolder{
            TextView tvRole,tvName,tvPhone;
            ImageView ivCall;
            View lBg;
        }

        @Override
        public int getCount() {
            return contractArray.size();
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
            View v = convertView;
            ViewHolder holder;
            if (v == null){
                holder = new ViewHolder();
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_planner_order_person_contract_detail, null);
                holder.tvRole = (TextView) v.findViewById(R.id.tv_role);
                holder.tvName = (TextView) v.findViewById(R.id.tv_name);
                holder.tvPhone = (TextView) v.findViewById(R.id.tv_phone);
                holder.ivCall = (ImageView) v.findViewById(R.id.iv_call);
                holder.lBg = (View) v.findViewById(R.id.l_bg);
                v.setTag(holder);
            }else{
                holder = (ViewHolder) v.getTag();
            }
            // Declared final so the call listener built on this bind reads this row's object.
            final com.alibaba.fastjson.JSONObject contractObject = contractArray.getJSONObject(position);
            try {
                holder.tvRole.setText(contractObject.getString("role") + ":");
                holder.tvName.setText(contractObject.getString("name"));
                holder.tvPhone.setText(contractObject.getString("phone"));

                // Both branches are needed because a recycled row may still show the other
                // visibility.
                if (contractObject.containsKey("line")){
                    holder.lBg.setVisibility(View.VISIBLE);
                } else {
                    holder.lBg.setVisibility(View.GONE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            holder.ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = contractObject.getString("phone");
                    // A missing or empty phone makes the call button do nothing.
                    if (!TextUtils.isEmpty(phone)){
                        AppUtils.showCallDialog(NewPlannerOrderPersonContractDetailActivity.this,phone);
                    }
                }
            });
            return v;
        }
    }

    /**
     * Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only request codes 10002 and 10003 open the share popup; a grant for any other code is
     * ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 10003 || requestCode == 10002) {
            showShare();
        }
    }

    /**
     * Picks a message for the two known codes and returns for any other; e.g. 10002 gives the
     * album message and passes 10002 to showPermissionDialog.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        int requestResult;
        String requestMsg;
        if(requestCode == 10003){
            requestResult = 10003;
            requestMsg = "请打开相机和文件读取权限！";
        }else if(requestCode == 10002){
            requestResult = 10002;
            requestMsg = "请打开相册和文件读取权限！";
        }else{
            return;
        }
        // The settings dialog appears only when some permission was denied permanently; an
        // ordinary denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDialog(requestMsg,requestResult);
        }
    }
}
