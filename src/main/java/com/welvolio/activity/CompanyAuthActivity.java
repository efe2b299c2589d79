/*
 * Runs the qualification check screen: it loads the user's current check state from the server,
 * and either shows the verified result or a form for a business licence and both sides of an ID
 * card. Tapping an upload area records which slot is active in type, opens the gallery, and
 * uploads the chosen file in the background. The completion handler reads type when it runs and
 * stores the returned key in the matching slot. Submission sends the three stored keys and the
 * company name, and then locks the form against further edits.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppContext;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.VipImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资质认证
 */
public class CompanyAuthActivity extends BaseActivity {
    /**
     * Slot codes kept in type; the picker, uploadImage and the completion handler all branch on
     * them to pick which path, key and image view to use.
     */
    private static final int TYPE_COMPANY = 0;
    private static final int TYPE_IDCARD1 = 1;
    private static final int TYPE_IDCARD2 = 2;
    /**
     * Which slot the latest pick belongs to; it starts at 0, so it defaults to the licence slot.
     * The completion handler reads it when the upload finishes, so it must not change while an
     * upload is running.
     */
    private int type = 0;

    private View lAudit;
    private View lSuccess;

    private VipImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvCompanyName;
    private Button btnHelp;
    private TextView tvState;
    private TextView tvCheck;
    private TextView tvAuthDesc;

    private EditText edtName;
    private ImageView ivCompany;
    private ImageView ivIdcard1;
    private ImageView ivIdcard2;

    private View lUploadCompany;
    private View lUploadIdcard1;
    private View lUploadIdcard2;
    private ImageView ivCompanyCenter;
    private ImageView ivIdcard1Center;
    private ImageView ivIdcard2Center;
    private Button btnAudit;

    private String companyImagePath;
    private String idcard1ImagePath;
    private String idcard2ImagePath;

    /**
     * Keys that submitCompanyAuth sends; they come either from a finished upload or, after a
     * refusal, from the server's stored values, so the user can resubmit without uploading again.
     */
    private String companyImageKey;//营业执照
    private String idcard1ImageKey;//法人身份证正面
    private String idcard2ImageKey;//法人身份证反面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_auth);
        setBackButton();
        setTitleMessage("资质认证");

