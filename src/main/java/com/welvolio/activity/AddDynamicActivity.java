/*
 * Builds the screen for publishing an image post, where the user picks up to nine local images and
 * writes optional text. Each chosen image is uploaded right away under a random key that starts
 * with "temp", with no more than three uploads running at once. A grid of nine slots shows each
 * image's upload state, and the slot after the last image acts as the add button. The photos
 * vector, the imageLayouts holders (matched to photos by index) and the in-flight counter are
 * shared by the click handlers and the upload callbacks. Init must build the holders before
 * setClick draws the grid. Each upload completion frees a place in the limit and calls handerImage
 * to start the next waiting image. The publish button sends the text and the comma-joined image
 * keys, but only once every image has finished uploading.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能描述：发布作品-图片
 */
public class AddDynamicActivity extends BaseActivity {
    private TextView tvMaxLength;
    private TextView btnSend;
    private EditText edtContent;
    /**
     * Images in display order. An image's index here is its slot index in imageLayouts. The picker
     * only allows 9 minus the current count, so this never holds more than nine images.
     */
    private Vector<PhotoModel> photos = new Vector<PhotoModel>();
    /**
     * Nine slot holders, created once by Init from the views lBg0 to lBg8. Slot i shows photos[i],
     * and slot photos.size() shows the add button.
     */
    private List<ViewHolder> imageLayouts = new ArrayList<>();
    /**
     * Keys of images deleted from the grid. The upload cancellation signal checks this list, so a
     * running upload for a deleted image reports itself cancelled.
     */
    private Vector<String> cancelKey = new Vector<String>(); // 将要取消的key
    /**
     * Used both by the input length filter and by the remaining-characters label.
     */
    private int maxTextLength = 520;
    /**
     * Set in onDestroy. Once true, every upload's cancellation signal returns true.
     */
    private boolean isDestory = false; // 页面是否被销毁了
    /**
     * The counter goes up in uploadImage and down in the completion runnable. When it reaches
     * three, uploadImage returns without changing the image, which leaves it for a later
     * handerImage pass.
     */
    private int maxSameUploadImageCount = 3, currentSameUploadImageCount = 0; // 同一时间上传3张图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);
        setTitleMessage("发布图片");
        setBackButton();
        // The right-hand text button inside the title view, looked up here so a request callback
        // can disable and re-enable it.
        btnSend = findViewById(R.id.title).findViewById(R.id.rightTextButton);
        tvMaxLength.setText("还能输入" + maxTextLength + "个文字");
        // The filter stops input at 520 characters, so the label below never goes negative. For
        // example, 500 typed characters gives a remaining count of 20.
        edtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
        edtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int start, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvMaxLength.setText("还能输入" + (maxTextLength - s.length()) + "个文字");
            }

        });
        // Asks for a fresh upload token up front, because uploadImage reads the token from
        // AppPreferenceStore when each upload starts.
        LoginUtil.refreshUploadToken();
        // Init ends by calling setClick. With no images yet, only slot 0 is shown, and it is the
        // add button.
        Init();
        setTitleButton("发布", new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent("3add_3_01_image_publish"); // 统计

                // Leading and trailing spaces are removed before both the length check and the
                // request.
                final String content = edtContent.getText().toString().trim();
                if (!TextUtils.isEmpty(content) && content.length() > 1024) {
                    ToastUtil.showWarning("最多只能输入520个字符！");
                    return;
                }

                // An image is required, so with none chosen only the alert is shown and no request
                // is sent.
                if (photos.size() == 0) {
                    showAlertDialog("添加图片才能发布动态！");
                    return;
                }

                if (photos.size() == 0 && TextUtils.isEmpty(content)) {
                    ToastUtil.showWarning("图片和内容不能同时为空！");
                    return;
                }

                PostRequest postRequest = null;
                if (photos.size() == 0) {
                    HttpParams params = new HttpParams();
                    params.put("content", content);
                    postRequest = OkGo.post(MyApplication.baseUrl + "addDynamicContent.do").tag(AddDynamicActivity.this).params(params);
                    postRequest.execute(new ProgressJsonCallback(AddDynamicActivity.this, "提交数据") {

                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            btnSend.setEnabled(false);
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            super.onAfter(s, e);
                            btnSend.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(int flag, String msg, JSONObject json, String T) throws Exception {
                            if (flag == 1) {
                                if (!json.isNull("integralInfo")) {
                                    JSONObject integralInfo = json.getJSONObject("integralInfo");
                                    String integral = integralInfo.getString("integral");
                                    int rank = integralInfo.getInt("rank");
                                    String t = "发布动态，积分" + integral;
                                    if (rank > 0) {
                                        t += "，排名+" + rank;
                                    }
                                    ToastUtil.showSuccess(t);
                                } else {
                                    showLongToast("发布动态成功！");
                                }
                                finish(); // 返回上一页
                            } else {
                                showLongToast(msg);
                            }
                        }
                    });
                } else {
                    // Every image must be in state 3 (uploaded). The first image in list order
                    // that is not decides the message: state 4 (failed) asks the user to delete
                    // it, and any other state asks them to wait.
                    for (PhotoModel item : photos) {
                        if (item.getState() == 4) {
                            showAlertDialog("请删除上传失败的图片之后再提交");
                            return;
                        }
                        if (item.getState() != 3) {
                            ToastUtil.showWarning("请等待图片上传完成再提交");
                            return;
                        }
                    }
                    // 传图片keys
                    HttpParams params = new HttpParams();
                    params.put("content", content);
                    // Keys are joined with commas, and images with an empty original path are
                    // skipped. If a skipped image is the last one, a trailing comma is left over
                    // and trimmed below. For example, keys a, b, c where c has no path give "a,b,"
                    // and then "a,b".
                    String images = "";
                    for (int i = 0; i < photos.size(); i++) {
                        if (TextUtils.isEmpty(photos.get(i).getOriginalPath())) {
                            continue;
                        }
                        images += photos.get(i).getImageKey();
                        if (i != photos.size() - 1) {
                            images += ",";
                        }
                    }
                    if (images.endsWith(",")) {
                        images = images.substring(0, images.length() - 1);
                    }
                    params.put("images", images);
                    // The request is tagged with the activity, so OkGo can find it by that tag.
                    postRequest = OkGo.post(MyApplication.baseUrl + "addDynamic2.do").tag(AddDynamicActivity.this).params(params);
                    postRequest.execute(new ProgressJsonCallback(AddDynamicActivity.this, "提交数据") {

                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);

                        }

                        @Override
                        public void onSuccess(int flag, String msg, JSONObject json, String T) throws Exception {
                            // Flag 1 means the post succeeded. When integralInfo is present, the
                            // toast shows the points, and the rank is added only when it is
                            // positive. For example, integral "5" with rank 2 adds both, while
                            // rank 0 shows the points alone. The page then closes. Any other flag
                            // shows the server's message and keeps the page open.
                            if (flag == 1) {
                                if (!json.isNull("integralInfo")) {
                                    JSONObject integralInfo = json.getJSONObject("integralInfo");
                                    String integral = integralInfo.getString("integral");
                                    int rank = integralInfo.getInt("rank");
                                    String t = "发布动态，积分" + integral;
                                    if (rank > 0) {
                                        t += "，排名+" + rank;
                                    }
                                    ToastUtil.showSuccess(t);
                                }
                                finish(); // 返回上一页
                            } else {
                                showLongToast(msg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 自定义viewhodler
     */
    public class ViewHolder {
        public View lView; // 图片layout
        public ImageView ivImage; // 图片
        public TextView tvBg, tvText; // 背景
        public ImageView ivDelete; // 删除按钮
    }

    /**
     * Looks up the nine containers by name at run time ("lBg" plus 0 to 8), inflates the item
     * layout into each one and keeps a holder for each. It then sets the height of each of the
     * three rows to a quarter of the screen width after subtracting 5dp. For example, a 1080 px
     * screen with 5dp equal to 15 px gives (1080 - 15) / 4 = 266 px, since integer division drops
     * the remainder.
     */
    public void Init() {
        for (int i = 0; i <= 8; i++) {
            RelativeLayout lView = (RelativeLayout) findViewById(getResources().getIdentifier("lBg" + i, "id", getPackageName()));
            View imageLayout = LayoutInflater.from(this).inflate(R.layout.page_home_photo_mater_list_item, null);
            lView.addView(imageLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            ViewHolder newVh = new ViewHolder();
            newVh.lView = lView;
            newVh.tvBg = imageLayout.findViewById(R.id.tvBg);
            newVh.tvText = imageLayout.findViewById(R.id.tvText);
            newVh.ivImage = imageLayout.findViewById(R.id.ivImage);
            newVh.ivDelete = imageLayout.findViewById(R.id.ivDelete);
            imageLayouts.add(newVh);
            int iWidth = imageLayout.getLayoutParams().width;
        }
        int twidth = (getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(getApplicationContext(), 5.0F)) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, twidth);
        findViewById(R.id.line1).setLayoutParams(params);
        findViewById(R.id.line2).setLayoutParams(params);
        findViewById(R.id.line3).setLayoutParams(params);
        setClick();
    }


    /**
     * Redraws the whole grid from photos and is called after every change to the list. It hides
     * every slot, shows the rows the count needs, binds each image to its slot and then places the
     * add button in the next free slot.
     */
    private void setClick() {
        for (int i = 0; i < imageLayouts.size(); i++) {
            imageLayouts.get(i).lView.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.line2).setVisibility(View.VISIBLE);
        findViewById(R.id.line3).setVisibility(View.VISIBLE);
        // Fewer than 4 images shows only line1, 4 to 7 images shows line1 and line2, and 8 or 9
        // images shows all three rows.
        if (photos.size() < 4) {
            findViewById(R.id.line2).setVisibility(View.GONE);
            findViewById(R.id.line3).setVisibility(View.GONE);
        } else if (photos.size() < 8) {
            findViewById(R.id.line3).setVisibility(View.GONE);
        }
        for (int i = 0; i < photos.size(); i++) {
            final PhotoModel photoModel = photos.get(i);
            // The position is rewritten on every redraw, so after a deletion every later image
            // moves down one index. The upload callbacks use this position to find the slot to
            // update.
            photoModel.setPosition(i);
            final int position = i;
            ViewHolder vh = imageLayouts.get(i);
            vh.lView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + photoModel.getOriginalPath(), vh.ivImage, ImageOptions.defaultOptions); // 显示图片
            // State 0 (not yet uploaded) shows the overlay without changing its text. This check
            // sits outside the else-if chain below.
            if (photoModel.getState() == 0) { // 尚未上传
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
            }
            if (photoModel.getState() == 1) { // 等待上传
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.tvText.setText("等待上传");
                vh.tvText.setTextColor(Color.WHITE);
            } else if (photoModel.getState() == 2) { // 上传中
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.tvText.setText(photoModel.getProgress() + "%");
                vh.tvText.setTextColor(Color.WHITE);
            } else if (photoModel.getState() == 3) { // 上传完成
                vh.tvBg.setVisibility(View.GONE);
                vh.tvText.setVisibility(View.GONE);
            } else if (photoModel.getState() == 4) { // 上传失败
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.tvText.setText("上传失败" + "\n" + "点击重试");
                vh.tvText.setTextColor(Color.RED);
            }
            // Deleting removes the image by its captured index and records its key so any running
            // upload cancels itself. The redraw then rebinds every slot with new indexes.
            vh.ivDelete.setVisibility(View.VISIBLE);
            vh.ivDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    photos.remove(position);
                    cancelKey.add(photoModel.getImageKey());
                    setClick();
                    StatisticsUtil.onEvent("3add_3_03_image_del"); // 统计
                }
            });
            vh.lView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a failed image uploads it again. Tapping an image in any other state
                    // opens HomePhotoActivity with the tapped position, every original path joined
                    // by commas, and scheduleEdit set to true.
                    if (photos.get(position).getState() == 4) { // 上传失败重新上传
                        uploadImage(photos.get(position));
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("position", position);
                        String images = "";
                        for (int j = 0; j < photos.size(); j++) {
                            images += photos.get(j).getOriginalPath();
                            if (j != photos.size() - 1) {
                                images += ",";
                            }
                        }
                        params.put("images", images);
                        params.put("scheduleEdit", true);
                        startIntent(HomePhotoActivity.class, params);
                    }
                }
            });
        }

        // With fewer than nine images, the next slot becomes the add button. It has no delete icon
        // and no overlay, and setting its click listener here replaces any listener an image left
        // on that slot earlier.
        if (photos.size() != 9) {
            ViewHolder vh = imageLayouts.get(photos.size());
            vh.lView.setVisibility(View.VISIBLE);
            vh.ivDelete.setVisibility(View.GONE);
            vh.tvBg.setVisibility(View.GONE);
            vh.tvText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_timeaddfile, vh.ivImage, ImageOptions.defaultOptions);
            vh.lView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent("3add_3_02_image_add"); // 统计

                    // If the storage permission is already granted, the picker opens directly.
                    // Otherwise an explanation dialog is shown: "允许" opens the picker and "禁止"
                    // does nothing.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(AddDynamicActivity.this, perms)) {
                        selectPhoto();
                    } else {
                        new AlertDialog(AddDynamicActivity.this).builder().setTitle("存储权限说明").setTitleSize(14).setMsg("用于实现您发布作品-图片、档期图片备注、在线客服/私聊-图片等功能").setMsgSize(12)
                                .setPositiveButton("允许", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectPhoto();
                                    }
                                }).setNegativeButton("禁止", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }
            });
        }
    }

    /**
     * 选择图片
     */
    public void selectPhoto() {
        // The picker's limit is 9 minus the images already chosen, so with 6 images at most 3 more
        // can be picked. Each result is added as a new model with its real path. setClick then
        // draws the new images and handerImage starts their uploads.
        PictureSelectorHelper.openGallery2(AddDynamicActivity.this, 9 - photos.size(), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                for (int i = 0; i < result.size(); i++) {
                    PhotoModel model = new PhotoModel();
                    model.setOriginalPath(result.get(i).getRealPath());
                    model.setChecked(true);
                    photos.add(model);
                }
                setClick();
                handerImage();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 处理图片
     */
    private synchronized void handerImage() {
        // Goes through the images in order and starts an upload for each one not yet in states 1
        // to 4. Failed images (state 4) are skipped and are retried only by a tap. Because
        // uploadImage stops at three running uploads, the remaining images wait for the next call,
        // which comes from the completion runnable.
        for (PhotoModel item : photos) { // 遍历需要上传的图片
            if ((item.getState() == 1 || item.getState() == 2) || item.getState() == 3 || item.getState() == 4) { // 图片状态已经是等待上传或者已经上传
                continue;
            }
            uploadImage(item);
        }
    }


    /**
     * 上传图片 限制同时上传3张图片
     */
    private synchronized void uploadImage(final PhotoModel photoModel) {
        // The counter goes up before the thread starts, so later calls in the same handerImage
        // loop already see it. For example, with five new images the first three start uploading
        // and the other two stay in state 0.
        if (currentSameUploadImageCount >= maxSameUploadImageCount) {
            return;
        }
        currentSameUploadImageCount++;
        // Progress and state are set before the thread starts, so a second handerImage pass skips
        // this image straight away.
        photoModel.setProgress(0); // 如果是重新上传的 记得清空
        photoModel.setState(1); // 等待上传
        // The thread only sets state 2. It posts the rest to baseHandler, so the slot update and
        // the upload call both run on the thread that baseHandler serves.
        new Thread() {
            public void run() {
                photoModel.setState(2); // 上传中
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is found from the position as it is when this runnable runs,
                        // which may differ from the position when the upload was queued.
                        imageLayouts.get(photoModel.getPosition()).tvText.setText("正在上传"); // 刷新该item
                        UpCompletionHandler upCompletionHandler = new MyUpCompletionHandler(photoModel); // 设置完成后的回调
                        UpProgressHandler upProgressHandler = new MyUpProgressHandler(photoModel); // 设置进度回调
                        // Every attempt, retries included, gets a new random key. The key is
                        // stored on the model so that deleting the image can cancel it and
                        // publishing can send it.
                        final String imageKey = "temp" + RandomUtil.randomKey();
                        photoModel.setImageKey(imageKey);
                        // The options carry the progress handler and a cancellation signal. The
                        // signal returns true once the activity is destroyed or the key appears in
                        // cancelKey.
                        MyApplication.getUploadManager().put(new File(photoModel.getOriginalPath()), imageKey, AppPreferenceStore.getUploadToken(), upCompletionHandler, new UploadOptions(null, null, false, upProgressHandler, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                if (isDestory) {
                                    return true;
                                }
                                if (cancelKey.contains(imageKey)) {
                                    Log.e("取消上传", "取消上传了：" + photoModel.getOriginalPath());
                                    return true;
                                }
                                return false;
                            }
                        })); // 上传
                    }
                });
            }

        }.start();
    }

    /**
     * 图片上传进度条
     */
    public class MyUpProgressHandler implements UpProgressHandler {

        /**
         * The image this handler reports progress for.
         */
        PhotoModel photoModel;

        public MyUpProgressHandler(PhotoModel photoModel) {
            this.photoModel = photoModel;
        }

        @Override
        public void progress(String key, double percent) {
            // Guards against a photo deleted while uploading, whose stored position is stale.
            if (photoModel.getPosition() < photos.size() && photos.get(photoModel.getPosition()) == photoModel) {
                ViewHolder vh = imageLayouts.get(photoModel.getPosition());
                // The fraction from 0 to 1 is scaled and cut to a whole percent. For example,
                // 0.456 becomes 45 and is shown as "45%" in white.
                photoModel.setProgress((int) (percent * 100));
                if (vh != null) {
                    vh.tvText.setTextColor(Color.WHITE);
                    vh.tvText.setText(photoModel.getProgress() + "%");
                }
            }
        }
    }

    /**
     * 图片上传结束
     */
    public class MyUpCompletionHandler implements UpCompletionHandler {

        /**
         * The image whose upload this handler finishes.
         */
        PhotoModel photoModel;

        public MyUpCompletionHandler(PhotoModel photoModel) {
            this.photoModel = photoModel;
        }

        @Override
        public void complete(final String key, final ResponseInfo info, final JSONObject resultObject) {
            // The work is posted to baseHandler, so the state, slot and counter change in order
            // with setClick and the other callbacks.
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The slot is updated only if the photo is still in the list at its
                        // recorded position. The counter below is released either way.
                        if (photoModel.getPosition() < photos.size() && photos.get(photoModel.getPosition()) == photoModel) {
                            ViewHolder vh = imageLayouts.get(photoModel.getPosition());
                            // The upload counts as a success only when the response's "result"
                            // field equals "success". The key passed to this callback then
                            // replaces the stored key, which is the key the publish request sends.
                            if (resultObject != null && !resultObject.isNull("result") && TextUtils.equals("success", resultObject.getString("result"))) { // 上传成功
                                photoModel.setImageKey(key); // 记录key
                                photoModel.setState(3); // 上传完成
                                if (vh != null) {
                                    vh.tvBg.setVisibility(View.GONE);
                                }
                                if (vh != null) {
                                    vh.tvText.setVisibility(View.GONE);
                                }
                            } else { // 上传失败
                                // A failed image keeps its place and waits for a tap to retry. It
                                // also blocks publishing until it is deleted.
                                photoModel.setState(4); // 上传失败
                                if (vh != null) {
                                    vh.tvText.setText("上传失败" + "\n" + "点击重试");
                                    vh.tvText.setTextColor(Color.RED);
                                }

                                // A response that mentions "expired", or info that mentions "no
                                // token", triggers a token refresh. The image stays failed until
                                // the user retries it.
                                if (resultObject != null && resultObject.toString().contains("expired")) { // 如果是过期
                                    LoginUtil.refreshUploadToken(); // 重新获取token
                                } else if (info != null && info.toString().contains("no token")) { // 如果是没有token
                                    LoginUtil.refreshUploadToken(); // 再次尝试获取token
                                }

                                // The logged message holds a timestamp, the info and the response.
                                // It is not logged when it contains the user-cancelled text or the
                                // zero-bytes-sent text.
                                String errorMessage = "上传失败" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n\n" + (info == null ? "空" : info.toString()) + "\n\n\n\n\n\n" + (resultObject == null ? "空的" : resultObject.toString());
                                if (!errorMessage.contains("cancelled by user") && !errorMessage.contains("sent:0,error:null}") && !errorMessage.contains("sent:0,error:null body}")) {
                                    Log.e("上传图片错误", "错误信息" + errorMessage);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The place in the limit is freed even when the image was deleted or an
                    // exception was caught. handerImage then starts the next image still waiting
                    // in state 0.
                    currentSameUploadImageCount--;
                    if (currentSameUploadImageCount < maxSameUploadImageCount) {
                        handerImage();
                    }
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        // The flag is set before calling super, so running uploads see it through their
        // cancellation signal and stop.
        isDestory = true;
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


}
