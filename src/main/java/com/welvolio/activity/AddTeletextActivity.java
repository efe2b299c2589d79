/*
 * Builds and publishes a post made of an ordered list of image and text blocks, plus a title, a
 * cropped cover image and a publish flag. Each image block starts uploading as soon as it is
 * added. At most three uploads run at once, and the rest wait in a FIFO queue that each completion
 * drains. The publish request sends each image's upload key, not its local path. The itemViews
 * vector, the child order of listLayout and each block's position field are kept in step by add,
 * delete and move-up. Unless the post is made for another member, every edit rewrites a local
 * draft that is restored on a later open within two hours, and publishing is refused until every
 * image block has uploaded successfully.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media.R;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.view.ActionSheetDialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AddTeletextActivity extends BaseActivity {

    /**
     * One block of the post: its inflated views, its kind (image or text), its content and, for
     * images, its upload state and key.
     */
    class ItemView {

        public static final int STATE_NORMAL = 0; // 正常
        public static final int STATE_COMPRESS = 1; // 压缩中
        public static final int STATE_UPlOADING = 2; // 上传中
        public static final int STATE_SUCCESS = 3; // 上传成功
        public static final int STATE_ERROR = 4; // 上传失败

        /**
         * Upload key assigned when an upload attempt starts and sent as the block's content on
         * publish. It is reset to null when the image is replaced, until the next attempt sets it.
         */
        public String imageKey;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_TEXT = 2;

        public int type;

        /**
         * Text of a text block, or the local file path of an image block. The draft stores this
         * field for both kinds, so restored image blocks are uploaded again.
         */
        public String content;

        public View rootView;

        public ImageView ivImage;
        @ID("tv_text")
        public TextView tvText;

        public ImageView ivUp;
        public ImageView ivDelete;

        public View view;

        /**
         * Goes from NORMAL to UPLOADING and then to SUCCESS or ERROR. Publishing requires SUCCESS
         * for every image block, and image taps are refused in any other state except ERROR.
         */
        public int state = STATE_NORMAL;

        /**
         * Index of this block in itemViews and among listLayout's children; delete and move-up
         * adjust it so the two stay equal.
         */
        public int position;

        public TextView tvProgress;
        public TextView tvError;

    }

    private EditText edtTitle;

    @ID("iv_title")
    private ImageView ivTitle;
    /**
     * Local path of the cover image; empty means no cover, which blocks both publishing and saving
     * a draft. It is sent as the multipart file on publish.
     */
    private String titleImage = "";

    @ID("tv_image")
    private TextView tvImage;
    private TextView tvText;

    private View lPublish;

    @ID("iv_publish")
    private ImageView ivPublish;
    /**
     * 1 or 0, sent as the publish parameter and flipped by the publish switch; it is also saved in
     * and restored from the draft.
     */
    private int publish = 1;

    private LinearLayout listLayout;

    /**
     * Blocks in display order; index i matches listLayout child i and that block's position field.
     */
    private Vector<ItemView> itemViews = new Vector<AddTeletextActivity.ItemView>();

    /**
     * Keys of blocks the user deleted; an upload's cancellation signal reports cancelled once its
     * key appears here. Entries are never removed.
     */
    private Vector<String> cancelKey = new Vector<String>();

    /**
     * When non-empty, the post is made for another member: publish is forced on, drafts are
     * neither loaded nor saved, and the request carries both tokens.
     */
    private String memberAccessToken;
    /**
     * Set in onDestroy so the cancellation signal of every running upload returns true and failure
     * dialogs are suppressed.
     */
    private boolean isDestory = false;
    private ScrollView scrollView;

    /**
     * Title-bar send button, disabled while the publish request is in flight so it cannot be sent
     * twice.
     */
    private TextView btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teletext);
        setTitleMessage("添加图文");

        LoginUtil.handleTokenExpired();

        btnSend = (TextView) findViewById(R.id.title).findViewById(R.id.rightTextButton);

        // Roles 2 and 4 get publish set to 0 with the switch hidden, so they cannot change it
        // here; other roles start with publish on.
        if (AppPreferenceStore.getRole() == 2 || AppPreferenceStore.getRole() == 4) {
            this.publish = 0;
            ivPublish.setImageResource(R.drawable.untoggle_right);
            lPublish.setVisibility(View.GONE);
        } else {
            this.publish = 1;
            ivPublish.setImageResource(R.drawable.toggle);
        }

        // Read before loadLocalTeletext, which depends on it to skip drafts. For a proxy post
        // publish is forced to 1 regardless of role, though the switch stays hidden for roles 2
        // and 4.
        memberAccessToken = getIntent().getStringExtra("memberAccessToken");
        if (!TextUtils.isEmpty(memberAccessToken)) {
            this.publish = 1;
            ivPublish.setImageResource(R.drawable.toggle);
            setTitleMessage("帮" + getIntent().getStringExtra("name") + "发布作品");
        }

        // Back from the title bar goes through the same save-or-discard dialog as the hardware
        // back key.
        setBackButton(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSaveAlertDialog();
            }
        });

        tvImage.setOnClickListener(this);
        tvText.setOnClickListener(this);
        ivTitle.setOnClickListener(this);
        ivPublish.setOnClickListener(this);

        // Leaving the title field saves the draft, so a title typed after the last block edit is
        // still kept.
        edtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveLocalTeletext();
                }
            }
        });

        // 加载本地草稿
        loadLocalTeletext();

        // Publish handler: checks run in a fixed order (blocks, title, cover, each image's upload
        // state, block mix) and stop at the first failure with a toast or dialog.
        setTitleButton("发布", new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (itemViews.isEmpty()) {
                    ToastUtil.showToast("请添加图文");
                    return;
                }

                String title = edtTitle.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast("请输入图文标题");
                    return;
                }

                if (TextUtils.isEmpty(titleImage)) {
                    ToastUtil.showToast("请添加封面");
                    return;
                }

                int imageCount = 0;
                int textCount = 0;

                // An image in ERROR stops with a dialog asking the user to delete it. Any image
                // still NORMAL, COMPRESS or UPLOADING stops with a wait warning. Only SUCCESS
                // images are counted.
                for (ItemView itemView : itemViews) {
                    if (itemView.type == ItemView.TYPE_IMAGE) {
                        if (itemView.state == ItemView.STATE_ERROR) {
                            showAlertDialog("请删除上传失败的图片之后在提交");
                            return;
                        } else if (itemView.state == ItemView.STATE_SUCCESS) {
                            imageCount++;
                        } else {
                            ToastUtil.showWarningToast("请等待图片上传完成在提交");
                            return;
                        }
                    } else {
                        textCount++;
                    }
                }

                // Only a lone image or a lone text block is rejected. Examples: 1 image and 0
                // texts fails; 1 image and 1 text passes; 2 images pass; 0 images and 2 texts also
                // pass this check.
                if ((imageCount == 1 && textCount == 0) || (imageCount == 0 && textCount == 1)) {
                    showAlertDialog("发布图文至少需要一张图片配文字或者两张图片！");
                    return;
                }

                HttpParams params = new HttpParams();

                JSONArray array = new JSONArray();

                // Each block becomes {"type": "1" or "2" as a string, "content": the upload key
                // for images or the text for text blocks}, in display order. A block whose JSON
                // throws is skipped after its trace is printed.
                for (int i = 0; i < itemViews.size(); i++) {

                    try {
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("type", String.valueOf(itemViews.get(i).type));
                        itemObj.put("content", itemViews.get(i).type == ItemView.TYPE_IMAGE ? itemViews.get(i).imageKey : itemViews.get(i).content);
                        array.put(itemObj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                params.put("title", title);
                params.put("publish", publish);
                params.put("content", array.toString());
                // For proxy posts the logged-in user's token goes as kefuAccessToken and the
                // member's token as accessToken.
                if (!TextUtils.isEmpty(memberAccessToken)) {
                    params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
                    params.put("accessToken", memberAccessToken);
                }
                params.put("file", new File(titleImage));

                // The request is tagged with this activity. On success the draft is cleared and
                // the screen finishes; otherwise the server's message is shown.
                OkGo.post(MyApplication.baseUrl + "addTeletext2.do").tag(AddTeletextActivity.this).params(params).execute(new ProgressJsonCallback(AddTeletextActivity.this, "提交数据") {
                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        closeProgressDialog();
                        showLongToast(errorMsg);
                    }

                    @Override
                    public void onSuccess(int errorCode, String errorMsg, JSONObject data, String key) throws Exception {

                        // errorCode 1 means success. For the user's own post, integralInfo builds
                        // a toast when present: the points value, followed by "+rank" only when
                        // rank is above 0. For example, integral "10" with rank 3 gives both
                        // parts, and rank 0 gives points only.
                        if (errorCode == 1) {

                            if (TextUtils.isEmpty(memberAccessToken)) {

                                if (!data.isNull("integralInfo")) {
                                    JSONObject integralInfo = data.getJSONObject("integralInfo");
                                    String integral = integralInfo.getString("integral");
                                    int rank = integralInfo.getInt("rank");

                                    String str = "发布图文，积分" + integral;
                                    if (rank > 0) {
                                        str += "，排名+" + rank;
                                    }

                                    ToastUtil.showSuccessToast(str);
                                } else {
                                    showLongToast("发布图文成功！");
                                }

                            } else {
                                showLongToast("保存作品成功！");
                            }

                            // Setting the time to 0 and the text to null discards the draft;
                            // loadLocalTeletext ignores a zero time.
                            AppPreferenceStore.setTeletextTime(0);
                            AppPreferenceStore.setTeletext(null);

                            finish();

                        } else {

                            showLongToast(errorMsg);
                        }
                    }

                    // onBefore and onAfter bracket the request to disable and then re-enable the
                    // send button.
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
                });

            }
        });

    }

    /**
     * Restores the draft only for the user's own post, and only if a save time exists and at most
     * 120 minutes have passed. Example: a draft saved 90 minutes ago is restored, while one saved
     * 121 minutes ago is ignored but left in storage.
     */
    private void loadLocalTeletext() {

        if (TextUtils.isEmpty(memberAccessToken)) {
            long time = AppPreferenceStore.getTeletextTime();
            if (time != 0) {
                long currentTime = new Date().getTime();

                int minuteBetween = DateUtil.getMinutesBetween(currentTime, time);
                if (minuteBetween <= 2 * 60) {

                    String local = AppPreferenceStore.getTeletext();
                    if (!TextUtils.isEmpty(local)) {

                        try {

                            JSONObject localObj = new JSONObject(local);

                            // A parse failure anywhere in the draft is caught and printed; blocks
                            // added before the failure stay on screen.
                            edtTitle.setText(localObj.getString("title"));

                            if (!localObj.isNull("titleImage")) {
                                this.titleImage = localObj.getString("titleImage");
                            }

                            ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.titleOptions);

                            this.publish = localObj.getInt("publish");
                            if (publish == 1) {
                                ivPublish.setImageResource(R.drawable.toggle);
                            } else {
                                ivPublish.setImageResource(R.drawable.untoggle_right);
                            }

                            JSONArray content = localObj.getJSONArray("content");

                            // Each restored block goes through addContent, which re-uploads images
                            // and re-saves the draft, so the two-hour window restarts from the
                            // moment of restore.
                            for (int i = 0; i < content.length(); i++) {

                                addContent(content.getJSONObject(i).getInt("type"), content.getJSONObject(i).getString("content"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * Always clears the stored draft first. A new one is written only for the user's own post with
     * a non-empty title, a cover and at least one block; otherwise the draft is simply gone.
     */
    private void saveLocalTeletext() {

        AppPreferenceStore.setTeletextTime(0);
        AppPreferenceStore.setTeletext(null);

        if (TextUtils.isEmpty(memberAccessToken)) {

            if (!TextUtils.isEmpty(edtTitle.getText().toString().trim()) && !TextUtils.isEmpty(titleImage) && itemViews.size() > 0) {

                try {

                    JSONObject localObj = new JSONObject();
                    localObj.put("title", edtTitle.getText().toString().trim());
                    localObj.put("titleImage", titleImage);
                    localObj.put("publish", publish);

                    JSONArray array = new JSONArray();
                    for (int i = 0; i < itemViews.size(); i++) {

                        JSONObject itemObj = new JSONObject();
                        // Stores type as an int and content as the local path or text, unlike the
                        // publish payload, which uses the upload key.
                        itemObj.put("type", itemViews.get(i).type);
                        itemObj.put("content", itemViews.get(i).content);
                        array.put(itemObj);
                    }

                    localObj.put("content", array);

                    // Milliseconds since the epoch, compared with the current time in
                    // loadLocalTeletext.
                    AppPreferenceStore.setTeletextTime(new Date().getTime());
                    AppPreferenceStore.setTeletext(localObj.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A back key-down opens the save dialog and is not passed to super, so the default back
        // handling does not run; the dialog decides whether to finish.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showSaveAlertDialog();
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 118 is the request code of the text editor, used both for new text and for editing an
        // existing block.
        if (resultCode == RESULT_OK && requestCode == 118) {

            String content = data.getStringExtra("content");

            // clickItemView is null after the add-text button and points at the block when its
            // text was tapped. So the result either appends a new block or updates that one and
            // re-saves the draft.
            if (clickItemView == null) {

                addContent(ItemView.TYPE_TEXT, content);

            } else {

                clickItemView.content = content;

                clickItemView.tvText.setText(content);

                saveLocalTeletext();
            }

            // Scrolling is delayed 600 ms so it runs after the layout includes the changed block.
            baseHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 600);
        }
    }

    /**
     * If the post lacks a title, cover or blocks, the draft is discarded and the screen closes
     * without asking. For a complete own post the user chooses to save or discard; a proxy post
     * just closes.
     */
    private void showSaveAlertDialog() {

        if (TextUtils.isEmpty(edtTitle.getText().toString().trim()) || TextUtils.isEmpty(titleImage) || itemViews.size() <= 0) {

            AppPreferenceStore.setTeletextTime(0);
            AppPreferenceStore.setTeletext(null);
            finish();

        } else {

            if (TextUtils.isEmpty(memberAccessToken)) {
                new AlertDialog(AddTeletextActivity.this).builder().setTitle("提示").setMsg("是否保存图文草稿，保存图文2小时内有效！").setPositiveButton("保存", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        saveLocalTeletext();

                        ToastUtil.showToast("保存图文草稿成功！");

                        finish();
                    }
                }).setNegativeButton("不保存", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppPreferenceStore.setTeletextTime(0);
                        AppPreferenceStore.setTeletext(null);

                        finish();
                    }
                }).show();
            } else {
                finish();
            }
        }

    }

    /**
     * FIFO of image blocks waiting for a free upload slot; deleting a block removes it from here.
     */
    private List<ItemView> uploadingImageList = new ArrayList<AddTeletextActivity.ItemView>();
    /**
     * Number of upload slots. currentSameUploadImageCount counts slots in use and is decremented
     * only in the completion handler.
     */
    private int maxSameUploadImageCount = 3;
    private int currentSameUploadImageCount = 0;

    /**
     * If a slot is free it is taken at once, then a thread marks the block UPLOADING and posts the
     * actual upload start to the main handler. Otherwise the block is queued and shows a waiting
     * label. Example: with three uploads running a fourth call queues; when one completes the
     * count drops to 2 and the queue head starts, taking it back to 3.
     */
    private void uploadImage(ItemView itemView) {

        Log.e("测试", "当前上传图片数量：" + currentSameUploadImageCount);
        if (currentSameUploadImageCount < maxSameUploadImageCount) {

            currentSameUploadImageCount++;

            new Thread() {

                public void run() {

                    itemView.state = ItemView.STATE_UPlOADING;

                    baseHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            itemView.tvProgress.setVisibility(View.VISIBLE);
                            itemView.tvError.setVisibility(View.GONE);
                            itemView.tvText.setText("正在上传");

                            MyUpCompletionHandler completionHandler = new MyUpCompletionHandler(itemView);

                            MyUpProgressHandler progressHandler = new MyUpProgressHandler(itemView);

                            // A new key for each attempt, so a retry or replacement never matches
                            // an earlier cancelled key, and the cancellation check below matches
                            // only this attempt.
                            final String imageKey = "temp" + RandomUtil.randomKey();

                            itemView.imageKey = imageKey;

                            // Uploads the local file with the stored upload token. The
                            // cancellation signal returns true after the activity is destroyed or
                            // once delete has added this block's key to cancelKey.
                            MyApplication.getUploadManager().put(new File(itemView.content), imageKey, AppPreferenceStore.getUploadToken(), completionHandler, new UploadOptions(null, null, false, progressHandler, new UpCancellationSignal() {
                                @Override
                                public boolean isCancelled() {

                                    if (isDestory) {
                                        return true;
                                    }

                                    if (cancelKey.contains(imageKey)) {
                                        Log.e("取消上传", "取消上传了：" + itemView.content);
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }));
                        }
                    });
                }
            }.start();
        } else {

            Log.e("测试", "图片等待上传：");
            uploadingImageList.add(itemView);
            // The progress label serves as the waiting indicator until the block is taken from the
            // queue.
            itemView.tvProgress.setVisibility(View.VISIBLE);
            itemView.tvProgress.setText("等待上传");
        }
    }

    /**
     * Receives an upload result and handles it on the main handler, where it updates the block's
     * views and state and frees the upload slot.
     */
    public class MyUpCompletionHandler implements UpCompletionHandler {

        ItemView itemView;

        public MyUpCompletionHandler(ItemView itemView) {
            super();
            this.itemView = itemView;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject resultObject) {

            baseHandler.post(new Runnable() {

                @Override
                public void run() {

                    try {

                        // Success requires a non-null result object whose "result" field equals
                        // "success"; anything else, including a null object, counts as failure.
                        if (resultObject != null && !resultObject.isNull("result") && TextUtils.equals("success", resultObject.getString("result"))) { // 上传图片成功

                            itemView.tvProgress.setVisibility(View.GONE);
                            itemView.tvError.setVisibility(View.GONE);

                            itemView.state = ItemView.STATE_SUCCESS;

                            // The all-uploaded toast appears only when this completion leaves no
                            // image block in a non-SUCCESS state.
                            boolean isAllSuccess = true;
                            for (ItemView view : itemViews) {
                                if (view.type == ItemView.TYPE_IMAGE && view.state != ItemView.STATE_SUCCESS) {
                                    isAllSuccess = false;
                                    break;
                                }
                            }

                            if (isAllSuccess) {
                                ToastUtil.showSuccessToast("图片上传成功！");
                            }

                        } else { // 上传图片失败

                            itemView.tvProgress.setVisibility(View.GONE);
                            itemView.tvError.setVisibility(View.VISIBLE);
                            itemView.tvError.setText("上传失败，点击重试");

                            itemView.state = ItemView.STATE_ERROR;

                            // A result mentioning "expired", or response info mentioning "no
                            // token", triggers the token-expired handling.
                            if (resultObject != null && resultObject.toString().contains("expired")) {
                                LoginUtil.handleTokenExpired();
                            } else if (info != null && info.toString().contains("no token")) {
                                LoginUtil.handleTokenExpired();
                            }

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            String msg = "上传失败" + sdf.format(new Date()) + "\n\n" + (info != null ? info.toString() : "空") + "\n\n\n\n\n\n" + (resultObject != null ? resultObject.toString() : "空的") + " 添加图文上传";

                            // Results whose text contains the cancellation marker or either
                            // zero-bytes-sent marker are neither logged nor shown. Other failures
                            // show a dialog that names the block by its 1-based position (position
                            // 0 reads as picture 1), unless the activity is destroyed.
                            if (!msg.contains("cancelled by user") && !msg.contains("sent:0,error:null}") && !msg.contains("sent:0,error:null body}")) {
                                Log.e("上传图片错误", "错误信息" + msg);
                                if (!isDestory) {
                                    showAlertDialog("第" + (itemView.position + 1) + "张图片上传失败，请重试");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Placed after the try/catch so the slot is freed on success, failure or
                    // exception. The oldest waiting block then starts, which keeps the queue
                    // moving.
                    currentSameUploadImageCount--;

                    if (currentSameUploadImageCount < maxSameUploadImageCount && uploadingImageList.size() > 0) {
                        ItemView view = uploadingImageList.get(0);
                        uploadingImageList.remove(0);
                        uploadImage(view);
                    }
                }
            });
        }

    }

    /**
     * Shows upload progress as a whole percentage of the fraction it receives; the cast truncates,
     * so 0.456 shows 45%.
     */
    public class MyUpProgressHandler implements UpProgressHandler {

        ItemView itemView;

        public MyUpProgressHandler(ItemView itemView) {
            super();
            this.itemView = itemView;
        }

        @Override
        public void progress(String key, double percent) {
            itemView.tvProgress.setText("正在上传(" + (int) (percent * 100) + "%)");
        }

    }

    /**
     * Block the user last tapped. Null means the next text result, gallery pick or crop applies to
     * a new block or the cover. Block taps set it and the add buttons clear it.
     */
    private ItemView clickItemView;

    /**
     * Inflates one block view and wires its tap, delete and move-up handlers. It then appends the
     * block to listLayout and itemViews with position equal to the current size, starts the upload
     * if it is an image, and saves the draft.
     */
    public void addContent(int type, final String content) {

        final ItemView itemView = new ItemView();

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_teletext, null);

        itemView.rootView = view;

        itemView.view = view.findViewById(R.id.layout_content);

        itemView.ivImage = (ImageView) view.findViewById(R.id.iv_image);
        itemView.tvText = (TextView) view.findViewById(R.id.tv_text);
        itemView.ivUp = (ImageView) view.findViewById(R.id.iv_up);
        itemView.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

        itemView.tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        itemView.tvError = (TextView) view.findViewById(R.id.tv_error);

        itemView.type = type;
        itemView.content = content;
        itemView.position = itemViews.size();

        if (type == ItemView.TYPE_TEXT) {

            itemView.tvText.setText(content);

            itemView.ivImage.setVisibility(View.GONE);

            itemView.tvText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Remembers the block so the editor's result under request 118 replaces this
                    // block's text instead of adding a new one.
                    clickItemView = itemView;

                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("content", itemView.content);
                    startIntentForResult(AddTeletextContentActivity.class, extras, 118);
                }
            });
        } else if (type == ItemView.TYPE_IMAGE) {

            ImageLoader.getInstance().displayImage("file://" + content, itemView.ivImage, ImageOptions.itemOptions);
            itemView.tvText.setVisibility(View.GONE);

            itemView.ivImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A failed image retries on tap, and a NORMAL or SUCCESS image offers
                    // replacement. While compressing or uploading, the tap is refused with a
                    // toast.
                    if (itemView.state == ItemView.STATE_ERROR) {
                        clickItemView = itemView;
                        uploadImage(itemView);
                    } else if (itemView.state == ItemView.STATE_NORMAL || itemView.state == ItemView.STATE_SUCCESS) {

                        clickItemView = itemView;
                        new ActionSheetDialog(AddTeletextActivity.this).builder()
                                .setCancelable(true)
                                .setTitle("替换图片")
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("重选图片", ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                selectReplaceImage();
                                            }
                                        }
                                )
                                .show();

                    } else {

                        ToastUtil.showToast("正在上传图片，请稍后操作");
                    }

                }
            });
        }

        itemView.ivDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String title = "确定要删除这张图片?";
                if (itemView.type == ItemView.TYPE_TEXT) {
                    title = "确定要删除这段文字?";
                }

                new AlertDialog(AddTeletextActivity.this).builder().setTitle("提示").setMsg(title).setPositiveButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Removes the block by index from itemViews and by object from the waiting
                        // queue, so a queued image never starts. Its key goes into cancelKey so a
                        // running upload is cancelled.
                        listLayout.removeView(itemView.rootView);
                        itemViews.remove(itemView.position);

                        cancelKey.add(itemView.imageKey);

                        uploadingImageList.remove(itemView);

                        // Later blocks shift down by one. Example: deleting position 1 of four
                        // blocks leaves the former positions 2 and 3 at indices 1 and 2, and their
                        // fields are decremented to match.
                        for (int i = itemView.position; i < itemViews.size(); i++) {
                            itemViews.get(i).position--;
                        }

                        saveLocalTeletext();
                    }
                }).setNegativeButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });

        itemView.ivUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first block cannot move up; any other block at position p swaps with p-1 in
                // both listLayout and itemViews. Example with p = 2: the view moves from child 2
                // to child 1 and the block to index 1. The neighbour now at index 2 gets position
                // 2, and this block's position becomes 1.
                if (itemView.position == 0) {
                    return;
                } else {
                    View child = listLayout.getChildAt(itemView.position);
                    listLayout.removeViewAt(itemView.position);
                    listLayout.addView(child, itemView.position - 1);

                    ItemView tempView = itemViews.get(itemView.position);
                    itemViews.remove(itemView.position);
                    itemViews.add(itemView.position - 1, tempView);

                    itemViews.get(itemView.position).position = itemView.position;

                    itemView.position--;
                }
                saveLocalTeletext();
            }
        });

        // Full width with wrapped height, so blocks stack vertically in listLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(params);

        listLayout.addView(view, params);
        itemViews.add(itemView);

        // Image blocks start uploading as soon as they are added, subject to the three-slot limit.
        if (itemView.type == ItemView.TYPE_IMAGE) {
            uploadImage(itemView);
        }

        saveLocalTeletext();
    }

    /**
     * Opens a multi-image gallery with 20 passed to the helper. While clickItemView is null, the
     * result appends one image block per picked file in result order, then scrolls to the bottom.
     */
    private void selectMultPhoto() {
        isSelectTitleImage = false;
        PictureSelectorHelper.openGallery2(this, 20, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (clickItemView == null) {
                    for (int i = 0; i < result.size(); i++) {
                        addContent(ItemView.TYPE_IMAGE, result.get(i).getRealPath());
                    }

                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 600);
                }
            }
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Distinguishes a cover pick from a block replacement; the crop result is ignored unless this
     * is true.
     */
    boolean isSelectTitleImage = false;

    /**
     * Single-image pick for the tapped block; the real path of the first result replaces that
     * block's image.
     */
    private void selectReplaceImage() {
        isSelectTitleImage = false;
        PictureSelectorHelper.openGallery2(this, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (clickItemView != null && result.size() > 0) {
                    changeImage(result.get(0).getRealPath());
                }
            }
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens the gallery with cropping (3 and 2 passed to the helper) and uses the cropped file's
     * path. The cover tap clears clickItemView first, so changeImage treats the result as the
     * cover.
     */
    private void selectTitleImage() {
        isSelectTitleImage = true;
        PictureSelectorHelper.openGalleryWithCrop(this, 3, 2 , new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (isSelectTitleImage) {
                    if (result.size() > 0) {
                        changeImage(result.get(0).getCutPath());
                    }
                }
            }
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * With no tapped block the path becomes the cover. Otherwise the block's key is cleared, its
     * state is reset to NORMAL and the new file is uploaded. The draft is saved in both cases.
     */
    private void changeImage(String filePath) {

        if (clickItemView == null) {
            titleImage = filePath;
            ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.titleOptions);
        } else {

            clickItemView.imageKey = null;
            clickItemView.state = ItemView.STATE_NORMAL;
            clickItemView.content = filePath;

            ImageLoader.getInstance().displayImage("file://" + clickItemView.content, clickItemView.ivImage, ImageOptions.titleOptions);

            uploadImage(clickItemView);
        }

        saveLocalTeletext();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_image:

                StatisticsUtil.recordEvent("3add_4_03_teletext_addimage");

                // Cleared so picked images are appended rather than treated as a replacement.
                this.clickItemView = null;
                // The storage-permission check decides whether an explanation dialog comes first.
                // In that dialog, allow goes straight to the picker and deny does nothing.
                boolean isAllowUseStorage = EasyPermissions.hasPermissions(AddTeletextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isAllowUseStorage) {
                    selectMultPhoto();
                } else {
                    new AlertDialog(AddTeletextActivity.this).builder()
                            .setTitle("存储权限说明")
                            .setTitleSize(14)
                            .setMsg("用于实现您发布作品-图文、档期图片备注、在线客服/私聊-图片等功能")
                            .setMsgSize(12)
                            .setPositiveButton("允许",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectMultPhoto();
                                        }
                                    }
                            )
                            .setNegativeButton("禁止", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }

                break;

            case R.id.tv_text:

                StatisticsUtil.recordEvent("3add_4_04_teletext_addtext");

                // Cleared so the editor's result under request 118 adds a new text block.
                this.clickItemView = null;
                startIntentForResult(AddTeletextContentActivity.class, 118);
                break;

            case R.id.iv_title:
                this.clickItemView = null;
                isSelectTitleImage = true;
                boolean isAllowUseStorageTitle = EasyPermissions.hasPermissions(AddTeletextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (isAllowUseStorageTitle) {
                    selectTitleImage();
                } else {
                    new AlertDialog(AddTeletextActivity.this).builder()
                            .setTitle("存储权限说明")
                            .setTitleSize(14)
                            .setMsg("用于实现您发布作品-图文、档期图片备注、在线客服/私聊-图片等功能")
                            .setMsgSize(12)
                            .setPositiveButton("允许",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectTitleImage();
                                        }
                                    }
                            )
                            .setNegativeButton("禁止", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }

                break;

            case R.id.iv_publish:

                StatisticsUtil.recordEvent("3add_4_02_teletext_zuoping");

                // Flips between 1 and 0 and swaps the switch icon to match; the value is stored
                // with the next draft write.
                if (this.publish == 1) {
                    this.publish = 0;
                    ivPublish.setImageResource(R.drawable.untoggle_right);
                } else {
                    this.publish = 1;
                    ivPublish.setImageResource(R.drawable.toggle);
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {

        // Set before super.onDestroy so uploads still running see the cancellation and their
        // completions skip the failure dialog.
        isDestory = true;

        super.onDestroy();
    }

}