        // Each upload area and both buttons send their clicks to onClick below; loadData may later
        // remove the upload listeners when the form is read-only.
        lUploadCompany.setOnClickListener(this);
        lUploadIdcard1.setOnClickListener(this);
        lUploadIdcard2.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnHelp.setOnClickListener(this);

        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.l_upload_company) {
            selectPhoto(TYPE_COMPANY);
        } else if (v.getId() == R.id.l_upload_idcard1) {
            selectPhoto(TYPE_IDCARD1);
        } else if (v.getId() == R.id.l_upload_idcard2) {
            selectPhoto(TYPE_IDCARD2);
        } else if (v.getId() == R.id.btn_audit) {
            submitCompanyAuth();
        } else if (v.getId() == R.id.btn_help) {
            ActivityNavigator.startActivityByClass(this, CompanyAuthHelpActivity.class);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getUserCompanyAuthInfo.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(int result, String msg, JSONObject json, String resultJson) throws Exception {
                        if (result == 1) {
                            String state = json.getString("state");
                            // "0" leaves the form as laid out, with all upload listeners and the
                            // submit button still active.
                            if (TextUtils.equals(state, "0")) {//0 未认证，1 认证成功 2 审批中，3 被拒，
                                lAudit.setVisibility(View.VISIBLE);
                                lSuccess.setVisibility(View.GONE);
                            } else if (TextUtils.equals(state, "2")) {
                                lAudit.setVisibility(View.VISIBLE);
                                lSuccess.setVisibility(View.GONE);
                                edtName.setText(json.getString("companyName"));
                                edtName.setEnabled(false);
                                ImageLoader.getInstance().displayImage(json.getString("image"), ivCompany, ImageOptions.displayOptions);
                                ImageLoader.getInstance().displayImage(json.getString("idcard1"), ivIdcard1, ImageOptions.displayOptions);
                                ImageLoader.getInstance().displayImage(json.getString("idcard2"), ivIdcard2, ImageOptions.displayOptions);
                                tvState.setVisibility(View.VISIBLE);
                                tvState.setText("已提交资料认证，请耐心等待系统审核。");
                                btnAudit.setVisibility(View.GONE);
                                lUploadCompany.setOnClickListener(null);
                                lUploadIdcard1.setOnClickListener(null);
                                lUploadIdcard2.setOnClickListener(null);
                                ivCompanyCenter.setVisibility(View.GONE);
                                ivIdcard1Center.setVisibility(View.GONE);
                                ivIdcard2Center.setVisibility(View.GONE);
                            } else if (TextUtils.equals(state, "3")) {
                                lAudit.setVisibility(View.VISIBLE);
                                lSuccess.setVisibility(View.GONE);

                                // Unlike state 2, the fields stay editable and the listeners stay
                                // attached, so the user can replace any single image and resubmit.
                                edtName.setText(json.getString("companyName"));

                                // The server image strings are stored as keys as well as
                                // displayed, so all three submit checks pass even if the user
                                // uploads nothing new.
                                companyImageKey = json.getString("image");
                                ImageLoader.getInstance().displayImage(json.getString("image"), ivCompany, ImageOptions.displayOptions);
                                idcard1ImageKey = json.getString("idcard1");
                                ImageLoader.getInstance().displayImage(json.getString("idcard1"), ivIdcard1, ImageOptions.displayOptions);
                                idcard2ImageKey = json.getString("idcard2");
                                ImageLoader.getInstance().displayImage(json.getString("idcard2"), ivIdcard2, ImageOptions.displayOptions);

                                tvState.setVisibility(View.VISIBLE);
                                tvState.setText("审核不通过,原因：" + json.getString("refuseReason"));
                                btnAudit.setVisibility(View.VISIBLE);

                            } else if (TextUtils.equals(state, "1")) {
                                lAudit.setVisibility(View.GONE);
                                lSuccess.setVisibility(View.VISIBLE);

                                ivAvatar.setImage(json.getString("avatar"), 80);
                                tvUserName.setText(RoleNames.getRoleNameByCode(json.getString("role")) + " " + json.getString("name"));
                                tvCompanyName.setText(json.getString("companyName"));
                                tvCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                // The help button only appears when the server sends help equal to
                                // "1".
                                if (TextUtils.equals(json.getString("help"), "1")) {
                                    btnHelp.setVisibility(View.VISIBLE);
                                } else {
                                    btnHelp.setVisibility(View.GONE);
                                }
                                tvAuthDesc.setText(json.getString("authDesc"));
                                // An empty authDesc hides its text view, so no blank line is left
                                // in the panel.
                                if (TextUtils.isEmpty(json.getString("authDesc"))) {
                                    tvAuthDesc.setVisibility(View.GONE);
                                } else {
                                    tvAuthDesc.setVisibility(View.VISIBLE);
                                }

                                // Kept so that the "check" link can open the licence image in the
                                // photo viewer; position 0 selects the first and only image.
                                companyImageKey = json.getString("image");
                                tvCheck.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> backParam = new HashMap<>();
                                        backParam.put("scheduleEdit", true);
                                        backParam.put("position", 0);
                                        backParam.put("images", companyImageKey);
                                        startIntent(HomePhotoActivity.class, backParam);
                                    }
                                });
                            }
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the slot before the gallery opens, because the result callback gets no slot of its
     * own. The picker is opened with a count of 1, and only the first result is used.
     */
    private void selectPhoto(int type) {
        this.type = type;

        PictureSelectorHelper.openGalleryWithCompress(this, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result.size() > 0) {
                    String end = result.get(0).getCompressPath();
                    // Uses the compressed file when the picker made one; a null or empty compress
                    // path falls back to the original file path.
                    if (end == null || "".equals(end)) {
                        end = result.get(0).getRealPath();
                    }
                    handleImage(end);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Stores the path in the slot chosen by type and starts the upload at once; there is no
     * separate upload step.
     */
    private void handleImage(String imgPath) {
        if (this.type == TYPE_COMPANY) {
            this.companyImagePath = imgPath;
        } else if (this.type == TYPE_IDCARD1) {
            this.idcard1ImagePath = imgPath;
        } else if (this.type == TYPE_IDCARD2) {
            this.idcard2ImagePath = imgPath;
        }
        uploadImage();
    }

    private void uploadImage() {
        // Starts from the licence path so that upImagePath has a value even if type matches no
        // branch.
        String upImagePath = this.companyImagePath;
        if (this.type == TYPE_COMPANY) {
            upImagePath = this.companyImagePath;
        } else if (this.type == TYPE_IDCARD1) {
            upImagePath = this.idcard1ImagePath;
        } else if (this.type == TYPE_IDCARD2) {
            upImagePath = this.idcard2ImagePath;
        }
        showProgressDialog("正在上传,请稍后");
        CompanyAuthActivity.MyUpCompletionHandler completionHandler = new CompanyAuthActivity.MyUpCompletionHandler();
        CompanyAuthActivity.MyUpProgressHandler progressHandler = new CompanyAuthActivity.MyUpProgressHandler();
        // The stored object name is this folder prefix plus a generated file name; that name comes
        // back as key in the completion handler and becomes the value submitted.
        String imgName = "upload/companyAuth/" + AppContext.createFileName();
        // The upload token is read from preferences; if it is stale, the completion handler's
        // failure branch can detect it and call LoginUtil.onTokenExpired.
        MyApplication.getUploadManager().put(new File(upImagePath), imgName, AppPreferenceStore.getUploadToken(),
                completionHandler, new UploadOptions(null, null, false, progressHandler, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // The upload library polls this signal; once the activity is finishing, it
                        // closes the progress dialog and reports cancellation, so no further
                        // callbacks touch a closing screen.
                        if (isFinishing()) {
                            closeProgressDialog();
                            return true;
                        }
                        return false;
                    }
                }));
    }

    private void submitCompanyAuth() {
        // The checks run in a fixed order (licence, ID front, ID back, name), and only the first
        // missing item is reported. The name is trimmed first, so a name of only spaces counts as
        // empty.
        if (TextUtils.isEmpty(companyImageKey)) {
            ToastUtil.show("请先上传营业执照");
            return;
        }
        if (TextUtils.isEmpty(idcard1ImageKey)) {
            ToastUtil.show("请先上传法人身份证正面");
            return;
        }
        if (TextUtils.isEmpty(idcard2ImageKey)) {
            ToastUtil.show("请先上传法人身份证反面");
            return;
        }
        String name = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请输入公司名称");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("image", companyImageKey);
        params.put("idcard1", idcard1ImageKey);
        params.put("idcard2", idcard2ImageKey);
        params.put("companyName", name);
        OkGo.<String>post(MyApplication.baseUrl + "submitCompanyAuth.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(int result, String msg, JSONObject json, String resultJson) throws Exception {
                        // On success the form is locked the same way as state "2" in loadData,
                        // without reloading from the server.
                        if (result == 1) {
                            lUploadCompany.setOnClickListener(null);
                            lUploadIdcard1.setOnClickListener(null);
                            lUploadIdcard2.setOnClickListener(null);
                            ivCompanyCenter.setVisibility(View.GONE);
                            ivIdcard1Center.setVisibility(View.GONE);
                            ivIdcard2Center.setVisibility(View.GONE);
                            edtName.setEnabled(false);

                            btnAudit.setVisibility(View.GONE);
                            tvState.setVisibility(View.VISIBLE);
                            tvState.setText("已提交资料认证，请耐心等待系统审核。");
                        }
                        // Runs whatever the result, so the server message is shown both on success
                        // and on refusal.
                        showAlertDialog(msg);
                    }
                });
    }

    /**
     * Receives the upload result and stores the key only when the response JSON has result equal
     * to "success". For example, with type 1 the key goes to idcard1ImageKey and the ID front
     * preview is reloaded from the local file.
     */
    public class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, final ResponseInfo info, final JSONObject resultObject) {
            // All work is posted through baseHandler before it touches views or fields; the
            // progress dialog closes first on every outcome.
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                    try {
                        // A null response, a missing result field or any other value goes to the
                        // failure branch, and the slot's previous key is kept.
                        if (resultObject != null && !resultObject.isNull("result")
                                && TextUtils.equals("success", resultObject.getString("result"))) {

                            if (CompanyAuthActivity.this.type == TYPE_COMPANY) {
                                companyImageKey = key;
                                ImageLoader.getInstance().displayImage("file://" + companyImagePath, ivCompany, ImageOptions.displayOptions);
                                ivCompanyCenter.setVisibility(View.GONE);
                            } else if (CompanyAuthActivity.this.type == TYPE_IDCARD1) {
                                idcard1ImageKey = key;
                                ImageLoader.getInstance().displayImage("file://" + idcard1ImagePath, ivIdcard1, ImageOptions.displayOptions);
                                ivIdcard1Center.setVisibility(View.GONE);
                            } else if (CompanyAuthActivity.this.type == TYPE_IDCARD2) {
                                idcard2ImageKey = key;
                                ImageLoader.getInstance().displayImage("file://" + idcard2ImagePath, ivIdcard2, ImageOptions.displayOptions);
                                ivIdcard2Center.setVisibility(View.GONE);
                            }
                            ToastUtil.show("上传图片成功！");
                        } else {
                            showAlertDialog("上传图片失败，请重试！");
                            // Failure text containing "expired" in the response, or "no token" in
                            // the response info, is treated as a lost login. Other failures only
                            // show the retry dialog.
                            if (resultObject != null && resultObject.toString().contains("expired")) {
                                LoginUtil.onTokenExpired();
                            } else if (info != null && info.toString().contains("no token")) {
                                LoginUtil.onTokenExpired();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Passed into the upload options, but its progress callback is empty, so only the spinner
     * dialog shows that an upload is running.
     */
    public class MyUpProgressHandler implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
        }
    }
}
