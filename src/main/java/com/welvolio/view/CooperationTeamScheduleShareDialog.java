/*
 * Bottom popup for sharing a team schedule in four ways: saving a server-rendered image to the
 * gallery, or opening a SharePopupWindow with one of three links derived from one share URL. The
 * constructor precomputes those links. The save button runs a chain of callbacks: a storage
 * permission request, a POST that asks the server for the image, a download of that image into the
 * app image directory, a media scan, a notice dialog and finally a POST that records the share.
 * Every network call is tagged with the activity. The three share buttons differ only in which
 * link they pass.
 */
package com.welvolio.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CooperationTeamScheduleShareDialog extends BottomPushPopupWindow<Void> {
    /**
     * Request parameters for the image generation call; teamId is also the shareId of the share
     * record and is handed to each share popup.
     */
    private String teamId,scheduleDate;
    private int time;
    /**
     * shareUrl is used as given by the QQ button, shareUrlJy by the friend button and
     * shareUrlJyPrice by the friend-circle button.
     */
    private String shareLogo,shareUrl,shareTitle,shareUrlJy,shareUrlJyPrice;
    private Activity mActiviey;

    public CooperationTeamScheduleShareDialog(Context context, Activity mActiviey, String teamId, String scheduleDate, int time, String shareLogo, String shareTitle, String shareUrl) {
        super(context, null);
        this.mActiviey=mActiviey;
        this.teamId=teamId;
        this.scheduleDate=scheduleDate;
        this.time=time;
        this.shareLogo=shareLogo;
        this.shareUrl=shareUrl;
        this.shareTitle=shareTitle;
        // The jy flag is joined with '&' when the URL already has a query and with '?' otherwise,
        // e.g. "team.html" becomes "team.html?jy=1" and "team.html?id=7" becomes
        // "team.html?id=7&jy=1".
        this.shareUrlJy=shareUrl;
        if(!TextUtils.isEmpty(shareUrl)){
            if(shareUrl.contains("?")){
                shareUrlJy+="&";
            }else{
                shareUrlJy+="?";
            }
            shareUrlJy+="jy=1";
        }
        // Builds on the jy link, so price is always joined with '&', e.g.
        // "team.html?jy=1&price=1". For a null or empty shareUrl neither flag is added and all
        // three links equal shareUrl.
        this.shareUrlJyPrice=shareUrlJy;
        if(!TextUtils.isEmpty(shareUrl)){
            shareUrlJyPrice+="&price=1";
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View generateCustomView(Void i) {
        final View view = View.inflate(context, R.layout.dialog_activity_team_schedule_share, null);
        view.findViewById(R.id.rl_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is requested first because the downloaded image is written to a
                // file; no server call is made until onGranted runs.
                XXPermissions.with(mActiviey)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                HttpParams params = new HttpParams();
                                params.put("teamId", teamId);
                                params.put("scheduleDate", scheduleDate);
                                params.put("time", time);

                                // The progress callback shows the given message while the server
                                // renders the image; teamId, scheduleDate and time choose the
                                // schedule.
                                OkGo.<String>post(MyApplication.baseUrl + "teamTeamSearchScheduleImage.do").tag(mActiviey).params(params).execute(new ProgressJsonCallback(mActiviey,"正在生成图片") {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject json, String otherJson) throws Exception {
                                        // The popup closes as soon as the image URL arrives,
                                        // before the download, so the rest of the chain uses only
                                        // the activity as context.
                                        dismiss();

                                        final String imgeUrl = json.getString("image");
                                        // The file name is the text after the last '/', e.g.
                                        // ".../img/s1.png" gives "s1.png"; a URL with no '/' is
                                        // used whole because lastIndexOf returns -1 and the start
                                        // index becomes 0.
                                        String imageName = imgeUrl.substring(imgeUrl.lastIndexOf("/") + 1, imgeUrl.length());
                                        //创建文件夹
                                        File sdPicDir = new File(MyApplication.getImageDir());
                                        if (!sdPicDir.exists()) {
                                            sdPicDir.mkdirs();
                                        }
                                        //创建图片文件
                                        File materialPicDir = new File(sdPicDir , imageName);
                                        final String materialPicPath = materialPicDir.getAbsolutePath();
                                        if (!materialPicDir.getParentFile().exists()) {
                                            materialPicDir.getParentFile().mkdirs();
                                        }
                                        // An empty file is created up front; FileCallback is then
                                        // given the same folder and name, so the download is
                                        // written to that file.
                                        materialPicDir.createNewFile();

                                        OkGo.<File>get(imgeUrl).tag(mActiviey).execute(new FileCallback(materialPicDir.getParentFile().getAbsolutePath(), materialPicDir.getName()) {
                                            @Override
                                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                                            }

                                            @Override
                                            public void onSuccess(File file, Call call, Response response) {
                                                // Scanning the saved path lets the gallery list the
                                                // new image, which the following notice tells the
                                                // user to share from.
                                                MediaScannerConnection.scanFile(mActiviey,
                                                        new String[] { materialPicPath }, null, null);

                                                // The confirm handler does nothing itself; the
                                                // notice only informs.
                                                new AlertDialog(mActiviey).builder()
                                                        .setTitle("提示")
                                                        .setMsg("图片已保存到本地相册，打开微信/QQ直接分享！")
                                                        .setPositiveButton("确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                            }
                                                        }).show();

                                                // The share is recorded only after the download
                                                // succeeds, with type "5" and the team id as
                                                // shareId, and the reply is ignored.
                                                HttpParams params = new HttpParams();
                                                params.put("shareId", teamId);
                                                params.put("type", "5");
                                                OkGo.<String>post(MyApplication.baseUrl + "shareRecord.do").tag(mActiviey).params(params).execute(new JsonCallback() {
                                                    @Override
                                                    public void onSuccess(int code, String msg, JSONObject json, String otherJson) throws Exception {

                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                // never is true when the user chose not to be asked again, so
                                // instead of asking again the app opens the permission settings
                                // page.
                                if (never) {
                                    ToastUtil.showWarning("存儲权限被永久拒绝授权，请手动授予权限");
                                    // 永久拒绝时跳转到权限设置页面
                                    XXPermissions.startPermissionActivity(mActiviey, permissions);
                                } else {
                                    ToastUtil.showWarning("获取权限失败");
                                }
                            }
                        });

            }
        });
        view.findViewById(R.id.rl_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The share buttons pass the activity as both context arguments and null as the
                // second text argument.
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mActiviey, mActiviey, shareTitle, null, shareLogo, shareUrlJy, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                // Marks the share as a team schedule share for teamId; the three share buttons set
                // the same flag.
                sharePopupWindow.setTeamHomeScheduleShare(true,teamId);
                sharePopupWindow.show(mActiviey);
            }
        });
        view.findViewById(R.id.rl_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mActiviey, mActiviey, shareTitle, null, shareLogo, shareUrlJyPrice, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                sharePopupWindow.setTeamHomeScheduleShare(true,teamId);
                sharePopupWindow.show(mActiviey);

            }
        });
        view.findViewById(R.id.rl_QQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SharePopupWindow sharePopupWindow = new SharePopupWindow(mActiviey, mActiviey, shareTitle, null, shareLogo, shareUrl, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
                sharePopupWindow.setTeamHomeScheduleShare(true,teamId);
                sharePopupWindow.show(mActiviey);

            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
