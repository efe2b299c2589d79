/*
 * Lets the user publish a video post, either by pasting a Youku or Tencent page URL, by choosing
 * one on the helper screens started with request codes 123 and 124, or by picking a local video. A
 * local video is uploaded with a token and key fetched from the server. The key is then written
 * into the URL field, so every path ends with a single string in edtUrl. The publish button posts
 * content, url and the publish flag to addVideo.do. The shared fields uploadState and
 * isUploadCancel tie the background upload to the publish button, the gallery button, the delete
 * icon and the upload's cancel check.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.LocalVideo;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.VideoIdParser;
import com.welvolio.util.ImageOptions;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.PopWindowUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发布视频
 *
 */
public class AddVideoActivity extends BaseActivity {

    /**
     * Sent as the "publish" parameter: 1 shows the selected icon, 0 the plain one. It is set from
     * the role in onCreate and flipped by tapping ivPublish.
     */
    private int publish = 1;// 默认公开发布
    private boolean isPopWindow = false;// 是否弹出了PopWindow气泡提示

    private TextView btnSend;// 发送按钮
    private EditText edtContent;
    private EditText edtUrl;

    private View lVideo;// 视频区域
    private ImageView ivLogo;// 优酷、腾讯视频的缩略图
    @ID("btn_youku")
    private Button btnYouKu;// 优酷视频按钮
    @ID("btn_tencent")
    private Button btnTencent;// 腾讯视频按钮
    @ID("btn_local_video")
    private Button btnLocalVideo;// 相册视频按钮

    private View lPublish;
    @ID("iv_publish")
    private ImageView ivPublish;
    @ID("iv_delete")
    private ImageView ivDelete;
    private TextView tvMaxLength;// 还能输入多少文字
    private TextView tvUploadProgress;// 上传视频进度
    private ImageView ivVideoPlay; //  视频播放图标

    /**
     * When non-empty, the post is made for another member: this token goes out as accessToken and
     * the logged-in user's own token as kefuAccessToken.
     */
    private String memberAccessToken;// 为其他人上传数据需要传入的accessToken

    private static final int UPLOAD_STATE_UPLOADING = 0;// 正在上传
    private static final int UPLOAD_STATE_FINISH = 1;// 上传完成

    /**
     * Starts as finished so that publishing a pasted URL is never blocked. uploadLocalVideo sets
     * it to uploading, and only a successful upload or the delete icon sets it back.
     */
    private int uploadState = UPLOAD_STATE_FINISH;// 默认为上传完成
    private int maxTextLength = 520;// 最大输入文字数
    /**
     * Polled by the upload's cancellation signal. The delete icon sets it to true, and each new
     * upload clears it before the put starts.
     */
    private boolean isUploadCancel = false;// 是否取消上传视频

