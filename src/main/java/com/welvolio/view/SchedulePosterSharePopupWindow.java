/*
 * Shows a bottom popup whose two share buttons each ask the server to generate a poster image for
 * one schedule, download it into a poster folder and share it as an image. The cancel button
 * closes both the popup and its host activity. share runs the whole chain: a POST for the poster
 * URL, then a GET that saves the image, then dismissal, finishing the activity and the share call
 * chosen by the button's type string. Both requests are tagged with the activity, so OkGo can
 * cancel them together by that tag.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 沟通流程表|生成海报分享的弹窗
 */
public class SchedulePosterSharePopupWindow extends BottomPushPopupWindow<Void> {
    private Activity mActivity;
    private String scheduleId;

    /**
     * The base class receives null as its data, so generateCustomView gets null. Touches outside
     * the popup are not handled and no background drawable is set.
     */
    public SchedulePosterSharePopupWindow(Context context, Activity activity, String scheduleId) {
        super(context, null);
        this.mActivity = activity;
        this.scheduleId = scheduleId;
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(null);
    }

    @Override
    protected View generateCustomView(Void obj) {
        View view = View.inflate(context, R.layout.popup_schedule_poster_share, null);
        // The two share buttons differ only in the type they send: "1" leads to
        // shareImageToTimeline after the download, "2" to shareImageToSession.
        view.findViewById(2131232228).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share("1");
            }
        });
        view.findViewById(2131232227).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share("2");
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling here ends the host activity too, not just the popup.
                dismiss();
                mActivity.finish();
            }
        });
        return view;
    }

    /**
     * type is sent to the server and checked again after the download. Any value other than "1"
     * takes the session share path.
     */
    private void share(final String type) {
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);
        params.put("type", type);
        PostRequest request = OkGo.post(MyApplication.baseUrl + "schedulePosterUserGenerate.do")
                .tag(mActivity).params(params);
        // ProgressJsonCallback shows the given progress text while the poster is generated. Any
        // code other than 1 only toasts the server message.
        request.execute(new ProgressJsonCallback(mActivity, "正在生成海报") {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {
                if (code == 1) {
                    final String imageUrl = result.getString("imageUrl");
                    File parent = new File(MyApplication.getAppDir() + "schedulePoster/");
                    // The folder is created if it is missing. If it already exists, every file in
                    // it is deleted before each download, so only the newest poster is kept.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    } else {
                        File[] files = parent.listFiles();
                        if (null != files) {
                            for (File tF : files) {
                                tF.delete();
                            }
                        }
                    }
                    // The saved file gets a random base name with a .jpg suffix inside that
                    // folder.
                    File imageFile = new File(parent, RandomUtil.randomString() + ".jpg");
                    OkGo.get(imageUrl)
                            .tag(SchedulePosterSharePopupWindow.this.mActivity)
                            .execute(new FileCallback(imageFile.getParentFile().getAbsolutePath(), imageFile.getName()) {
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // A failed download only shows a toast. The popup is not
                                    // dismissed, so the share buttons stay available.
                                    ToastUtil.show("下载图片失败，请重试");
                                }

                                @Override
                                public void onSuccess(File file, Call call, Response response) {
                                    // After a finished download the popup is dismissed and the
                                    // activity finished first. The share call then still receives
                                    // that activity and the saved file's absolute path.
                                    SchedulePosterSharePopupWindow.this.dismiss();
                                    SchedulePosterSharePopupWindow.this.mActivity.finish();
                                    if (TextUtils.equals(type, "1")) {
                                        ShareHelper.shareImageToTimeline(SchedulePosterSharePopupWindow.this.mActivity, file.getAbsolutePath(), new ShareHelper.ShareCallback() {
                                            @Override
                                            public void start() {
                                            }

                                            @Override
                                            public void success() {
                                                ToastUtil.show("分享成功！");
                                            }
                                        });
                                    } else {
                                        ShareHelper.shareImageToSession(SchedulePosterSharePopupWindow.this.mActivity, file.getAbsolutePath(), new ShareHelper.ShareCallback() {
                                            @Override
                                            public void start() {
                                            }

                                            @Override
                                            public void success() {
                                                ToastUtil.show("分享成功！");
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                                }
                            });
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
