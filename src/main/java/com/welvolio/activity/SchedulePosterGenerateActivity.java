/*
 * Shows a poster generated by the server for one schedule and shares it as an image to a timeline
 * or a single chat. onCreate reads the schedule id and calls loadData, which stores the poster URL
 * and poster id returned by the server. A share tap sets the type field, then passes through a
 * storage-permission step into share(). share() downloads the image to a local folder and, once
 * the download finishes, reports the share to the server and hands the file to ShareHelper.
 * Returning from the template screen with RESULT_OK generates the poster again.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseProgressDialog;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class SchedulePosterGenerateActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the template screen; onActivityResult matches it to regenerate the poster.
     */
    private static final int REQUESET_CODE_TEMPLATE = 10003;

    @ID("btn_right_top")
    private Button btnSet;
    private ImageView ivImage;
    private View lWeiXin,lWeiXinCycle;

    /**
     * imageUrl starts empty so share() refuses to run until loadData has succeeded; scheduleId
     * comes from the launching intent and schedulePosterId from the generate response, and both
     * are sent by submitShare.
     */
    private String imageUrl = "",scheduleId,schedulePosterId;

    /**
     * Created in onCreate and reused by every download, so the same dialog is shown and dismissed
     * each time.
     */
    private BaseProgressDialog progressDialog = null;

    /**
     * Share target, 1 for timeline and 2 for a single chat; onClick sets it before the permission
     * step, and it is read only when the download completes.
     */
    private Integer type = 1;

    /**
     * Requests storage access through XXPermissions; a grant leads straight into share().
     */
    private void getPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        share();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // When the denial is permanent, the user is sent to the app's permission
                        // settings, since asking again would not show a prompt.
                        if (never) {
                            ToastUtil.show("存储权限被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(SchedulePosterGenerateActivity.this, permissions);
                        } else {
                            ToastUtil.show("获取权限失败");
                        }
                    }
                });
    }

    private void share() {
        // Without a poster URL from loadData there is nothing to download, so the user is told to
        // reopen the page.
        if (TextUtils.isEmpty(imageUrl)) {
            showAlertDialog("生成海报失败，请重新打开页面重试");
            return;
        }
        // Shown only when not already visible, so a second tap during a download does not restart
        // the animation.
        if(progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
            progressDialog.startAnim();
        }
        // The folder name is appended directly to the app directory path, with no separator added
        // here.
        File dir = new File(MyApplication.getAppDirPath() + "schedulePoster/");
        // A missing folder is created; an existing one has each file in it deleted, so earlier
        // poster downloads do not pile up.
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    file1.delete();
                }
            }
        }
        // A random file name keeps each download separate from any earlier file.
        File file = new File(dir, RandomUtil.generateName() + ".jpg");
        OkGo.<File>get(imageUrl)//
                .tag(this)//
                .execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Both the error and success paths dismiss the dialog, so it never stays
                        // on screen after the request ends.
                        super.onError(call, response, e);
                        ToastUtil.show("下载图片失败，请重试");
                        if(progressDialog!=null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        if(progressDialog!=null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The share is reported to the server with the current type before
                        // ShareHelper opens, whether or not the user completes the share.
                        submitShare(type);
                        // Type 1 goes to the timeline and is recorded with shareId 1; any other
                        // value goes to a chat session and is recorded with shareId 2.
                        if(type == 1) {
                            ShareHelper.shareImageToTimeline(SchedulePosterGenerateActivity.this, file.getAbsolutePath(), new ShareHelper.ShareCallback() {
                                @Override
                                public void start() {
                                    // The share record is posted when ShareHelper reports the
                                    // start, separately from the success toast.
                                    shareRecordWeixinCycle();
                                }

                                @Override
                                public void success() {
                                    ToastUtil.show("分享成功！");
                                }
                            });
                        }else {
                            ShareHelper.shareImageToSession(SchedulePosterGenerateActivity.this, file.getAbsolutePath(), new ShareHelper.ShareCallback() {
                                @Override
                                public void start() {
                                    shareRecordWeixinFirend();
                                }

                                @Override
                                public void success() {
                                    ToastUtil.show("分享成功！");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Posts a share record with type "4" and shareId 1; the response body is ignored.
     */
    private void shareRecordWeixinCycle(){
        HttpParams params = new HttpParams();
        params.put("type", "4");
        params.put("shareId", 1);
        OkGo.<String>post(MyApplication.baseUrl +"shareRecord.do")//
                .tag(this)//
                .params(params)//
                .execute(new JsonCallback() {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject ret, String result) throws Exception {
                    }
                });
    }

    /**
     * Same record as the timeline variant but with shareId 2 for a single chat.
     */
    private void shareRecordWeixinFirend(){
        HttpParams params = new HttpParams();
        params.put("type", "4");
        params.put("shareId", 2);
        OkGo.<String>post(MyApplication.baseUrl +"shareRecord.do")//
                .tag(this)//
                .params(params)//
                .execute(new JsonCallback() {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject ret, String result) throws Exception {
                    }
                });
    }

    /**
     * If storage permission is already held, getPermission runs straight through to share();
     * otherwise an explanation dialog comes first, "allow" starts the request and "deny" closes it
     * without action.
     */
    private void shareType() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPermission();
        } else {
            new AlertDialog(this).builder().setTitle("存储权限说明").setTitleSize(14).setMsg("用于实现您分享档期海报、线客服/私聊-图片、发布作品-图片等功能").setMsgSize(12).setPositiveButton
                    ("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getPermission();
                        }
                    }).setNegativeButton("禁止", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        }
    }


    /**
     * The type parameter shadows the field; the download callback passes the field's value in.
     */
    private void submitShare(int type) {
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);
        params.put("schedulePosterId",schedulePosterId);
        params.put("type",type);
        OkGo.<String>post(MyApplication.baseUrl + "schedulePosterUserShare.do")//
                .tag(this)//
                .params(params)//
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject ret, String result) throws Exception {
                    }
                });
    }

    @Override
    protected void loadData() {
        // Sends only scheduleId; the server returns the poster URL and the poster id later used by
        // submitShare.
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);
        OkGo.<String>post(MyApplication.baseUrl + "schedulePosterUserGenerate.do")//
                .tag(this)//
                .params(params)//
                .execute(new ProgressJsonCallback(this, "正在生成海报") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject ret, String result) throws Exception {
                        // Code 1 means success; any other code shows the server message and leaves
                        // the earlier imageUrl in place.
                        if (code == 1) {
                            imageUrl = ret.getString("imageUrl");
                            schedulePosterId = ret.getString("schedulePosterId");
                            // Loaded without cache so a regenerated poster is shown even if its
                            // URL matches the old one.
                            ImageLoader2.loadNoCache(imageUrl,ivImage);
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the template screen triggers regeneration; cancelling
        // keeps the current poster.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESET_CODE_TEMPLATE) {
                loadData();
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The top-right button opens the template screen; the two share views set type 2 (chat) or
        // 1 (timeline) before starting the permission step.
        if (v.getId() == R.id.btn_right_top) {
            ActivityNavigator.launchForResult(this, SchedulePosterActivity.class, REQUESET_CODE_TEMPLATE);
        }  else if (v.getId() == R.id.lWeiXin) {
            type = 2;
            shareType();
        }  else if (v.getId() == R.id.lWeiXinCycle) {
            type = 1;
            shareType();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_poster_generate);
        setTitleMessage("海报晒单");
        setBackButton();

        // scheduleId must be set before the loadData call at the end of onCreate, which sends it.
        scheduleId = getIntent().getStringExtra("scheduleId");
        btnSet.setOnClickListener(this);
        lWeiXin.setOnClickListener(this);
        lWeiXinCycle.setOnClickListener(this);
        progressDialog = new BaseProgressDialog(this);
        // Touching outside cannot close the dialog, so it stays until the download callback
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessageText("正在下载图片");

        loadData();

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // share() runs here only for request code 10002.
        if (requestCode == 10002) {
            share();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