    /**
     * Binds the views, then wires the text counter, the URL blur handler, the role-based publish
     * default, the publish button and a one-off video count request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_video);

        setTitleMessage("发布视频");
        setBackButton();

        ivDelete.setOnClickListener(this);

        ivPublish.setOnClickListener(this);

        View titleBar = findViewById(androidx.media.R.id.title);
        btnSend = (TextView) titleBar.findViewById(R.id.rightTextButton);

        tvMaxLength.setText("还能输入" + maxTextLength + "个文字");

        edtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});// 限制输入字符数
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {//s:变化后的所有字符
                // Shows the remaining count from the current length, e.g. 20 typed characters give
                // 520 - 20 = 500.
                tvMaxLength.setText("还能输入" + (maxTextLength - s.length()) + "个文字");
            }
        });

        edtUrl.setFocusable(true);
        edtUrl.setFocusableInTouchMode(true);
        edtUrl.requestFocus();
        edtUrl.findFocus();
        edtUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Acts only when focus leaves the field, so a cover lookup runs once per edit
                // rather than on every keystroke.
                if (!b) {
                    final String url = edtUrl.getText().toString().trim();

                    if (url.contains("v.youku.com")) {
                        // Shorter Youku URLs are ignored, and neither the thread nor any view
                        // change is started.
                        if (url.length() < 47) {
                            return;
                        }

                        // getYoukuCover runs on a worker thread, and its result is posted back
                        // through baseHandler because views may only be touched on the main
                        // thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    final String imageUrl = VideoIdParser.getYoukuCover(url);
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty cover keeps the URL field visible so the
                                            // user can correct it. A cover hides the field and
                                            // shows the thumbnail area instead.
                                            if (TextUtils.isEmpty(imageUrl)) {
                                                edtUrl.setVisibility(View.VISIBLE);
                                            } else {
                                                edtUrl.setVisibility(View.GONE);
                                                lVideo.setVisibility(View.VISIBLE);
                                                ImageLoader2.loadWideImageWithPlaceholder(imageUrl, ivLogo);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                    } else if (url.contains("m.youku.com")) {
                        if (url.length() < 48) {
                            return;
                        }

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {

                                    final String imageUrl = VideoIdParser.getYoukuCover(url);
                                    baseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TextUtils.isEmpty(imageUrl)) {
                                                edtUrl.setVisibility(View.VISIBLE);
                                            } else {
                                                edtUrl.setVisibility(View.GONE);
                                                lVideo.setVisibility(View.VISIBLE);
                                                ImageLoader2.loadWideImageWithPlaceholder(imageUrl, ivLogo);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                    } else if (url.contains("v.qq.com")) {
                        // The Tencent cover is taken on the main thread with no worker thread,
                        // unlike the Youku branches.
                        String imageUrl = VideoIdParser.getTencentCover(url);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            edtUrl.setVisibility(View.GONE);
                            lVideo.setVisibility(View.VISIBLE);
                            ImageLoader2.loadWideImageWithPlaceholder(imageUrl, ivLogo);
                        } else {
                            edtUrl.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        edtUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.length();
            }
        });

        // Roles 3 and 5 default to publish = 0, and the publish toggle row is hidden, so these
        // roles cannot switch it. All other roles default to 1.
        if (AppPreferenceStore.getRole() == 3 || AppPreferenceStore.getRole() == 5) {
            publish = 0;
            ivPublish.setImageResource(R.drawable.image_publish);
            lPublish.setVisibility(View.GONE);
        } else {
            publish = 1;
            ivPublish.setImageResource(R.drawable.image_publish_select);
        }
        memberAccessToken = getIntent().getStringExtra("memberAccessToken");
        // Posting for another member forces publish to 1 after the role check above. This holds
        // even for roles 3 and 5, whose toggle row stays hidden.
        if (!TextUtils.isEmpty(memberAccessToken)) {// 代发
            publish = 1;// 代发默认公开
            ivPublish.setImageResource(R.drawable.image_publish_select);
            setTitleMessage("帮" + getIntent().getStringExtra("name") + "发布作品");
        }

        setTitleButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent("3add_2_01_video_publish");

                // Both fields are trimmed, so a URL made only of spaces counts as empty.
                final String content = edtContent.getText().toString().trim();
                final String url = edtUrl.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // This check matches the 520 cap set by the length filter on edtContent.
                    if (content.length() > 520) {
                        ToastUtil.showWarning("最多只能输入520个字符！");
                        return;
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showWarning("视频地址不能为空！");
                    return;
                } else {
                    // Only URLs containing youku.com, v.qq.com or dynamicVideo pass. A local
                    // upload puts the server's uploadKey into edtUrl, so it passes here only if
                    // that key contains dynamicVideo.
                    if (!(url.indexOf("youku.com") != -1 || url.indexOf("v.qq.com") != -1 || url.indexOf("dynamicVideo") != -1)) {
                        ToastUtil.showWarning(" 请输入正确的视频网址，仅支持优酷、腾讯视频！");
                        return;
                    }

                    // While a local upload is running, submitting its key would point at a file
                    // that is not yet stored, so submission waits until uploadState is finished.
                    if (url.contains("dynamicVideo") && uploadState == UPLOAD_STATE_UPLOADING) {
                        showAlertDialog("视频正在上传中，请上传完成在提交");
                        return;
                    }
                }

                HttpParams params = new HttpParams();
                params.put("content", content, new boolean[0]);
                params.put("url", url, new boolean[0]);
                params.put("publish", publish, new boolean[0]);

                if (!TextUtils.isEmpty(memberAccessToken)) {// 是否为其他人添加
                    params.put("kefuAccessToken", AppPreferenceStore.getAccessToken(), new boolean[0]);
                    params.put("accessToken", memberAccessToken, new boolean[0]);
                }

                // The request is tagged with this activity, so requests can be found or cancelled
                // by that tag.
                PostRequest request = OkGo.post(MyApplication.baseUrl + "addVideo.do").tag(AddVideoActivity.this).params(params);
                request.execute(new ProgressJsonCallback(AddVideoActivity.this, "提交数据") {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Disables the send button for the length of the request to stop duplicate
                        // posts, and onAfter enables it again whether the request succeeded or
                        // failed.
                        btnSend.setEnabled(false);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int what, String result, JSONObject jsonObject, String head) throws Exception {
                        // A what of 1 takes the success branch and closes the screen. Any other
                        // value shows the returned result text in a dialog and keeps the form.
                        if (what == 1) {
                            if (TextUtils.isEmpty(memberAccessToken)) {// 不是为别人上传
                                // The points toast appears only when posting for oneself and
                                // integralInfo is present. For example, integral "5" and rank 2
                                // give "发布视频，积分5，排名+2". A rank of 0 or below leaves out the rank
                                // part.
                                if (!jsonObject.isNull("integralInfo")) {
                                    JSONObject jIntegralInfo = jsonObject.getJSONObject("integralInfo");
                                    String integral = jIntegralInfo.getString("integral");// 所获得的积分
                                    int rankFluctuation = jIntegralInfo.getInt("rank");// 排名变动
                                    result = "发布视频，积分" + integral;
                                    if (rankFluctuation > 0) {
                                        result += "，排名+" + rankFluctuation;
                                    }
                                    ToastUtil.showSuccess(result);
                                } else {
                                    showLongToast("发布视频成功！");
                                }
                            } else {
                                showLongToast("保存作品成功！");
                            }
                            finish();
                        } else {
                            showAlertDialog(result);
                        }
                    }
                });
            }
        });

        HttpParams params = new HttpParams();
        // Asks the server how many videos exist. A total of 0 triggers the first-time hint bubble
        // on edtUrl.
        PostRequest request = OkGo.post(MyApplication.baseUrl + "getVideoCount.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int what, String result, JSONObject jsonObject, String head) throws Exception {
                int total = jsonObject.getInt("total");
                if (total == 0) {
                    isPopWindow = true;
                    // Setting a new focus listener replaces the one set earlier in onCreate. From
                    // then on, gaining focus shows the hint and losing focus does nothing.
                    edtUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                PopWindowUtil.showPopWindow(0, AddVideoActivity.this, new PopWindowUtil.PopWindowCallBack() {
                                    @Override
                                    public void show() {
                                        // The bubble callback may run after the screen has begun
                                        // closing, so the isFinishing check avoids showing a popup
                                        // on a dying activity.
                                        if (!isFinishing()) {
                                            PopWindowUtil.showAddVideoPopWindow(AddVideoActivity.this, edtUrl);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    PopWindowUtil.showPopWindow(0, AddVideoActivity.this, new PopWindowUtil.PopWindowCallBack() {
                        @Override
                        public void show() {
                            if (!isFinishing()) {
                                PopWindowUtil.showAddVideoPopWindow(AddVideoActivity.this, edtUrl);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles results from the picker screens. Each successful branch hides the URL field and
     * shows the thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 123) {// 优酷
            edtUrl.setVisibility(View.GONE);
            lVideo.setVisibility(View.VISIBLE);
            ImageLoader2.loadWideImageWithPlaceholder(intent.getStringExtra("logo"), ivLogo);
            edtUrl.setText("http://v.youku.com/v_show/id_" + intent.getStringExtra("encodeVid") + "==.html");
        } else if (resultCode == RESULT_OK && requestCode == 124) {// 腾讯视频
            edtUrl.setVisibility(View.GONE);
            lVideo.setVisibility(View.VISIBLE);
            ImageLoader2.loadWideImageWithPlaceholder(intent.getStringExtra("logo"), ivLogo);
            // Tencent returns a ready URL, which is stored as is.
            edtUrl.setText(intent.getStringExtra("url"));
        } else if (resultCode == RESULT_OK && requestCode == 125) {
            // The LocalVideo extra is cast only when present. It then follows the same upload path
            // as a gallery pick.
            Serializable obj = intent.getSerializableExtra("localVideo");
            if (obj != null) {
                final LocalVideo localVideo = (LocalVideo) obj;
                edtUrl.setVisibility(View.GONE);
                lVideo.setVisibility(View.VISIBLE);
                ivLogo.setImageBitmap(localVideo.getBitmap(getApplicationContext()));
                uploadLocalVideo(localVideo);
            }
        }
    }

    // 上传本地视频
    private void uploadLocalVideo(final LocalVideo localVideo) {
        // Two steps run in order: first fetch the upload token and key from
        // getQiNiuUploadVideoToken.do, then start the file put with them. The key goes into edtUrl
        // at once, so the publish check can see a dynamicVideo URL while the upload is still
        // running.
        HttpParams params = new HttpParams();
        params.put("filePath", localVideo.getFilePath(), new boolean[0]);
        params.put("duration", localVideo.getDuration(), new boolean[0]);
        PostRequest request = OkGo.post(MyApplication.baseUrl + "getQiNiuUploadVideoToken.do").tag(AddVideoActivity.this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int what, String result, JSONObject jsonObject, String head) throws Exception {
                String token = jsonObject.getString("token");
                String uploadKey = jsonObject.getString("uploadKey");
                edtUrl.setText(uploadKey);

                UpCompletionHandler upCompletionHandler = new MyUpCompletionHandler(localVideo);
                UpProgressHandler upProgressHandler = new MyUpProgressHandler();
                String filePath = localVideo.getFilePath();

                // Resets the cancel flag and the progress UI before the put. Without this reset, a
                // delete tapped during an earlier upload would also cancel this one at once.
                isUploadCancel = false;
                ivVideoPlay.setVisibility(View.GONE);
                tvUploadProgress.setVisibility(View.VISIBLE);
                tvUploadProgress.setText("正在上传0%");
                // Marks the upload as running before the put starts. This blocks publishing and
                // the gallery button until the completion handler or the delete icon changes it.
                uploadState = UPLOAD_STATE_UPLOADING;
                tvUploadProgress.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                // Removes any retry click listener left by an earlier failed upload, so tapping
                // the progress text does not start a second upload.
                tvUploadProgress.setOnClickListener(null);
                ToastUtil.showInfo("开始上传视频");
                // The cancellation signal is polled during the put. It reports cancelled once the
                // activity is finishing or the delete icon has set isUploadCancel.
                MyApplication.getUploadManager().put(new File(filePath), uploadKey, token, upCompletionHandler, new UploadOptions(null, null, false, upProgressHandler, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        if (isFinishing()) {
                            return true;
                        }
                        if (isUploadCancel) {
                            return true;
                        }
                        return false;
                    }
                }));
            }
        });
    }

    /**
     * Receives the final result of one put. It keeps its LocalVideo so that a failed upload can be
     * retried with the same file and duration.
     */
    public class MyUpCompletionHandler implements UpCompletionHandler {
        private LocalVideo localVideo;

