/*
 * Shows the user's generated schedule card and shares it through WeChat. On create, a
 * self-reposting runnable animates a loading text while loadData posts to
 * generateScheduleCard2.do; the reply gives the card image URL, which is shown scaled to screen
 * width, and optional mini program share info. Each image share sets shareType, passes a storage
 * permission check, downloads the image to local storage and then, by shareType, opens the share
 * popup or goes straight to moments or a friend chat. Every WeChat share start posts a share
 * record to the server, and an OK result from the settings screen regenerates the card.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ScheduleCardActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private Button btnSet;
    private int screenWidth;
    private int screenHeight;
    private TextView tvLoad;
    /**
     * Dot count for the loading text, cycled 1, 2, 3 by TimeRunnable.
     */
    private int index = 1;
    TimeRunnable timeRunnable;
    /**
     * URL of the generated card; stays empty until loadData succeeds, and the share paths refuse
     * to run while it is empty.
     */
    private String imageUrl = "";
    /**
     * Local file path of the downloaded card, set by downloadImageAndShare before the download
     * finishes and read by shareWeixin and shareWeixinCycle.
     */
    private String imagePath = "";
    private View lQQ;
    private View lQQZone;
    @ID("l_weixin")
    private View lWeiXin;
    @ID("l_week")
    private View lWeiXinCycle;
    private View lWeixinProgram;
    private ImageView rlImage;
    /**
     * Chooses what happens after the download: 0 opens SharePopupWindow, 1 shares to moments, 2
     * shares to a friend.
     */
    private int shareType = 0;
    /**
     * Filled only when the generate reply carries weixinProgramShareInfo; otherwise it keeps its
     * previous value, or null on first load.
     */
    private WeixinProgramShareInfo weixinProgramShareInfo;

    /**
     * Popup shown for shareType 0, letting the user pick moments or a friend chat after the image
     * has already been downloaded.
     */
    public class SharePopupWindow extends BottomPushPopupWindow<Void> {

        public SharePopupWindow(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void content) {
            View view = View.inflate(context, R.layout.scheduleshare_layout, null);

            view.findViewById(R.id.l_week).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before sharing, so it is not left open behind the
                    // share screen.
                    dismiss();
                    shareWeixinCycle();
                }
            });
            view.findViewById(R.id.l_weixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    shareWeixin();
                }
            });

            return view;
        }
    }


    /**
     * Downloads imageUrl to scheduleCard/ under the app storage directory and shares only from the
     * success callback, so the share never reads a partly written file.
     */
    private void downloadImageAndShare() {
        // Takes the file name after the last slash, e.g. a/b/card.jpg gives card.jpg; with no
        // slash lastIndexOf is -1 and the whole URL becomes the name.
        int index = imageUrl.lastIndexOf("/");
        String imgName = imageUrl.substring(index + 1, imageUrl.length());
        File file = new File(MyApplication.getStorageDir() + "scheduleCard/" + imgName);
        imagePath = file.getAbsolutePath();
        // A stale copy with the same name is removed so the download writes a fresh file.
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tagged with the activity, like every request here, so the requests can be grouped by
        // this screen.
        GetRequest request = OkGo.get(imageUrl).tag(this);
        request.execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {
            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showMessage("下载档期卡图片失败");
            }

            @Override
            public void onSuccess(File f, Call call, Response response) {
                // shareType is read when the download ends, so it reflects the last share button
                // pressed.
                if (shareType == 0) {
                    new SharePopupWindow(ScheduleCardActivity.this).show(ScheduleCardActivity.this);
                } else if (shareType == 1) {
                    shareWeixinCycle();
                } else if (shareType == 2) {
                    shareWeixin();
                }
            }
        });
    }

    /**
     * Asks for the storage group through XXPermissions and downloads only when every requested
     * permission is granted.
     */
    private void share() {
        if (!TextUtils.isEmpty(imageUrl)) {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            // A partial grant stops here with a toast instead of downloading.
                            if (!allGranted) {
                                ToastUtil.showMessage("获取部分权限成功，但部分权限未正常授予");
                                return;
                            }
                            downloadImageAndShare();
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            // After a permanent denial the app can no longer show the system
                            // prompt, so the user is sent to the app's permission settings.
                            if (doNotAskAgain) {
                                ToastUtil.showMessage("被永久拒绝授权，请手动授予权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(ScheduleCardActivity.this, permissions);
                            } else {
                                ToastUtil.showMessage("获取权限失败");
                            }
                        }
                    });

        } else {
            ToastUtil.showNotice("无档期卡生成，不能分享！");
        }
    }

    /**
     * If write storage is already granted it goes straight to share; otherwise it first shows an
     * explanation dialog, and only the positive button continues to the real permission request.
     */
    private void shareGrant(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            share();
        } else {
            new AlertDialog(this).builder()
                    .setTitle("存储权限说明").setTitleSize(14)
                    .setMsg("用于实现您分享档期卡、线客服/私聊-图片、发布作品-图片等功能").setMsgSize(12)
                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share();
                        }
                    })
                    .setNegativeButton("禁止", new View.OnClickListener() {
                        // The negative button does nothing, so nothing is requested or downloaded.
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }


    /**
     * Records a moments share: type "2" with shareId 1; the reply is ignored.
     */
    private void shareRecordWeixinCycle() {
        HttpParams params = new HttpParams();
        params.put("type", "2", new boolean[0]);
        params.put("shareId", 1, new boolean[0]);
        PostRequest request = OkGo.post(MyApplication.apiUrl + "shareRecord.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject obj, String result) throws Exception {

            }
        });
    }

    /**
     * Records a friend share: type "2" with shareId 2; used by both the image and mini program
     * friend shares.
     */
    private void shareRecordWeixinFirend() {
        HttpParams params = new HttpParams();
        params.put("type", "2", new boolean[0]);
        params.put("shareId", 2, new boolean[0]);
        PostRequest request = OkGo.post(MyApplication.apiUrl + "shareRecord.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject obj, String result) throws Exception {

            }
        });
    }

    /**
     * Sends the downloaded file at imagePath to a WeChat friend; the record is posted when the
     * share starts, not on success.
     */
    private void shareWeixin() {
        ShareHelper.shareImageToFriend(this, imagePath, new ShareHelper.ShareCallback() {
            @Override
            public void start() {
                shareRecordWeixinFirend();
            }

            @Override
            public void success() {

            }
        });
    }

    /**
     * Sends the downloaded file at imagePath to WeChat moments, recording the share as it starts.
     */
    private void shareWeixinCycle() {
        ShareHelper.shareImageToMoments(this, imagePath, new ShareHelper.ShareCallback() {
            @Override
            public void start() {
                shareRecordWeixinCycle();
            }

            @Override
            public void success() {

            }
        });
    }

    private void shareWeixinProgram() {
        // Needs share info with a non-empty share image; the mini program share does not use the
        // downloaded file, so no permission or download step comes before it.
        if(weixinProgramShareInfo == null || TextUtils.isEmpty(weixinProgramShareInfo.getShareImage())) {
            ToastUtil.showMessage("暂无法分享小程序");
            return;
        }
        ShareHelper.shareMiniProgram(this, weixinProgramShareInfo.getShareWebUrl(), weixinProgramShareInfo.getShareUrl(),
                weixinProgramShareInfo.getShareImage(),
                weixinProgramShareInfo.getShareTitle(),
                weixinProgramShareInfo.getShareDesc(), new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {
                        shareRecordWeixinFirend();
                    }

                    @Override
                    public void success() {

                    }
                });
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The request has no parameters of its own.
        HttpParams params = new HttpParams();
        PostRequest request = OkGo.post(MyApplication.apiUrl + "generateScheduleCard2.do").tag(this).params(params);
        // Read and write timeouts are 90000 ms, that is 90 seconds each.
        request.readTimeOut(90000).writeTimeOut(90000);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject obj, String result) throws Exception {
                // Only code 1 counts as a generated card; any other code shows the server message
                // and leaves imageUrl as it was.
                if(code == 1) {
                    if (!obj.isNull("weixinProgramShareInfo")) {
                        weixinProgramShareInfo = new WeixinProgramShareInfo(obj.getString("weixinProgramShareInfo"));
                    }
                    imageUrl = obj.getString("imageUrl");
                    tvLoad.setVisibility(View.GONE);
                    // The template hint is shown only once: the flag is stored as true before the
                    // dialog opens.
                    if (AppPreferenceStore.getBooleanPref("scheduleCardHint") == false) {
                        AppPreferenceStore.putBoolean("scheduleCardHint", true);
                        showAlertDialog("滑动到屏幕底部可进行档期卡模板设置！");
                    }
                    ImageLoader.getInstance().displayImage(imageUrl, rlImage, ImageOptions.displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Scales the view to the screen width and keeps the aspect ratio, e.g.
                            // a 750x1334 image on a 1080 px wide screen gives factor 1.44 and
                            // height 1920 after the int cast drops 1920.96.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlImage.getLayoutParams();
                            layoutParams.width = screenWidth;
                            layoutParams.height = (int) (loadedImage.getHeight() * (screenWidth * 1f / loadedImage.getWidth()));
                            rlImage.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                else {
                    ToastUtil.showMessage(msg);
                }
            }

            @Override
            public void onError(String msg) {
                // On failure the loading text is hidden and its animation runnable is removed so
                // it stops reposting.
                super.onError(msg);
                showAlertDialog(msg);
                tvLoad.setVisibility(View.GONE);
                baseHandler.removeCallbacks(timeRunnable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of RESULT_OK; the settings screen started with code 123 sets it after a
        // change, and the card is then regenerated.
        if (resultCode == -1) {
            if (requestCode == 123) {
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_set) {
            // Started for a result with code 123 so onActivityResult can reload the card on
            // return.
            startIntentForResult(ScheduleCardSetActivity.class, 123);
        }else if(v.getId() == R.id.l_week){
            // The in-page buttons skip the popup: 1 goes straight to moments and 2 to a friend
            // after the download.
            shareType = 1;
            shareGrant();
        }else if (v.getId() == R.id.l_weixin) {
            shareType = 2;
            shareGrant();
        }else if(v.getId() == R.id.l_weixin_program){
            // The mini program button needs a generated card, which is known once imageUrl has
            // been set by loadData.
            if(!TextUtils.isEmpty(imageUrl)){
                shareWeixinProgram();
            }else{
                ToastUtil.showNotice("无档期卡生成，不能分享！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_card_activity);
        setTitleMessage("我的档期卡");
        setBackButton();
        // Screen width is stored for scaling the card image in loadData.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The loading animation starts before loadData so the text changes while the card is
        // generated.
        timeRunnable = new TimeRunnable();
        baseHandler.post(timeRunnable);
        lWeiXinCycle.setOnClickListener(this);
        lWeiXin.setOnClickListener(this);
        lWeixinProgram.setOnClickListener(this);
        lQQ.setOnClickListener(this);
        lQQZone.setOnClickListener(this);
        // The title share button uses shareType 0, which ends in SharePopupWindow once the image
        // is downloaded.
        setTitleButton("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = 0;
                shareGrant();
            }
        });
        loadData();
    }

    @Override
    protected void onDestroy() {
        // TimeRunnable reposts itself every second, so it is removed here to stop it touching
        // tvLoad after the screen is gone.
        baseHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }

    /**
     * EasyPermissions path for request code 10001: a grant leads straight to the download.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if(requestCode == 10001){
            downloadImageAndShare();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial for 10001 shows a dialog that points the user to permission settings.
        if(requestCode == 10001){
            showPermissionDialog("未获得存储权限，无法下载档期卡，请前往权限管理设置！", 10001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Appends index dots to the loading text, then advances index, e.g. 3 gives three dots and
     * index wraps to 1.
     */
    class TimeRunnable implements Runnable {

        @Override
        public void run() {
            String str = "正在为您生成档期卡";
            for (int i = 0; i < index; i++) {
                str += ".";
            }
            tvLoad.setText(str);
            index++;
            if (index > 3) {
                index = 1;
            }
            // Reposts itself every 1000 ms until removed in onError or onDestroy.
            baseHandler.postDelayed(timeRunnable, 1000);
        }
    }

}
