/*
 * Shows a planner order's ceremony steps as a numbered, read-only list, with entry points for
 * editing and sharing. loadData calls the same fetch endpoint as the editor, stores shareInfo,
 * shows the share button and fills processArray for the adapter. The edit button opens the editor
 * for a result, and a RESULT_OK return triggers a reload. Sharing checks storage permission,
 * explains it in a dialog if it is missing, requests it through XXPermissions, and opens the share
 * popup once it is granted.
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
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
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

public class NewPlannerOrderRiteProcessDetailActivity extends BaseActivity  implements EasyPermissions.PermissionCallbacks {

    private LinearListView listView;
    private ProcessAdapter adapter;
    private View lShare;

    private JSONArray processArray = new JSONArray();
    private String plannerOrderId = "";
    /**
     * Links the editor launch to the reload in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 123;
    /**
     * Set by each successful load, at the same moment the share button is made visible, and passed
     * to the share popup.
     */
    private Map<String, String> shareInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_rite_process_detail);
        setTitleMessage("仪式流程表");
        setBackButton();
        // In check mode no edit button is added, so the screen stays read-only.
        if(!getIntent().getBooleanExtra("isCheckMode",false)){
            setTitleButton("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("plannerOrderId", plannerOrderId);
                    ActivityNavigator.launchForResultWithParams(NewPlannerOrderRiteProcessDetailActivity.this, NewPlannerOrderRiteProcessAddActivity.class, map, REQUEST_CODE_EDIT);
                }
            });
        }

        initView();
    }

    /**
     * Same parsing as the editor's initData: a null or empty string keeps the current list, and
     * parse errors are only logged.
     */
    private void initData(String riteProcesStr){
        if (!TextUtils.isEmpty(riteProcesStr)) {
            try {
                if (!TextUtils.isEmpty(riteProcesStr)) {
                    processArray = JSON.parseArray(riteProcesStr);
                }
                listView.notifyChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        adapter = new ProcessAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent);
        lShare.setOnClickListener(this);
        // The order id must be read before loadData(), which sends it as the request parameter.
        plannerOrderId = getIntent().getStringExtra("plannerOrderId");
        loadData();
    }

    /**
     * If storage permission is already granted, goes straight to the request flow. Otherwise an
     * explanation dialog asks first, and only "allow" continues. "Deny" closes the dialog and does
     * nothing else.
     */
    private void shareCheck(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shareGrant();
        }else{
            new AlertDialog(this).builder().setTitle("存储权限说明").setTitleSize(14)
                    .setMsg("用于实现您分享流程表、线客服/私聊-图片、发布作品-图片等功能")
                    .setMsgSize(12)
                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareGrant();
                        }})
                    .setNegativeButton("禁止", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }}).show();
        }
    }

    /**
     * Requests the storage permission group. On grant the popup opens. On permanent denial the
     * user is sent to the system permission page. Any other denial shows a toast.
     */
    private void shareGrant(){
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        showShare();
                    }
                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        if (never) {
                            ToastUtil.show("存储权限被永久拒绝授权，请手动授予权限");
                            XXPermissions.startPermissionActivity(NewPlannerOrderRiteProcessDetailActivity.this, permissions);
                        } else {
                            ToastUtil.show("获取权限失败");
                        }
                    }
                });
    }

    /**
     * The popup is shown first and then given its share type and data, which come from the last
     * successful load.
     */
    private void showShare(){
        PlannerOrderSharePopupWindow shareWindow = new PlannerOrderSharePopupWindow(NewPlannerOrderRiteProcessDetailActivity.this);
        shareWindow.show(this);
        shareWindow.setShareType(3);
        shareWindow.setShareData(shareInfo, plannerOrderId);
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("plannerOrderId", plannerOrderId);
        OkGo.<String>post(MyApplication.apiRootUrl + "getPlannerOrderRiteProcess.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据"){
                    @Override
                    public void onAfter(String result, Exception e) {
                        super.onAfter(result, e);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int ret, String msg, JSONObject response, String saveDir) throws Exception {
                        if(ret == 1){
                            // shareInfo is stored before the list is parsed, so sharing still
                            // works if the list text is malformed.
                            shareInfo = JsonUtils.jsonToMap(response.getJSONObject("shareInfo"));
                            lShare.setVisibility(View.VISIBLE);
                            initData(response.getString("riteProcess"));
                        }else{
                            showAlertDialog(msg);
                        }

                    }
                });

    }

    /**
     * Display-only adapter over processArray. getItem and getItemId return placeholders.
     */
    class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return processArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_planner_order_rite_process_detail, null);
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.tvComment = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_tvcomment);
                holder.lComment = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_lcomment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            com.alibaba.fastjson.JSONObject jsonObject = processArray.getJSONObject(position);
            try {
                // Numbers each step from 1: position 0 with title "A" shows as "1、A".
                holder.tvTitle.setText((position + 1) +"、" +jsonObject.getString("title"));
                String comment = jsonObject.getString("comment");
                holder.tvComment.setText(comment);
                // Hides the comment block when the comment is empty. Both branches set visibility
                // because recycled rows keep their previous state.
                if(TextUtils.isEmpty(comment)){
                    holder.lComment.setVisibility(View.GONE);
                }else{
                    holder.lComment.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvComment;
            View lComment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the editor reports a successful save; backing out of the editor leaves
        // the list as it is.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT){
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.lShare){
            shareCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which dispatches it to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant under either request code opens the share popup.
        if(requestCode == 10003 || requestCode == 10002){
            showShare();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial shows the settings prompt, using the same request code. A
        // one-time denial under either code does nothing.
        if (requestCode == 10003) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相机和文件读取权限！",10003);
            }
        }else if(requestCode == 10002){
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相册和文件读取权限！",10002);
            }
        }
    }
}
