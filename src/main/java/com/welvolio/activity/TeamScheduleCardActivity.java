/*
 * Generates a team schedule card image for one month on the server, downloads it into the app's
 * image directory and shows it in a zoomable view, then offers a share menu. onCreate sets the
 * month to now, starts the animated loading text and asks for storage access. A grant, or either
 * month button, calls loadData. loadData posts the team id and month, then downloads the returned
 * image URL to a local file whose path it keeps in imagePath, which the share popup reads later.
 * currentDate, imagePath and the timeRunnable posted on baseHandler are shared across these steps.
 */
package com.welvolio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.MyPhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class TeamScheduleCardActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private Button btnBeforeMonth;
    private Button btnNextMonth;
    private TextView tvLoad;
    private RelativeLayout lImage;
    private RelativeLayout rlImage;

    /**
     * Month being shown. It is null until onCreate sets it, and loadData formats it, so loadData
     * must not run before onCreate. The month buttons move it one month at a time.
     */
    private Date currentDate = null;

    /**
     * Formats both the request's month parameter and the title: a four-digit year and a
     * zero-padded two-digit month joined by a hyphen, so the third month gives "03".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * Asks the server to build the card for currentDate's month and the stored team id. The read
     * and write timeouts are 5 * 60 * 1000 = 300000 ms, which is five minutes each.
     */
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        params.put("month", dateFormat.format(currentDate));
        OkGo.<String>post(MyApplication.baseUrl + "generateTeamScheduleCard.do").tag(this).params(params).readTimeOut(5 * 60 * 1000)
                .writeTimeOut(5 * 60 * 1000).execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
            }

            @Override
            public void onBefore(BaseRequest request) {
                // Before the request starts, hides the image area and shows the loading text. The
                // ticking dots in that text come from timeRunnable.
                super.onBefore(request);
                lImage.setVisibility(View.GONE);
                tvLoad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String s) {
                // On failure, shows the error, restores the image area and stops the loading
                // animation by removing timeRunnable from baseHandler.
                super.onError(s);
                showAlertDialog(s);
                tvLoad.setVisibility(View.GONE);
                lImage.setVisibility(View.VISIBLE);
                baseHandler.removeCallbacks(timeRunnable);
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
                // Only code 1 is handled. Any other code leaves the loading text showing and the
                // image area hidden.
                if (code == 1) {
                    String imageUrl = data.getString("imageUrl");
                    // Takes the last path segment of the URL as the local file name, e.g.
                    // "cards/team/card.png" gives "card.png". A URL without '/' yields the whole
                    // string, because lastIndexOf returns -1 and the substring starts at 0.
                    String filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                    File dir = new File(MyApplication.getImageDir());
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    final File dest = new File(dir, filename);
                    // imagePath is set before the download starts, so it names the file from the
                    // most recent code-1 response. The media scan, the image display and the share
                    // popup all read it.
                    imagePath = dest.getAbsolutePath();
                    if (!dest.getParentFile().exists()) {
                        dest.getParentFile().mkdirs();
                    }
                    // Creates an empty file up front. FileCallback then writes the download into
                    // the same directory under the same name.
                    dest.createNewFile();
                    // Downloads the image into dest's parent directory under dest's name, so the
                    // result lands at imagePath.
                    OkGo.<File>get(imageUrl).tag(TeamScheduleCardActivity.this).execute(new FileCallback(dest.getParentFile().getAbsolutePath(), dest.getName()) {
                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        }

                        @Override
                        public void onSuccess(final File file, Call call, Response response) {
                            // Registers the saved image with the media scanner so it appears in
                            // the device's media collections.
                            MediaScannerConnection.scanFile(TeamScheduleCardActivity.this, new String[]{imagePath}, null, null);
                            tvLoad.setVisibility(View.GONE);
                            lImage.setVisibility(View.VISIBLE);
                            // A new MyPhotoView is added on every successful load, including each
                            // month switch, after the previous one is removed from rlImage.
                            rlImage.removeAllViews();
                            final MyPhotoView photoView = new MyPhotoView(rlImage.getContext());
                            photoView.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            rlImage.addView(photoView);
                            String imageUri = "file://" + imagePath;
                            ImageLoader.getInstance().displayImage(imageUri, photoView,
                                    ImageOptions.defaultOptions, new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String uri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String uri, View view,
                                                                    FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String uri, View view,
                                                                      Bitmap bitmap) {
                                            // tall images are aligned to the top and scaled to the view's width
                                            if (bitmap.getHeight() / bitmap.getWidth() >= 2) {
                                                photoView.setScaleType(ImageView.ScaleType.FIT_START);
                                                Matrix m = photoView.getDisplayMatrix();
                                                // s is the width the bitmap would take if its height
                                                // were fitted to the view's height, and scale widens
                                                // that to the view's width. The 1.f factor makes the
                                                // expression float. Example: a 1000 x 3000 bitmap in
                                                // a 1080 x 1920 view gives s = 1000 * 1920 / 3000 =
                                                // 640, so scale = 1080 / 640 = 1.6875.
                                                float s = bitmap.getWidth()
                                                        * 1.f
                                                        * photoView.getHeight()
                                                        / bitmap.getHeight();
                                                float scale = photoView.getWidth() / s;
                                                // Matrix.setScale replaces whatever the display
                                                // matrix held with a pure scale, dropping any
                                                // translation it had.
                                                m.setScale(scale, scale);
                                                photoView.setDisplayMatrix(m);
                                            }
                                            // Shows the saved file's path in a toast after each
                                            // image that finishes displaying.
                                            ToastUtil.show("图片保存路径：" + file.getAbsolutePath());
                                            // The tip dialog appears while the stored count is
                                            // below 1. Only the negative button stores 1, which
                                            // stops the dialog on later loads. The positive
                                            // button's handler is empty.
                                            if (AppPreferenceStore.getTeamScheduleCardCount() < 1) {
                                                new AlertDialog(TeamScheduleCardActivity.this)
                                                        .builder()
                                                        .setTitle("提示")
                                                        .setMsg("超级档期卡图片已经保存到本地，直接打开微信或QQ分享档期卡会更加清晰！")
                                                        .setPositiveButton("确定",
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            View v) {

                                                                    }
                                                                })
                                                        .setNegativeButton(
                                                                "不再提醒",
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(
                                                                            View v) {
                                                                        AppPreferenceStore
                                                                                .setTeamScheduleCardCount(1);
                                                                    }
                                                                }).show();
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String uri, View view) {

                                        }
                                    });
                            // The share title button is installed only after a download succeeds,
                            // so the share popup opens with imagePath already set.
                            setTitleButton("分享", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SharePopupWindow(TeamScheduleCardActivity.this).show(TeamScheduleCardActivity.this);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * EasyPermissions calls this through onRequestPermissionsResult. For codes 10003 and 10002 it
     * shows a settings prompt only when some permission was permanently denied. A plain denial or
     * any other code does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(requestCode==10003&&EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            showPermissionDialog("请打开相机和文件读取权限！", 10003);
        }else if(requestCode==10002&&EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            showPermissionDialog("请打开相册和文件读取权限！", 10002);
        }
    }

    /**
     * Both known request codes reload the card. Any other code is ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if(requestCode==10003){
            loadData();
        }else if(requestCode==10002){
            loadData();
        }
    }

    /**
     * Forwards the result to EasyPermissions, which calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Dot count for the loading text. It cycles 1, 2, 3 and then back to 1.
     */
    private int index = 1;
    /**
     * Animates the loading text once a second. With index 1, 2 and 3 it appends one, two and three
     * dots, then wraps. It reposts itself through baseHandler, so it keeps running until
     * removeCallbacks is called in onError or onDestroy.
     */
    class TimeRunnable implements Runnable {
        @Override
        public void run() {
            String str = "正在生成团队超级档期卡";
            for (int j = 0; j < index; j++) {
                str += ".";
            }
            tvLoad.setText(str);
            index++;
            if (index > 3) {
                index = 1;
            }
            // Reposts the timeRunnable field rather than this. removeCallbacks(timeRunnable) stops
            // the loop as long as the field holds this instance.
            baseHandler.postDelayed(timeRunnable, 1000);
        }
    }

    TimeRunnable timeRunnable;

    MyPhotoView photoView = null;

    /**
     * Absolute path of the latest card file. It stays empty until loadData gets a code-1 response.
     */
    private String imagePath = "";

    /**
     * Bottom popup with four actions. Two share the local image through ShareHelper and report a
     * share count, one sends the file name to the server, and one only closes. Every action
     * dismisses the popup first.
     */
    public class SharePopupWindow extends BottomPushPopupWindow<Void> {

        public SharePopupWindow(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void v) {
            View view = View.inflate(context, R.layout.pop_share_schedule_card_team, null);
            view.findViewById(R.id.tvTimeline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ShareHelper.shareImageToTimeline(getApplicationContext(), imagePath, new ShareHelper.ShareCallback() {
                        @Override
                        public void start() {
                            HttpParams param = new HttpParams();
                            // When the share starts, reports it to the server with type "1". The
                            // response is ignored.
                            param.put("type", "1");
                            OkGo.<String>post(MyApplication.baseUrl + "scheduleCardTeamShareCount.do").tag(TeamScheduleCardActivity.this).params(param).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
                                }
                            });
                        }

                        @Override
                        public void success() {

                        }
                    });
                }
            });
            view.findViewById(R.id.tvSession).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ShareHelper.shareImageToSession(getApplicationContext(), imagePath, new ShareHelper.ShareCallback() {
                        @Override
                        public void start() {
                            HttpParams param = new HttpParams();
                            // Same report as the timeline share, but with type "2".
                            param.put("type", "2");
                            OkGo.<String>post(MyApplication.baseUrl + "scheduleCardTeamShareCount.do").tag(TeamScheduleCardActivity.this).params(param).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
                                }
                            });
                        }

                        @Override
                        public void success() {

                        }
                    });
                }
            });
            view.findViewById(R.id.tvTeam).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    HttpParams param = new HttpParams();
                    // Sends only the file name, the text after the last '/' of imagePath, e.g.
                    // "images/card.png" gives "card.png".
                    param.put("imageName", imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length()));
                    OkGo.<String>post(MyApplication.baseUrl + "scheduleCardTeamShareHunyuCycle.do").tag(TeamScheduleCardActivity.this).params(param).execute(new ProgressJsonCallback(TeamScheduleCardActivity.this, "提交数据") {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject data, String rawData) throws Exception {
                            // Shows the server's message whatever code it returned.
                            showAlertDialog(msg);
                        }
                    });
                }
            });
            view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_card);
        setBackButton();
        // The loading animation starts before permission is asked, so the dots tick while the
        // request is pending.
        timeRunnable = new TimeRunnable();
        baseHandler.post(timeRunnable);

        // Must be set before the permission request, because a grant calls loadData, which formats
        // this date.
        currentDate = new Date();
        setTitleMessage(dateFormat.format(currentDate) + "团队超级档期卡");

        btnBeforeMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        // Requests the storage permission group. onGranted calls loadData whatever the all flag
        // says, so a partial grant still loads. A permanent denial opens the app's permission
        // settings page.
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                loadData();
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                if (never) {
                    ToastUtil.show("存储权限被永久拒绝授权，请手动授予权限");
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.startPermissionActivity(TeamScheduleCardActivity.this, permissions);
                } else {
                    ToastUtil.show("获取权限失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting loading animation before teardown, so the handler no longer
        // updates tvLoad.
        baseHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnBeforeMonth) {
            currentDate = DateUtil.addMonths(currentDate, -1);
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
            int year = currentDate.getYear() + 1900;
            // A step that lands in 2015 or earlier is reversed, and a dialog names the restored
            // month as the limit. This makes the first month of 2016 the earliest month that can
            // be reached.
            if (year <= 2015) {
                currentDate = DateUtil.addMonths(currentDate, 1);
                showAlertDialog("不能生成" + dateFormat.format(currentDate) + "之前的档期卡");
                return;
            }
            setTitleMessage(dateFormat.format(currentDate) + "团队超级档期卡");
            loadData();
        } else if (view.getId() == R.id.btnNextMonth) {
            // Moving forward has no upper limit.
            currentDate = DateUtil.addMonths(currentDate, 1);
            int year = currentDate.getYear() + 1900;
            setTitleMessage(dateFormat.format(currentDate) + "团队超级档期卡");
            loadData();
        }
    }
}
