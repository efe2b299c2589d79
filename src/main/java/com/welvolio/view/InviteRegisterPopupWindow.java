/*
 * A bottom-sliding popup that lets the user share an invite to register. Each button closes the
 * popup and then posts a request with empty parameters to a server endpoint under
 * MyApplication.baseUrl. On status 1 the JSON fields drive a ShareHelper share as a web page to a
 * chat session or to the timeline, and any other status shows the server's info text as a toast.
 * Every request is tagged with mActiviey, which is also passed to the callbacks and share calls,
 * so that activity has to be supplied through the two-argument constructor. Two further methods
 * download an invite image to share, or pick between a mini program and a web page.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class InviteRegisterPopupWindow extends BottomPushPopupWindow<Void> {


    /**
     * Host activity used as the request tag, as the progress callback's owner and as the context
     * for every share; it is set only by the two-argument constructor.
     */
    private Activity mActiviey;


    /**
     * Leaves mActiviey null, so every request and share started from this popup receives a null
     * activity.
     */
    public InviteRegisterPopupWindow(Context context) {
        super(context, null);

    }
    public InviteRegisterPopupWindow(Context context,Activity activity) {
        super(context, null);
        mActiviey=activity;

    }

    /**
     * Fetches an invite image URL, downloads that image into the app download directory, and
     * shares the saved file to the timeline.
     */
    private void inviteCycleRegister_backup() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getWeixinInviteCodeImage.do")
                .tag(mActiviey)
                .params(params)
                .execute(new ProgressJsonCallback(mActiviey, "获取数据") {
                    @Override
                    public void onSuccess(int status, String info, JSONObject data, String msg) throws Exception {
                        if (status == 1) {
                            String url = data.getString("image");
                            // Takes the text after the last slash as the local file name, e.g. a
                            // URL ending in "a/b/c.jpg" yields "c.jpg"; a URL with no slash gives
                            // lastIndexOf -1, so the whole URL is used.
                            String mFileTime = url.substring(url.lastIndexOf("/") + 1, url.length());
                            // The download directory and the file name are joined with no
                            // separator added here.
                            File file = new File(MyApplication.getDownloadDir() + mFileTime);
                            // Captured as a final local so the anonymous download callback can
                            // hand the same path to the share call.
                            final String absolutePath = file.getAbsolutePath();
                            // Any earlier copy with the same name is deleted, missing parent
                            // directories are created, and then an empty file is created, so the
                            // download below always writes to a fresh file in an existing
                            // directory.
                            if (file.exists()) {
                                file.delete();
                            }
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();

                            // 下载邀请图片后分享到朋友圈
                            OkGo.<File>get(url)
                                    .tag(mActiviey)
                                    .execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {
                                        @Override
                                        public void onSuccess(File file, Call call, Response response) {
                                            // Runs only after the whole file has been written, so
                                            // the share reads a complete image from absolutePath.
                                            ShareHelper.shareImageToTimeline(mActiviey, absolutePath, new ShareHelper.ShareCallback() {
                                                @Override
                                                public void start() {

                                                }

                                                @Override
                                                public void success() {

                                                }
                                            });
                                        }

                                        @Override
                                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            // The superclass handling runs first, and then the
                                            // user sees a download-failed toast; no share is
                                            // attempted.
                                            super.onError(call, response, e);
                                            ToastUtil.show("下载邀请图片失败！");
                                        }
                                    });

                        } else {
                            ToastUtil.show(info);
                        }
                    }
                });


    }

    /**
     * Shares the invite as a web page to the timeline using the server's title, image and url
     * fields. The description field is read but not sent, because the timeline call takes no
     * description.
     */
    private void inviteWeixinCycleRegister() {
        HttpParams params = new HttpParams();
        // Uses the same endpoint as inviteWeixinRegister; the two methods differ only in where the
        // page is shared.
        OkGo.<String>post(MyApplication.baseUrl + "getInviteRegisterInfoNew.do")
                .tag(mActiviey)
                .params(params)
                .execute(new ProgressJsonCallback(mActiviey, "获取数据") {
                    @Override
                    public void onSuccess(int status, String info, JSONObject data, String msg) throws Exception {
                        if (status == 1) {
                            // JSONObject.getString throws if a key is missing, and the throw
                            // leaves onSuccess before any share starts.
                            String title = data.getString("title");
                            String description = data.getString("description");
                            String image = data.getString("image");
                            String url = data.getString("url");

                            ShareHelper.shareWebpageToTimeline(mActiviey, image, title, url, new ShareHelper.ShareCallback() {
                                @Override
                                public void start() {

                                }

                                @Override
                                public void success() {
                                   ToastUtil.show("分享成功！");
                                }
                            });

                        } else {
                            ToastUtil.show(info);
                        }
                    }
                });


    }

    /**
     * Shares the invite as a web page to a chat session, and this call also passes the
     * description. The "share succeeded" toast appears only when ShareHelper reports success.
     */
    private void inviteWeixinRegister() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getInviteRegisterInfoNew.do")
                .tag(mActiviey)
                .params(params)
                .execute(new ProgressJsonCallback(mActiviey, "获取数据") {
                    @Override
                    public void onSuccess(int status, String info, JSONObject data, String msg) throws Exception {
                        if (status == 1) {
                            String title = data.getString("title");
                            String description = data.getString("description");
                            String image = data.getString("image");
                            String url = data.getString("url");

                            ShareHelper.shareWebpageToSession(mActiviey, image, title, description, url, new ShareHelper.ShareCallback() {
                                @Override
                                public void start() {

                                }

                                @Override
                                public void success() {
                                    ToastUtil.show("分享成功！");
                                }
                            });

                        } else {
                            ToastUtil.show(info);
                        }
                    }
                });


    }

    /**
     * Reads a larger payload from an older endpoint and picks the share type from it. An empty
     * phoneShareUrl sends a mini program share built from webpageUrl, path and image. Any other
     * value sends a web page share to a session that uses phoneShareUrl and phoneShareImage.
     */
    private void inviteWeixinRegister_backup() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getInviteRegisterInfo.do")
                .tag(mActiviey)
                .params(params)
                .execute(new ProgressJsonCallback(mActiviey, "获取数据") {
                    @Override
                    public void onSuccess(int status, String info, JSONObject data, String msg) throws Exception {
                        if (status == 1) {
                            String webpageUrl = data.getString("webpageUrl");// 分享小程序地址
                            String path = data.getString("path");// 分享路径
                            String image = data.getString("image");// 分享微信小程序图片
                            String title = data.getString("title");// 分享微信小程序主标题
                            String description = data.getString("description");// 分享微信小程序副标题
                            String phoneShareUrl = data.getString("phoneShareUrl");// 手机端微信分享独立网页
                            String phoneShareImage = data.getString("phoneShareImage");// 手机端微信分享独立网页图片

                            // TextUtils.isEmpty is true for both null and "", so either value
                            // takes the mini program branch.
                            if (TextUtils.isEmpty(phoneShareUrl)) {
                                ShareHelper.shareMiniProgram(mActiviey, webpageUrl, path, image, title, description, new ShareHelper.ShareCallback() {
                                    @Override
                                    public void start() {

                                    }

                                    @Override
                                    public void success() {
                                        ToastUtil.show("分享成功！");
                                    }
                                });
                            } else {
                                ShareHelper.shareWebpageToSession(mActiviey, phoneShareImage, title, description, phoneShareUrl, new ShareHelper.ShareCallback() {
                                    @Override
                                    public void start() {

                                    }

                                    @Override
                                    public void success() {
                                        ToastUtil.show("分享成功！");
                                    }
                                });
                            }

                        } else {
                            ToastUtil.show(info);
                        }
                    }
                });


    }

    @Override
    protected View generateCustomView(Void aVoid) {
        View view = View.inflate(context, R.layout.layout_popup_window_invite, null);

        view.findViewById(R.id.tv_weixinRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the request starts, so the progress callback's
                // indicator and any toast appear over the activity rather than over the popup.
                dismiss();
                inviteWeixinRegister();
            }
        });
        view.findViewById(R.id.tv_weixinRegisterCycle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                inviteWeixinCycleRegister();
            }
        });

        return view;
    }
}
