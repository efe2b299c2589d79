/*
 * Lets a user compose a post from text and up to nine photos, uploading each photo to Qiniu
 * storage as soon as it is added and then posting the text with the upload keys. onCreate requests
 * an upload token and calls Init, which builds nine grid cells. Picker results arrive in
 * onActivityResult, which appends to photos, redraws the grid with setClick and starts uploads
 * through handerImage. The Qiniu progress and completion handlers find their photo by upload key
 * and update its state and cell. The publish button submits only once every photo has reached
 * state 3.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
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

/**
 * Photo state codes used throughout: 1 shows a compressing label, 2 is uploading with a
 * percentage, 3 is uploaded with no overlay, and 4 is failed with a red tap-to-retry label.
 */
public class AddDynamicActivity_QiNiu extends BaseActivity {

    private EditText edtContent;

    /**
     * Ordered photos chosen so far; the photo at index i is always drawn in the cell
     * imageLayouts.get(i), so removing one shifts every later photo one cell left.
     */
    private Vector<PhotoModel> photos = new Vector<>();
    /**
     * The nine cell holders created by Init, one per container lBg0 to lBg8, in that order.
     */
    private List<ViewHolder> imageLayouts = new ArrayList<>();
    /**
     * Upload keys of deleted photos. The cancellation signal of each running upload polls this
     * list, so adding a key here stops that upload.
     */
    private Vector<String> cancelKey = new Vector<>();

    /**
     * Starts an upload for every photo not already uploading, uploaded or failed (states 2, 3 and
     * 4). Photos that were already in the list are skipped, so only newly added ones upload. The
     * counter i tracks each photo's index so it can be passed to uploadImage.
     */
    private void handerImage() {
        int i= -1;
        for (PhotoModel photoModel : photos){
            i++;
            if (photoModel.getState() == 2 || photoModel.getState() == 3 || photoModel.getState() == 4){
                continue;
            }
            if (photoModel.getState() == 1) {
                photoModel.setState(1);
            }
            uploadImage(photoModel,i);
        }
    }

