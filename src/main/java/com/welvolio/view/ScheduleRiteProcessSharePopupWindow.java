/*
 * Shows a bottom popup with two ways to share a schedule's rite process. One button shares a web
 * page built from the values given to setShareData. The other asks the server for a rendered
 * image, saves it to the app's image folder, registers it with the media scanner and tells the
 * user it is in the album. setShareData must run before either button is tapped, because both read
 * the fields it fills and those fields are null until then.
 */
package com.welvolio.view;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 沟通流程表|仪式流程的分享弹窗
 */
public class ScheduleRiteProcessSharePopupWindow extends BottomPushPopupWindow<Void> {
    /**
     * Contents of the web page share, copied from the map keys image, title, desc and url. A
     * missing key leaves its field null.
     */
    private String image, title, desc, url;
    private String scheduleId;
    private String imagePath;

    public ScheduleRiteProcessSharePopupWindow(Context context) {
        super(context, null);
    }

    @Override
    protected View generateCustomView(Void obj) {
        View view = View.inflate(context, R.layout.popup_schedule_rite_process_share, null);
        view.findViewById(2131232222).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both share callbacks are empty, so the start or success of sharing has no
                // visible effect here.
                ShareHelper.shareWebpageToSession(context, image, title, desc, url, new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                });
            }
        });
        view.findViewById(2131231851).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                final HttpParams params = new HttpParams();
                params.put("scheduleId", scheduleId);
                // Read and write timeouts of 90000 ms give the image request up to 90 seconds each
                // way.
                PostRequest request = OkGo.post(MyApplication.baseUrl + "getScheduleRiteProcessShareImage.do")
                        .tag(context).params(params).readTimeOut(90000).writeTimeOut(90000);
                request.execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        ToastUtil.show("正在生成图片，请稍后");
                    }

                    @Override
                    public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                        if (code == 1) {
                            String imageUrl = result.getString("image");
                            // The local file name is the URL's last path segment, so a URL ending
                            // in /poster/abc.png is saved as abc.png. If the URL has no slash,
                            // lastIndexOf returns -1 and the whole string is used.
                            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
                            final File destFile = new File(MyApplication.getImageDir());
                            if (!destFile.exists()) {
                                destFile.mkdirs();
                            }
                            File imageFile = new File(destFile, fileName);
                            // The path is stored on the instance so the download callback can hand
                            // the same path to the media scanner. A second request made before the
                            // first finishes overwrites it.
                            ScheduleRiteProcessSharePopupWindow.this.imagePath = imageFile.getAbsolutePath();
                            // Any file with the same name from an earlier download is deleted, and
                            // an empty file is created in its place before the download writes to
                            // it.
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            if (!imageFile.getParentFile().exists()) {
                                imageFile.getParentFile().mkdirs();
                            }
                            imageFile.createNewFile();

                            OkGo.get(imageUrl).tag(ScheduleRiteProcessSharePopupWindow.this.context).execute(new FileCallback(imageFile.getParentFile().getAbsolutePath(), imageFile.getName()) {
                                @Override
                                public void onSuccess(File file, Call call, Response response) {
                                    Context context = ScheduleRiteProcessSharePopupWindow.this.context;
                                    // Scanning the saved path makes the image appear in the device
                                    // gallery, which the dialog that follows tells the user about.
                                    MediaScannerConnection.scanFile(context, new String[]{ScheduleRiteProcessSharePopupWindow.this.imagePath}, null, null);
                                    new AlertDialog(context).builder().setTitle("提示").setMsg("仪式流程表" + "图片已保存到本地相册，打开微信选择图片直接发送给好友！")
                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            }).show();
                                }

                                @Override
                                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                                }
                            });
                        } else {
                            // Any code other than 1 toasts the server message, and no file is
                            // saved.
                            ToastUtil.show(msg);
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * Takes the web page share fields from paramsMap and the schedule id that is sent with the
     * image request. Call it before either button can be tapped.
     */
    public void setShareData(Map<String, String> paramsMap, String scheduleId) {
        image = paramsMap.get("image");
        title = paramsMap.get("title");
        desc = paramsMap.get("desc");
        url = paramsMap.get("url");
        this.scheduleId = scheduleId;
    }
}
