/*
 * Shows one respondent's questionnaire answers and lets the user export them as a spreadsheet to
 * share. onCreate reads wenJuanUserId and calls loadData. Its reply fills the date, name, role
 * icon and question list, and only then wires the export button. Export goes through a permission
 * explanation dialog and XXPermissions. exportExcel then asks the server for a file name and
 * download url, downloads the file into the wenjuan folder under the app storage path and opens a
 * share chooser for it. The EasyPermissions callbacks also lead to exportExcel when request code
 * 10002 or 10003 is granted.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.ContentAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class WenJuanUserDetailActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private EditText edtMarryDate;
    private EditText edtMarryName;
    private ImageView ivXinLang;
    private ImageView ivXinNiang;
    private LinearListView listView;
    private TextView tvExport;

    private ContentAdapter adapter;
    private List<Map<String, String>> listData = new ArrayList<>();

    private String wenJuanUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjuan_user_detail);
        setTitleMessage("问卷详情");
        setBackButton();

        wenJuanUserId = getIntent().getStringExtra("wenJuanUserId");

        adapter = new ContentAdapter(this);
        listView.setAdapter(adapter);
        listView.setDivider(-1);

        loadData();
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        // The respondent is identified to the server only by the wenJuanUserId taken from the
        // intent.
        params.put("wenJuanUserId", wenJuanUserId);
        OkGo.<String>post(MyApplication.baseUrl + "wenJuanUserDetail.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int retcode, String retmsg, JSONObject data, String retextra) throws Exception {

                        edtMarryDate.setText(data.getString("marryDate"));
                        edtMarryName.setText(data.getString("name"));

                        // Role 1 highlights the first icon; any other value, such as 2, highlights
                        // the second, and the icon that is not chosen keeps its layout image.
                        int marryRole = data.getInt("marryRole");
                        if (marryRole == 1) {
                            ivXinLang.setImageResource(R.drawable.bt_anniu_huang_2x);
                        } else {
                            ivXinNiang.setImageResource(R.drawable.bt_anniu_huang_2x);
                        }

                        // questions is a JSON array stored as a string; JsonUtils turns each
                        // object into a string map for ContentAdapter, and notifyChange is called
                        // on listView once the items are set.
                        JSONArray questionsArray = new JSONArray(data.getString("questions"));
                        adapter.setItems(JsonUtils.jsonArrayToMapList(questionsArray));
                        listView.notifyChange();

                        // The export button gets its listener only after this reply has been
                        // handled, so it has no handler from this code before the data arrives.
                        tvExport.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // If storage permission is already held, export runs at once;
                                // otherwise the explanation dialog comes first, only its positive
                                // button goes on to export, and the negative button's handler is
                                // empty.
                                if (EasyPermissions.hasPermissions(WenJuanUserDetailActivity.this, perms)) {
                                    export();
                                } else {
                                    new AlertDialog(WenJuanUserDetailActivity.this).builder()
                                            .setTitle("存储权限说明").setTitleSize(14)
                                            .setMsg("用于实现您保存问卷Excel、线客服/私聊-图片、发布作品-图片等功能")
                                            .setMsgSize(12)
                                            .setPositiveButton("允许", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    export();
                                                }
                                            }).setNegativeButton("禁止", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Export always goes through an XXPermissions request for the storage group, even when
     * EasyPermissions already reported the permission as held; the spreadsheet is fetched only
     * from onGranted.
     */
    private void export() {
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        exportExcel();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // never means further prompts are blocked, so the system permission
                        // settings page is opened for these permissions; an ordinary denial only
                        // shows a toast.
                        if (never) {
                            ToastUtil.show("存储权限被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(WenJuanUserDetailActivity.this, permissions);
                        } else {
                            ToastUtil.show("获取权限失败");
                        }
                    }
                });
    }

    /**
     * Works in two steps: the server request returns saveExcelName and excelUrl, then the file at
     * excelUrl is downloaded under that name and shared.
     */
    private void exportExcel() {
        HttpParams params = new HttpParams();
        params.put("wenJuanUserId", wenJuanUserId);
        OkGo.<String>post(MyApplication.baseUrl + "wenJuanExportExcel.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "正在导出") {
                    @Override
                    public void onSuccess(int retcode, String retmsg, JSONObject data, String retextra) throws Exception {
                        // The success toast appears as soon as the server answers, before the
                        // download has even started.
                        ToastUtil.show("导出成功！");

                        String saveExcelName = data.getString("saveExcelName");
                        String excelUrl = data.getString("excelUrl");

                        // Both paths are built by plain string concatenation onto getStoragePath,
                        // with no separator added before wenjuan/.
                        final File excelDir = new File(MyApplication.getStoragePath() + "wenjuan/");
                        final File excel = new File(MyApplication.getStoragePath() + "wenjuan/" + saveExcelName);
                        // Canonical paths resolve .. segments and links; a trailing separator is
                        // added to the folder path so that a sibling such as wenjuanX is not taken
                        // as lying inside wenjuan.
                        String excelDirPath = excelDir.getCanonicalPath();
                        if (!excelDirPath.endsWith(File.separator)) {
                            excelDirPath = excelDirPath + File.separator;
                        }
                        // The file must resolve inside the wenjuan folder; for example, a
                        // saveExcelName of ../a.xlsx resolves outside it, and the method returns
                        // with no download and no message.
                        if (!excel.getCanonicalPath().startsWith(excelDirPath)) {
                            return;
                        }
                        // Any earlier file with the same name is deleted and the folder is created
                        // if it is missing, then an empty file is created for the download to
                        // write into.
                        if (excel.exists()) {
                            excel.delete();
                        }
                        if (!excel.getParentFile().exists()) {
                            excel.getParentFile().mkdirs();
                        }
                        excel.createNewFile();
                        // FileCallback receives the folder and the file name separately, both
                        // taken from the checked file, so the download lands at the location that
                        // passed the check above.
                        OkGo.<File>get(excelUrl).tag(WenJuanUserDetailActivity.this)
                                .execute(new FileCallback(excel.getParentFile().getAbsolutePath(), excel.getName()) {
                                    @Override
                                    public void onSuccess(final File file, Call call, Response response) {
                                        // The share intent is built and started in a Runnable
                                        // posted to baseHandler, not inside the download callback
                                        // itself.
                                        baseHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                // The authority must match a FileProvider declared
                                                // for the app; getUri chooses a content or file Uri
                                                // according to the API level.
                                                Uri imageUri = getUri(WenJuanUserDetailActivity.this, "com.welvolio.provider", file);
                                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                                intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

                                                final String title = "分享新人问卷";
                                                Intent shareIntent = Intent.createChooser(intent, title);
                                                // The chooser starts only when some app can handle
                                                // the send intent; if none can, nothing happens and
                                                // no message is shown.
                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                    startActivity(shareIntent);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                    }
                                });
                    }
                });
    }

    /**
     * From Android 7 (API 24) a FileProvider content Uri is returned, and older versions get a
     * plain file Uri; the FileProvider branch throws IllegalArgumentException for a file outside
     * the provider's configured paths.
     */
    public static Uri getUri(Context context, String authority, File file) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 适配安卓7
            imageUri = FileProvider.getUriForFile(context, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Codes 10003 and 10002 are handled the same way: showPermissionDialog is called only when
        // some permission is permanently denied, while other codes and ordinary denials are
        // ignored.
        if (requestCode == 10003) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请文件读取权限！", 10003);
            }
        } else if (requestCode == 10002) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请文件读取权限！", 10002);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Either code goes straight to exportExcel and skips the XXPermissions step that export
        // performs.
        if (requestCode == 10003) {
            exportExcel();
        } else if (requestCode == 10002) {
            exportExcel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied above on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