        public MyUpCompletionHandler(LocalVideo localVideo) {
            this.localVideo = localVideo;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject resultObject) {
            //res包含hash、key等信息，具体字段取决于上传策略的设置
            Log.e("test", key);
            Log.e("resultObject", String.valueOf(resultObject));
            // Parsing is wrapped in a try block, so a malformed response body is only logged. In
            // that case uploadState and the progress UI stay as the put left them.
            try {
                // Success requires a non-null response whose "result" field equals "success".
                // A cancelled put is ignored; anything else, including a null response from a
                // failed put, is treated as failure.
                if (resultObject != null && !resultObject.isNull("result")
                        && TextUtils.equals("success", resultObject.getString("result"))) {
                    // On success the uploaded key in edtUrl may be published: the play icon comes
                    // back, and the progress text is reset and hidden.
                    uploadState = UPLOAD_STATE_FINISH;

                    ivVideoPlay.setVisibility(View.VISIBLE);// 显示播放图标
                    tvUploadProgress.setText("正在上传" + 0 + "%");
                    tvUploadProgress.setVisibility(View.GONE);// 隐藏进度
                    showAlertDialog("上传视频成功！");
                } else if (!info.isCancelled()) {
                    // A failure leaves uploadState as uploading. This keeps publishing and the
                    // gallery button blocked until a retry succeeds or the delete icon clears it.
                    uploadState = UPLOAD_STATE_UPLOADING;

                    tvUploadProgress.setText("上传失败，点击重试");
                    tvUploadProgress.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    // A retry asks for a new token and key through uploadLocalVideo, rather than
                    // reusing the ones from the failed attempt.
                    tvUploadProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadLocalVideo(localVideo);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows upload progress in the overlay text.
     */
    public class MyUpProgressHandler implements UpProgressHandler {
        /**
         * @param key     上传的文件名称
         * @param percent 上传进度的百分比
         */
        @Override
        public void progress(String key, double percent) {
            Log.e("test", "key=" + key + " percent=" + percent);
            // The percent arrives as a fraction and is truncated to a whole percent. For example,
            // 0.456 becomes 45.
            tvUploadProgress.setText("正在上传" + (int) (percent * 100) + "%");
        }
    }

    /**
     * One click handler serves the publish toggle, the three source buttons and the delete icon,
     * picked by view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.iv_publish) {
            StatisticsUtil.onEvent("3add_2_03_video_zuoping");

            // Toggles between 1 and 0 and swaps the icon to match the new value.
            if (publish == 1) {
                publish = 0;
                ivPublish.setImageResource(R.drawable.image_publish);
            } else {
                publish = 1;
                ivPublish.setImageResource(R.drawable.image_publish_select);
            }
        } else if (v.getId() == R.id.btn_youku) {
            StatisticsUtil.onEvent("3add_2_04_video_youku");
            // The request codes 123 and 124 match the branches in onActivityResult that read those
            // screens' results.
            startIntentForResult(AddVideoYoukuActivity.class, 123);

        } else if (v.getId() == R.id.btn_tencent) {
            StatisticsUtil.onEvent("3add_2_05_video_tencent");
            startIntentForResult(AddVideoTencentActivity.class, 124);

        } else if (v.getId() == R.id.btn_local_video) {
            // 打开相册
            if (uploadState == UPLOAD_STATE_UPLOADING) {
                ToastUtil.showInfo("视频正在上传中！");
                return;
            }
            // Without storage permission, an explanation dialog is shown first. Tapping "允许" still
            // calls selectVideo, and "禁止" does nothing.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                selectVideo();
            } else {
                new AlertDialog(this).builder().setTitle("存储权限说明").setTitleSize(14).setMsg("用于实现您发布作品-视频、档期图片备注、在线客服/私聊-图片等功能").setMsgSize(12)
                        .setPositiveButton("允许", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectVideo();
                            }
                        })
                        .setNegativeButton("禁止", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }

        } else if (v.getId() == R.id.iv_delete) {
            // Restores the empty form and cancels any running upload by setting isUploadCancel. It
            // also sets uploadState to finished, so publishing and the gallery button are allowed
            // again.
            edtUrl.setVisibility(View.VISIBLE);
            edtUrl.setText("");
            lVideo.setVisibility(View.GONE);
            btnYouKu.setVisibility(View.VISIBLE);
            isUploadCancel = true;
            uploadState = UPLOAD_STATE_FINISH;
            tvUploadProgress.setVisibility(View.GONE);
        }
    }

    // 选择视频
    private void selectVideo() {
        // Opens the video gallery. Only the first item picked is used, and an empty result changes
        // nothing.
        PictureSelectorHelper.openVideoGallery(AddVideoActivity.this, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result.size() > 0) {
                    LocalMedia localMedia = result.get(0);
                    final LocalVideo localVideo = new LocalVideo();
                    localVideo.setDuration(localMedia.getDuration());
                    // The real path goes to the upload, while getPath is used only to show the
                    // cover in ivLogo.
                    localVideo.setFilePath(localMedia.getRealPath());

                    edtUrl.setVisibility(View.GONE);
                    lVideo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(localMedia.getPath(), ivLogo, ImageOptions.videoCover);
                    uploadLocalVideo(localVideo);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
