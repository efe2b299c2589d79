/*
 * Runs a screen for posting a status with optional text and up to nine photos. Photos come from
 * the camera or a photo selector and are shown in a grid whose extra last cell adds more. Each
 * photo starts uploading as soon as it is added. uploadImageMap maps each original path to the
 * marker "1" while its upload runs, or to the image name the server returned. Pressing publish
 * sets state to 1, after which whichever step finds every photo uploaded calls uploadDynamic; an
 * upload failure resets state and shows an error, and text with no photos goes to a separate
 * content-only endpoint.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发动态页面
 */
public class AddDynamicActivity2 extends BaseActivity {
    // 增加图片
    private GridView noScrollgridview;
    private GridAdapter adapter;
    // 选中的图片集合
    private ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
    // 上传中的图片集合
    private Map<String, String> uploadImageMap = new HashMap<String, String>();
    //发动态
    private EditText edtContent;

    /**
     * The upload callbacks read this flag: they only trigger publishing or report errors while it
     * is 1. It is set back to 0 when an image upload fails during publishing or the publish
     * request returns a result other than 1.
     */
    private int state = 0; //1表示正在发布中

    //上传动态接口
    private void uploadDynamic() {
        // Builds the publish request from the text and the server image names, then closes the
        // progress dialog once the request finishes, whatever the outcome.
        HttpParams params = new HttpParams();
        params.put("content", edtContent.getText().toString().trim());
        String strImages = "";
        // Joins image names in photo order, skipping photos with no name. Example: photos A, B, C
        // where only B has no name give "nameA," and then "nameA,nameC". If C is the one with no
        // name, the result is "nameA,", which the trim below shortens to "nameA".
        for (int i = 0; i < photos.size(); i++) {
            if (!TextUtils.isEmpty(uploadImageMap.get(photos.get(i).getOriginalPath()))) {
                strImages += uploadImageMap.get(photos.get(i).getOriginalPath());
                if (i != photos.size() - 1) {
                    strImages = strImages + ",";
                }
            }
        }
        // A comma is added after every entry except the last index, so a trailing comma is left
        // only when the last photo was skipped.
        if (strImages.endsWith(",")) {
            strImages = strImages.substring(0, strImages.length() - 1);
        }
        params.put("images", strImages);
        OkGo.post(MyApplication.baseUrl + "addDynamic2.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                closeProgressDialog();
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showError(msg);
            }

            @Override
            public void onSuccess(int result, String msg, JSONObject jsonData, String response) throws Exception {
                // On result 1 the earned points are shown when integralInfo is present, and the
                // rank gain is added only when rank is above zero. The screen then closes. Any
                // other result clears the publishing flag so the button can be pressed again.
                if (result == 1) {
                    if (!jsonData.isNull("integralInfo")) {
                        JSONObject jsonObject = jsonData.getJSONObject("integralInfo");
                        String integral = jsonObject.getString("integral");
                        int rank = jsonObject.getInt("rank");
                        String msg2 = "发布动态，积分" + integral;
                        if (rank > 0) {
                            msg2 += "，排名+" + rank;
                            ToastUtil.showSuccess(msg2);
                        } else {
                            ToastUtil.showSuccess(msg2);
                        }
                    }
                    finish();
                } else {
                    state = 0;
                    showLongToast(msg);
                }
            }
        });
    }

    /**
     * Starts an upload for each selected photo whose path has no entry in uploadImageMap. Paths
     * that are in progress or already done are skipped. Paths whose earlier upload failed were
     * removed from the map, so calling this again retries them.
     */
    private void uploadImage() {
        // Iterates over a copy because photos may be changed inside the loop when a compressed
        // file is missing.
        for (final PhotoModel model : new ArrayList<PhotoModel>(photos)) {
            final String imagePath = model.getOriginalPath();
            if (uploadImageMap.containsKey(imagePath)) {
                continue;
            }
            // The marker is stored before compressing and posting, so a second call made meanwhile
            // will not upload the same path twice.
            uploadImageMap.put(imagePath, "1"); //表示正在上传中
            String deststring = ImagePicker.compressToCache(imagePath);
            //判断文件是否存在，如果文件不存在，则不上传，从集合中删除该模型
            File dest = new File(deststring);
            // If compression produced no file, the photo is dropped from the selection and its map
            // entry is removed, so the photo never blocks publishing.
            if (!dest.exists()) {
                photos.remove(model);
                uploadImageMap.remove(imagePath);
                continue;
            }
            HttpParams params = new HttpParams();
            params.put("file", dest);
            // The short connect timeout and long read and write timeouts allow for large image
            // bodies.
            OkGo.post(MyApplication.baseUrl + "uploadDynamicImage.do").tag(this).params(params).connTimeOut(10000).readTimeOut(90000).writeTimeOut(90000).execute(new JsonCallback() {
                @Override
                public void onError(String msg) {
                    // Removing the entry lets a later uploadImage call retry this path. The error
                    // is shown only if the user is waiting on publish.
                    uploadImageMap.remove(imagePath);
                    if (state == 1) {
                        state = 0;
                        closeProgressDialog();
                        ToastUtil.showError("上传图片失败，请重试");
                    }
                }

                @Override
                public void onSuccess(int result, String msg, JSONObject jsonData, String response) throws Exception {
                    // The raw response is parsed again for its own "result" field and for
                    // "data.imageName". This value decides success, independently of the result
                    // parameter.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject homeJSONObject = new JSONObject(response);
                        int result2 = homeJSONObject.getInt("result");
                        if (result2 == 1) {
                            // Recording the name and checking all photos happen under one lock on
                            // the map, so the check sees this upload's name.
                            synchronized (uploadImageMap) {
                                JSONObject resultJSONObject = homeJSONObject.getJSONObject("data");
                                uploadImageMap.put(imagePath, resultJSONObject.getString("imageName"));
                                // Only when publish has been requested: the last upload to finish
                                // finds no empty or "1" entry for any photo and triggers
                                // uploadDynamic. Earlier finishers see unfinished photos and do
                                // nothing.
                                if (state == 1) {
                                    boolean isOk = true;
                                    for (PhotoModel model : photos) {
                                        String imageName = uploadImageMap.get(model.getOriginalPath());
                                        if (TextUtils.isEmpty(imageName) || TextUtils.equals(imageName, "1")) // 表示上传正在路上
                                        {
                                            isOk = false;
                                            break;
                                        }
                                    }
                                    if (isOk) {
                                        uploadDynamic();   ////上传动态接口
                                    }
                                }
                            }
                        } else {
                            // A non-1 result or an empty response is handled like a network error:
                            // the entry is cleared for retry and, while publishing, the flag and
                            // dialog are reset.
                            uploadImageMap.remove(imagePath);
                            if (state == 1) {
                                state = 0;
                                closeProgressDialog();
                                ToastUtil.showError("上传图片失败，请重试");
                            }
                        }
                    } else {
                        uploadImageMap.remove(imagePath);
                        if (state == 1) {
                            state = 0;
                            closeProgressDialog();
                            ToastUtil.showError("上传图片失败，请重试");
                        }
                    }
                }
            });
        }
    }

    /**
     * Wires the photo grid. A tap on the trailing cell offers camera or album. A tap on a photo
     * opens a viewer.
     */
    public void Init() {
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(AddDynamicActivity2.this);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits at index photos.size(). For example, with 3 photos the cells
                // are 0 to 3 and 3 adds; with 9 photos the add cell does nothing.
                if (position == photos.size() && photos.size() != 9) {
                    StatisticsUtil.onEvent("3add_3_02_image_add");
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(AddDynamicActivity2.this).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true);
                    actionSheetDialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    openCamera();
                                }
                            }).addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(AddDynamicActivity2.this, PhotoSelectorActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The current selection and the limit of 9 are passed to the
                                    // selector. Its returned list replaces photos in
                                    // onActivityResult under request code 123.
                                    bundle.putSerializable("photos", photos);
                                    bundle.putInt("key_max", 9);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 123);
                                }
                            }).show();
                } else if (position != photos.size()) {
                    // Opens HomePhotoActivity at the tapped index with all original paths joined
                    // by commas, in the same order as the grid.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("position", position);
                    String imageSrc = "";
                    for (int i = 0; i < photos.size(); i++) {
                        imageSrc += photos.get(i).getOriginalPath();
                        if (i != photos.size() - 1) {
                            imageSrc += ",";
                        }
                    }
                    map.put("images", imageSrc);
                    map.put("scheduleEdit", true);
                    startIntent(HomePhotoActivity.class, map);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra cell for the add button, which is always counted, even at the nine-photo
            // limit.
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_add_photo_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add cell has no delete icon. Its image is hidden at position 9, which is the
            // case when nine photos fill the grid.
            if (position == photos.size()) {
                holder.ivDelete.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.add_photo, holder.image, ImageOptions.defaultOptions);
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + photos.get(position).getOriginalPath(), holder.image, ImageOptions.defaultOptions);
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map entry is removed before the list entry, because the path must
                        // still be readable at this position. Removing it lets the same path be
                        // uploaded again if it is re-added.
                        uploadImageMap.remove(photos.get(position).getOriginalPath());
                        photos.remove(position);
                        adapter.notifyDataSetChanged();
                        photos.size();
                        StatisticsUtil.onEvent("3add_3_03_image_del");
                    }
                });
            }
            return convertView;
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * Caches the cover and delete views of a recycled cell, so findViewById runs only when a
         * cell is first inflated.
         */
        public class ViewHolder {
            public ImageView image;
            public ImageView ivDelete;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            // For request code 12323, ImagePicker.handleResult resolves the returned path. On
            // success the path becomes a checked PhotoModel that is appended, shown, and uploaded
            // at once. Failure is ignored.
            if (requestCode == 12323) {
                ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                    @Override
                    public void Success(String path) {
                        PhotoModel model = new PhotoModel();
                        model.setOriginalPath(path);
                        model.setChecked(true);
                        photos.add(model);
                        adapter.notifyDataSetChanged();
                        uploadImage();
                    }

                    public void Failed(String msg) {
                    }
                });
            } else if (requestCode == 123) {
                // The selector's list replaces the current selection outright. uploadImage then
                // uploads only paths not already in uploadImageMap, so photos kept from before are
                // not sent again.
                Bundle bundle = data.getExtras();
                ArrayList<PhotoModel> result = (ArrayList<PhotoModel>) bundle.getSerializable("photos");
                for (int i = 0; i < result.size(); i++) {
                    File file = new File(result.get(i).getOriginalPath());
                    if (!file.exists()) {
                        file.delete();
                    }
                }
                photos = result;
                adapter.notifyDataSetChanged();
                uploadImage();
                photos.size();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic2);
        setTitleMessage("发布图片");
        setBackButton();
        Init();
        // Publishing checks the text limit and empty input first. Each branch that starts a
        // request returns early, so the closing error toast runs only for validation messages.
        setTitleButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent("3add_3_01_image_publish");
                String content = edtContent.getText().toString().trim();
                String messageContent = ""; //提示信息

                // Passes when the trimmed text is empty or at most 520 characters. For example,
                // 521 characters falls through to the length error.
                if (TextUtils.isEmpty(content) || content.length() <= 520) {
                    if (photos.size() == 0 && TextUtils.isEmpty(content)) {
                        messageContent = "图片和内容不能同时为空！";
                    } else {
                        if (photos.size() != 0) {
                            // A photo counts as unfinished if it has no map entry, or only the "1"
                            // marker.
                            boolean shape = true;//判断是否全部全部图片上传完成
                            for (PhotoModel model : photos) {
                                String imageName = uploadImageMap.get(model.getOriginalPath());
                                if (TextUtils.isEmpty(imageName) || TextUtils.equals(imageName, "1")) // 表示上传正在路上
                                {
                                    shape = false;
                                    break;
                                }
                            }
                            showProgressDialog("正在上传数据...");
                            state = 1;
                            // If every photo is done, the post is sent now. Otherwise uploadImage
                            // restarts failed uploads, and the final upload callback sends the
                            // post because state is now 1.
                            if (shape) {
                                uploadDynamic(); //都上传完成了才可以提交动态
                            } else {//没有全部上传完成，取出没有上传的图片
                                uploadImage();  //提交图片到服务器
                            }
                            return;
                        } else {
                            //图片个数为0
                            HttpParams params = new HttpParams();
                            params.put("content", content);
                            // Text-only posts go to their own endpoint. ProgressJsonCallback
                            // supplies the progress dialog, and state is not used on this path.
                            OkGo.post(MyApplication.baseUrl + "addDynamicContent.do").tag(AddDynamicActivity2.this).params(params).execute(new ProgressJsonCallback(AddDynamicActivity2.this, "提交数据") {
                                @Override
                                public void onSuccess(int result, String msg, JSONObject jsonData, String response) throws Exception {
                                    if (result == 1) {
                                        if (!jsonData.isNull("integralInfo")) {
                                            JSONObject jsonObject = jsonData.getJSONObject("integralInfo");
                                            String integral = jsonObject.getString("integral");
                                            int rank = jsonObject.getInt("rank");
                                            String msg2 = "发布动态，积分" + integral;
                                            if (rank > 0) {
                                                msg2 += "，排名+" + rank;
                                                ToastUtil.showSuccess(msg2);
                                            } else {
                                                ToastUtil.showSuccess(msg2);
                                            }
                                        } else {
                                            showLongToast("发布动态成功！");
                                        }
                                        finish();
                                    } else {
                                        showLongToast(msg);
                                    }
                                }
                            });
                            return;
                        }
                    }
                } else {
                    messageContent = "最多只能输入520个字符！";
                }
                ToastUtil.showError(messageContent);
            }
        });
        // Launch extras can prefill the screen. With type "1", "title" becomes the text and
        // "content" is added as a photo path and uploaded right away. Any other type puts
        // "content" into the text field. Nothing is prefilled unless both extras are non-empty.
        String type = getIntent().getStringExtra("type"); // 	0内容不带图片，1内容带图片
        String content = getIntent().getStringExtra("content"); //type为0,content为发布内容，type为1，content为图片名地址


        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(content)) {
            if (TextUtils.equals(type, "1")) {
                String title = getIntent().getStringExtra("title"); // title发布内容
                //添加内容
                edtContent.setText(title);
                //添加图片
                PhotoModel model = new PhotoModel(content, true);
                photos.add(model);
                adapter.notifyDataSetChanged();

                //上传图片
                uploadImage();
            } else {
                edtContent.setText(content);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
