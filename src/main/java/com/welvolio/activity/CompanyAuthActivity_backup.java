/*
 * Lets a user verify their company by uploading a business licence photo and a company name, and
 * shows the current verification status. loadData asks the server for the status and shows one of
 * several layouts; the action sheet in onClick picks a photo by camera or album once permissions
 * are granted. uploadImage then sends the photo to Qiniu storage, and MyUpCompletionHandler stores
 * the returned key. The shared state matters: imagePath must be set before uploadImage runs, and
 * imageKey must be set before submitCompanyAuth will send anything.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.VipImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CompanyAuthActivity_backup extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * lAudit holds the submission form, lSuccess the verified view and lUpload the placeholder
     * tapped to choose a photo; loadData switches between them by state.
     */
    private View lSuccess, lAudit, lUpload;
    private TextView tvUserName, tvCompanyName, tvAuthDesc, tvCheck, tvState;
    private VipImageView ivAvatar;
    private EditText edtName;
    private ImageView ivImage;
    private Button btnAudit, btnHelp;
    //图片路径
    private String imagePath;
    /**
     * Storage key of the licence image, set by a successful upload or taken from the server for
     * rejected and approved states; submitCompanyAuth refuses to submit while it is empty.
     */
    private String imageKey;


    /**
     * 提交营业执照和名字
     */
    private void submitCompanyAuth() {
        // The image is checked before the name, and each failed check shows a toast and returns
        // before any request is built.
        if (TextUtils.isEmpty(imageKey)) {
            ToastUtil.show("请先上传营业执照");
            return;
        }
        String companyName = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            ToastUtil.show("请输入公司名称");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("image", imageKey);
        params.put("companyName", companyName);
        // The request is tagged with this activity; ProgressJsonCallback shows its progress with
        // the given label.
        OkGo.<String>post(MyApplication.baseUrl + "submitCompanyAuth.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(int retCode, String retMsg, JSONObject obj, String requestid) throws Exception {
                // A retCode of 1 locks the form so it looks like the pending state "2" in
                // loadData; the server message dialog is shown whether or not the submit
                // succeeded.
                if (retCode == 1) {
                    ivImage.setEnabled(false);
                    edtName.setEnabled(false);
                    btnAudit.setVisibility(View.GONE);
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText("已提交资料认证，请耐心等待系统审核。");
                }
                showAlertDialog(retMsg);
            }
        });
    }

    /**
     * 上传照片
     */
    private void uploadImage() {
        // The dialog is closed either in MyUpCompletionHandler or by the cancellation signal when
        // the activity finishes.
        showProgressDialog("正在上传,请稍后");
        MyUpCompletionHandler upCompletionHandler = new MyUpCompletionHandler();
        MyUpProgressHandler upProgressHandler = new MyUpProgressHandler();
        // Every upload goes under the upload/companyAuth/ prefix; this key comes back to
        // MyUpCompletionHandler, which saves it as imageKey.
        String newkey = "upload/companyAuth/" + RandomUtil.nextKey();
        // The upload token is read from AppPreferenceStore; if the server rejects it, the
        // completion handler logs the user out.
        MyApplication.getUploadManager().put(new File(imagePath), newkey, AppPreferenceStore.getUploadToken(), upCompletionHandler, new UploadOptions(null, null, false, upProgressHandler, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The SDK polls this signal during the upload; once the activity is finishing it
                // closes the dialog and returns true so the upload stops.
                if (CompanyAuthActivity_backup.this.isFinishing()) {
                    closeProgressDialog();
                    return true;
                }
                return false;
            }
        }));
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getUserCompanyAuthInfo.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "加载数据") {
            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(int retCode, String retMsg, JSONObject obj, String requestid) throws Exception {
                if (retCode == 1) {
                    String state = obj.getString("state");
                    if (TextUtils.equals(state, "0")) {
                        lAudit.setVisibility(View.VISIBLE);
                        lSuccess.setVisibility(View.GONE);
                        lUpload.setVisibility(View.VISIBLE);
                        // State "0": the form is shown with the placeholder, and the image view
                        // stays hidden until an upload succeeds.
                        ivImage.setVisibility(View.GONE);
                    } else if (TextUtils.equals(state, "2")) {
                        lAudit.setVisibility(View.VISIBLE);
                        lSuccess.setVisibility(View.GONE);
                        lUpload.setVisibility(View.GONE);
                        ivImage.setVisibility(View.VISIBLE);
                        edtName.setText(obj.getString("companyName"));
                        // State "2": the name is locked, the submit button is hidden and the image
                        // view gets no click listener, so nothing can change while the review is
                        // pending.
                        edtName.setEnabled(false);
                        ImageLoader.getInstance().displayImage(obj.getString("image"), ivImage, ImageOptions.displayOptions);
                        tvState.setVisibility(View.VISIBLE);
                        tvState.setText("已提交资料认证，请耐心等待系统审核。");
                        btnAudit.setVisibility(View.GONE);
                    } else if (TextUtils.equals(state, "3")) {
                        lAudit.setVisibility(View.VISIBLE);
                        lSuccess.setVisibility(View.GONE);
                        lUpload.setVisibility(View.GONE);
                        ivImage.setVisibility(View.VISIBLE);
                        edtName.setText(obj.getString("companyName"));
                        ImageLoader.getInstance().displayImage(obj.getString("image"), ivImage, ImageOptions.displayOptions);
                        tvState.setVisibility(View.VISIBLE);
                        tvState.setText("审核不通过,原因：" + obj.getString("refuseReason"));
                        btnAudit.setVisibility(View.VISIBLE);
                        // State "3": the image becomes tappable for a new photo, and imageKey
                        // takes the server's image value, so resubmitting without a new photo
                        // still passes the check in submitCompanyAuth.
                        ivImage.setOnClickListener(CompanyAuthActivity_backup.this);
                        imageKey = obj.getString("image");
                    } else if (TextUtils.equals(state, "1")) {
                        lAudit.setVisibility(View.GONE);
                        lSuccess.setVisibility(View.VISIBLE);
                        // State "1" replaces the form with the success view; the avatar is loaded
                        // with a size argument of 80.
                        ivAvatar.setImage(obj.getString("avatar"), 80);
                        tvUserName.setText(RoleNames.getRoleNameByCode(obj.getString("role")) + " " + obj.getString("name"));
                        tvCompanyName.setText(obj.getString("companyName"));
                        // Underlining makes tvCheck look like a link to the licence image.
                        tvCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        // The help button is shown only when the server sends help "1".
                        if (TextUtils.equals(obj.getString("help"), "1")) {
                            btnHelp.setVisibility(View.VISIBLE);
                        } else {
                            btnHelp.setVisibility(View.GONE);
                        }
                        tvAuthDesc.setText(obj.getString("authDesc"));
                        // The description line is hidden when authDesc is empty, so no blank row
                        // is left.
                        if (TextUtils.isEmpty(obj.getString("authDesc"))) {
                            tvAuthDesc.setVisibility(View.GONE);
                        } else {
                            tvAuthDesc.setVisibility(View.VISIBLE);
                        }
                        imageKey = obj.getString("image");
                        tvCheck.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // imageKey is read when the link is tapped, so the viewer gets the
                                // current key as its single image, starting at position 0.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("scheduleEdit", true);
                                map.put("position", 0);
                                map.put("images", imageKey);
                                startIntent(HomePhotoActivity.class, map);
                            }
                        });
                    }
                } else {
                    // Any retCode other than 1 only shows the server message, and no layout is
                    // switched.
                    ToastUtil.show(retMsg);

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //调用相机或者相册的回调
        if (resultCode == RESULT_OK && requestCode == 12321) {
            ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String path) {
                    ToastUtil.show("111:" + path);
                    imagePath = path;
                    uploadImage();
                }

                public void Failed(String result) {

                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 12323) {
            ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {

                @Override
                public void Success(String path) {
                    ToastUtil.show("222:" + path);
                    imagePath = path;
                    uploadImage();
                }

                public void Failed(String result) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the placeholder and the image view open the photo source sheet; the image view is
        // routed here once loadData attaches its listener for a rejected submission.
        if (v.getId() == R.id.lUpload || v.getId() == R.id.ivImage) {
            new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // The camera needs the camera and storage permissions; request code 10003 ties
                    // this request to the branches in onPermissionsGranted and
                    // onPermissionsDenied.
                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(CompanyAuthActivity_backup.this, perms)) {
                        openCamera();
                    } else {
                        EasyPermissions.requestPermissions(CompanyAuthActivity_backup.this, "请求相机与存取文件的权限", 10003, perms);
                    }
                }
            }).addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // The album needs only the storage permission and uses request code 10002.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(CompanyAuthActivity_backup.this, perms)) {
                        openAlbum();
                    } else {
                        EasyPermissions.requestPermissions(CompanyAuthActivity_backup.this, "请求存取相册的权限", 10002, perms);
                    }
                }
            }).show();
        } else if (v.getId() == R.id.btnAudit) {
            submitCompanyAuth();
        } else if (v.getId() == R.id.btnHelp) {
            ActivityNavigator.startActivity(this, CompanyAuthHelpActivity.class);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_auth);
        setBackButton();
        setTitleMessage("资质认证");
        // The layout must be set before the views are used; data loading starts last, once the
        // listeners are attached.
        lUpload.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        loadData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A dialog appears only when a permission is permanently denied; an ordinary denial does
        // nothing, and the user can tap again to be asked again.
        if (requestCode == 10003) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相机和文件读取权限！", 10003);
            }
        } else if (requestCode == 10002) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相册和文件读取权限！", 10002);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant resumes the action that asked for it: 10003 opens the camera, 10002 the album.
        if (requestCode == 10003) {
            openCamera();
        } else if (requestCode == 10002) {
            openAlbum();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the raw result to onPermissionsGranted or onPermissionsDenied of
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, final ResponseInfo info, final JSONObject resultObject) {
            // The result is handled in a Runnable posted through baseHandler, which closes the
            // dialog and updates the views.
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                    try {
                        if (resultObject != null && !resultObject.isNull("result") && TextUtils.equals("success", resultObject.getString("result"))) {
                            ivImage.setVisibility(View.VISIBLE);
                            lUpload.setVisibility(View.GONE);
                            imageKey = key;
                            ImageLoader.getInstance().displayImage("file://" + imagePath, ivImage, ImageOptions.displayOptions);
                            ToastUtil.show("上传图片成功！");
                        } else {
                            showAlertDialog("上传图片失败，请重试！");
                            // A response containing "expired" is checked first, then an info text
                            // containing "no token"; either one logs the user out after the
                            // failure dialog.
                            if (resultObject != null && resultObject.toString().contains("expired")) {
                                LoginUtil.logout();
                            } else if (info != null && info.toString().contains("no token")) {
                                LoginUtil.logout();
                            }

                        }
                    } catch (Exception e) {
                        // An exception here is only printed, and the dialog has already been
                        // closed.
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * An instance is passed to UploadOptions in uploadImage as the progress callback for each
     * upload.
     */
    public class MyUpProgressHandler implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {

        }
    }

}
