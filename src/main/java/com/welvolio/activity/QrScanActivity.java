/*
 * Scans a QR code and lets the server decide what happens next. onCreate first asks for camera
 * permission. Once it is granted, a CaptureFragment is placed in the container, and its decode
 * callback posts the decoded text to the server. The reply's resultType then chooses one of four
 * outcomes: show a toast, show a blocking dialog, open a URI, or stay on the scanner. The
 * EasyPermissions callbacks handle request code 10000, and onRequestPermissionsResult passes
 * results on to them.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ToastUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class QrScanActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Called by the capture fragment once per decode. Success posts the raw text as "qrcode";
     * failure shows a dialog whose only button closes the scanner.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            HttpParams params = new HttpParams();
            params.put("qrcode", result, new boolean[0]);
            OkGo.<String>post(MyApplication.baseUrl + "handleQrCode.do")
                    .tag(QrScanActivity.this)
                    .params(params)
                    .execute(new ProgressJsonCallback(QrScanActivity.this, "正在处理") {
                        @Override
                        public void onSuccess(int result, String message, JSONObject object, String data) throws Exception {
                            // result 1 reads resultType, action and msg from the reply; any other
                            // result toasts the server message and closes.
                            if(result == 1) {
                                String type = object.getString("resultType");
                                String action = object.getString("action");
                                String msg = object.getString("msg");

                                // "0" toasts msg and falls through to finish.
                                if (TextUtils.equals(type, "0")) {
                                    ToastUtil.showToast(msg);
                                } else if (TextUtils.equals(type, "1")) {
                                    new com.welvolio.view.AlertDialog(QrScanActivity.this).builder()
                                            .setTitle("提示").setMsg(msg).setCancelable(false)
                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                @Override public void onClick(View v) {
                                                    QrScanActivity.this.finish();
                                                } }).show();
                                    // Returning here keeps the activity open until the dialog's
                                    // button calls finish, instead of closing under the dialog.
                                    return;
                                } else if (TextUtils.equals(type, "2")) {
                                    // "2" treats action as a URI and opens it, then falls through
                                    // to finish.
                                    Uri uriAction = Uri.parse(action);
                                    AppUtils.startUriActivity(QrScanActivity.this, uriAction);
                                } else {
                                    // An unknown type returns without finishing, so the user stays
                                    // on the scanner.
                                    return;
                                }
                            } else {
                                ToastUtil.showToast(message);
                            }
                            QrScanActivity.this.finish();
                        }
                    });
        }

        @Override
        public void onAnalyzeFailed() {
            new com.welvolio.view.AlertDialog(QrScanActivity.this).builder()
                    .setTitle("提示").setMsg("识别二维码失败！").setCancelable(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            QrScanActivity.this.finish();
                        } }).show();
        }
    };

    /**
     * Needs camera permission first, so it is only called from the grant callbacks.
     */
    private void initView() {
        CaptureFragment captureFragment = new CaptureFragment();
        // Replaces the fragment's default layout with this app's scan overlay.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.qr_scan_fragment);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_capture_container, captureFragment).commit();
    }

    /**
     * Resets the configuration to defaults on every call, so system changes such as font scale do
     * not resize this screen's text.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_scan);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrScanActivity.this.finish();
            }
        });

        // A grant sets up ZXing's display metrics before the fragment is created. A permanent
        // denial opens the system permission page; an ordinary denial only shows a toast.
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                ZXingLibrary.initDisplayOpinion(QrScanActivity.this);
                QrScanActivity.this.initView();
            }
            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                if(never) {
                    ToastUtil.showToast("相机权限被永久拒绝授权，请手动授予权限");
                    XXPermissions.startPermissionActivity(QrScanActivity.this, permissions);
                }else {
                    ToastUtil.showToast("获取权限失败");
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reacts only to request code 10000; results with other codes are ignored here.
        if (requestCode == 10000) {
            initView();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10000) {
            // Offers the app settings screen, tagged with request code 10003, when the camera
            // permission for request 10000 is refused.
            new AppSettingsDialog.Builder(this).setRationale("未获得相机权限，无法调用扫码功能，请前往权限管理设置！！")
                    .setTitle("提示").setPositiveButton("去设置").setNegativeButton("取消").
                    setRequestCode(10003).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
