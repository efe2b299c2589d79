/*
 * Lets the user write a text post with up to nine images and publish it. Each image starts
 * uploading as soon as it is added. Camera and gallery picks land in the shared photos vector, and
 * handerImage starts an upload for each entry that has not begun one. Each upload's callbacks
 * advance that PhotoModel's state and repaint the grid cell at its stored position. setClick
 * redraws the nine-cell grid from photos after every change. The publish button sends the text
 * alone, or the text plus the uploaded image keys once every image has finished.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.callback.RequestSigner;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDynamicActivity_backup extends BaseActivity {

    private EditText edtContent;
    /**
     * Upload queue and grid order in one list: the index of each model is its grid slot, and
     * setClick rewrites each model's position from this order.
     */
    private Vector<PhotoModel> photos = new Vector<>();
    /**
     * Filled once by Init with nine holders; index i is always the cell inflated into lBg i, so it
     * must never hold fewer entries than photos plus the add cell.
     */
    private List<ViewHolder> imageLayouts = new ArrayList<>();

    /**
     * Holds the views of one grid cell. lView is the outer RelativeLayout container, not the
     * inflated child, so hiding it or giving it a click listener affects the whole cell.
     */
    public class ViewHolder {
        public View lView;
        public ImageView ivImage;
        public ImageView ivDelete;
        public TextView tvBg;
        public TextView tvText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);

        setTitleMessage("发布图片");
        setBackButton();

        // Init builds the holders and ends with setClick, so the grid already shows the single add
        // cell before any user input.
        Init();

        setTitleButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent("3add_3_01_image_publish");

                // Trimmed first, so text made only of whitespace counts as empty in both checks
                // below.
                String content = edtContent.getText().toString().trim();
                // The length limit is checked before the empty check, so text longer than 1024
                // characters is rejected even when photos are attached.
                if (!TextUtils.isEmpty(content) && content.length() > 1024) {
                    ToastUtil.showToast("最多只能输入1024个字符！");
                } else if (photos.size() == 0 && TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("图片和内容不能同时为空！");
                } else {

                    PostRequest jsonObjectPostRequest = null;
                    ProgressJsonCallback progressJsonCallback = null;
                    // With no photos the post goes to addDynamicContent.do carrying only content;
                    // otherwise it goes to addDynamic2.do with an extra images parameter.
                    if (photos.size() == 0) {
                        HttpParams params = new HttpParams();
                        params.put("content", content);
                        jsonObjectPostRequest = OkGo.post(MyApplication.apiRootUrl + "addDynamicContent.do").tag(AddDynamicActivity_backup.this).params(params);
                        progressJsonCallback = new ProgressJsonCallback(AddDynamicActivity_backup.this, "提交数据") {
                            @Override
                            public void onSuccess(int resultCode, String message, JSONObject data, String s) throws Exception {
                                // Result code 1 means success, and integralInfo is optional.
                                // Example: integral "5" and rank 2 give the toast "发布动态，积分5，排名+2";
                                // a rank of 0 or less drops the rank suffix.
                                if (resultCode == 1) {
                                    if (!data.isNull("integralInfo")) {
                                        JSONObject info = data.getJSONObject("integralInfo");
                                        String integral = info.getString("integral");
                                        int rank = info.getInt("rank");
                                        String message2 = "发布动态，积分" + integral;
                                        if (rank > 0) {
                                            message2 += "，排名+" + rank;
                                        }
                                        ToastUtil.showSuccessToast(message2);

                                    } else {
                                        showLongToast("发布动态成功！");
                                    }
                                    // Closes only on success; any other result code leaves the
                                    // screen open with the server message, so the user can edit
                                    // and resend.
                                    finish();
                                } else {
                                    showLongToast(message);
                                }
                            }
                        };
                    } else {

                        // Every photo must be in state 3 before publishing. The loop stops at the
                        // first photo that is not, so a pending photo listed before a failed one
                        // produces the wait toast instead of the delete dialog.
                        for (PhotoModel img : photos) {
                            if (img.getState() == 4) {
                                showAlertDialog("请删除上传失败的图片之后在提交");
                                return;
                            } else if (img.getState() != 3) {
                                ToastUtil.showToast("请等待图片上传完成在提交");
                                return;
                            }
                        }

                        HttpParams params = new HttpParams();
                        params.put("content", content);

                        // Joins the server image keys with commas in grid order and skips photos
                        // with an empty original path. Example: keys a, b, c give "a,b,c".
                        String images = "";
                        for (int i = 0; i < photos.size(); i++) {
                            if (!TextUtils.isEmpty(photos.get(i).getOriginalPath())) {
                                images += photos.get(i).getImageKey();

                                if (i != photos.size() - 1) {
                                    images += ",";
                                }
                            }
                        }
                        // If the last photo was skipped, the previous key already added a comma,
                        // so a trailing comma is trimmed here; "a,b," becomes "a,b".
                        if (images.endsWith(",")) {
                            images = images.substring(0, images.length() - 1);
                        }

                        params.put("images", images);

                        jsonObjectPostRequest = OkGo.post(MyApplication.apiRootUrl + "addDynamic2.do").tag(AddDynamicActivity_backup.this).params(params);
                        progressJsonCallback = new ProgressJsonCallback(AddDynamicActivity_backup.this, "提交数据") {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                            }

                            @Override
                            public void onSuccess(int resultCode, String message, JSONObject data, String s) throws Exception {
                                if (resultCode == 1) {

                                    // Unlike the text-only branch, a missing integralInfo gives no
                                    // toast here; the screen just closes.
                                    if (!data.isNull("integralInfo")) {
                                        JSONObject info = data.getJSONObject("integralInfo");
                                        String integral = info.getString("integral");
                                        int rank = info.getInt("rank");

                                        String message2 = "发布动态，积分" + integral;
                                        if (rank > 0) {
                                            message2 += "，排名+" + rank;
                                        }
                                        ToastUtil.showSuccessToast(message2);
                                    }
                                    finish();
                                } else {
                                    showLongToast(message);
                                }
                            }
                        };

                    }

                    // Both branches above assign the request and the callback, so this line is
                    // only reached with both set.
                    jsonObjectPostRequest.execute(progressJsonCallback);

                }
            }
        });
    }

    /**
     * Looks up containers lBg0 to lBg8 by resource name, inflates adapter_image into each, and
     * records a holder in the same index order. It then sizes the three rows and draws the empty
     * grid. The layout must define all nine lBg ids and rows l1 to l3.
     */
    public void Init() {
        for (int id = 0; id <= 8; id++) {
            RelativeLayout layout = (RelativeLayout) findViewById(getResources().getIdentifier("lBg" + id, "id", getPackageName()));
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_image, null);
            layout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            ViewHolder holderView = new ViewHolder();
            // The container, not the inflated view, is stored so that setClick can hide or show
            // the cell as one unit.
            holderView.lView = layout;
            holderView.tvBg = (TextView) view.findViewById(R.id.tvBg);
            holderView.tvText = (TextView) view.findViewById(R.id.tvText);
            holderView.ivImage = (ImageView) view.findViewById(R.id.ivImage);
            holderView.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            imageLayouts.add(holderView);

            int w = view.getLayoutParams().width;
        }

        // Each row is as tall as a quarter of the screen width less 5dp. Example: 1080px wide at
        // density 3, so 5dp is 15px, giving (1080 − 15) / 4 = 266px.
        int width = (getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(getApplicationContext(), 5)) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        findViewById(R.id.l1).setLayoutParams(params);
        findViewById(R.id.l2).setLayoutParams(params);
        findViewById(R.id.l3).setLayoutParams(params);

        setClick();

    }

    /**
     * Rebuilds the whole grid from photos. It hides every cell, picks which rows show for the
     * current count, fills one cell per photo with its thumbnail and state overlay, then shows the
     * add cell in the next free slot.
     */
    private void setClick() {
        for (int i = 0; i < imageLayouts.size(); i++) {
            // Every cell starts hidden so that slots left over from a longer list, for example
            // after a delete, are cleared.
            imageLayouts.get(i).lView.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.l1).setVisibility(View.VISIBLE);
        findViewById(R.id.l2).setVisibility(View.VISIBLE);

        // Row visibility by count: 0–3 photos keep only l3; 4–7 add l1; 8 or 9 show all three
        // rows.
        if (photos.size() < 4) {
            findViewById(R.id.l1).setVisibility(View.GONE);
            findViewById(R.id.l2).setVisibility(View.GONE);
        } else if (photos.size() < 8) {
            findViewById(R.id.l2).setVisibility(View.GONE);
        }

        for (int i = 0; i < photos.size(); i++) {
            final PhotoModel photoModel = photos.get(i);
            // Keeps the model's position equal to its current index. Upload callbacks look up
            // their holder by this value, so it must be refreshed after any removal shifts the
            // list.
            photoModel.setPosition(i);
            final ViewHolder vh = imageLayouts.get(i);
            vh.lView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + photoModel.getOriginalPath(), vh.ivImage, ImageOptions.defaultOptions);
            // State 0 only turns the overlay on and leaves the text from the inflated layout;
            // states 1–4 below also set the text and colour.
            if (photoModel.getState() == 0) {
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
            }

            if (photoModel.getState() == 1) {
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.tvText.setText("压缩中");
                vh.tvText.setTextColor(Color.WHITE);
            } else if (photoModel.getState() == 2) {
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.tvText.setText(photoModel.getProgress() + "%");
                vh.tvText.setTextColor(Color.WHITE);
            } else if (photoModel.getState() == 3) {
                vh.tvBg.setVisibility(View.GONE);
                vh.tvText.setVisibility(View.GONE);
            } else if (photoModel.getState() == 4) {
                vh.tvBg.setVisibility(View.VISIBLE);
                vh.tvText.setVisibility(View.VISIBLE);
                vh.tvText.setText("上传失败\n点击重试");
                vh.tvText.setTextColor(Color.RED);
            }

            vh.ivDelete.setVisibility(View.VISIBLE);
            // The index is captured per cell. Listeners are rebuilt on every setClick, so after a
            // removal each cell's listener again matches the current list.
            final int position = i;
            vh.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the photo and cancels its upload by the model tag set in
                    // uploadImage, then redraws so later photos move up one slot.
                    photos.remove(position);
                    OkGo.getInstance().cancelTag(photoModel);
                    setClick();
                    StatisticsUtil.onEvent("3add_3_03_image_del");
                }
            });

            vh.lView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a failed cell (state 4) retries its upload. Any other tap opens
                    // HomePhotoActivity with all original paths comma-joined and the tapped index.
                    if (photos.get(position).getState() == 4) {
                        uploadImage(photos.get(position));
                        return;
                    }

                    Map<String, Object> map = new HashMap<>();
                    map.put("position", position);
                    String images = "";
                    for (int i = 0; i < photos.size(); i++) {
                        images += photos.get(i).getOriginalPath();
                        if (i != photos.size() - 1) {
                            images += ",";
                        }
                    }
                    map.put("images", images);
                    map.put("scheduleEdit", true);

                    startIntent(HomePhotoActivity.class, map);
                }
            });
        }

        // The add cell goes in slot photos.size(), the first free one. With nine photos no slot
        // remains, so the selector's key_max of 9 keeps the count within the nine holders.
        if (photos.size() != 9) {

            ViewHolder vh = imageLayouts.get(photos.size());
            vh.lView.setVisibility(View.VISIBLE);
            vh.ivDelete.setVisibility(View.GONE);
            vh.tvBg.setVisibility(View.GONE);
            vh.tvText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.no_photo, vh.ivImage, ImageOptions.defaultOptions);
            vh.lView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    StatisticsUtil.onEvent("3add_3_02_image_add");

                    new ActionSheetDialog(AddDynamicActivity_backup.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            openCamera();
                                        }
                                    })
                            .addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(AddDynamicActivity_backup.this, PhotoSelectorActivity.class);
                                            Bundle bundle = new Bundle();
                                            // The current photos are copied into an ArrayList,
                                            // which Bundle can serialize, so the selector can mark
                                            // them as already chosen.
                                            ArrayList<PhotoModel> photoModels = new ArrayList<>();
                                            for (PhotoModel p : photos) {
                                                photoModels.add(p);
                                            }
                                            bundle.putSerializable("photos", photoModels);
                                            bundle.putInt("key_max", 9);
                                            intent.putExtras(bundle);
                                            // Request code 123 is handled in onActivityResult,
                                            // which reconciles photos against the selector's
                                            // returned list.
                                            startActivityForResult(intent, 123);
                                        }
                                    })
                            .show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 12323) {
                // A picked path becomes a new model appended to photos. setClick draws it and
                // handerImage starts its upload. A failed pick is ignored.
                ImagePicker.handleResult(AddDynamicActivity_backup.this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                    @Override
                    public void Success(String path) {
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setOriginalPath(path);
                        photoModel.setChecked(true);
                        photos.add(photoModel);
                        setClick();
                        handerImage();
                    }

                    public void Failed(String message) {

                    }
                });
            } else if (requestCode == 123) {
                // The returned list is the full new selection, not just the additions, so photos
                // is reconciled against it in two passes.
                Bundle bundle = data.getExtras();
                ArrayList<PhotoModel> photoModels = (ArrayList<PhotoModel>) bundle.getSerializable("photos");
                boolean isDelete;
                // First pass removes photos whose path is not in the returned list. The i--
                // re-checks the index that the next element shifts into.
                for (int i = 0; i < photos.size(); i++) {
                    isDelete = true;
                    for (int j = 0; j < photoModels.size(); j++) {
                        if (TextUtils.equals(photos.get(i).getOriginalPath(), photoModels.get(j).getOriginalPath())) {
                            isDelete = false;
                            break;
                        }
                    }
                    if (isDelete) {
                        photos.remove(i);
                        i--;
                    }

                }
                // Second pass appends returned paths that exist on disk and are not already
                // present. Kept photos keep their state and image key. Example: photos [A,B],
                // returned [B,C] gives [B,C], and only C is uploaded.
                for (int i = 0; i < photoModels.size(); i++) {
                    boolean isExists = true;
                    File file = new File(photoModels.get(i).getOriginalPath());
                    if (file.exists()) {
                        for (int j = 0; j < photos.size(); j++) {
                            if (TextUtils.equals(photos.get(j).getOriginalPath(), photoModels.get(i).getOriginalPath())) {
                                isExists = false;
                                break;
                            }
                        }
                        if (isExists) {
                            PhotoModel photoModel = new PhotoModel();
                            photoModel.setOriginalPath(photoModels.get(i).getOriginalPath());
                            photoModel.setChecked(true);
                            photos.add(photoModel);
                        }
                    } else {
                        // A returned path whose file does not exist is skipped, with a delete call
                        // on that path.
                        file.delete();
                    }
                }
                // Redraw first so positions are reassigned before new uploads look up their
                // holders.
                setClick();
                handerImage();

                int size = photoModels.size();
            }
        }
    }

    /**
     * Starts an upload only for photos whose state is outside 1–4, that is photos that have not
     * begun one. Calling it again does not restart uploads that are running, finished or failed.
     */
    private void handerImage() {
        for (final PhotoModel p : photos) {
            if (p.getState() == 1 ||
                    p.getState() == 2 ||
                    p.getState() == 3 ||
                    p.getState() == 4) {

            } else {
                uploadImage(p);
            }
        }
    }

    /**
     * Uploads one image to uploadDynamicImage.do with a 10s connect timeout and 90s read and write
     * timeouts. The request is tagged with the model so deleting the photo can cancel it.
     * Progress, result and errors are written into the model and the cell at its position.
     */
    private void uploadImage(final PhotoModel photoModel) {
        // Progress is reset, so a retry of a failed image starts again from 0%.
        photoModel.setProgress(0);
        HttpParams params = new HttpParams();
        PostRequest stringPostRequest = OkGo.post(MyApplication.apiRootUrl + "uploadDynamicImage.do").tag(photoModel).params(params)
                .connTimeOut(10 * 1000)
                .readTimeOut(90 * 1000)
                .writeTimeOut(90 * 1000);

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

                // Compression runs inside onBefore. State moves from 1 to 2 around
                // compressToCache, and the compressed file is attached only after that.
                photoModel.setState(1);
                imageLayouts.get(photoModel.getPosition()).tvText.setText("压缩中");


                String compressPath = ImagePicker.compressToCache(photoModel.getOriginalPath());

                photoModel.setState(2);
                imageLayouts.get(photoModel.getPosition()).tvText.setText("正在上传");
                photoModel.setCompressPath(compressPath);

                request.getParams().put("file", new File(photoModel.getCompressPath()));

                // Signing runs after the file parameter is added, so it is given the complete
                // parameter set.
                request.params(RequestSigner.signRequest(request));
            }

            @Override
            public void onSuccess(String result, Call call, Response o) {
                try {

                    LogUtils.logMessage("返回数据：" + result + "   call=" + call + " response=" + o);
                    // A stored position at or beyond the current size means the photo's slot was
                    // removed by a delete, so the response is dropped without touching any cell.
                    if (photoModel.getPosition() < photos.size()) {
                        JSONObject json = new JSONObject(result);
                        int resultCode = json.getInt("result");
                        String message = json.getString("message");

                        JSONObject data = null;
                        if (!json.isNull("data")) {
                            data = json.getJSONObject("data");
                        }

                        ViewHolder vh = imageLayouts.get(photoModel.getPosition());
                        // Result 1 stores imageName as the key sent at publish and marks the photo
                        // done (state 3). Results 0 and −1 mark it failed and show the server
                        // message. Any other code returns without changing state.
                        if (resultCode == 1) {
                            String imageKey = data.getString("imageName");
                            photoModel.setImageKey(imageKey);
                            photoModel.setState(3);
                            if (vh != null) {
                                vh.tvBg.setVisibility(View.GONE);
                            }
                            if (vh != null) {
                                vh.tvText.setVisibility(View.GONE);
                            }
                            return;
                        } else if (resultCode == 0) {
                            photoModel.setState(4);
                            if (vh != null) {
                                vh.tvText.setText("上传失败\n点击重试");
                                vh.tvText.setTextColor(Color.RED);
                            }
                        } else if (resultCode == -1) {
                            photoModel.setState(4);
                            if (vh != null) {
                                vh.tvText.setText("上传失败\n点击重试");
                                vh.tvText.setTextColor(Color.RED);
                            }
                        } else {
                            return;
                        }

                        ToastUtil.showToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("解析数据失败！");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Any request error marks the photo failed. The user retries by tapping its cell,
                // which calls uploadImage again.
                if (photoModel.getPosition() < photos.size()) {
                    ViewHolder vh = imageLayouts.get(photoModel.getPosition());
                    photoModel.setState(4);
                    if (vh != null) {
                        vh.tvText.setText("上传失败\n点击重试");
                        vh.tvText.setTextColor(Color.RED);
                    }
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.upProgress(currentSize, totalSize, progress, networkSpeed);
                if (photoModel.getPosition() < photos.size()) {
                    ViewHolder vh = imageLayouts.get(photoModel.getPosition());
                    // progress is a fraction from 0 to 1, shown as a whole percent. Example: 0.456
                    // → (int) 45.6 → "45%".
                    photoModel.setProgress(((int) (progress * 100)));
                    if (vh != null) {
                        vh.tvText.setTextColor(Color.WHITE);
                        vh.tvText.setText(photoModel.getProgress() + "%");
                    }
                }
            }
        };
        // Execution runs onBefore first, so compression and signing happen before any bytes are
        // sent, then upProgress, then onSuccess or onError.
        stringPostRequest.execute(stringCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