    /**
     * Redraws the whole grid from photos. It hides every cell, then shows one cell per photo plus
     * an add tile at index photos.size().
     */
    private void setClick() {
        for (int i = 0; i < imageLayouts.size(); i++) {
            ViewHolder viewHolder = imageLayouts.get(i);
            viewHolder.lView.setVisibility(View.INVISIBLE);
        }
        // Rows hold four cells each, and the add tile sits at index photos.size(). With 3 photos
        // only row 1 is needed; with 4 to 7 photos, row 2 is added; with 8, row 3 is added for the
        // ninth slot.
        findViewById(R.id.lRow2).setVisibility(View.VISIBLE);
        findViewById(R.id.lRow3).setVisibility(View.VISIBLE);
        if (photos.size() < 4) {
            findViewById(R.id.lRow2).setVisibility(View.GONE);
            findViewById(R.id.lRow3).setVisibility(View.GONE);
        } else if (photos.size() < 8) {
            findViewById(R.id.lRow3).setVisibility(View.GONE);
        }
        for (int i = 0; i < photos.size(); i++) {
            final PhotoModel photoModel = photos.get(i);
            ViewHolder viewHolder = imageLayouts.get(i);
            viewHolder.lView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + photoModel.getOriginalPath(), viewHolder.ivImage, ImageOptions.DEFAULT);
            // Sets the overlay for the current state; a state-0 photo only gets its overlay made
            // visible, with no text change.
            if (photoModel.getState() == 0) {
                viewHolder.tvBg.setVisibility(View.VISIBLE);
                viewHolder.tvText.setVisibility(View.VISIBLE);
            }
            if (photoModel.getState() == 1) {
                viewHolder.tvBg.setVisibility(View.VISIBLE);
                viewHolder.tvText.setVisibility(View.VISIBLE);
                viewHolder.tvText.setText("压缩中");
                viewHolder.tvText.setTextColor(Color.WHITE);
            } else if (photoModel.getState() == 2) {
                viewHolder.tvBg.setVisibility(View.VISIBLE);
                viewHolder.tvText.setVisibility(View.VISIBLE);
                viewHolder.tvText.setText(photoModel.getProgress() + "%");
                viewHolder.tvText.setTextColor(Color.WHITE);
            } else if (photoModel.getState() == 3) {
                viewHolder.tvBg.setVisibility(View.GONE);
                viewHolder.tvText.setVisibility(View.GONE);
            } else if (photoModel.getState() == 4) {
                viewHolder.tvBg.setVisibility(View.VISIBLE);
                viewHolder.tvText.setVisibility(View.VISIBLE);
                viewHolder.tvText.setText("上传失败\n点击重试");
                viewHolder.tvText.setTextColor(Color.RED);
            }
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            final int position = i;
            // Deleting removes the photo, records its key so an in-flight upload is cancelled, and
            // redraws so later photos move up a cell. The position is the index at the time this
            // listener was built; every redraw rebuilds the listeners.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photos.remove(position);
                    cancelKey.add(photoModel.getImageKey());
                    setClick();
                    StatisticsUtil.trackEvent("3add_3_03_image_del");
                }
            });
            // Tapping a failed photo re-uploads it under a new key. Any other tap opens the viewer
            // with the tapped index and all original paths joined by commas, for example
            // "a.jpg,b.jpg" for two photos.
            viewHolder.lView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(photos.get(position).getState() == 4){
                        uploadImage(photos.get(position),position);
                    }else {
                        Map<String, Object> mData = new HashMap<>();
                        mData.put("position", position);
                        String images = "";
                        for (int idx = 0; idx < photos.size(); idx++) {
                            images += photos.get(idx).getOriginalPath();
                            if (idx !=(photos.size()-1)) {
                                images += ",";
                            }
                        }
                        mData.put("images", images);
                        mData.put("scheduleEdit", Boolean.TRUE);
                        startIntent(HomePhotoActivity.class, mData);
                    }
                }
            });
        }
        // With nine photos every cell is taken and imageLayouts has no tenth entry, so the add
        // tile is drawn only below nine.
        if (photos.size()!=9) {
            ViewHolder viewHolder = imageLayouts.get(photos.size());
            viewHolder.lView.setVisibility(View.VISIBLE);
            viewHolder.ivDelete.setVisibility(View.GONE);
            viewHolder.tvBg.setVisibility(View.GONE);
            viewHolder.tvText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.chat_img_add, viewHolder.ivImage, ImageOptions.DEFAULT);
            viewHolder.lView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsUtil.trackEvent("3add_3_02_image_add");
                    new ActionSheetDialog(AddDynamicActivity_QiNiu.this)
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
                                            // Passes the current photos to the album picker as a
                                            // serializable list with a limit of 9. Its result
                                            // comes back through onActivityResult with request
                                            // code 123.
                                            Intent intent = new Intent(AddDynamicActivity_QiNiu.this, PhotoSelectorActivity.class);
                                            Bundle extras = new Bundle();

                                            ArrayList<PhotoModel> ret = new ArrayList<>();
                                            for (PhotoModel photoModel : photos) {
                                                ret.add(photoModel);
                                            }
                                            extras.putSerializable("photos", ret);
                                            extras.putInt("key_max", 9);

                                            intent.putExtras(extras);
                                            startActivityForResult(intent, 123);
                                        }
                                    })
                            .show();
                }
            });
        }
    }

    /**
     * Each call gives the photo a fresh random key, so a retry never shares a key with the failed
     * attempt. Callbacks from the old attempt then find no photo in indexOfKey and are ignored.
     * The state is reset to 2 at 0% before the upload starts.
     */
    private void uploadImage(PhotoModel photoModel,final  int position) {
        final String imageKey = "temp"+ RandomUtil.randomString();
        photoModel.setImageKey(imageKey);
        photoModel.setState(2);
        photoModel.setProgress(0);
        MyUpCompletionHandler  myUpCompletionHandler =  new MyUpCompletionHandler(position);
        UpProgressHandler upProgressHandler = new  MyUpProgressHandler(position);
        // Uploads the local file under imageKey with the token last stored by getQiniuUploadToken.
        // The options carry no extra params or MIME type and turn off CRC checking; they attach
        // the progress handler and a cancellation signal that reports true once the key appears in
        // cancelKey.
        MyApplication.getUploadManager().put(new File(photoModel.getOriginalPath()), imageKey, AppPreferenceStore.getUploadToken(),
                myUpCompletionHandler, new UploadOptions(null, null, false,
                        upProgressHandler, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        if(cancelKey.contains(imageKey)){
                            return true;
                        }
                        return false;
                    }
                }));
    }

    /**
     * Finds a photo's current index by upload key, or -1 when no photo holds that key. That
     * happens after the photo was deleted or re-uploaded under a new key. Callbacks use this
     * rather than a stored position because deletions shift indices.
     */
    private int indexOfKey(String key) {
        for (int i = 0; i < photos.size(); i++) {
            if (TextUtils.equals(photos.get(i).getImageKey(), key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Receives upload progress for one key and shows it as a percentage in the matching cell.
     */
    public class MyUpProgressHandler implements UpProgressHandler{

        private int postion;

        public  MyUpProgressHandler(int postion){
            this.postion = postion;
        }

        @Override
        public void progress(String s, double v) {
            // Returns quietly when the photo has gone, so progress for a deleted photo touches no
            // cell.
            int index = indexOfKey(s);
            if (index < 0) {
                return;
            }
            ViewHolder viewHolder = imageLayouts.get(index);
            PhotoModel photoModel = photos.get(index);
            // The fraction v is scaled and truncated to a whole percent; for example, 0.456
            // becomes 45.
            photoModel.setProgress((int)(v*100));
            if (viewHolder != null) {
                viewHolder.tvText.setTextColor(Color.WHITE);
                viewHolder.tvText.setText(photoModel.getProgress() + "%");
            }
            LogUtils.logMessage("上传进度："+s+" percent="+photoModel.getProgress());
        }
    }

     /**
      * Receives the end of one upload and moves its photo to state 3 or 4.
      */
     public class MyUpCompletionHandler implements UpCompletionHandler{

         private int postion;

         public  MyUpCompletionHandler(int postion){
             this.postion = postion;
         }
         @Override
         public void complete(String key, ResponseInfo info, JSONObject response) {

             // As with progress, a key that no longer matches any photo (deleted or retried) is
             // dropped.
             int index = indexOfKey(key);
             if (index < 0) {
                 return;
             }
             PhotoModel photoModel = photos.get(index);
             ViewHolder viewHolder = imageLayouts.get(index);
             try {
                 // Success needs a response body whose "result" field equals "success". A null
                 // response, a missing field or any other value is a failure.
                 if (response != null &&  !response.isNull("result") && TextUtils.equals("success",response.getString("result"))) {
                     photoModel.setState(3);
                     if (viewHolder != null) {
                         viewHolder.tvBg.setVisibility(View.GONE);
                     }
                     if (viewHolder != null) {
                         viewHolder.tvText.setVisibility(View.GONE);
                     }
                 } else {
                     // On failure the photo goes to state 4, which makes the publish button refuse
                     // to submit and makes a tap on the cell retry the upload. The dialog shows
                     // the time, the response info and the body, with a placeholder for each that
                     // is null.
                     photoModel.setState(4);
                     if (viewHolder != null) {
                         viewHolder.tvText.setText("上传失败\n点击重试");
                         viewHolder.tvText.setTextColor(Color.RED);
                     }
                     String message =   "上传失败"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))+"\n\n" +(info != null? info.toString():"空") +"\n\n\n\n\n\n"+ (response != null ? response.toString():"空的") ;
                     showAlertDialog(message);
                     LogUtils.logMessage(message);
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

    /**
     * Builds the nine photo cells and sizes the grid rows, then draws the empty grid, which shows
     * only the add tile in the first cell.
     */
    public void Init() {
        for (int i = 0; i <= 8; i++) {
            // Containers are looked up by name, lBg0 through lBg8, so the layout must define all
            // nine ids. Cell order in imageLayouts follows this numbering.
            RelativeLayout lBg = (RelativeLayout)findViewById(getResources().getIdentifier("lBg"+i, "id", getPackageName()));
            View addView = LayoutInflater.from(this).inflate(R.layout.item_add_dynamic_image, null);
            lBg.addView(addView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lView = lBg;
            viewHolder.tvBg = (TextView) addView.findViewById(R.id.tvBg);
            viewHolder.tvText = (TextView) addView.findViewById(R.id.tvText);
            viewHolder.ivImage = (ImageView) addView.findViewById(R.id.ivImage);
            viewHolder.ivDelete = (ImageView) addView.findViewById(R.id.ivDelete);
            imageLayouts.add(viewHolder);
            int width = addView.getLayoutParams().width;
        }
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int screenWidth = mDisplay.getWidth();
        // Each row is as tall as one of four columns, so the cells come out square. For example,
        // on a 1080px-wide screen where 5dp converts to 15px, (1080 - 15) / 4 gives 266px after
        // integer division.
        int cellWidth = (screenWidth - DensityUtil.dip2px(getApplicationContext(), 5)) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellWidth);

        findViewById(R.id.lRow1).setLayoutParams(params);
        findViewById(R.id.lRow2).setLayoutParams(params);
        findViewById(R.id.lRow3).setLayoutParams(params);
        setClick();
    }

    /**
     * Fetches a Qiniu upload token from the server and stores it. The request is asynchronous, so
     * onCreate returns before the token arrives; uploadImage reads whatever token is stored when
     * each upload starts.
     */
    public void getQiniuUploadToken(){
        HttpParams params = new HttpParams();
        OkGo.post(MyApplication.baseUrl + "getQiniuToken.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String errorMessage, JSONObject mData, String extra) throws Exception {
                        AppPreferenceStore.setUploadToken(mData.getString("uploadToken"));
                    }
                });
    }


    /**
     * Results from code 12323 go through ImagePicker and add one photo; results from code 123 come
     * from the album picker. Both then redraw and start uploads for the new photos only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode==12323){
                ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                    @Override
                    public void Success(String imagePath) {
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setOriginalPath(imagePath);
                        photoModel.setChecked(true);
                        photos.add(photoModel);
                        setClick();
                        handerImage();
                    }

                    public void Failed(String errorMsg) {

                    }
                });
            }else if (requestCode == 123) {
                // Merges the returned list into photos. It keeps existing entries with their
                // upload state and appends only paths that exist on disk and are not already
                // present. For example, with photos [a] and a returned [a, b], only b is added and
                // uploaded.
                ArrayList<PhotoModel> ret = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
                for (int i=0;i< ret.size();i++){
                    File fileTemp =   new File(ret.get(i).getOriginalPath());
                    if(fileTemp.exists()){
                        Boolean flag = true;
                        for (int j=0;j<photos.size();j++){
                            if(TextUtils.equals(photos.get(j).getOriginalPath(),ret.get(i).getOriginalPath())){
                                flag = false;
                                break;
                            }
                        }
                        if(flag){
                            // A new model is created rather than reusing the returned one, so the
                            // new photo starts without an upload key or state from the picker.
                            PhotoModel photoModel = new PhotoModel();
                            photoModel.setOriginalPath(ret.get(i).getOriginalPath());
                            photoModel.setChecked(true);
                            photos.add(photoModel);
                        }
                    }else {
                        fileTemp.delete();
                    }
                }
                setClick();
                handerImage();
                int imageSize = ret.size();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic_qiniu);
        setTitleMessage("发布图片");
        setBackButton();
        getQiniuUploadToken();
        Init();
        // The publish button first checks the text. More than 1024 characters after trimming is
        // rejected, and so is a post with neither photos nor text.
        setTitleButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.trackEvent("3add_3_01_image_publish");
                String contentStr = edtContent.getText().toString().trim();
                if(!TextUtils.isEmpty(contentStr)&&contentStr.length()>1024){
                    ToastUtil.showShort("最多只能输入1024个字符！");
                    return;
                }
                if(photos.size()==0 && TextUtils.isEmpty(contentStr)){
                    ToastUtil.showShort("图片和内容不能同时为空！");
                    return;
                }

                PostRequest postRequest = null;
                ProgressJsonCallback progressJsonCallback = null;
                // A text-only post goes to a separate endpoint and needs no upload keys.
                if(photos.size()==0){
                    HttpParams params = new HttpParams();
                    params.put("content", contentStr);
                    postRequest = OkGo.post(MyApplication.baseUrl + "addDynamicContent.do").tag(AddDynamicActivity_QiNiu.this).params(params);
                    progressJsonCallback = new ProgressJsonCallback(AddDynamicActivity_QiNiu.this, "提交数据") {
                        @Override
                        public void onSuccess(int code, String errorMessage, JSONObject response, String objectData) throws Exception {
                            // Code 1 means the post was accepted. When integralInfo is present,
                            // the toast shows the points and adds the rank gain only when rank is
                            // above zero; otherwise a plain success toast is shown. The screen
                            // then closes.
                            if (code == 1) {
                                if(!response.isNull("integralInfo")){
                                    JSONObject integralInfo = response.getJSONObject("integralInfo");
                                    String integral = integralInfo.getString("integral");
                                    int site = integralInfo.getInt("rank");
                                    String addExpMsg = "发布动态，积分" + integral;
                                    if(site > 0){
                                        addExpMsg += "，排名+"+site;
                                    }
                                    ToastUtil.showLong(addExpMsg);
                                }else {
                                    showLongToast("发布动态成功！");
                                }
                                finish();
                            }else {
                                showLongToast(errorMessage);
                            }
                        }
                    };
                }else {
                    // Photos are checked in order and the first one that blocks decides the
                    // message. A failed photo (state 4) must be deleted or retried, and any photo
                    // not yet in state 3 means the uploads must finish first.
                    for (PhotoModel photoModel : photos) {
                        if(photoModel.getState() == 4){
                            showAlertDialog("请删除上传失败的图片之后再提交");
                            return;
                        }
                        if(photoModel.getState() != 3){
                            ToastUtil.showShort("请等待图片上传完成再提交");
                            return;
                        }
                    }

                    HttpParams params = new HttpParams();
                    params.put("content", contentStr);
                    // The server receives the upload keys, not local paths, joined by commas, for
                    // example "tempX,tempY". Photos with an empty path are skipped. When the last
                    // photo is skipped, a trailing comma is left, and the check below trims it.
                    String images="";
                    for (int i=0;i<photos.size();i++){
                        if(!TextUtils.isEmpty(photos.get(i).getOriginalPath())){
                            images += photos.get(i).getImageKey();
                            if(i!= (photos.size()-1)){
                                images += ",";
                            }
                        }
                    }
                    if(images.endsWith(",")){
                        images = images.substring(0,images.length()-1);
                    }
                    params.put("images", images);
                    postRequest =  OkGo.post(MyApplication.baseUrl + "addDynamic2.do").tag(AddDynamicActivity_QiNiu.this).params(params);
                    progressJsonCallback =  new ProgressJsonCallback(AddDynamicActivity_QiNiu.this, "提交数据") {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);

                        }

                        @Override
                        public void onSuccess(int code, String errorMessage, JSONObject response, String objectData) throws Exception {
                            // Same handling as the text-only post, except that no toast is shown
                            // on success without integralInfo before the screen closes.
                            if (code == 1) {
                                if(!response.isNull("integralInfo")){
                                    JSONObject integralInfo = response.getJSONObject("integralInfo");
                                    String integral = integralInfo.getString("integral");
                                    int site = integralInfo.getInt("rank");
                                    String addExpMsg = "发布动态，积分" + integral;
                                    if(site > 0){
                                        addExpMsg += "，排名+"+site;
                                    }
                                    ToastUtil.showLong(addExpMsg);
                                }
                                finish();
                            }else {
                                showLongToast(errorMessage);
                            }
                        }
                    };
                }
                // Both branches assign postRequest and progressJsonCallback, because the
                // empty-photo case and the all-uploaded case are the only ones that reach this
                // line.
                postRequest.execute(progressJsonCallback);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * References to one grid cell. lView is the lBg container that takes clicks and controls
     * visibility, while the other views come from the inflated item layout.
     */
    public class ViewHolder {
        public ImageView ivImage;
        public ImageView ivDelete;
        public TextView tvBg;
        public TextView tvText;
        public View lView;
    }
}
